/*
 * Describes a walled, domed garden cave as a grid of palette indices, with a two-storey house near
 * the high-z end, where decay swaps most materials for ashen ones. block answers for one cell,
 * testing cases in a fixed order so that earlier rules win: bounds, shell, floor layer, house,
 * entrance details, vegetation, then ceiling decor. total and at walk every cell of the bounding
 * box by a single index.
 */
package com.talvalor.ouvinte.flesh;

/**
 * Geometry for the ashen garden: a domed cave with a house near its far end.
 * {@link #block} returns indices into {@link #PALETTE}.
 */
public final class AshenGardenShape47 {
    public static final int MIN_X = -25;
    public static final int MAX_X = 25;
    public static final int MIN_Y = 47;
    public static final int MAX_Y = 77;
    public static final int MIN_Z = -48;
    public static final int MAX_Z = 84;

    public static final String[] PALETTE = {
        "minecraft:air", "minecraft:stone", "minecraft:moss_block", "minecraft:rooted_dirt",
        "minecraft:calcite", "minecraft:dark_oak_planks", "minecraft:dark_oak_log", "minecraft:glass",
        "minecraft:waxed_oxidized_copper", "minecraft:ochre_froglight", "minecraft:flowering_azalea_leaves",
        "minecraft:azalea", "minecraft:blue_orchid", "minecraft:dark_oak_door", "minecraft:bookshelf",
        "minecraft:dark_oak_stairs", "minecraft:polished_blackstone_bricks", "minecraft:dead_bush",
        "minecraft:soul_soil", "minecraft:soul_fire", "ouvinte:flesh_nerve", "minecraft:spore_blossom",
        "minecraft:white_carpet", "minecraft:polished_diorite"
    };

    private AshenGardenShape47() {
    }

    /**
     * Masking with Integer.MAX_VALUE clears the sign bit, so every later modulo gives a
     * non-negative remainder.
     */
    private static int hash(int x, int z) {
        return (x * 73_428_767 ^ z * 912_931) & Integer.MAX_VALUE;
    }

