/*
 * Keeps the ocean dimension in step with its current layout. cells() groups every position where
 * the legacy layout and OceanRealm54 disagree into one list per 16x16 chunk. One Migration per
 * level then rewrites those lists a few blocks at a time from the server tick. Each finished chunk
 * and the one-time chest chart are recorded in the level's ledger from Garden439, so they are not
 * redone after a restart. initialize must run for a level before it has a job, and register hooks
 * the tick and unload events that drive and drop the jobs.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Ocean island upkeep: authored legacy blocks are migrated chunk by chunk, the island chest gets a chart once and the ocean books are migrated once. */
public final class OceanIsland443 {
    /**
     * One position to rewrite: before is the block the migration expects to find there, and after
     * is the block it places.
     */
    record Cell(int x, int y, int z, String before, String after) {
    }

    /**
     * Lazily built cache keyed by chunk coordinates "cx,cz" in first-seen order; it stays null
     * until cells() first runs.
     */
    static Map<String, List<Cell>> cells;

    /**
     * Authored legacy blocks at x >= 20 are paired with the realm block now at that spot, and
     * authored realm blocks at x >= 1900 with the old material there. Both directions land in the
     * same per-chunk lists.
     */
    static Map<String, List<Cell>> cells() {
        if (cells != null) return cells;
        cells = new LinkedHashMap<>();
        for (Map.Entry<Long, String> c : OceanLegacy443.authored().entrySet()) {
            long k = c.getKey();
            // Keys use the OceanLegacy443 layout: x is in the top 26 bits, z in the next 26 and y
            // in the low 12. The arithmetic shifts sign-extend, so x = -3 stored as 0x3FFFFFD
            // comes back as -3. z is first shifted left 26 to reach the top bits and then down 38.
            int x = (int) (k >> 38), y = (int) (k & 4095), z = (int) (k << 26 >> 38);
            if (x >= 20) add(new Cell(x, y, z, c.getValue(), OceanRealm54.material(x, y, z)));
        }
        for (Map.Entry<Long, String> c : OceanRealm54.authored().entrySet()) {
            long k = c.getKey();
            int x = (int) (k >> 38), y = (int) (k & 4095), z = (int) (k << 26 >> 38);
            if (x >= 1900) add(new Cell(x, y, z, OceanLegacy443.material(x, y, z), c.getValue()));
        }
        return cells;
    }

    static void add(Cell c) {
        // floorDiv rounds negatives down, so x = -1, z = 20 gives "-1,1" and not "0,1".
        cells.computeIfAbsent(Math.floorDiv(c.x, 16) + "," + Math.floorDiv(c.z, 16), ignored -> new ArrayList<>()).add(c);
    }

    /**
     * Resumable per-level job: key and work hold the chunk in progress and cursor the next index.
     * work == null means a new chunk must be chosen.
     */
    static final class Migration {
        final Object level;
        String key;
        List<Cell> work;
        int cursor;

        Migration(Object level) {
            this.level = level;
        }

