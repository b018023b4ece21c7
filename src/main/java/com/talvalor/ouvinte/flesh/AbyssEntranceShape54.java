package com.talvalor.ouvinte.flesh;

/**
 * Pure geometry for the abyss entrance: an underwater island basin with a
 * portal frame at its centre and a raised platform at the arrival point.
 */
public final class AbyssEntranceShape54 {
    public static final int RADIUS = 112;
    public static final int SEA = 62;
    public static final int FLOOR = -58;
    public static final int MARKER_Y = -59;

    /** Where an arriving player's feet are placed, on top of the rim platform. */
    public static final int ARRIVAL_X = 0;
    public static final int ARRIVAL_Y = 65;
    public static final int ARRIVAL_Z = 86;

    /** Horizontal positions of the dead coral spires. */
    private static final int[][] SPIRES = {
        {-17, -10}, {18, -9}, {-13, 17}, {16, 16}
    };

    private AbyssEntranceShape54() {
    }

    public static double radius(double x, double z) {
        return Math.hypot(x, z);
    }

    /** A coastal edge with three lobes and small bays, instead of a circular disc. */
    public static double edge(double x, double z) {
        double a = Math.atan2(z, x);
        // The lobes move the edge by at most 8 blocks, so it stays between 96 and 112 and never
        // goes past RADIUS.
        return RADIUS - 8.0 + 5.0 * Math.sin(a * 3.0) + 3.0 * Math.cos(a * 7.0);
    }

    public static boolean column(int x, int z) {
        return radius(x, z) <= edge(x, z);
    }

    /** Basin floor: flat within radius 25, then rising towards the edge with a slight wobble. */
    public static int floor(int x, int z) {
        double r = radius(x, z);
        double a = Math.atan2(z, x);
        if (r <= 25.0) return FLOOR;
        // t runs from 0 at radius 25 to 1 at the edge. There the wobble term is zero, so the floor
        // reaches FLOOR + 108 = 50.
        double t = Math.min(1.0, (r - 25.0) / (edge(x, z) - 25.0));
        int y = FLOOR + (int) Math.floor(108.0 * Math.pow(t, 0.87)
            + 2.0 * Math.sin(a * 4.0 + r * 0.12) * Math.sin(t * Math.PI));
        return Math.max(FLOOR, y);
    }

    public static boolean portal(double x, double y, double z) {
        return Math.abs(x) <= 3.1 && y >= FLOOR + 1.0 && y <= FLOOR + 10.0 && Math.abs(z) <= 1.35;
    }

    /** Square platform around the arrival point. */
    public static boolean rim(int x, int z) {
        return Math.abs(x) <= 3 && Math.abs(z - 86) <= 3;
    }

    public static int top(int x, int z) {
        return rim(x, z) ? 67 : SEA;
    }

    public static String block(int x, int y, int z) {
        // Null means no block is placed: outside the coast, below the marker layer, or above the
        // water surface (67 over the platform).
        if (!column(x, z) || y < MARKER_Y || y > top(x, z)) return null;

        if (rim(x, z)) {
            // The deck sits at 64 with air above it, so feet placed at ARRIVAL_Y 65 have clear
            // headroom.
            if (y == SEA + 2) return "minecraft:dark_prismarine";
            if (y > SEA + 2) return "minecraft:air";
            if (y >= SEA - 5 && (Math.abs(x) == 3 || Math.abs(z - 86) == 3)) {
                return "minecraft:prismarine_bricks";
            }
        }

        int floor = floor(x, z);
        // Only the top three floor layers are filled; deeper cells are left as they are.
        if (y < floor - 2) return null;

        double r = radius(x, z);
        if (y <= floor) {
            if (y == floor && r < 24.0) {
                return Math.floorMod(x * 31 + z * 17, 19) == 0
                    ? "minecraft:sea_lantern" : "minecraft:moss_block";
            }
            return y == floor && Math.floorMod(x * 7 + z * 13, 23) == 0
                ? "minecraft:calcite" : "minecraft:deepslate";
        }

        // Frame around the portal: side posts plus the top two rows.
        if (Math.abs(z) <= 1 && Math.abs(x) <= 5 && y >= FLOOR + 1 && y <= FLOOR + 13
            && (Math.abs(x) >= 4 || y >= FLOOR + 12)) {
            // Addition binds tighter than &, so the lantern falls on every fourth diagonal. The
            // opening between the posts stays water and encloses the portal volume.
            return (x + y + z & 3) == 0 ? "minecraft:sea_lantern" : "minecraft:crying_obsidian";
        }

        if (r > 7.0 && r < 23.0) {
            int seed = Math.floorMod(x * 7349 + z * 9151, 29);
            int height = floor + 11 + Math.floorMod(x + z, 7);
            // Kelp and seagrass are checked before the spires, so they win in any cell where a
            // spire's ring position overlaps them.
            if (seed == 0 && y <= height) {
                return y == height ? "minecraft:kelp[age=25]" : "minecraft:kelp_plant";
            }
            if (y == floor + 1 && seed < 10) {
                return seed < 3
                    ? "minecraft:sea_pickle[pickles=4,waterlogged=true]" : "minecraft:seagrass";
            }
        }

        for (int[] spire : SPIRES) {
            int dx = x - spire[0];
            int dz = z - spire[1];
            int dy = y - FLOOR;
            if (dy < 1 || dy > 15) continue;
            boolean trunk = dx == 0 && dz == 0;
            // Branches are diamonds of Manhattan radius 3, at 7 and 12 blocks above the floor.
            boolean branch = (dy == 7 || dy == 12) && Math.abs(dx) + Math.abs(dz) <= 3;
            if (trunk || branch) return "minecraft:dead_fire_coral_block";
        }
        return "minecraft:water";
    }
}
