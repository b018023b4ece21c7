/*
 * Describes two fixed cube-shaped block layouts centred on the origin: home with radius 15 over y
 * -4 to 13, and chamber with radius 9 over y -2 to 7. Each layout is a function from a coordinate
 * to a block id, or null for no block. At class load, points walks each cube and stores every
 * non-null position, and count and point give indexed access to that list. contains tests a point
 * against a smaller inner box, and safeSnapshot maps block ids that are not to be copied as they
 * are to plain replacements.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed block volumes for the home room and the return chamber. They are
 * never derived from the structure currently in the world.
 */
public final class HouseLoopBoundary50 {
    public static final int RADIUS = 15;
    public static final int MIN_Y = -4;
    public static final int MAX_Y = 13;
    public static final int REPAIR_BUDGET = 96;
    private static final int[][] HOME = points(false);
    private static final int[][] CHAMBER = points(true);

    public static boolean contains(double x, double y, double z, boolean chamber) {
        // A NaN or infinite coordinate always counts as outside.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        // Each box sits inside its wall rings: home walls are at 14 and 15, so 13.2 stays inside
        // them, and the chamber's inner wall is at 8, so 7.2 stays inside it.
        return chamber
                ? Math.abs(x) <= 7.2 && Math.abs(z) <= 7.2 && y >= 0 && y <= 4.2
                : Math.abs(x) <= 13.2 && Math.abs(z) <= 13.2 && y >= -2 && y <= 10.2;
    }

    public static int count(boolean chamber) {
        return (chamber ? CHAMBER : HOME).length;
    }

    public static int[] point(boolean chamber, int index) {
        int[][] values = chamber ? CHAMBER : HOME;
        // floorMod wraps any index, including a negative one, so -1 gives the last point; the
        // clone keeps callers from changing the shared array.
        return values[Math.floorMod(index, values.length)].clone();
    }

    /** The shell/floor is solid; the interior air is intentionally absent. */
    public static String home(int x, int y, int z) {
        if (Math.abs(x) > RADIUS || Math.abs(z) > RADIUS || y < MIN_Y || y > MAX_Y) return null;
        // The outermost faces of the cube form a barrier shell that includes the floor at -4 and
        // the ceiling at 13.
        if (Math.abs(x) == RADIUS || Math.abs(z) == RADIUS || y == MIN_Y || y == MAX_Y) {
            return "minecraft:barrier";
        }
        // This puts a stone layer just above the barrier floor and a moss layer just below the
        // barrier ceiling.
        if (y == -3) return "minecraft:stone";
        if (y == MAX_Y - 1) return "minecraft:moss_block";
        // The inner ring at 14 is stone below y 0, moss from 0 to 2 and dark oak log from 3 to 11;
        // for example (14, 5, 0) is a log.
        if (Math.abs(x) == RADIUS - 1 || Math.abs(z) == RADIUS - 1) {
            return y < 0 ? "minecraft:stone" : y < 3 ? "minecraft:moss_block" : "minecraft:dark_oak_log";
        }
        return null;
    }

    public static String chamber(int x, int y, int z) {
        // The chamber cube has radius RADIUS - 6 = 9, with its barrier shell at ±9 and at y -2 and
        // 7.
        if (Math.abs(x) > RADIUS - 6 || Math.abs(z) > RADIUS - 6 || y < -2 || y > 7) return null;
        if (Math.abs(x) == RADIUS - 6 || Math.abs(z) == RADIUS - 6 || y == -2 || y == 7) {
            return "minecraft:barrier";
        }
        if (y == -1) return "minecraft:dark_oak_planks";
        if (Math.abs(x) == RADIUS - 7 || Math.abs(z) == RADIUS - 7) return "minecraft:deepslate_tiles";
        // The ceiling layer lights only the four corners (±5, 6, ±5); for example (5, 6, -5) gives
        // ochre froglight.
        if (y == 6) return (Math.abs(x) == 5 && Math.abs(z) == 5) ? "minecraft:ochre_froglight" : "minecraft:deepslate_tiles";
        return null;
    }

    private static int[][] points(boolean chamber) {
        List<int[]> out = new ArrayList<>();
        int radius = chamber ? RADIUS - 6 : RADIUS;
        int min = chamber ? -2 : MIN_Y;
        int max = chamber ? 7 : MAX_Y;
        // The loop runs y outermost, then z, then x, so point indexes run layer by layer and row
        // by row; barrier cells are included.
        for (int y = min; y <= max; ++y) {
            for (int z = -radius; z <= radius; ++z) {
                for (int x = -radius; x <= radius; ++x) {
                    if ((chamber ? chamber(x, y, z) : home(x, y, z)) != null) {
                        out.add(new int[] {x, y, z});
                    }
                }
            }
        }
        return out.toArray(new int[0][]);
    }

    /**
     * Plain replacement for states that could open a portal, burn, react or
     * fall; null when the state can be kept as it is.
     */
    public static String safeSnapshot(String state) {
        // The checks run in order and the first match wins; state must be non-null because it is
        // dereferenced at once.
        if (state.endsWith("portal") || state.endsWith("portal_frame")
                || state.equals("minecraft:end_gateway") || state.contains("command_block")
                || state.contains("structure_block") || state.contains("jigsaw")
                || state.contains("spawner")) return "minecraft:stone_bricks";
        if (state.equals("minecraft:fire") || state.equals("minecraft:soul_fire")
                || state.equals("minecraft:lava")) return "minecraft:air";
        if (state.equals("minecraft:tnt") || state.contains("piston") || state.equals("minecraft:dispenser")
                || state.equals("minecraft:dropper") || state.equals("minecraft:observer")) return "minecraft:stone_bricks";
        // Blocks that fall under gravity become stone; a null result means the state is kept.
        if (state.equals("minecraft:sand") || state.equals("minecraft:red_sand")
                || state.equals("minecraft:gravel") || state.endsWith("concrete_powder")
                || state.endsWith("anvil")) return "minecraft:stone";
        return null;
    }

    private HouseLoopBoundary50() {
    }
}
