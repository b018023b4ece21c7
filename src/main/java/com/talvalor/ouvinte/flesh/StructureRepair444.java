/*
 * Repairs placed "church" and "camp" structures by swapping blocks listed in per-kind TSV tables,
 * spread over server ticks, and records each finished site in per-level saved data so a completed
 * site is not queued again. Player ticks, every 20 game ticks, find sites: a church from the
 * player's recorded sanctuary visit, and a camp from lectern or chest block entities in one nearby
 * chunk whose marker blocks match. Jobs are grouped per world and keyed by site, so the same site
 * is never queued twice at once. The server tick steps the jobs under a shared 2 ms budget and
 * drops finished ones. `register` must run once to hook the three events.
 */
package com.talvalor.ouvinte.flesh;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class StructureRepair444 {
    /**
     * Guards `register` so the event handlers are added only once.
     */
    static boolean registered;
    /**
     * A site's `key()` identifies it in both the saved ledger and the job map; `point` turns
     * structure-local coordinates into world ones by rotating x and z with `turn` and adding the
     * origin, while y is only offset.
     */
    public record Site(String kind, int x, int y, int z, int turn) {
        String key() { return kind + "/" + x + "/" + y + "/" + z + "/" + turn; }
        int[] point(int px, int py, int pz) { int[] r = Sanctuary438.rotate(px, pz, turn); return new int[]{x + r[0], y + py, z + r[1]}; }
    }
    record Change(int x, int y, int z, List<Object> before, Object after) {}
    /**
     * Outer keys are world objects held weakly; the inner LinkedHashMap keeps jobs in queue order
     * and has one entry per site key.
     */
    static final Map<Object, Map<String, Job>> JOBS = new WeakHashMap<>();
    /**
     * Parsed tables per kind, unrotated, loaded once and shared by every job of that kind.
     */
    static final Map<String, List<Change>> CHANGES = new HashMap<>();

    /**
     * `ledger` reads the compound tag stored on the level under this resource id; `save` writes a
     * tag back under the same id.
     */
    static Object ledger(Object data) { return Garden439.typed(Garden439.storage(data), "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:repair444")); }
    static void save(Object level, Object data) { Garden439.typed(Garden439.storage(level), "void", Reflect.resource("ouvinte:repair444"), data); }

    // Each line: x, y, z, accepted states (';'-separated), replacement state, tab-separated.
    static List<Change> changes(String kind) {
        // A missing resource throws out of `computeIfAbsent`, so nothing is cached and the next
        // call tries again; blank lines are skipped and `\R` accepts any line-break style.
        return CHANGES.computeIfAbsent(kind, name -> {
            try (InputStream input = StructureRepair444.class.getResourceAsStream("/data/ouvinte/repair444/" + name + ".tsv")) {
                if (input == null) throw new IllegalStateException(name);
                List<Change> out = new ArrayList<>();
                for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\\R"))
                    if (!line.isBlank()) {
                        String[] p = line.split("\t"); List<Object> before = new ArrayList<>();
                        for (String text : p[3].split(";")) before.add(NaturalCave48.state(text));
                        out.add(new Change(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), List.copyOf(before), NaturalCave48.state(p[4])));
                    }
                return List.copyOf(out);
            } catch (IOException error) { throw new IllegalStateException(error); }
        });
    }

    /**
     * `turn` is reduced with floorMod, so -1 maps to index 3, COUNTERCLOCKWISE_90; turn 0 returns
     * the state without a reflective call.
     */
    static Object rotate(Object state, int turn) {
        if (turn == 0) return state;
        String[] names = {"NONE", "CLOCKWISE_90", "CLOCKWISE_180", "COUNTERCLOCKWISE_90"};
        return Chronicles432.c(state, "m_60717_|rotate", Reflect.stat("net.minecraft.world.level.block.Rotation", names[Math.floorMod(turn, 4)]));
    }

    /**
     * Holds the table rotated by the site's turn, so states compare directly with what is in the
     * world; `cursor` keeps progress between steps.
     */
    static final class Job {
        final Object world; final Site site; final List<Change> changes; int cursor; boolean done;
        Job(Object world, Site site) {
            this.world = world; this.site = site;
            this.changes = changes(site.kind).stream().map(change -> new Change(change.x, change.y, change.z,
                    change.before.stream().map(state -> rotate(state, site.turn)).toList(),
                    rotate(change.after, site.turn))).toList();
        }
        /**
         * Handles at most 96 entries per call and also stops once the shared deadline passes.
         */
        void step(long deadline) {
            int tested = 0;
            while (cursor < changes.size() && tested++ < 96) {
                Change change = changes.get(cursor); int[] world = site.point(change.x, change.y, change.z);
                Object position = EyeVillage417.pos(world[0], world[1], world[2]);
                // Returns before advancing, so an entry in an unloaded chunk is retried on a later
                // tick and the job stays unfinished.
                if (!Boolean.TRUE.equals(Chronicles432.c(this.world, "m_46805_|hasChunkAt", position))) return;
                // The cursor advances before the test, so a block matching no accepted state is
                // passed over for good. A block is replaced only when it is not already the
                // target, is one of the accepted states and has no block entity.
                cursor++; Object current = Chronicles432.c(this.world, "m_8055_|getBlockState", position);
                if (!current.equals(change.after) && change.before.contains(current)
                        && Chronicles432.c(this.world, "m_7702_|getBlockEntity", position) == null)
                    Chronicles432.c(this.world, "m_7731_|setBlock", position, change.after, 18);
                if (System.nanoTime() >= deadline) break;
            }
            // The ledger is written only after the last entry, which marks the site as repaired
            // and lets `tick` remove the job.
            if (cursor == changes.size()) { Object data = ledger(world); Chronicles432.put(data, site.key(), true); save(world, data); done = true; }
        }
    }

    /**
     * Already-repaired sites are ignored, and `computeIfAbsent` on the key keeps a pending job
     * from being created twice.
     */
    static void enqueue(Object world, Site site) {
        if (Chronicles432.bool(ledger(world), site.key())) return;
        JOBS.computeIfAbsent(world, level -> new LinkedHashMap<>()).computeIfAbsent(site.key(), key -> new Job(world, site));
    }

    public static void church(Object player, Sanctuary438.Site site) {
        // The church origin is the sanctuary's local (0,0,0) in world coordinates, with the
        // sanctuary's turn.
        int[] origin = site.point(0, 0, 0);
        enqueue(Chronicles432.world(player), new Site("church", origin[0], origin[1], origin[2], site.turn()));
    }

    /**
     * All four local marker points must be loaded and hold gray wool or stripped spruce log; an
     * unloaded marker returns false, so detection can succeed on a later pass.
     */
    static boolean campSignature(Object world, Site site) {
        int[][] markers = {{3, 6, 6}, {11, 6, 6}, {7, 10, 5}, {7, 10, 14}};
        for (int[] marker : markers) {
            int[] p = site.point(marker[0], marker[1], marker[2]); Object pos = EyeVillage417.pos(p[0], p[1], p[2]);
            if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", pos))) return false;
            String name = String.valueOf(Chronicles432.c(world, "m_8055_|getBlockState", pos));
            if (!name.contains("gray_wool") && !name.contains("stripped_spruce_log")) return false;
        }
        return true;
    }

    // Looks at one chunk of the 3x3 area around the player per call, cycling through all nine.
    static void camp(Object player) {
        // `player` calls this every 20 ticks, so `period` moves on by one each call. Example:
        // period 5 gives chunk offsets (5%3-1, 5/3-1) = (1, 0).
        Object world = Chronicles432.world(player); int period = (int) ((Chronicles432.now(player) / 20) % 9);
        int originX = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 0)), 16) + (period % 3) - 1;
        int originZ = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 2)), 16) + (period / 3) - 1;
        Object source = Chronicles432.c(world, "m_7726_|getChunkSource");
        // Returns null for a chunk that is not loaded, and then nothing is scanned.
        Object chunk = Chronicles432.c(source, "m_7131_|getChunkNow", originX, originZ);
        if (chunk == null) return;
        // Iterates over a copy, so changes to the chunk's map during the loop don't affect it.
        for (var entry : new ArrayList<>(((Map<Object, Object>) Chronicles432.c(chunk, "m_62954_|getBlockEntities")).entrySet())) {
            // (ax, ay, az) is where the matched block sits in the camp layout; ax of -1 means "no
            // match".
            Object entity = entry.getValue(); Object pos = entry.getKey(); int ax = -1, ay = 4, az = -1;
            if (entity.getClass().getSimpleName().equals("LecternBlockEntity")) {
                Object book = BookArchive432.lecternBook(entity); if (book == null) continue;
                Object tag = Chronicles432.c(book, "m_41783_|getTag"); if (tag == null) continue;
                String id = Chronicles432.str(tag, "OuvinteBook432");
                // The book id picks the anchor: camp0 at (9,8), camp1 at (13,15); any other id
                // leaves ax at -1.
                if (id.equals("camp0")) { ax = 9; az = 8; }
                else if (id.equals("camp1")) { ax = 13; az = 15; }
            } else if (entity.getClass().getSimpleName().equals("ChestBlockEntity")) {
                Object nbt = Chronicles432.c(entity, "m_187480_|saveWithFullMetadata");
                if (Chronicles432.bool(Chronicles432.c(entity, "getPersistentData"), "ItaloCamp444")
                        || Chronicles432.str(nbt, "LootTable").equals("ouvinte:chests/acampamento440")) { ax = 9; az = 12; }
            }
            // The origin is the position minus the rotated anchor and minus 4 in y, so
            // `site.point(ax, ay, az)` lands back on the matched block.
            if (ax < 0) continue; int turn = Sanctuary438.facing(Chronicles432.c(world, "m_8055_|getBlockState", pos));
            int[] offset = Sanctuary438.rotate(ax, az, turn);
            Site site = new Site("camp", Sanctuary438.coord(pos, 0) - offset[0],
                    Sanctuary438.coord(pos, 1) - ay, Sanctuary438.coord(pos, 2) - offset[1], turn);
            // Checks the ledger first, so marker blocks are not read for sites already repaired.
            if (!Chronicles432.bool(ledger(world), site.key()) && campSignature(world, site)) enqueue(world, site);
        }
    }

    static void player(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        // Runs only in the END phase, for server players, and on game ticks divisible by 20.
        Object player = Reflect.field(event, "player"); if (!EyeVillage417.serverPlayer(player) || Chronicles432.now(player) % 20 != 0) return;
        Sanctuary438.Visit visit = Sanctuary438.VISITS.get(player);
        if (visit != null && Sanctuary438.inRange(player, visit.site)) church(player, visit.site);
        if ("ouvinte:jardim_devorador".equals(OceanDread439.dim(player))) camp(player);
    }

    static void tick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        // One 2 ms budget covers all jobs in every world; once it is spent the rest wait for the
        // next tick.
        long deadline = System.nanoTime() + 2_000_000L;
        for (Map<String, Job> jobs : JOBS.values()) for (Iterator<Job> iterator = jobs.values().iterator(); iterator.hasNext();) {
            Job job = iterator.next(); job.step(deadline); if (job.done) iterator.remove(); if (System.nanoTime() >= deadline) return;
        }
    }

    /**
     * When a level unloads, its jobs are dropped and their in-memory cursors are lost; nothing
     * reaches the ledger for an unfinished site.
     */
    public static void register() {
        if (registered) return; registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", StructureRepair444::tick);
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", StructureRepair444::player);
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> JOBS.remove(Chronicles432.c(event, "getLevel")));
    }
}