        /**
         * Picks the first unfinished chunk whose first cell is loaded. It then rewrites cells
         * until 128 have been handled or about 2 ms have passed, whichever comes first.
         */
        void step() {
            Object ledger = Garden439.ledger(level);
            if (work == null) {
                for (var e : cells().entrySet()) {
                    if (Chronicles432.bool(ledger, "ocean443:" + e.getKey())) continue;
                    Cell probe = e.getValue().get(0);
                    if (Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", EyeVillage417.pos(probe.x, probe.y, probe.z)))) {
                        key = e.getKey();
                        work = e.getValue();
                        cursor = 0;
                        break;
                    }
                }
                // If no unfinished chunk is loaded, the job idles until a later tick.
                if (work == null) return;
            }
            long start = System.nanoTime();
            // n++ is evaluated only after cursor < work.size() passes, so at most 128 cells are
            // handled per call.
            for (int n = 0; cursor < work.size() && n++ < 128; ) {
                Cell c = work.get(cursor);
                Object pos = EyeVillage417.pos(c.x, c.y, c.z);
                // If the chunk unloads mid-list, the job drops it without marking it. When the
                // chunk is picked again, cursor restarts at 0; this does no harm because only
                // blocks still equal to before are replaced.
                if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))) {
                    work = null;
                    return;
                }
                cursor++;
                // Blocks that have a block entity or no longer match before are left alone. Flag
                // 18 is 2 (send to clients) plus 16 (no neighbour shape updates).
                if (Chronicles432.c(level, "m_7702_|getBlockEntity", pos) == null && Chronicles432.c(level, "m_8055_|getBlockState", pos).equals(NaturalCave48.state(c.before())))
                    Chronicles432.c(level, "m_7731_|setBlock", pos, NaturalCave48.state(c.after()), 18);
                // The time check comes after a cell is handled, so each call makes progress even
                // on a slow tick.
                if (System.nanoTime() - start >= 2_000_000) break;
            }
            // Only a fully processed chunk gets its ledger key, and that key makes later calls
            // skip the chunk.
            if (cursor == work.size()) {
                Chronicles432.put(ledger, "ocean443:" + key, true);
                Garden439.save(level, ledger);
                work = null;
            }
        }
    }

    /**
     * Creates a scale-1 map and overwrites all 128x128 pixels instead of waiting for exploration.
     * Each pixel covers 2 blocks, and its distance is measured from the world origin, not from the
     * map centre. Pixels are coloured in rings: under 10, under 13, under 18, then the rest. With
     * centre 0,0, pixel (64,64) has d = 0 and gets the innermost colour. The IslandChart443 tag
     * lets initialize recognise the chart later.
     */
    static Object chart(Object level) {
        Object map = Reflect.staticCall("net.minecraft.world.item.MapItem", "m_42886_|create", level, 0, 0, (byte) 1, true, true);
        Object data = Reflect.staticCall("net.minecraft.world.item.MapItem", "m_42853_|getSavedData", map, level);
        int cx = ((Number) Reflect.field(data, "f_256718_|centerX")).intValue(), cz = ((Number) Reflect.field(data, "f_256789_|centerZ")).intValue();
        byte[] colors = (byte[]) Reflect.field(data, "f_77891_|colors");
        for (int x = 0; x < 128; x++)
            for (int z = 0; z < 128; z++) {
                double d = Math.hypot(cx + (x - 64) * 2.0, cz + (z - 64) * 2.0);
                colors[x + z * 128] = (byte) (d < 10 ? 6 : d < 13 ? 10 : d < 18 ? 50 : 49);
            }
        // Marks the map data as changed so the new colours are saved.
        Chronicles432.c(data, "m_77762_|setDirty");
        Chronicles432.c(map, "m_41714_|setHoverName", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal", "Ilha do Náufrago"));
        Reflect.staticCall("net.minecraft.world.level.saveddata.maps.MapItemSavedData", "m_77925_|addTargetDecoration", map, EyeVillage417.pos(0, OceanLegacy443.ISLAND_Y, 0), "ilha_principal", Reflect.stat("net.minecraft.world.level.saveddata.maps.MapDecoration$Type", "TARGET_POINT"));
        Chronicles432.put(Chronicles432.c(map, "m_41784_|getOrCreateTag"), "IslandChart443", true);
        return map;
    }

    /**
     * Returns true only for an "ocean" book whose stored version is below 443, after rewriting its
     * content and stamping 443. A second call on the same stack therefore returns false.
     */
    public static boolean normalizeBook(Object stack) {
        if (!BookArchive432.id(stack).equals("ocean")) return false;
        Object tag = Chronicles432.c(stack, "m_41783_|getTag");
        if (Chronicles432.integer(tag, "OuvinteBookVersion") >= 443) return false;
        BookArchive432.write(tag, "ocean");
        Chronicles432.put(tag, "OuvinteBookVersion", 443);
        return true;
    }

    /**
     * Does nothing outside DIM. Otherwise it registers the level's job once and, if the chest's
     * chunk is loaded, upgrades old books in the chest's 27 slots and on the lectern. The lectern
     * shares chunk 0,0 with the chest, so that one load check covers both.
     */
    public static void initialize(Object level) {
        if (!OceanLegacy443.DIM.equals(EyeVillage417.dim(level))) return;
        JOBS.computeIfAbsent(level, Migration::new);
        Object chestPos = EyeVillage417.pos(OceanLegacy443.CHEST_X, OceanLegacy443.CHEST_Y, OceanLegacy443.CHEST_Z);
        if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", chestPos))) return;
        Object chest = Chronicles432.c(level, "m_7702_|getBlockEntity", chestPos);
        if (chest != null && chest.getClass().getSimpleName().equals("ChestBlockEntity"))
            for (int i = 0; i < 27; i++) {
                Object item = Chronicles432.c(chest, "m_8020_|getItem", i);
                if (normalizeBook(item)) Chronicles432.c(chest, "m_6596_|setChanged");
            }
        Object lectern = Chronicles432.c(level, "m_7702_|getBlockEntity", EyeVillage417.pos(OceanLegacy443.LECTERN_X, OceanLegacy443.LECTERN_Y, OceanLegacy443.LECTERN_Z));
        if (lectern != null && lectern.getClass().getSimpleName().equals("LecternBlockEntity")) {
            Object book = BookArchive432.lecternBook(lectern);
            if (normalizeBook(book)) Chronicles432.c(lectern, "m_6596_|setChanged");
        }
        // The chart is placed once per ledger. If a tagged chart is already in the chest, only the
        // flag is recorded, so no second chart is added; otherwise the chart goes in the first
        // empty slot. A full chest leaves the flag unset, so a later call tries again.
        Object ledger = Garden439.ledger(level);
        if (Chronicles432.bool(ledger, "islandMap443")) return;
        chest = Chronicles432.c(level, "m_7702_|getBlockEntity", chestPos);
        if (chest == null || !chest.getClass().getSimpleName().equals("ChestBlockEntity")) return;
        int size = ((Number) Chronicles432.c(chest, "m_6643_|getContainerSize")).intValue();
        for (int i = 0; i < size; i++) {
            Object stack = Chronicles432.c(chest, "m_8020_|getItem", i);
            Object tag = Chronicles432.c(stack, "m_41783_|getTag");
            if (tag != null && Chronicles432.bool(tag, "IslandChart443")) {
                Chronicles432.put(ledger, "islandMap443", true);
                Garden439.save(level, ledger);
                return;
            }
        }
        for (int i = 0; i < size; i++)
            if (Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(chest, "m_8020_|getItem", i), "m_41619_|isEmpty"))) {
                Chronicles432.c(chest, "m_6836_|setItem", i, chart(level));
                Chronicles432.c(chest, "m_6596_|setChanged");
                Chronicles432.put(ledger, "islandMap443", true);
                Garden439.save(level, ledger);
                return;
            }
    }

    /**
     * Keyed by identity, so each level object keeps its own job even if two levels compare equal.
     */
    static final Map<Object, Migration> JOBS = new IdentityHashMap<>();

    /**
     * Every job is stepped once in the END phase of each server tick, and a level's job is removed
     * when that level unloads.
     */
    static void register() {
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", event -> {
            if ("END".equals(String.valueOf(Reflect.field(event, "phase"))))
                for (Migration job : JOBS.values()) job.step();
        });
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> JOBS.remove(Chronicles432.c(event, "getLevel")));
    }
}
