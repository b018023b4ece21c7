/*
 * Gives the block id, or null, at each position of a room whose corridor layout is turned by a
 * facing vector. block rotates world x/z into a right/forward frame and uses path to carve the
 * corridor out of solid fill. arrival and arrivalYaw give the entry point and view angle for the
 * same facing, so the values match only when the same facing is passed to every method.
 */
package com.talvalor.ouvinte.flesh;

/** Pure geometry for the house loop room, turned by a facing vector. */
public final class HouseLoopGeometry49 {
    public static final int RADIUS = 15;
    public static final int CHAMBER_Y = 32;

    /** World x/z of the arrival point for the given facing. */
    public static int[] arrival(int facingX, int facingZ) {
        // For any unit facing this lands at right 12, forward -10, on the first corridor; facing
        // (1, 0) gives (12, 10).
        return new int[]{12 * facingX - 10 * facingZ, 12 * facingZ + 10 * facingX};
    }

    public static float arrivalYaw(int facingX, int facingZ) {
        // Facing (1, 0) gives atan2(0, -1), which is 180 degrees.
        return (float)Math.toDegrees(Math.atan2(-facingZ, -facingX));
    }

    /**
     * The corridor runs along right 11 to 13, turns at forward 8 to 10 to right 2, runs back to
     * forward 0, and ends in a stub at forward -1 to 1.
     */
    public static boolean path(int right, int forward) {
        // Union of four corridor rectangles in the facing-relative frame.
        return (right >= 11 && right <= 13 && forward >= -12 && forward <= 10)
                || (right >= 2 && right <= 13 && forward >= 8 && forward <= 10)
                || (right >= 2 && right <= 4 && forward >= 0 && forward <= 10)
                || (right >= 1 && right <= 4 && Math.abs(forward) <= 1);
    }

    public static String block(int x, int y, int z, int facingX, int facingZ) {
        // Rotate world x/z into the facing-relative frame.
        int right = x * facingX + z * facingZ;
        int forward = x * facingZ - z * facingX;
        // The moss ceiling at y 13 is tested first, so it also overrides the walls.
        if (y == RADIUS - 2) return "minecraft:moss_block";
        // The outer walls use world axes, not the rotated frame.
        if ((Math.abs(x) == RADIUS || Math.abs(z) == RADIUS) && y >= -1) {
            return y < 3 ? "minecraft:moss_block" : "minecraft:dark_oak_log";
        }
        boolean path = path(right, forward);
        // Where right is below 4, only the path cells with right 1 to 3 get blocks, and the rest
        // is left empty.
        if (right < 4 && !(path && right >= 1)) return null;
        if (y < -1) return "minecraft:stone";
        if (y == -1) return path ? "minecraft:coarse_dirt" : "minecraft:moss_block";
        if (path) {
            // Path cells are air up to y 4, leaves at y 5 with a few shroomlights, and moss above
            // that.
            if (y <= 4) return "minecraft:air";
            boolean light = y == 5 && ((right == 12 && Math.floorMod(forward, 6) == 3)
                    || (forward == 9 && right % 6 == 0) || (right == 2 && forward == 3));
            return light ? "minecraft:shroomlight" : y == 5 ? "minecraft:dark_oak_leaves" : "minecraft:moss_block";
        }
        // The solid fill places a log wherever (right + 3·forward) mod 7 is 0; for example right
        // 4, forward 1 gives 7.
        return Math.floorMod(right + 3 * forward, 7) == 0 ? "minecraft:dark_oak_log" : "minecraft:moss_block";
    }

    private HouseLoopGeometry49() {
    }
}
