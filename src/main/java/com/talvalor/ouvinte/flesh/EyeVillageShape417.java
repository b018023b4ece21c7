/*
 * Describes, one position at a time, a village that repeats every 32 blocks in x and z between
 * heights 64 and 79, with a house per tile, a lamp post beside it, and an altar with an eye wall
 * where both coordinates lie within 6 of a multiple of 256. block returns a block-state string, or
 * null outside that band. The position tests match what block places there, and wallRadius with
 * caught models a shrinking square wall.
 */
package com.talvalor.ouvinte.flesh;

public final class EyeVillageShape417 {
    private EyeVillageShape417() {}
    public static final int FLOOR = 64;
    public static final int TOP = 79;
    public static final int PERIOD = 32;

    /**
     * floorMod wraps negatives into 0..31, so local(-1) is 31.
     */
    public static int local(int coordinate) { return Math.floorMod(coordinate, PERIOD); }
    /**
     * Each axis folds to the nearest multiple of 256 as -128..127; x = 251 folds to -5, inside the
     * altar square.
     */
    public static boolean altar(int x, int z) { return Math.abs(Math.floorMod(x + 128, 256) - 128) <= 6 && Math.abs(Math.floorMod(z + 128, 256) - 128) <= 6; }
    public static boolean prayer(int x, int y, int z) { return y == FLOOR + 1 && Math.floorMod(x, 256) == 0 && Math.floorMod(z, 256) == 3; }
    public static boolean book(int x, int y, int z, boolean main) { return prayer(x, y, z) || (main && y == FLOOR + 1 && local(x) == 18 && local(z) == 19); }
    public static boolean chest(int x, int y, int z) { return y == FLOOR + 1 && local(x) == 20 && local(z) == 20; }

    private static String eye(int x, int y, int z, int cx, int cy, int cz, boolean main) {
        int dx = x - cx;
        int dy = y - cy;
        if (z != cz) return null;
        if (main) {
            if (Math.abs(dx) <= 2 && Math.abs(dy) <= 1) return dx == 0 ? "minecraft:crying_obsidian" : "minecraft:quartz_block";
            return null;
        }
        // Rim is where |dx|+|dy| reaches 5 or |dy| is 3; dx 4, dy 1 sums to 5 and is blackstone,
        // dx 2, dy 0 is quartz.
        if (Math.abs(dx) <= 5 && Math.abs(dy) <= 3 && Math.abs(dx) + Math.abs(dy) <= 6) return Math.abs(dx) + Math.abs(dy) >= 5 || Math.abs(dy) == 3 ? "minecraft:polished_blackstone" : Math.abs(dx) <= 1 ? "minecraft:crying_obsidian" : "minecraft:quartz_block";
        return null;
    }

    public static String block(int x, int y, int z, boolean main) {
        if (y < FLOOR || y > TOP) return null;
        int lx = local(x), lz = local(z), ax = Math.floorMod(x + 128, 256) - 128, az = Math.floorMod(z + 128, 256) - 128;
        // Planks under the house at local 8..23, grass out to 4..28, stone bricks on the outer
        // border.
        if (y == FLOOR) return lx >= 8 && lx <= 23 && lz >= 8 && lz <= 23 ? "minecraft:spruce_planks" : lx > 3 && lx < 29 && lz > 3 && lz < 29 ? "minecraft:grass_block" : "minecraft:stone_bricks";
        // Checked before the house rules and returns at every height, so the whole altar square
        // defaults to air.
        if (altar(x, z)) {
            if (y == FLOOR + 1 && Math.abs(ax) <= 5 && Math.abs(az) <= 5) return ax == 0 && az == 3 ? "minecraft:lectern[facing=south,has_book=true,powered=false]" : "minecraft:polished_blackstone_slab[type=bottom]";
            // Tested before the eye, so at y 69 the basalt takes the eye's bottom tip.
            if (ax == 0 && az == -2 && y >= FLOOR + 2 && y <= FLOOR + 5) return "minecraft:polished_basalt[axis=y]";
            String wall = eye(ax, y, az, 0, 72, -2, false);
            return wall != null ? wall : "minecraft:air";
        }
        if (lx < 8 || lx > 23 || lz < 8 || lz > 23) {
            if (lx == 5 && lz == 5) return y <= 68 ? "minecraft:oak_log[axis=y]" : y == 69 ? "minecraft:lantern[hanging=false]" : "minecraft:air";
            return "minecraft:air";
        }
        if (y == FLOOR + 1) {
            if (lx == 20 && lz == 20) return "minecraft:chest[facing=north]";
            if (main && lx == 18 && lz == 19) return "minecraft:lectern[facing=north,has_book=true,powered=false]";
        }
        // Matched before the wall rule so the door cuts through the wall at lz 8.
        if (lx == 15 && lz == 8 && (y == FLOOR + 1 || y == FLOOR + 2))
            return "minecraft:spruce_door[facing=north,half=" + (y == FLOOR + 1 ? "lower" : "upper") + ",hinge=left,open=false,powered=false]";
        if (y <= FLOOR + 6 && (lx == 8 || lx == 23 || lz == 8 || lz == 23))
            return (y == 67 || y == 68) && (((lx == 8 || lx == 23) && lz >= 13 && lz <= 17) || ((lx >= 12 && lx <= 18) && (lz == 8 || lz == 23))) ? "minecraft:glass" : (lx == 8 || lx == 23) && (lz == 8 || lz == 23) ? "minecraft:stripped_spruce_log[axis=y]" : "minecraft:white_terracotta";
        if (y == FLOOR + 7) return "minecraft:spruce_planks";
        // Rises one block per two columns from each side: lx 8 gives 72, lx 15 gives 72 + 7/2 =
        // 75, lx 16 also 75.
        int roof = FLOOR + 8 + Math.min(lx - 8, 23 - lx) / 2;
        if (y == roof) return "minecraft:deepslate_tile_stairs[facing=" + (lx <= 15 ? "east" : "west") + ",half=bottom,shape=straight]";
        if (y > FLOOR + 7 && y < roof && (lz == 8 || lz == 23)) return "minecraft:spruce_planks";
        if (main) {
            String eye = eye(lx, y, lz, 15, FLOOR + 4, 22, true);
            if (eye != null) return eye;
            if (lx == 15 && lz == 22 && y == FLOOR + 1) return "minecraft:polished_blackstone";
            if (lx == 15 && lz == 22 && y == FLOOR + 2) return "minecraft:polished_blackstone";
        }
        if (lx == 10 && lz == 21 && y == FLOOR + 1) return "minecraft:crafting_table";
        if (lx == 20 && lz == 10 && y == FLOOR + 1) return "minecraft:barrel[facing=up]";
        if (lx == 15 && lz == 15 && y == FLOOR + 6) return "minecraft:lantern[hanging=true]";
        return "minecraft:air";
    }

    public static int wallRadius(int elapsedTicks) { return Math.max(0, 80 - elapsedTicks / 8); }
    /**
     * Chebyshev distance makes the wall square; with radius 30 a point 29 out on either axis is
     * caught.
     */
    public static boolean caught(double x, double z, int cx, int cz, int radius) { return Math.max(Math.abs(x - cx), Math.abs(z - cz)) >= radius - 1; }
}
