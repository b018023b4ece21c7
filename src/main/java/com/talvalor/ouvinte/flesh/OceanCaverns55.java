/*
 * Rewrites a water-filled cavern and a tall gate structure into already generated chunks of the
 * ouvinte:drowned_expanse dimension while players are nearby, and later moves players who asked
 * for it into the finished cave. material and gate give the wanted block for any coordinate, and
 * tick walks lists of chunks round-robin, replacing only blocks that still match
 * OceanRealm54.legacyMaterial. Per-chunk cursor, done, deferred and retry flags, plus per-player
 * wait entries, live in a command-storage compound tag that is cached per level in WORLDS. request
 * lifts a player to an air-free water spot above the cave and records a wait, which tick resolves
 * once the "ready" flag is set; levelUnload saves and drops a level's cache.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class OceanCaverns55 {
    /**
     * Centre of the main water ellipsoid; the entrance tunnel also ends at this X and Z.
     */
    public static final int X = 336, Y = 78, Z = -144;
    public static final int ENTRANCE_X = 272, ENTRANCE_Y = 78, ENTRANCE_Z = -89;
    /**
     * Inclusive bounding box of the cave; material returns null for cave blocks outside it.
     */
    public static final int MIN_X = 240, MAX_X = 410, MIN_Z = -214, MAX_Z = -59, MIN_Y = 30, MAX_Y = 126;
    /**
     * MARK is placed at y 2 in the middle of each finished chunk, so completion can also be read
     * from the world itself.
     */
    private static final String STORE = "ouvinte:ocean_caverns55", MARK = "minecraft:polished_basalt[axis=y]";
    /**
     * CAVE spans chunk x 15..25 and z -14..-4, which is 121 chunks; GATE is chunk x 3 with z
     * -2..1, which is 4 chunks.
     */
    private static final List<int[]> CAVE = chunks(MIN_X, MAX_X, MIN_Z, MAX_Z), GATE = chunks(55, 62, -26, 26);
    /**
     * Level objects are weak keys, so a ledger can go once its level is no longer referenced;
     * levelUnload also removes it explicitly.
     */
    private static final Map<Object, Ledger> WORLDS = new WeakHashMap<>();
    private static boolean reported;

    /**
     * Per-level cache: the storage object, its compound tag, the last game tick handled, and a
     * round-robin cursor that carries over between ticks.
     */
    private static final class Ledger {
        Object storage, data;
        long last = Long.MIN_VALUE;
        int rotate;
    }

    /**
     * Inclusive chunk ranges; floorDiv keeps negative block coordinates in the right chunk (-214
     * gives chunk -14, not -13).
     */
    private static List<int[]> chunks(int x0, int x1, int z0, int z1) {
        List<int[]> out = new ArrayList<>();
        for (int cx = Math.floorDiv(x0, 16), xx = Math.floorDiv(x1, 16); cx <= xx; cx++)
            for (int cz = Math.floorDiv(z0, 16), zz = Math.floorDiv(z1, 16); cz <= zz; cz++) out.add(new int[]{cx, cz});
        return List.copyOf(out);
    }

    private static double square(double v) { return v * v; }

    private static boolean caveChunk(int cx, int cz) {
        return cx >= Math.floorDiv(MIN_X, 16) && cx <= Math.floorDiv(MAX_X, 16)
                && cz >= Math.floorDiv(MIN_Z, 16) && cz <= Math.floorDiv(MAX_Z, 16);
    }

    private static boolean gateChunk(int cx, int cz) {
        return cx >= Math.floorDiv(55, 16) && cx <= Math.floorDiv(62, 16)
                && cz >= Math.floorDiv(-26, 16) && cz <= Math.floorDiv(26, 16);
    }

    /**
     * Returns the wanted block string for a coordinate, or null to leave the block alone. The
     * marker check comes first, then the gate, then the cave, so the gate wins wherever both would
     * apply.
     */
    public static String material(int x, int y, int z) {
        int cx = Math.floorDiv(x, 16), cz = Math.floorDiv(z, 16);
        if (y == 2 && Math.floorMod(x, 16) == 8 && Math.floorMod(z, 16) == 8 && (caveChunk(cx, cz) || gateChunk(cx, cz)))
            return MARK;
        String gate = gate(x, y, z);
        if (gate != null) return gate;
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z || y < MIN_Y || y > MAX_Y) return null;
        // main is the water ellipsoid (radii 65, 39, 61) and skin a larger shell around it (73,
        // 47, 69). At (336, 78, -79) main is (65/61)² ≈ 1.14 but skin is (65/69)² ≈ 0.89, so that
        // block becomes rock.
        double main = square((x - X) / 65.0) + square((y - Y) / 39.0) + square((z - Z) / 61.0);
        double skin = square((x - X) / 73.0) + square((y - Y) / 47.0) + square((z - Z) / 69.0);
        // position along the entrance tunnel running from (250, -70) toward the cave
        double dx = 86.0, dz = -74.0;
        // Projection of (x, z) onto the segment from (250, -70) to (336, -144): 0 at its start and
        // 1 at the cave centre. For (293, -107) this gives (43·86 + 37·74) / 12872 = 0.5.
        double along = ((x - (MIN_X + 10)) * dx + (z + 70) * dz) / (dx * dx + dz * dz);
        // Clamped to find the nearest point on the segment, but path below uses the unclamped
        // value, so the tunnel has no rounded caps beyond its ends.
        double mouth = Math.max(0.0, Math.min(1.0, along));
        double mx = MIN_X + 10 + mouth * dx, mz = -70 + mouth * dz;
        // throat is a radius-13 sphere of water around the nearest tunnel point at cave height,
        // and passage a radius-19 lining around it.
        double throat = square((x - mx) / 13.0) + square((z - mz) / 13.0) + square((y - Y) / 13.0);
        double passage = square((x - mx) / 19.0) + square((z - mz) / 19.0) + square((y - Y) / 19.0);
        boolean path = along >= 0 && along <= 1 && throat <= 1;
        if (main <= 1 || path) {
            // Sparse lanterns, about one cell in 47, only near the edge of the main ellipsoid
            // (main > 0.88), between y 54 and 102, and never inside the tunnel.
            if (y >= 54 && y <= 102 && main > 0.88 && Math.floorMod(x * 31 + z * 17 + y * 7, 47) == 0 && !path) return "minecraft:sea_lantern";
            return "minecraft:water[level=0]";
        }
        // The tunnel lining only counts for along strictly between 0 and 0.92; past that only the
        // skin shell produces rock.
        if (skin <= 1 || (along > 0 && along < 0.92 && passage <= 1)) {
            // The hashes depend only on the coordinate, so rescanning a chunk always asks for the
            // same block.
            if (Math.floorMod(x * 19 + y * 11 + z * 23, 43) == 0) return "minecraft:prismarine";
            return Math.floorMod(x * 7 + y * 3 + z * 13, 11) < 3 ? "minecraft:tuff" : "minecraft:deepslate";
        }
        return null;
    }

    /**
     * Box x 55..62, |z| ≤ 26, y 8..165, holding two shafts at |z| 23..25, a cap joining them at y
     * 161..164, and a ring-like toe at y 112..116. Anything else in the box gives null.
     */
    private static String gate(int x, int y, int z) {
        if (x < 55 || x > 62 || Math.abs(z) > 26 || y < 8 || y > 165) return null;
        boolean shaft = x >= 57 && x <= 60 && Math.abs(z) >= 23 && Math.abs(z) <= 25 && y >= 12 && y <= 162;
        boolean cap = x >= 57 && x <= 60 && Math.abs(z) <= 25 && y >= 161 && y <= 164;
        boolean toe = x >= 55 && x <= 62 && Math.abs(z) >= 21 && Math.abs(z) <= 26 && y >= 112 && y <= 116;
        if (!(shaft || cap || toe)) return null;
        // Lanterns sit in the shafts at y 159 and along x 58 of the cap at y 162, every 8 blocks
        // of z.
        if ((y == 159 && shaft) || (y == 162 && x == 58 && Math.floorMod(z, 8) == 0)) return "minecraft:sea_lantern";
        return Math.floorMod(x + y + z, 9) == 0 ? "minecraft:cracked_stone_bricks" : "minecraft:dark_prismarine";
    }

    /**
     * Every string that material can return.
     */
    public static Set<String> palette() {
        return Set.of(MARK, "minecraft:sea_lantern", "minecraft:prismarine", "minecraft:tuff",
                "minecraft:deepslate", "minecraft:dark_prismarine", "minecraft:cracked_stone_bricks", "minecraft:water[level=0]");
    }

    private static Object level(Object p) { return Reflect.call(p, "m_9236_|level"); }
    /**
     * True only on the server side and in the ouvinte:drowned_expanse dimension.
     */
    private static boolean realm(Object level) {
        return !Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))
                && "ouvinte:drowned_expanse".equals(Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString());
    }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static long time(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    /**
     * Axis 0 is x, 1 is y, and any other value is z.
     */
    private static double coord(Object e, int a) { return ((Number) Reflect.call(e, a == 0 ? "m_20185_|getX" : a == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
    private static String id(Object p) { return Reflect.call(p, "m_20148_|getUUID").toString(); }
    private static boolean bool(Object t, String k) { return Boolean.TRUE.equals(Reflect.call(t, "m_128471_|getBoolean", k)); }
    private static int integer(Object t, String k) { return ((Number) Reflect.call(t, "m_128451_|getInt", k)).intValue(); }
    private static long number(Object t, String k) { return ((Number) Reflect.call(t, "m_128454_|getLong", k)).longValue(); }
    private static void put(Object t, String k, boolean v) { Reflect.call(t, "m_128379_|putBoolean", k, v); }
    private static void put(Object t, String k, int v) { Reflect.call(t, "m_128405_|putInt", k, v); }
    private static void put(Object t, String k, long v) { Reflect.call(t, "m_128356_|putLong", k, v); }

    /**
     * Invokes the first public method whose return type has this name and whose parameters fit
     * args; throws IllegalStateException if none is found.
     */
    private static Object typed(Object target, String type, Object... args) {
        for (Method method : target.getClass().getMethods())
            if (method.getReturnType().getName().equals(type) && Reflect.fits(method.getParameterTypes(), args)) {
                try { return method.invoke(target, args); }
                catch (ReflectiveOperationException error) { throw Reflect.fail("ocean cave storage", error); }
            }
        throw new IllegalStateException("Missing cave storage " + type);
    }

    /**
     * Loads the storage and tag lazily on first use per level, so every later read and write goes
     * through this cached tag until save.
     */
    private static Ledger stored(Object level) {
        Ledger ledger = WORLDS.computeIfAbsent(level, ignored -> new Ledger());
        if (ledger.data == null) {
            Object server = Reflect.call(level, "m_7654_|getServer");
            ledger.storage = typed(server, "net.minecraft.world.level.storage.CommandStorage");
            ledger.data = typed(ledger.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource(STORE));
        }
        return ledger;
    }

    /**
     * Writes the cached tag back under STORE through the void method of the storage.
     */
    private static void save(Ledger ledger) { typed(ledger.storage, "void", Reflect.resource(STORE), ledger.data); }
    /**
     * Chunk (15, -14) becomes "c15_-14", which is then extended with suffixes such as Done,
     * Cursor, Deferred and Retry.
     */
    private static String key(int[] c) { return "c" + c[0] + "_" + c[1]; }
    private static boolean loaded(Object level, int[] c) { return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos(c[0] * 16, 78, c[1] * 16))); }
    /**
     * Reads the block at y 2 in the chunk centre, the same spot that material assigns to MARK.
     */
    private static boolean marker(Object level, int[] c) { return Reflect.call(level, "m_8055_|getBlockState", pos(c[0] * 16 + 8, 2, c[1] * 16 + 8)).equals(NaturalCave48.state(MARK)); }

    public static boolean ready(Object level) { return realm(level) && bool(stored(level).data, "ready"); }

    /**
     * Counts only CAVE chunks, not gate chunks; 60 of the 121 done gives about 0.496.
     */
    public static double progress(Object level) {
        if (!realm(level)) return 0.0;
        Object data = stored(level).data;
        int done = 0;
        for (int[] c : CAVE) if (bool(data, key(c) + "Done")) done++;
        return (double) done / CAVE.size();
    }

    private static boolean close(Object p, double x, double z, double range) {
        return Math.hypot(coord(p, 0) - x, coord(p, 2) - z) < range;
    }

    /**
     * True when a player is within 8 blocks (squared distance < 64) of the block's horizontal
     * centre; dy is measured from the block's bottom.
     */
    private static boolean near(List<?> players, int x, int y, int z) {
        for (Object p : players) {
            double dx = coord(p, 0) - x - 0.5, dy = coord(p, 1) - y, dz = coord(p, 2) - z - 0.5;
            if (dx * dx + dy * dy + dz * dz < 64) return true;
        }
        return false;
    }

    private static void message(Object player, String key, Object... args) {
        Reflect.call(player, "m_5661_|displayClientMessage", Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player, key, args), false);
    }

    private static void move(Object player, Object level, double x, double y, double z) {
        Reflect.call(player, "m_8127_|stopRiding");
        Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player, level, x, y, z, 135F, 0F);
        Reflect.call(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Reflect.call(player, "m_183634_|resetFallDistance");
    }

    /**
     * Needs a 3×3 footprint, 3 blocks tall, all loaded and all source water, so a player is only
     * moved into open water.
     */
    private static boolean clear(Object level, int x, int y, int z) {
        Object water = NaturalCave48.state("minecraft:water[level=0]");
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = 0; dy < 3; dy++) {
            Object at = pos(x + dx, y + dy, z + dz);
            if (!Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", at)) || !Reflect.call(level, "m_8055_|getBlockState", at).equals(water)) return false;
        }
        return true;
    }

    public static int request(Object player) { return request(player, true); }

    /**
     * Returns 0 when outside the realm or when no spot is found, and 2 on success. Spots tried are
     * x 336, 344 and 352 at z -136, for y 145 to 169 in steps of 6.
     */
    public static int request(Object player, boolean confirmed) {
        Object level = level(player);
        if (!realm(level)) return 0;
        Ledger ledger = stored(level);
        String prefix = "wait" + id(player);
        // Loads the chunk at the cave centre before the search.
        Reflect.call(level, "m_6325_|getChunk", Math.floorDiv(X, 16), Math.floorDiv(Z, 16));
        boolean woken = false;
        for (int y = 145; y <= 169 && !woken; y += 6)
            for (int step = 0; step <= 16 && !woken; step += 8) {
                int x = X + step, z = Z + 8;
                Reflect.call(level, "m_6325_|getChunk", Math.floorDiv(x, 16), Math.floorDiv(z, 16));
                if (clear(level, x, y, z)) {
                    move(player, level, x + 0.5, y, z + 0.5);
                    woken = true;
                }
            }
        if (!woken) {
            message(player, "command.ouvinte.cave55.blocked");
            return 0;
        }
        // The wait lasts 6000 ticks; Arrive decides whether tick later moves the player to the
        // entrance, and Message throttles progress updates to every 200 ticks.
        put(ledger.data, prefix + "Until", time(level) + 6000L);
        put(ledger.data, prefix + "Arrive", confirmed);
        put(ledger.data, prefix + "Message", time(level) + 200L);
        save(ledger);
        message(player, "command.ouvinte.cave55.preparing", (int) (progress(level) * 100.0));
        return 2;
    }

    /**
     * One bounded pass per game tick. It is limited to about 4 ms, 768 placed blocks, 8192
     * examined cells and 8 finished chunks, and any runtime error is swallowed.
     */
    public static void tick(Object server) {
        try {
            Object level = level(server);
            if (!realm(level)) return;
            Ledger ledger = stored(level);
            long now = time(level);
            // Guards against more than one call in the same game tick.
            if (ledger.last == now) return;
            ledger.last = now;
            List<?> players = (List<?>) Reflect.call(level, "m_6907_|players");
            boolean nearCave = false, nearGate = false, waiting = false;
            for (Object player : players) {
                nearCave |= close(player, X, Z, 180);
                nearGate |= close(player, 58, 0, 110);
                // Waiting counts only players within 180 blocks of the cave who have an unexpired
                // wait entry.
                waiting |= close(player, X, Z, 180) && number(ledger.data, "wait" + id(player) + "Until") > now;
            }
            List<int[]> work = new ArrayList<>();
            // Cave chunks stop being scanned once ready is set; gate chunks are scanned whenever
            // someone is within 110 blocks.
            if (nearCave && !bool(ledger.data, "ready")) work.addAll(CAVE);
            if (nearGate) work.addAll(GATE);
            long deadline = System.nanoTime() + 4_000_000L;
            int changed = 0, placed = 0, caveLoads = 0, completed = 0;
            for (int scan = 0; scan < work.size() && completed < 8; scan++) {
                // rotate lives in the ledger, so each tick resumes where the last stopped;
                // floorMod is needed because the list size changes between ticks.
                int cursor = Math.floorMod(ledger.rotate++, work.size());
                int[] c = work.get(cursor);
                String key = key(c);
                if (bool(ledger.data, key + "Done") || number(ledger.data, key + "Retry") > now) continue;
                if (!loaded(level, c)) {
                    // An unloaded chunk is skipped unless someone is waiting and it is a cave
                    // chunk, and at most one such chunk is force-loaded per tick.
                    if (!waiting || !caveChunk(c[0], c[1]) || caveLoads++ > 0) continue;
                    Reflect.call(level, "m_6325_|getChunk", c[0], c[1]);
                    if (!loaded(level, c)) continue;
                }
                if (marker(level, c)) {
                    put(ledger.data, key + "Done", true);
                    completed++;
                    continue;
                }
                // Cave chunks scan y 30..126, which is 97 layers, and gate chunks y 8..165, which
                // is 158 layers, across all 256 columns.
                int min = caveChunk(c[0], c[1]) ? MIN_Y : 8, max = caveChunk(c[0], c[1]) ? MAX_Y : 165, vertical = max - min + 1;
                int index = integer(ledger.data, key + "Cursor");
                boolean deferred = bool(ledger.data, key + "Deferred");
                // The clock is only read when the shared changed counter is a positive multiple of
                // 32, which keeps nanoTime calls rare.
                while (index < 256 * vertical && placed < 768 && changed < 8192 && ((changed & 31) != 0 || changed <= 0 || System.nanoTime() <= deadline)) {
                    int cell = index++;
                    // y varies fastest, then z, then x. With 97 layers, cell 200 is column 2, so
                    // it is offset x 0 and z 2, at y 30 + 6 = 36.
                    int column = cell / vertical, x = c[0] * 16 + column / 16, z = c[1] * 16 + column % 16, y = min + cell % vertical;
                    changed++;
                    String wanted = material(x, y, z);
                    if (wanted == null) continue;
                    // A block is replaced only if it still holds the legacy generator's block and
                    // has no block entity, so blocks players changed are left alone.
                    String old = OceanRealm54.legacyMaterial(x, y, z);
                    if (wanted.equals(old)) continue;
                    Object at = pos(x, y, z), current = Reflect.call(level, "m_8055_|getBlockState", at);
                    if (current.equals(NaturalCave48.state(wanted)) || !current.equals(NaturalCave48.state(old))
                            || Reflect.call(level, "m_7702_|getBlockEntity", at) != null) continue;
                    // Blocks within 8 blocks of a player are not swapped; the chunk is flagged so
                    // it is scanned again later.
                    if (near(players, x, y, z)) {
                        deferred = true;
                        continue;
                    }
                    // Flag 2 sends the change to clients without the neighbour-update flag.
                    if (Boolean.TRUE.equals(Reflect.call(level, "m_7731_|setBlock", at, NaturalCave48.state(wanted), 2))) placed++;
                }
                // The cursor is stored so a chunk cut off by the budget resumes at the same cell
                // next tick.
                put(ledger.data, key + "Cursor", index);
                put(ledger.data, key + "Deferred", deferred);
                if (index >= 256 * vertical) {
                    // A deferred chunk restarts from cell 0 after 100 ticks instead of being
                    // marked done.
                    if (deferred) {
                        put(ledger.data, key + "Cursor", 0);
                        put(ledger.data, key + "Deferred", false);
                        put(ledger.data, key + "Retry", now + 100L);
                    } else {
                        Object at = pos(c[0] * 16 + 8, 2, c[1] * 16 + 8), current = Reflect.call(level, "m_8055_|getBlockState", at);
                        // The marker is placed only if budget remains and that slot still holds
                        // the legacy block, but the chunk is marked done either way.
                        if (placed < 768 && current.equals(NaturalCave48.state(OceanRealm54.legacyMaterial(c[0] * 16 + 8, 2, c[1] * 16 + 8))) && Reflect.call(level, "m_7702_|getBlockEntity", at) == null) {
                            Reflect.call(level, "m_7731_|setBlock", at, NaturalCave48.state(MARK), 2);
                            placed++;
                        }
                        put(ledger.data, key + "Done", true);
                        completed++;
                    }
                }
                if (placed >= 768 || changed >= 8192 || System.nanoTime() > deadline) break;
            }
            // ready is set once all 121 cave chunks are done and is never cleared here.
            if (!bool(ledger.data, "ready") && progress(level) >= 1.0) put(ledger.data, "ready", true);
            for (Object player : players) {
                String prefix = "wait" + id(player);
                if (number(ledger.data, prefix + "Until") <= now) continue;
                // Leaving the 180-block radius cancels the wait.
                if (!close(player, X, Z, 180)) {
                    put(ledger.data, prefix + "Until", 0L);
                    continue;
                }
                if (bool(ledger.data, "ready")) {
                    if (bool(ledger.data, prefix + "Arrive")) {
                        boolean woken = false;
                        // Tries the entrance at ENTRANCE_Y + 0, 2, 4, 6 and 8.
                        for (int dy = 0; dy <= 8 && !woken; dy += 2)
                            if (clear(level, ENTRANCE_X, ENTRANCE_Y + dy, ENTRANCE_Z)) {
                                move(player, level, ENTRANCE_X + 0.5, ENTRANCE_Y + dy, ENTRANCE_Z + 0.5);
                                woken = true;
                            }
                        if (!woken) {
                            message(player, "command.ouvinte.cave55.blocked");
                            put(ledger.data, prefix + "Until", 0L);
                            continue;
                        }
                    }
                    message(player, "command.ouvinte.cave55.ready");
                    put(ledger.data, prefix + "Until", 0L);
                } else if (number(ledger.data, prefix + "Message") <= now) {
                    message(player, "command.ouvinte.cave55.preparing", (int) (progress(level) * 100.0));
                    put(ledger.data, prefix + "Message", now + 200L);
                }
            }
            // Saves only after work, while someone waits, or every 100 ticks.
            if (changed > 0 || completed > 0 || waiting || now % 100L == 0L) save(ledger);
        } catch (RuntimeException error) {
            // Only the first error is printed, so a repeating failure does not flood the log.
            if (!reported) {
                reported = true;
                System.err.println("[Ouvinte ocean cavern upgrade] " + error);
            }
        }
    }

    /**
     * Persists the level's pending progress before dropping its cache entry.
     */
    public static void levelUnload(Object event) {
        Object level = Reflect.call(event, "getLevel");
        Ledger ledger = WORLDS.remove(level);
        if (ledger != null) save(ledger);
    }

    private OceanCaverns55() {}
}
