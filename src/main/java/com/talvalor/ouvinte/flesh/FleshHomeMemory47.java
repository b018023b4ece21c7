/*
 * Snapshots a 13×9×13 block region around a player's overworld home into the player's persistent
 * data, later builds a corrupted copy of it near the player in the "ouvinte:consumed_world"
 * dimension, then plays a short run of sounds when the player comes back to it. capture stores a
 * palette of block-state tags plus a cell index array in the "fleshHomeMemory47" compound. start
 * reads that back through plan, which remaps each palette entry via consumed and material and adds
 * an entrance tunnel and door frames, then places the result at the first spot safeBox accepts.
 * tick acts only after a build, counting per player in VOICES until it sets "heard". The captured,
 * built and heard flags in that shared compound fix the order: start needs captured, and tick
 * needs built.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class FleshHomeMemory47 {
    public static final int WIDTH = 13;
    public static final int HEIGHT = 9;
    /**
     * VOLUME is 13 * 9 * 13 = 1521 cells, the length both capture and plan require for the cell
     * array.
     */
    public static final int VOLUME = WIDTH * HEIGHT * WIDTH;
    private static final String TAG = "fleshHomeMemory47";
    private static final String FLESH = "ouvinte:consumed_world";
    /**
     * Budget of counted block reads for one whole start search; Scan throws Limit past it, and
     * start treats that as a quiet failure without logging.
     */
    private static final int MAX_READS = 14000;
    /**
     * plan rejects any build whose change map exceeds this many positions.
     */
    private static final int MAX_WRITES = 1800;
    /**
     * Operation names already logged; log prints each name only the first time it fails.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * Per-player step counter for tick, advanced by 10 per call; weak keys let entries drop once a
     * player object is no longer referenced elsewhere.
     */
    private static final Map<Object, Integer> VOICES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Limit extends RuntimeException {}
    /**
     * One Scan is created per start call, so every candidate spot draws on the same read budget.
     */
    private static final class Scan { int reads; void read() { if (++reads > MAX_READS) throw new Limit(); } }
    private record Edit(Object pos, Object state) {}

    private static Object data(Object player) { return FleshJourney.data(player); }
    /**
     * Reads the stored compound by name; callers modify it and must pass it to save for the change
     * to reach the player data.
     */
    private static Object memory(Object player) { return Reflect.call(data(player), "m_128469_|getCompound", TAG); }
    private static Object tag() { return Reflect.make("net.minecraft.nbt.CompoundTag"); }
    private static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static String dimension(Object entity) { return Reflect.call(Reflect.call(entity, "m_46472_|dimension"), "m_135782_|location").toString(); }
    private static double axis(Object entity, int axis) { return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static boolean bool(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", key)); }
    private static int integer(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue(); }
    private static long time(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    private static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", key, value); }
    private static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", key, value); }
    private static void save(Object player, Object tag) { Reflect.call(data(player), "m_128365_|put", TAG, tag); }
    private static boolean loaded(Object level, Object pos) { return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos)); }
    private static boolean air(Object state) { return Boolean.TRUE.equals(Reflect.call(state, "m_60795_|isAir")); }
    /**
     * Counted read used by safeBox; raw below reads the same state without touching any budget and
     * is used by capture and by start's placement loop.
     */
    private static Object state(Object level, Object pos, Scan scan) { scan.read(); return Reflect.call(level, "m_8055_|getBlockState", pos); }
    private static Object raw(Object level, Object pos) { return Reflect.call(level, "m_8055_|getBlockState", pos); }

    private static Object block(String id) {
        return Reflect.call(Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getValue", Reflect.resource(id)), "m_49966_|defaultBlockState");
    }

    private static String name(Object state) {
        return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getKey", Reflect.call(state, "m_60734_|getBlock")).toString();
    }

    private static Object write(Object state) { return Reflect.staticCall("net.minecraft.nbt.NbtUtils", "m_129202_|writeBlockState", state); }
    private static Object lookup(Object level) { return Reflect.call(level, "m_246945_|holderLookup", Reflect.stat("net.minecraft.core.registries.Registries", "f_256747_|BLOCK")); }
    private static Object read(Object lookup, Object tag) { return Reflect.staticCall("net.minecraft.nbt.NbtUtils", "m_247651_|readBlockState", lookup, tag); }

    /**
     * Failures are reported once per operation name, so a per-tick error does not flood the error
     * stream.
     */
    private static void log(String operation, Throwable failure) {
        if (REPORTED.add(operation)) System.err.println("[Ouvinte 4.7 home memory] " + operation + ": " + failure);
    }

    /**
     * Only live server players outside creative and spectator mode take part in any of the three
     * public operations.
     */
    private static boolean eligible(Object player) {
        return player != null
                && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)
                && Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))
                && !Boolean.TRUE.equals(Reflect.call(player, "m_7500_|isCreative"))
                && !Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
    }

    /**
     * Checks run top to bottom and the first match wins, so suffix rules shadow the looser
     * substring rules below them. For example "minecraft:stone_stairs" becomes red nether brick
     * stairs, not consumed stone. "minecraft:glowstone" hits the light rule before the "stone"
     * rule. "minecraft:glass_pane" becomes cartilage, and an unmatched id such as
     * "minecraft:grass_block" becomes flesh scar.
     */
    public static String material(String id) {
        if (id.equals("minecraft:air") || id.endsWith(":cave_air") || id.endsWith(":void_air")) return "minecraft:air";
        if (id.endsWith("_bed")) return "minecraft:red_bed";
        if (id.equals("minecraft:chest") || id.equals("minecraft:trapped_chest") || id.equals("minecraft:barrel")) return "minecraft:chest";
        if (id.equals("minecraft:furnace") || id.equals("minecraft:blast_furnace") || id.equals("minecraft:smoker")) return "minecraft:furnace";
        if (id.equals("minecraft:crafting_table")) return id;
        if (id.endsWith("_trapdoor")) return "minecraft:crimson_trapdoor";
        if (id.endsWith("_door")) return "minecraft:crimson_door";
        if (id.endsWith("_stairs")) return "minecraft:red_nether_brick_stairs";
        if (id.endsWith("_slab")) return "minecraft:red_nether_brick_slab";
        if (id.endsWith("_fence")) return "minecraft:nether_brick_fence";
        if (id.contains("torch") || id.contains("lantern") || id.contains("glowstone")) return "ouvinte:pulsing_tissue";
        if (id.contains("planks") || id.endsWith("_log") || id.endsWith("_wood")) return "ouvinte:rotten_beam";
        if (id.contains("stone") || id.contains("brick")) return "ouvinte:consumed_stone";
        if (id.contains("glass")) return "ouvinte:flesh_cartilage";
        return "ouvinte:flesh_scar";
    }

    /**
     * Records the home only in the overworld, only before a build exists, and only when the player
     * stands within 24 blocks horizontally of the home that HouseLoop47 reports.
     */
    public static void capture(Object player) {
        try {
            if (!eligible(player) || !"minecraft:overworld".equals(dimension(level(player)))) return;
            Object memory = memory(player);
            if (bool(memory, "built")) return;
            long now = time(level(player));
            long capturedAt = ((Number) Reflect.call(memory, "m_128454_|getLong", "capturedAt")).longValue();
            // A fresh capture is kept for 1200 ticks before the house is sampled again.
            if (bool(memory, "captured") && now >= capturedAt && now - capturedAt < 1200L) return;
            double[] home = HouseLoop47.home(player);
            if (home == null || Math.hypot(axis(player, 0) - home[0], axis(player, 2) - home[2]) > 24.0) return;

            // The box is centred horizontally on the home and starts one block below it. For
            // example, a home x of 100.7 floors to 100, giving sourceX 94 and a span of 94 through
            // 106.
            int sourceX = (int) Math.floor(home[0]) - 6;
            int sourceY = (int) Math.floor(home[1]) - 1;
            int sourceZ = (int) Math.floor(home[2]) - 6;
            Object level = level(player);
            Object palette = Reflect.make("net.minecraft.nbt.ListTag");
            Map<Object, Integer> indexes = new LinkedHashMap<>();
            int[] cells = new int[VOLUME];
            int specials = 0;
            int air = 0;
            int walls = 0;
            for (int y = 0; y < HEIGHT; y++) {
                for (int z = 0; z < WIDTH; z++) {
                    for (int x = 0; x < WIDTH; x++) {
                        Object at = pos(sourceX + x, sourceY + y, sourceZ + z);
                        // Any unloaded cell abandons the capture without saving anything, so a
                        // partial snapshot is never stored.
                        if (!loaded(level, at)) return;
                        Object block = raw(level, at);
                        String id = name(block);
                        if (air(block)) air++;
                        // Counts solid blocks from layer 2 up that are either on layer 4 or higher
                        // or on the outer ring of the box, as evidence of walls and a roof.
                        if (y >= 2 && !air(block) && (y >= 4 || x == 0 || x == 12 || z == 0 || z == 12)) walls++;
                        if (id.endsWith("_bed") || id.equals("minecraft:chest") || id.equals("minecraft:barrel")) specials++;
                        // Equal block states share one index. The palette tag is appended at the
                        // moment a new index is assigned, so its order matches the indexes.
                        Integer index = indexes.get(block);
                        if (index == null) { index = indexes.size(); indexes.put(block, index); Reflect.call(palette, "add", write(block)); }
                        // Cells are stored y-major, then z, then x.
                        cells[((y * WIDTH) + z) * WIDTH + x] = index;
                    }
                }
            }
            // Acceptance rules: at least one bed, chest or barrel; at least 24 wall blocks; air
            // count between 140 and 1441 (VOLUME - 80); at most 512 distinct states. Failing any
            // rule leaves the old memory untouched.
            if (specials == 0 || walls < 24 || air < 140 || air > VOLUME - 80 || indexes.size() > 512) return;
            Reflect.call(memory, "m_128365_|put", "palette", palette);
            Reflect.call(memory, "m_128385_|putIntArray", "cells", cells);
            Reflect.call(memory, "m_128356_|putLong", "capturedAt", now);
            put(memory, "captured", true);
            save(player, memory);
        } catch (RuntimeException failure) {
            log("capture", failure);
        }
    }

    /**
     * Turns a stored block-state tag into the state to place. Flesh and air replacements come back
     * as default states. Vanilla replacements start from their default tag and receive properties
     * from the old tag before being read back through the level's block lookup.
     */
    private static Object consumed(Object lookup, Object compound) {
        String id = (String) Reflect.call(compound, "m_128461_|getString", "Name");
        String replacement = material(id);
        if (replacement.startsWith("ouvinte:") || replacement.equals("minecraft:air")) return block(replacement);
        Object nbt = write(block(replacement));
        Object properties = Reflect.call(nbt, "m_128469_|getCompound", "Properties");
        Object oldProperties = Reflect.call(compound, "m_128469_|getCompound", "Properties");
        // A key is copied only when both the replacement and the old block have it. For example,
        // oak stairs facing east with half top become red nether brick stairs facing east with
        // half top.
        for (String key : List.of("facing", "half", "part", "hinge", "type", "shape", "north", "south", "east", "west")) {
            if (Boolean.TRUE.equals(Reflect.call(properties, "m_128441_|contains", key)) && Boolean.TRUE.equals(Reflect.call(oldProperties, "m_128441_|contains", key)))
                Reflect.call(properties, "m_128359_|putString", key, Reflect.call(oldProperties, "m_128461_|getString", key));
        }
        // These flags are reset to "false" whenever the replacement has them, whatever the old
        // block held.
        for (String key : List.of("occupied", "waterlogged", "lit", "powered", "open")) {
            if (Boolean.TRUE.equals(Reflect.call(properties, "m_128441_|contains", key))) Reflect.call(properties, "m_128359_|putString", key, "false");
        }
        // Any left or right chest type copied above is overwritten with single; a barrel's copied
        // facing is replaced with north.
        if (replacement.equals("minecraft:chest")) Reflect.call(properties, "m_128359_|putString", "type", "single");
        if (replacement.equals("minecraft:chest") && id.equals("minecraft:barrel")) Reflect.call(properties, "m_128359_|putString", "facing", "north");
        Reflect.call(nbt, "m_128365_|put", "Properties", properties);
        return read(lookup, nbt);
    }

    /**
     * Accepts a spot in three stages. First, 27 sample points spread over the box and the tunnel
     * area must be loaded air. Second, every column must rest on an unchanged, fluid-free block
     * without a block entity within 4 blocks below, and must be air for all 9 layers. Third, no
     * entity may occupy the region.
     */
    private static boolean safeBox(Object level, int x, int y, int z, Scan scan) {
        for (int dx : new int[]{0, 6, WIDTH - 1}) for (int dz : new int[]{-4, 6, WIDTH - 1})
            for (int dy : new int[]{0, 4, HEIGHT - 1}) { Object p = pos(x + dx, y + dy, z + dz); if (!loaded(level, p) || !air(state(level, p, scan))) return false; }
        // fz starts at -4 so the entrance tunnel that plan places in front of the house is checked
        // too.
        for (int fz = -4; fz < WIDTH; fz++) for (int fx = 0; fx < WIDTH; fx++) {
            boolean foundation = false;
            for (int dy = 1; dy <= 4; dy++) {
                Object p = pos(x + fx, y - dy, z + fz); if (!loaded(level, p)) return false;
                Object block = state(level, p, scan);
                if (!air(block)) {
                    // The supporting block must equal what FleshContent.state gives for that same
                    // position, with no block entity and an empty fluid state.
                    if (!block.equals(FleshContent.state(x + fx, y - dy, z + fz)) || Reflect.call(level, "m_7702_|getBlockEntity", p) != null || !Boolean.TRUE.equals(Reflect.call(Reflect.call(block, "m_60819_|getFluidState"), "m_76178_|isEmpty"))) return false;
                    foundation = true;
                    break;
                }
            }
            if (!foundation) return false;
            for (int dy = 0; dy < HEIGHT; dy++) { Object p = pos(x + fx, y + dy, z + fz); if (!loaded(level, p) || !air(state(level, p, scan)) || Reflect.call(level, "m_7702_|getBlockEntity", p) != null) return false; }
        }
        // The entity check uses the same footprint as the column loop, z - 4 through z + WIDTH.
        Object area = Reflect.make("net.minecraft.world.phys.AABB", (double) x, (double) y, (double) (z - 4), (double) (x + WIDTH), (double) (y + HEIGHT), (double) (z + WIDTH));
        return ((List<?>) Reflect.call(level, "m_45976_|getEntitiesOfClass", Reflect.type("net.minecraft.world.entity.Entity"), area)).isEmpty();
    }

    /**
     * Builds a closed, north-facing crimson door half; plan places the lower half at layer 1 and
     * the upper half at layer 2.
     */
    private static Object door(Object lookup, boolean upper) {
        Object nbt = write(block("minecraft:crimson_door"));
        Object properties = Reflect.call(nbt, "m_128469_|getCompound", "Properties");
        Reflect.call(properties, "m_128359_|putString", "facing", "north");
        Reflect.call(properties, "m_128359_|putString", "half", upper ? "upper" : "lower");
        Reflect.call(properties, "m_128359_|putString", "open", "false");
        Reflect.call(nbt, "m_128365_|put", "Properties", properties);
        return read(lookup, nbt);
    }

    /**
     * Returns an empty list whenever the stored data cannot be trusted to fit: wrong cell count,
     * empty or oversized palette, an out-of-range index, or too many changes. start then gives up
     * on the whole search.
     */
    private static List<Edit> plan(Object player, Object memory, int x, int y, int z) {
        int[] cells = (int[]) Reflect.call(memory, "m_128465_|getIntArray", "cells");
        if (cells.length != VOLUME) return List.of();
        Object lookup = lookup(level(player));
        List<Object> palette = new ArrayList<>();
        // List type 10 is the NBT compound tag id, so only compound entries are read into the
        // palette.
        for (Object entry : (Iterable<?>) Reflect.call(memory, "m_128437_|getList", "palette", 10)) palette.add(consumed(lookup, entry));
        if (palette.isEmpty() || palette.size() > 512) return List.of();
        Object scar = block("ouvinte:flesh_scar");
        Object bone = block("ouvinte:flesh_bone");
        Object tissue = block("ouvinte:pulsing_tissue");
        Map<Object, Object> changes = new LinkedHashMap<>();
        for (int ry = 0; ry < HEIGHT; ry++) for (int rz = 0; rz < WIDTH; rz++) for (int rx = 0; rx < WIDTH; rx++) {
            int index = cells[((ry * WIDTH) + rz) * WIDTH + rx];
            if (index < 0 || index >= palette.size()) return List.of();
            Object block = palette.get(index);
            // Air on the bottom layer is filled with scar so the copy has a solid floor. Other air
            // cells are skipped, leaving those positions as the air safeBox required.
            if (ry == 0 && air(block)) block = scar;
            if (!air(block)) changes.put(pos(x + rx, y + ry, z + rz), block);
        }
        // Entrance tunnel in front of the house, with a pulsing block at its far end.
        for (int fz = -4; fz <= 0; fz++) for (int fx = 4; fx <= 8; fx++) for (int fy = 0; fy <= 4; fy++) if (fy == 0 || fy == 4 || fx == 4 || fx == 8 || fz == -4) changes.put(pos(x + fx, y + fy, z + fz), fz == -4 && fx == 6 && fy == 2 ? tissue : scar);
        // For the front wall (z 0) and the back wall (z 12): bone posts at x 5 and 7 on layers
        // 1..3, a bone lintel at x 6, and a door at x 6 on layers 1 and 2. Removing the two cells
        // just inside each doorway keeps them as air rather than copied house blocks.
        for (int frameZ : new int[]{0, WIDTH - 1}) { for (int fy = 1; fy <= 3; fy++) for (int fx : new int[]{5, 7}) changes.put(pos(x + fx, y + fy, z + frameZ), bone); changes.put(pos(x + 6, y + 3, z + frameZ), bone); changes.put(pos(x + 6, y + 1, z + frameZ), door(lookup, false)); changes.put(pos(x + 6, y + 2, z + frameZ), door(lookup, true)); for (int fy = 1; fy <= 2; fy++) changes.remove(pos(x + 6, y + fy, z + (frameZ == 0 ? 1 : WIDTH - 2))); }
        if (changes.size() > MAX_WRITES) return List.of();
        List<Edit> edits = new ArrayList<>();
        for (Map.Entry<Object, Object> change : changes.entrySet()) edits.add(new Edit(change.getKey(), change.getValue()));
        return edits;
    }

    /**
     * Searches distances 24, 32 and 40 in 8 directions with 7 vertical offsets, up to 168
     * candidates under one shared Scan. Only the first candidate that safeBox accepts is tried.
     */
    public static boolean start(Object player) {
        try {
            if (!eligible(player) || !FLESH.equals(dimension(level(player)))) return false;
            Object memory = memory(player);
            if (!bool(memory, "captured") || bool(memory, "built")) return false;
            int px = (int) Math.floor(axis(player, 0)); int py = (int) Math.floor(axis(player, 1)); int pz = (int) Math.floor(axis(player, 2));
            Object level = level(player); Scan scan = new Scan();
            for (int distance : new int[]{24, 32, 40}) for (int[] d : new int[][]{{1,0},{0,1},{-1,0},{0,-1},{1,1},{-1,1},{1,-1},{-1,-1}}) for (int dy : new int[]{0,1,-1,2,-2,3,-3}) {
                // Subtracting 6 centres the house on the candidate point. For a player at (100,
                // 64, 100), distance 24 and direction (1, 0), the box origin is (118, 64, 94).
                int x = px + d[0] * distance - 6, y = py + dy, z = pz + d[1] * distance - 6;
                if (!safeBox(level, x, y, z, scan)) continue;
                List<Edit> edits = plan(player, memory, x, y, z); if (edits.isEmpty()) return false;
                List<Edit> written = new ArrayList<>(); boolean complete = true;
                for (Edit edit : edits) {
                    // Each placement re-checks for air and for no block entity. A refusal or a
                    // false result from setBlock stops the build.
                    if (!air(raw(level, edit.pos)) || Reflect.call(level, "m_7702_|getBlockEntity", edit.pos) != null || !Boolean.TRUE.equals(Reflect.call(level, "m_7731_|setBlock", edit.pos, edit.state, 2))) { complete = false; break; }
                    written.add(edit);
                }
                // Roll back the blocks already placed if the build could not be completed.
                if (!complete) { Object air = block("minecraft:air"); for (Edit edit : written) if (raw(level, edit.pos).equals(edit.state)) Reflect.call(level, "m_7731_|setBlock", edit.pos, air, 2); return false; }
                // The stored point is the doorway column (x + 6) at upper-door height (y + 2),
                // three blocks out into the tunnel (z - 3); the knock plays at that block's
                // centre.
                put(memory, "built", true); put(memory, "x", x + 6); put(memory, "y", y + 2); put(memory, "z", z - 3); save(player, memory);
                HorrorDirector47.soundAt(player, "ouvinte:three_knocks47", x + 6.5, y + 2, z - 3.5, 0.7F, 1.0F);
                return true;
            }
            return false;
        } catch (Limit bounded) { return false; }
        catch (RuntimeException failure) { log("start", failure); return false; }
    }

    /**
     * Each call within 10 blocks of the stored point adds 10. Steps 10, 50 and 90 play footsteps
     * one block below it, and steps 30 and 110 play a recorded or chest sound. Step 150 plays
     * breathing and sets "heard", so that takes 15 calls in range. Leaving range or the dimension
     * resets the count.
     */
    public static void tick(Object player) {
        try {
            if (!eligible(player) || !FLESH.equals(dimension(level(player)))) { VOICES.remove(player); return; }
            Object memory = memory(player);
            if (!bool(memory, "built") || bool(memory, "heard")) return;
            int x = integer(memory, "x"), y = integer(memory, "y"), z = integer(memory, "z");
            // 100 is 10 blocks squared, compared against the squared distance.
            if (Math.pow(axis(player, 0) - x, 2.0) + Math.pow(axis(player, 1) - y, 2.0) + Math.pow(axis(player, 2) - z, 2.0) > 100.0) { VOICES.remove(player); return; }
            int voice = VOICES.getOrDefault(player, 0) + 10; VOICES.put(player, voice);
            if (voice == 10 || voice == 50 || voice == 90) HorrorDirector47.soundAt(player, "minecraft:block.wood.step", x + 0.5, y - 1, z + 0.5, 0.75F, 0.8F);
            // The slot is one before the recorded counter, wrapped into 0..5. For example, a
            // counter of 0 reads slot 5 and a counter of 7 reads slot 0. Only a furnace crackle
            // kind is played as stored; any other kind plays a chest opening.
            if (voice == 30 || voice == 110) { Object data = data(player); int slot = Math.floorMod(integer(data, "horror47Recorded") - 1, 6); String sound = (String) Reflect.call(data, "m_128461_|getString", "horror47Sound" + slot + "Kind"); HorrorDirector47.soundAt(player, sound.equals("minecraft:block.furnace.fire_crackle") ? sound : "minecraft:block.chest.open", x + 0.5, y, z + 0.5, 0.8F, 0.8F); }
            if (voice >= 150) { HorrorDirector47.soundAt(player, "ouvinte:breath47", x + 0.5, y, z + 0.5, 0.6F, 0.72F); put(memory, "heard", true); save(player, memory); VOICES.remove(player); }
        } catch (RuntimeException failure) { log("tick", failure); }
    }

    /**
     * Static-only holder; no instances are created.
     */
    private FleshHomeMemory47() {}
}
