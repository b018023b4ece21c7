/*
 * Rebuilds the missing chunks of a generated castle around a player a slice at a time, and leaves
 * any existing block entities alone. repair checks that the player is standing inside a castle in
 * the overworld and queues a Repair under the player's id. tick must then be called repeatedly for
 * that player: it walks the queued chunks one slice per call, then places containers and a fixed
 * marker column, and posts a summary when the job is done. Separately, code run between begin and
 * end collects block-entity positions in a per-thread set, so call refuses setBlock at those
 * positions and populate skips them.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CastleChunks417 {
    /**
     * Each thread has its own set: begin clears it and end discards it, so positions from one
     * bracket never reach another thread or a later bracket.
     */
    private static final ThreadLocal<Set<Object>> PROTECTED =
            ThreadLocal.withInitial(HashSet::new);
    /**
     * This is a plain HashMap shared by repair and tick, and it holds at most one job per player
     * id.
     */
    private static final Map<UUID, Repair> REPAIRS = new HashMap<>();

    public static void begin() {
        PROTECTED.get().clear();
    }

    /**
     * The thread's set is dropped and the argument is returned unchanged, so end can wrap the
     * return value of the bracketed work.
     */
    public static boolean end(boolean result) {
        PROTECTED.remove();
        return result;
    }

    public static Object call(
            Object level,
            String name,
            Object... args) {
        // The real block-entity positions go into the protected set and the caller gets an empty
        // set, so it sees no block entities. The result is cast straight to Set.
        if (name.contains("getBlockEntitiesPos")) {
            Object result = Reflect.call(level, name, args);
            PROTECTED.get().addAll((Set<Object>) result);
            return Set.of();
        }
        // Here args[0] is taken to be the position: a protected position returns false and the
        // level is never called.
        if (name.contains("setBlock")
                && args.length >= 1
                && PROTECTED.get().contains(args[0])) {
            return false;
        }
        return Reflect.call(level, name, args);
    }

    public static void populate(
            Object level,
            Object pos,
            boolean omen) {
        // Positions recorded during the current bracket keep their existing contents and are not
        // populated again.
        if (!PROTECTED.get().contains(pos)) {
            Reflect.staticCall(
                    "com.talvalor.ouvinte.flesh.CastleWorld56",
                    "populateOriginal417",
                    level,
                    pos,
                    omen);
        }
    }

    /**
     * Holds one player's progress. index picks the chunk in chunks, cursor is the offset inside
     * that chunk's scan, repaired counts the chunks rebuilt, and keep holds the block-entity
     * positions of the current chunk.
     */
    static final class Repair {
        final Object level;
        final int[] origin;
        final List<int[]> chunks = new ArrayList<>();
        int index;
        int cursor;
        int repaired;
        Set<Object> keep = Set.of();

        Repair(Object level, int[] origin) {
            this.level = level;
            this.origin = origin;
            // The box spans 128 blocks each way in x and 144 in z. With origin x=0, z=0 that gives
            // chunks -8..8 by -9..9, which is 17×19 = 323 chunks, listed with x in the outer loop.
            int minX = Math.floorDiv(origin[0] - 128, 16);
            int maxX = Math.floorDiv(origin[0] + 128, 16);
            int minZ = Math.floorDiv(origin[2] - 144, 16);
            int maxZ = Math.floorDiv(origin[2] + 144, 16);
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    chunks.add(new int[] {x, z});
                }
            }
        }
    }

    static void message(Object player, String text) {
        Object component = Reflect.staticCall(
                "net.minecraft.network.chat.Component",
                "m_237113_|literal",
                text);
        Reflect.call(
                player,
                "m_213846_|sendSystemMessage",
                component);
    }

    /**
     * Returns 1 only when a new job is queued. Every refusal returns 0, and only the "not inside"
     * case sends a message.
     */
    public static int repair(Object player) {
        Object level = EyeVillage417.level(player);
        if (!"minecraft:overworld".equals(EyeVillage417.dim(level))) {
            return 0;
        }
        int[] site = CastleWorld56.site(player);
        if (site == null) {
            // With no recorded site, the plan is computed for the player's 1536-block region,
            // found by floor division: x=2000 gives region 1 and x=-1 gives region -1.
            site = CastleWorld56.plan(
                    level,
                    Math.floorDiv(
                            (int) EyeVillage417.xyz(player, 0),
                            1536),
                    Math.floorDiv(
                            (int) EyeVillage417.xyz(player, 2),
                            1536));
        }
        if (site == null
                || !CastleShape56.castle(
                (int) EyeVillage417.xyz(player, 0) - site[0],
                (int) EyeVillage417.xyz(player, 2) - site[2])) {
            message(
                    player,
                    "Stand inside the damaged castle to repair its missing chunks.");
            return 0;
        }
        // A job already running for this player is left in place, and the new request is dropped
        // without a message.
        if (REPAIRS.containsKey(EyeVillage417.id(player))) {
            return 0;
        }
        REPAIRS.put(EyeVillage417.id(player), new Repair(level, site));
        message(
                player,
                "Repairing missing castle chunks. Existing containers will be preserved.");
        return 1;
    }

    public static void tick(Object player) {
        Repair repair = REPAIRS.get(EyeVillage417.id(player));
        if (repair == null) {
            return;
        }
        // If the player has changed level (compared by identity), the job is dropped without a
        // message.
        if (repair.level != EyeVillage417.level(player)) {
            REPAIRS.remove(EyeVillage417.id(player));
            return;
        }
        if (repair.index >= repair.chunks.size()) {
            REPAIRS.remove(EyeVillage417.id(player));
            message(
                    player,
                    "Castle repair complete: "
                            + repair.repaired
                            + " missing chunks restored.");
            return;
        }

        int[] chunk = repair.chunks.get(repair.index);
        // A cursor of 0 marks the start of a chunk. The chunk at its centre is loaded first; if it
        // already counts as generated it is skipped on this tick, otherwise its block-entity
        // positions are copied into keep.
        if (repair.cursor == 0) {
            Object probe = EyeVillage417.pos(
                    chunk[0] * 16 + 8,
                    repair.origin[1],
                    chunk[1] * 16 + 8);
            Object chunkAt = Reflect.call(
                    repair.level,
                    "m_46745_|getChunkAt",
                    probe);
            if (CastleWorld56.generated(
                    repair.level,
                    repair.origin,
                    chunk[0],
                    chunk[1])) {
                repair.index++;
                return;
            }
            repair.keep = new HashSet<>(
                    (Set<Object>) Reflect.call(
                            chunkAt,
                            "m_5928_|getBlockEntitiesPos"));
        }

        int blocks = 0;
        // Each tick writes at most 1536 positions, and a chunk has 256 columns × 157 heights =
        // 40192, so each rebuilt chunk takes 27 ticks. For example, cursor 500 gives column 3 (x
        // offset 3, z offset 0) and y = origin-14 + 500%157 = origin+15.
        while (blocks < 1536 && repair.cursor < 256 * 157) {
            int columnIndex = repair.cursor / 157;
            int x = chunk[0] * 16 + columnIndex % 16;
            int z = chunk[1] * 16 + columnIndex / 16;
            int y = repair.origin[1]
                    - 14
                    + repair.cursor % 157;
            String block = CastleShape56.block(
                    x - repair.origin[0],
                    y - repair.origin[1],
                    z - repair.origin[2]);
            // A null from the shape means nothing is planned there, and the world block is left as
            // it is.
            if (block != null) {
                Object pos = EyeVillage417.pos(x, y, z);
                if (!repair.keep.contains(pos)) {
                    Reflect.call(
                            repair.level,
                            "m_7731_|setBlock",
                            pos,
                            NaturalCave48.state(block),
                            2);
                }
            }
            blocks++;
            repair.cursor++;
        }

        // Runs once the scan has covered the whole chunk. Only containers whose world x/z fall in
        // this chunk are populated, and a negative container y sets the last argument.
        if (repair.cursor >= 256 * 157) {
            for (CastleShape56.Container container :
                    CastleShape56.containers()) {
                int x = repair.origin[0] + container.x();
                int z = repair.origin[2] + container.z();
                if (Math.floorDiv(x, 16) != chunk[0]
                        || Math.floorDiv(z, 16) != chunk[1]) {
                    continue;
                }
                Object pos = EyeVillage417.pos(
                        x,
                        repair.origin[1] + container.y(),
                        z);
                if (!repair.keep.contains(pos)) {
                    Reflect.staticCall(
                            "com.talvalor.ouvinte.flesh.CastleWorld56",
                            "populateOriginal417",
                            repair.level,
                            pos,
                            container.y() < 0);
                }
            }

            String[] safety = {
                    "minecraft:chiseled_quartz_block",
                    "minecraft:light_gray_terracotta",
                    "minecraft:polished_blackstone"
            };
            // Writes three fixed blocks in a row from the chunk centre at origin-46, then one more
            // block below the first at origin-47. Positions in keep are skipped.
            for (int i = 0; i < 3; i++) {
                Object pos = EyeVillage417.pos(
                        chunk[0] * 16 + 8 + i,
                        repair.origin[1] - 46,
                        chunk[1] * 16 + 8);
                if (!repair.keep.contains(pos)) {
                    Reflect.call(
                            repair.level,
                            "m_7731_|setBlock",
                            pos,
                            NaturalCave48.state(safety[i]),
                            2);
                }
            }
            Object seal = EyeVillage417.pos(
                    chunk[0] * 16 + 8,
                    repair.origin[1] - 47,
                    chunk[1] * 16 + 8);
            if (!repair.keep.contains(seal)) {
                Reflect.call(
                        repair.level,
                        "m_7731_|setBlock",
                        seal,
                        NaturalCave48.state(
                                "minecraft:gilded_blackstone"),
                        2);
            }
            // Resetting cursor makes the next tick probe and snapshot the next chunk.
            repair.cursor = 0;
            repair.index++;
            repair.repaired++;
        }
    }

    private CastleChunks417() {
    }
}
