/*
 * Rewrites terrain in chunks near players, replacing blocks the legacy shape would have placed
 * with what the current shape wants, but only where the world still holds the legacy block.
 * Per-level state tracks the chunk in progress, finished chunks and chunks waiting for a retry.
 * Chunks are picked by cycling through the level's players and searching outward from one of them.
 * Each game tick handles one bounded slice of the current chunk. A finished chunk gets a marker in
 * command storage, which selection reads to skip chunks already done.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Gradually replaces blocks placed by the legacy shape with the current shape, one chunk at a time, recording finished chunks in command storage. */
public final class TerrainMigration42 {
    /**
     * Weak keys let a level's state be dropped once the level object is no longer referenced
     * elsewhere.
     */
    private static final Map<Object, State> WORLDS = Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean reported;

    private static final class State {
        /**
         * tick may be called for every player in the same game tick; comparing game time limits
         * each level to one slice per tick.
         */
        long lastTick = -1L;
        int nextPlayer;
        final Set<Long> done = new HashSet<>();
        /**
         * Maps a chunk key to the game time before which the chunk is not selected again.
         */
        final Map<Long, Long> retry = new HashMap<>();
        Work work;
    }

    /**
     * Y levels 0 to 145 are scanned per column, giving 16*16*146 = 37376 cursor positions per
     * chunk.
     */
    private static final int HEIGHT = 146;

    private static final class Work {
        final int cx;
        final int cz;
        final long key;
        int cursor;
        /**
         * Set when a replaceable block was skipped because a player stood within 8 blocks; the
         * chunk then goes to retry instead of being marked done.
         */
        boolean deferred;

        Work(int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
            this.key = TerrainMigration42.key(cx, cz);
        }

        String marker() {
            // The +32 offset keeps both numbers non-negative for the allowed chunk range, e.g.
            // chunk (-1, -5) gives terrain42.c31_27.
            return "terrain42.c" + (cx + 32) + "_" + (cz + 32);
        }
    }

    public static void tick(Object player) {
        try {
            Object level = Reflect.call(player, "m_9236_|level");
            long now = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
            State state = WORLDS.computeIfAbsent(level, ignored -> new State());
            if (state.lastTick == now) return;
            state.lastTick = now;

            List<Object> players = (List<Object>) Reflect.call(level, "m_6907_|players");
            if (state.work == null && !players.isEmpty()) {
                // Each player is tried at most once per tick, and nextPlayer keeps advancing, so
                // the next search starts from a different player.
                for (int attempt = 0; attempt < players.size() && state.work == null; attempt++) {
                    Object watcher = players.get(Math.floorMod(state.nextPlayer++, players.size()));
                    state.work = select(watcher, level, state, now);
                }
            }
            Work work = state.work;
            if (work == null) return;
            Object samplePos = pos(work.cx * 16, 50, work.cz * 16);
            // An unloaded chunk drops the work along with its cursor, so a later selection rescans
            // it from the start.
            if (!Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", samplePos))) {
                state.work = null;
                return;
            }

            Object[] states = FleshContent.palette();
            int changed = 0;
            int scanned = 0;
            long deadline = System.nanoTime() + 4_000_000L;
            // Time budget is checked every 32 scanned blocks
            while (work.cursor < 16 * 16 * HEIGHT && changed < 128 && scanned < 2048
                    && (scanned <= 0 || (scanned & 31) != 0 || System.nanoTime() <= deadline)) {
                // Cursor order is column*HEIGHT + y, with column = localX*16 + localZ; e.g. cursor
                // 150 gives column 1, y 4, localX 0, localZ 1.
                int index = work.cursor++;
                int column = index / HEIGHT;
                int y = index % HEIGHT;
                int x = work.cx * 16 + column / 16;
                int z = work.cz * 16 + column % 16;
                if (!eligibleColumn(x, z)) {
                    // Jumps to the first y of the next column without counting toward the scanned
                    // limit.
                    work.cursor = (column + 1) * HEIGHT;
                    continue;
                }
                scanned++;
                if (y < 4) continue;
                int old = LegacyFleshShape41.block(x, y, z);
                int wanted = FleshShape.block(x, y, z);
                if (old == wanted || states[old].equals(states[wanted])) continue;
                Object position = pos(x, y, z);
                // Blocks that no longer match the legacy block are left as they are.
                if (!Reflect.call(level, "m_8055_|getBlockState", position).equals(states[old])) continue;
                if (near(players, x, y, z)) {
                    work.deferred = true;
                    continue;
                }
                if (Reflect.call(level, "m_7702_|getBlockEntity", position) != null) continue;
                // Flag 2 sends the change to clients; only a true result counts toward the
                // 128-change limit.
                if (!Boolean.TRUE.equals(Reflect.call(level, "m_7731_|setBlock", position, states[wanted], 2))) continue;
                changed++;
            }

            if (work.cursor >= 16 * 16 * HEIGHT) {
                if (work.deferred) {
                    // Deferred chunks become selectable again 200 ticks later, with a fresh
                    // cursor.
                    state.retry.put(work.key, now + 200L);
                } else {
                    FleshJourney.command(player, "data modify storage ouvinte:flesh " + work.marker() + " set value 1");
                    state.done.add(work.key);
                }
                state.work = null;
            }
        } catch (Throwable exception) {
            if (!reported) {
                reported = true;
                System.err.println("[Ouvinte 4.2] Migração de cavernas pausada: " + exception);
            }
        }
    }