    public static int block(int x, int y, int z, boolean decay) {
        if (x < MIN_X || x > MAX_X || y < MIN_Y || y > MAX_Y || z < MIN_Z || z > MAX_Z) {
            return 0;
        }
        // Half-width of the cave: it tapers from 7 at z = -48 up to 24, stays 24 through the
        // middle, then narrows again past z = 76, to 8 at z = 84.
        int span = z < -22 ? Math.min(24, 7 + (z + 48) / 2) : z > 76 ? Math.max(7, 24 - (z - 76) * 2) : 24;
        // Ceiling rise above y = 50 as an ellipse over x: 24 at the centre, falling to 0 where |x|
        // reaches span.
        double dome = Math.sqrt(Math.max(0.0, 1.0 - x * x / (double) (span * span))) * 24.0;
        if (y <= MIN_Y + 2 || Math.abs(x) >= span || y > 50.0 + dome || z == MIN_Z || z == MAX_Z) {
            return 1;
        }
        // The floor layer is checked before the house, so it also runs under the house; the |x| <
        // 3 strip is a path.
        if (y == MIN_Y + 3) {
            return Math.abs(x) < 3 ? decay ? 16 : 23 : decay ? 18 : 2;
        }
        if (Math.abs(x) <= 10 && z >= 45 && z <= 76) {
            if (y == MIN_Y + 4) return decay ? 16 : 5;
            // Walls and interior span y 52 to 65, with a second floor at y 59 left open over the
            // centre (|x| <= 2) and around the stairwell.
            if (y > MIN_Y + 4 && y <= MIN_Y + 18) {
                boolean wall = Math.abs(x) == 10 || z == 45 || z == 76;
                if (z == 45 && x == 0 && (y == MIN_Y + 5 || y == MIN_Y + 6)) return 13;
                if (wall) {
                    if (y >= MIN_Y + 7 && y <= MIN_Y + 8
                        && ((Math.abs(x) == 10 && z % 6 < 3) || (z == 45 && Math.abs(x) >= 3 && Math.abs(x) <= 7))) {
                        return 7;
                    }
                    return decay ? 16 : Math.abs(x) == 10 && (z == 45 || z == 76) ? 6 : 4;
                }
                if (y == MIN_Y + 12 && x >= 6 && x <= 8 && z >= 64 && z <= 65) return decay ? 16 : 5;
                if (y == MIN_Y + 12 && (x < 5 || z < 64) && Math.abs(x) > 2) return decay ? 16 : 5;
                // Stairs fall one block per step of z: y 58 at z = 66 down to y 52 at z = 72.
                if (z >= 66 && z <= 72 && x >= 6 && x <= 8 && y == MIN_Y + 11 - (z - 66)) {
                    return decay ? 16 : 15;
                }
                if (z == 73 && Math.abs(x) <= 8 && Math.abs(x) >= 4 && y >= MIN_Y + 5 && y <= MIN_Y + 7) {
                    return decay ? 16 : 14;
                }
                if (y == MIN_Y + 5 && Math.abs(x) < 3 && z >= 48 && z <= 70) return decay ? 0 : 22;
                if (y == MIN_Y + 17 && Math.abs(x) == 6 && (z == 51 || z == 70)) return 9;
                return 0;
            }
            // Roof thins towards the walls, e.g. up to y 71 at x = 0 and y 66 at |x| = 10.
            if (y >= MIN_Y + 19 && y <= MIN_Y + 24 - Math.abs(x) / 2) return decay ? 16 : 8;
        }
        if (z == 44 && Math.abs(x) <= 2 && y == MIN_Y + 4) return decay ? 16 : 5;
        if (x == 0 && z == -45 && (y == MIN_Y + 4 || y == MIN_Y + 5)) return 20;
        if (Math.abs(x) <= 1 && z == -44 && y == MIN_Y + 4) return 0;

        int seed = hash(x, z);
        // Plants fill the side strips between the path and two blocks short of the walls; 13 is
        // tested before 7 and 17, so multiples of 13 always become azalea or dead bush.
        if (Math.abs(x) >= 5 && Math.abs(x) < span - 2 && z > -38 && z < 40) {
            if (y == MIN_Y + 4 && seed % 13 == 0) return decay ? 17 : 11;
            if (y == MIN_Y + 4 && seed % 7 == 0) return decay ? (seed % 3 == 0 ? 19 : 17) : 12;
            if (y == MIN_Y + 4 && seed % 17 < 3) return decay ? 18 : 10;
        }
        if (y == (int) (50.0 + dome) - 1 && Math.abs(x) > 5 && z % 9 == 0 && seed % 4 == 0) {
            return decay ? 0 : 21;
        }
        // The cell at the integer part of 50 + dome is the topmost one not turned to stone.
        if (y == (int) (50.0 + dome) && Math.abs(x) > 3 && seed % 23 == 0) return 9;
        return 0;
    }

    public static boolean inHouse(double x, double y, double z) {
        return Math.abs(x) < 9.0 && z > 47.0 && z < 75.0 && y >= MIN_Y + 5.0 && y < MIN_Y + 19.0;
    }

    public static boolean outsideHouse(double x, double y, double z) {
        return Math.abs(x) < 8.0 && z < 42.0 && z > 32.0 && y >= MIN_Y + 3.0 && y < MIN_Y + 8.0;
    }

    public static int total() {
        return 51 * 31 * 133;
    }

    /**
     * Index order is x fastest, then z, then y; for example index 51 maps to (-25, 47, -47).
     */
    public static int[] at(int index) {
        return new int[]{
            MIN_X + index % 51,
            MIN_Y + index / (51 * 133),
            MIN_Z + index / 51 % 133
        };
    }
}
