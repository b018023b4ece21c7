/*
 * Maps a planned block id at a coordinate to the block that is finally placed: a stair, a rooftop
 * platform, lighting, furnished rooms and roadside lanterns. Checks run in order and the first
 * match wins. The stair and platform regions override any block, the lighting only replaces four
 * structural blocks, and the furniture only fills air. decorate then passes the result through
 * CastleSecret431.overlay.
 */
package com.talvalor.ouvinte.flesh;

public final class CastleDecor419 {
    public static String decorateBase431(
            String original,
            int x,
            int y,
            int z) {
        // A null plan means nothing is placed here, and it is returned before any decoration.
        if (original == null) {
            return null;
        }
        int absoluteX = Math.abs(x);
        boolean air = original.equals("minecraft:air");

        if (x >= 10
                && x <= 12
                && z >= -90
                && z <= -66) {
            // The stair climbs one block for each step in z: z=-90 gives y=100 and z=-66 gives
            // y=124. The three blocks above each step are cleared for headroom.
            int stepY = 100 + z + 90;
            if (y == stepY) {
                return
                        "minecraft:stone_brick_stairs[facing="
                                + "south]";
            }
            if (y > stepY && y <= stepY + 3) {
                return "minecraft:air";
            }
        }

        // A platform floor at y=124 with a cleared space from y=125 to y=128. The edge at y=125 is
        // walled, except where x≥10 meets z=-66, which is left open at the top of the stair.
        if (absoluteX <= 12
                && z >= -79
                && z <= -55) {
            if (y == 124) {
                return
                        "minecraft:polished_blackstone_bricks";
            }
            if (y > 124 && y <= 128) {
                if (x == 0
                        && z == -67
                        && y == 125) {
                    return "minecraft:lodestone";
                }
                if ((absoluteX == 11
                                && (z == -78
                                || z == -56))
                        && y == 125) {
                    return "minecraft:sea_lantern";
                }
                if ((absoluteX == 12
                                || z == -79
                                || z == -55)
                        && y == 125) {
                    return (x < 10
                            || z != -66)
                            ? "minecraft:stone_brick_wall"
                            : "minecraft:air";
                }
                return "minecraft:air";
            }
        }

        // A light lands every 8 blocks where both x and z are 4 mod 8 (for example x=-4, since
        // floorMod(-4,8)=4), but only on the listed floor heights and only in place of the four
        // listed blocks.
        if ((original.equals(
                    "minecraft:dark_oak_planks")
                || original.equals(
                    "minecraft:stone_bricks")
                || original.equals(
                    "minecraft:polished_andesite")
                || original.equals(
                    "minecraft:polished_blackstone_bricks"))
                && Math.floorMod(x, 8) == 4
                && Math.floorMod(z, 8) == 4
                && (y == 0 || y == 14
                || y == 28 || y == 42
                || y == 44 || y == 56
                || y == 64 || y == 84
                || y == 100)) {
            return "minecraft:sea_lantern";
        }

        // Everything below this point only furnishes air, so solid blocks already returned
        // unchanged.
        if (!air) {
            return original;
        }
        if (x >= -73
                && x <= -43
                && z >= 16
                && z <= 43) {
            // Beds sit every 8 x starting at -73 (-73, -65, -57, -49), with the head at z 20/36
            // and the foot at z 19/35.
            if (y == 1
                    && Math.floorMod(x + 73, 8) == 0
                    && (z == 19
                    || z == 20
                    || z == 35
                    || z == 36)) {
                return "minecraft:red_bed[facing="
                        + "south,part="
                        + ((z == 20 || z == 36)
                        ? "head"
                        : "foot")
                        + "]";
            }
            if (y == 1
                    && (x == -72 || x == -48)
                    && (z == 24 || z == 40)) {
                return "minecraft:crafting_table";
            }
            // Bookshelf pairs span two x per 8-block step. Where floorMod(z,12) ≤ 2 there are
            // gaps: z 24–26 and 36–38.
            if (y >= 15 && y <= 18
                    && Math.floorMod(x + 73, 8) <= 1
                    && z >= 17 && z <= 42
                    && Math.floorMod(z, 12) > 2) {
                return "minecraft:bookshelf";
            }
            if (y == 15
                    && x == -54
                    && (z == 22 || z == 34)) {
                return
                        "minecraft:lectern[facing=east]";
            }
            if (y == 15
                    && x == -50
                    && (z == 22 || z == 34)) {
                return
                        "minecraft:dark_oak_stairs"
                                + "[facing=west]";
            }
        }

        if (x >= 43
                && x <= 73
                && z >= 16
                && z <= 43) {
            // z is positive in this room, so % gives the same result as floorMod, and every z
            // divisible by 3 is left without a barrel.
            if (y >= 1 && y <= 2
                    && (x == 72 || x == 73)
                    && z % 3 != 0) {
                return
                        "minecraft:barrel[facing=west]";
            }
            if (y == 1
                    && x >= 46 && x <= 50
                    && z >= 18 && z <= 22) {
                return "minecraft:hay_block";
            }
            if (y == 1
                    && x == 67
                    && z >= 29 && z <= 35) {
                return
                        "minecraft:smoker"
                                + "[facing=west,"
                                + "lit=false]";
            }
            if (y == 1
                    && x >= 54 && x <= 61
                    && (z == 26 || z == 27)) {
                return
                        "minecraft:dark_oak_planks";
            }
            if (y == 2
                    && x == 54 && z == 26) {
                return "minecraft:lantern";
            }
            if (y == 1
                    && x == 65 && z == 35) {
                return
                        "minecraft:water_cauldron"
                                + "[level=3]";
            }
            if (y == 15
                    && x == 70 && z % 8 == 4) {
                return
                        "minecraft:anvil"
                                + "[facing=north]";
            }
            if (y == 15
                    && x == 65 && z % 8 == 4) {
                return
                        "minecraft:smithing_table";
            }
            if (y == 15
                    && x == 46
                    && (z == 20 || z == 36)) {
                return
                        "minecraft:grindstone"
                                + "[face=floor,"
                                + "facing=east]";
            }
        }

        if (y >= 65
                && y <= 74
                && absoluteX <= 30
                && z >= -94
                && z <= -42) {
            // This bed is checked before the carpet beneath it, and it wins inside the carpet
            // area.
            if (y == 65
                    && x >= -18 && x <= -15
                    && (z == -88 || z == -87)) {
                return
                        "minecraft:purple_bed"
                                + "[facing=north,part="
                                + (z == -88
                                ? "head" : "foot")
                                + "]";
            }
            if (y == 65
                    && x >= -22 && x <= -11
                    && z >= -90 && z <= -83) {
                return
                        "minecraft:purple_carpet";
            }
            if (y >= 65 && y <= 70
                    && (x == -23 || x == -10)
                    && (z == -91 || z == -82)) {
                return
                        "minecraft:dark_oak_log";
            }
            if (y == 71
                    && x >= -23 && x <= -10
                    && z >= -91 && z <= -82) {
                return
                        "minecraft:dark_oak_slab"
                                + "[type=bottom]";
            }
            if (y >= 65 && y <= 68
                    && x == 28
                    && z >= -90 && z <= -80) {
                return "minecraft:bookshelf";
            }
            if (y == 65
                    && x >= 14 && x <= 22
                    && z == -72) {
                return
                        "minecraft:dark_oak_planks";
            }
            if (y == 66
                    && x == 18 && z == -72) {
                return "minecraft:lantern";
            }
            // Stairs go on odd x only (15, 17, 19, 21), facing the table from both sides.
            if (y == 65
                    && x >= 15 && x <= 21
                    && (z == -70 || z == -74)
                    && x % 2 == 1) {
                return
                        "minecraft:dark_oak_stairs"
                                + "[facing="
                                + (z == -70
                                ? "north"
                                : "south")
                                + "]";
            }
            if (y == 65
                    && x >= -2 && x <= 2
                    && z >= -92 && z <= -45) {
                return
                        "minecraft:red_carpet";
            }
        }

        // Posts stand at |x| of 88 or 96 every 16 z, strictly inside -110..110, with a base at y=1
        // and a lantern at y=2.
        if ((absoluteX == 88
                || absoluteX == 96)
                && Math.floorMod(z, 16) == 0
                && z > -110
                && z < 110) {
            if (y == 1) {
                return
                        "minecraft:polished_blackstone";
            }
            if (y == 2) {
                return "minecraft:lantern";
            }
        }
        return original;
    }

    private CastleDecor419() {
    }

    public static String decorate(
            String original,
            int x,
            int y,
            int z) {
        // The base result, null included, always goes to the overlay, and the overlay gets the
        // last word.
        return CastleSecret431.overlay(decorateBase431(original, x, y, z), x, y, z);
    }
}