    private static Work select(Object player, Object level, State state, long now) {
        // Converts block position to chunk by flooring, e.g. x = -1.5 floors to -2, which is chunk
        // -1.
        int center = Math.floorDiv((int) Math.floor(coordinate(player, "x")), 16);
        int centerZ = Math.floorDiv((int) Math.floor(coordinate(player, "z")), 16);
        for (int radius = 0; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the ring at this Chebyshev distance, so nearer chunks are tried
                    // before farther ones.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int cx = center + dx;
                    int cz = centerZ + dz;
                    if (cx < -1 || cx > 17 || cz < -5 || cz > 13) continue;
                    long key = key(cx, cz);
                    if (state.done.contains(key) || state.retry.getOrDefault(key, 0L) > now
                            || !Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos(cx * 16, 50, cz * 16)))) continue;
                    Work work = new Work(cx, cz);
                    int command = FleshJourney.command(player,
                            "data get storage ouvinte:flesh " + work.marker());
                    // Any result other than 1 treats the chunk as unfinished; a result of 1
                    // records it as done in memory, so storage is not queried again.
                    if (command != 1) return work;
                    state.done.add(key);
                }
            }
        }
        return null;
    }

    static boolean eligibleColumn(int x, int z) {
        long radial = (long) x * x + (long) z * z;
        if (radial < 30L * 30L) return false;
        int temple = Math.max(Math.abs(x - 192), Math.abs(z - 192));
        if (temple <= 18) return false;
        // These block bounds match the chunk bounds used in select: chunks -1 to 17 on x and -5 to
        // 13 on z.
        if (x < -16 || x > 287 || z < -80 || z > 223) return false;
        return true;
    }

    private static boolean near(List<Object> players, int x, int y, int z) {
        for (Object watcher : players) {
            double dx = coordinate(watcher, "x") - (x + 0.5D);
            double dy = coordinate(watcher, "y") - (y + 0.5D);
            double dz = coordinate(watcher, "z") - (z + 0.5D);
            // Distance is measured to the block centre, and a player closer than 8 blocks blocks
            // the change.
            if (dx * dx + dy * dy + dz * dz < 8.0D * 8.0D) return true;
        }
        return false;
    }

    private static double coordinate(Object entity, String axis) {
        String name = axis.equals("x") ? "m_20185_|getX" : axis.equals("y") ? "m_20186_|getY" : "m_20189_|getZ";
        return ((Number) Reflect.call(entity, name)).doubleValue();
    }

    private static Object pos(int x, int y, int z) {
        return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
    }

    private static long key(int cx, int cz) {
        // Puts cx in the high 32 bits and cz in the low 32; the mask stops a negative cz from
        // filling the high bits.
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    private TerrainMigration42() {}
}
