/*
 * Describes a castle as a pure function from block coordinates to Minecraft block-state strings,
 * so a caller can ask about any single position without building a world. block tries a fixed
 * sequence of regions and returns at the first one that claims the position, so an earlier branch
 * wins wherever footprints overlap. The helpers tower, stairs and wing return null for positions
 * outside their shape, which lets block fall through to the next region. top and palette are built
 * only from repeated block calls, and no state changes between calls.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class CastleShape56 {
    /**
     * Its square, 46,656, is the bound pale compares against, so pale is a disc of radius 216
     * around the origin.
     */
    public static final int RADIUS = 216;
    /**
     * castle uses the same ±128 and ±144 limits. top and palette walk these ranges inclusively:
     * 257 by 289 columns, each 157 levels tall.
     */
    public static final int MIN_X = -128, MAX_X = 128, MIN_Z = -144, MAX_Z = 144, MIN_Y = -14, MAX_Y = 142;
    public static final String AIR = "minecraft:air", STONE = "minecraft:stone_bricks",
            PALE = "minecraft:calcite", TRIM = "minecraft:polished_andesite",
            DARK = "minecraft:deepslate_bricks";

    public record Container(int x, int y, int z) {}
    public record Cell(int y, String block) {}

    /**
     * Multiplies a centre's x so each mirrored feature is placed on both the negative and positive
     * side.
     */
    private static final int[] SIDES = {-1, 1};
    /**
     * Turret centres along z for the turrets at x = ±39; a turret at the second entry gets the
     * spire form.
     */
    private static final int[] TURRET_Z = {-91, -43};
    /**
     * block checks these chest positions before most of its regions, so a chest replaces what
     * those later regions would place.
     */
    private static final List<Container> CONTAINERS = List.of(new Container(-60, 1, -20),
            new Container(60, 15, -20), new Container(-20, -11, 40));

    public static List<Container> containers() { return CONTAINERS; }
    public static List<int[]> mimics() { return CastleLegacy415.mimics(); }
    public static List<int[]> ghosts() { return CastleLegacy415.ghosts(); }

    public static boolean castle(int x, int z) {
        return Math.abs(x) <= 128 && Math.abs(z) <= 144;
    }
    /**
     * Example: (200, 80) gives 46,400 and is inside; (200, 90) gives 48,100 and is outside.
     */
    public static boolean pale(int x, int z) { return x * x + z * z <= 46_656; }
    public static boolean arena(int x, int z) { return Math.abs(x) <= 33 && z >= -91 && z <= -37; }

    private static boolean in(int v, int a, int b) { return v >= a && v <= b; }
    /**
     * floorMod keeps the residue in 0–36 for negative coordinates too, so roughly one position in
     * 37 is cracked. (0,0,0) gives 0 and is cracked; (1,0,0) gives 11 and is plain.
     */
    private static String masonry(int x, int y, int z) {
        return Math.floorMod(x * 11 + y * 7 + z * 13, 37) == 0
                ? "minecraft:cracked_stone_bricks" : STONE;
    }
    /**
     * A 9-wide centre strip is always trim. Elsewhere residues 0–2 of 31 give moss; for example
     * (5, 0) gives 65 mod 31 = 3, which is plain stone.
     */
    private static String paving(int x, int z) {
        if (Math.abs(x) <= 4) return TRIM;
        return Math.floorMod(x * 13 + z * 17, 31) < 3
                ? "minecraft:mossy_stone_bricks" : STONE;
    }
    private static String railing(boolean ez) {
        return "minecraft:iron_bars[" + (ez ? "north=true,south=true" : "east=true,west=true") + "]";
    }
    /**
     * Carves a double flight into a 9 by 18 footprint starting at (x0, z0) and returns null for
     * positions it does not own. Columns u 0–3 climb one level per step of w, columns 5–8 climb
     * back the other way, and column 4 is a stone spine; the pair repeats every 14 levels.
     * Example: u = 2, w = 5, y = 5 is a south-facing tread, and y 6–9 above it are headroom.
     */
    private static String stairs(int x, int y, int z, int x0, int z0, int h) {
        int u = x - x0, w = z - z0;
        if (u < 0 || u > 8 || w < 0 || w > 17 || y < 0 || y > h + 4) return null;
        // One pass per storey, with flight at 0, 14, 28 … below h; h = 42 gives three storeys and
        // h = 56 gives four.
        for (int flight = 0; flight < h; flight += 14) {
            // -999 marks the spine column, which has no tread. For u ≥ 5 the tread rises as w
            // falls, so u = 6, w = 17 gives top = flight.
            int top = u <= 3 ? flight + Math.min(14, w) : u >= 5 ? flight + Math.min(14, 17 - w) : -999;
            if (top != -999 && y == top) return "minecraft:stone_brick_stairs[facing="
                    + (u <= 3 ? "south" : "north") + "]";
            // Four air levels above each tread cut headroom, including through floors that the
            // caller would otherwise place there.
            if (top != -999 && y > top && y <= top + 4) return AIR;
        }
        // Between the landings, or off a storey level, only the spine is solid. At storey levels,
        // w 0–2 and 15–17 fall to the final return and become stone landings.
        if ((w > 2 && w < 15) || y % 14 != 0) return u == 4 && w > 2 && w < 15 ? STONE : null;
        return STONE;
    }
    /**
     * Builds an octagonal tower centred on (cx, cz). m is the square distance, and au + av ≤ r +
     * r/2 clips the corners, so r = 8 allows m ≤ 8 and au + av ≤ 12. h is the roof line; a plain
     * tower adds a 4-level parapet and a corner tower adds a 23-level spire. It returns null
     * outside the tower.
     */
    private static String tower(int x, int y, int z, int cx, int cz, int r, int h, boolean corner) {
        int u = x - cx, v = z - cz, au = Math.abs(u), av = Math.abs(v), m = Math.max(au, av);
        if (m > r || au + av > r + r / 2 || y < 0 || y > h + (corner ? 23 : 4)) return null;
        // The outer two rings, in either distance measure, form the wall.
        int shell = m >= r - 1 || au + av >= r + r / 2 - 1 ? 1 : 0;
        if (y == 0) return DARK;
        if (y > h) {
            // Merlons stand where (au + av) mod 4 is 0 or 1, up to h + 3. The gaps return air
            // rather than null, so later regions cannot fill them.
            if (!corner) return shell != 0 && (au + av) % 4 < 2 && y <= h + 3 ? STONE : AIR;
            // The octagon shrinks one ring every two levels, and only its surface is kept.
            // Example: r = 8, y = h + 8 gives rr = 4, so positions with m = 4 or au + av = 6 are
            // dark. From h + 16 onward rr is 0, and only the centre column remains, up to h + 23.
            int rr = Math.max(0, r - (y - h) / 2), sm = m == rr || au + av == rr + rr / 2 ? 1 : 0;
            return m <= rr && au + av <= rr + rr / 2 && sm != 0 ? DARK : AIR;
        }
        if (shell == 0) {
            // Ledges along the cross arms beside the wall, at y 30 and, one ring further in, at y
            // 29.
            if ((au <= 2 || av <= 2) && y == 30 && m >= r - 2) return STONE;
            if ((au <= 2 || av <= 2) && y == 29 && m == r - 3) return STONE;
            // These are tested before the floors, so the ladder and its stone backing run through
            // every floor.
            if (u == r - 3 && v == 0) return "minecraft:ladder[facing=west]";
            if (u == r - 2 && v == 0) return STONE;
            if (y % 14 == 0 || y == h) return "minecraft:dark_oak_planks";
            // A lantern hangs on level 11 of each storey, with chains on levels 12 and 13 up to
            // the next floor.
            if (y % 14 == 11 && u == 0 && v == 0) return "minecraft:lantern[hanging=true]";
            if (y % 14 >= 12 && u == 0 && v == 0) return "minecraft:chain[axis=y]";
            return AIR;
        }
        // openings through the shell near the centre lines, at ground and upper level
        if ((y <= 6 || (y >= 31 && y <= 35)) && (au <= 2 || av <= 2)) return AIR;
        // The y > 8 test skips the first storey, whose centre-line levels up to 6 are already
        // open.
        if (y % 14 >= 4 && y % 14 <= 8 && (u == 0 || v == 0) && y > 8)
            return "minecraft:light_gray_stained_glass";
        return y % 14 == 0 || y <= 3 ? TRIM : masonry(x, y, z);
    }
    /**
     * Mirrored side wing that works in |x|, so both sides share one layout except where the sign
     * of x is tested. It has three 14-level storeys under a roof at y 46 and a parapet to 49. The
     * stair is resolved first, so its headroom cuts through the floors.
     */
    private static String wing(int x, int y, int z) {
        int au = Math.abs(x);
        if (au < 38 || au > 78 || z < -31 || z > 77 || y > 54) return null;
        // The stair occupies |x| 64–72 and z 50–67.
        String stair = stairs(au, y, z, 64, 50, 42);
        if (stair != null) return stair;
        if ((au == 38 || au == 78 || z == -31 || z == 77) && y < 46) {
            // Doorways in the inner wall fill the lower eight levels of each storey.
            if (au == 38 && (in(z, 18, 26) || in(z, -9, -3)) && y % 14 <= 7) return AIR;
            if (z == -31 && in(au, 49, 61) && y % 14 <= 7) return AIR;
            // Side walls repeat their windows every 14 along z, and end walls every 14 along |x|.
            if (y % 14 >= 5 && y % 14 <= 10 && (au == 78 || au == 38 ? Math.floorMod(z + 26, 14) <= 3 : au % 14 <= 3))
                return "minecraft:gray_stained_glass";
            return y % 14 == 0 ? TRIM : masonry(x, y, z);
        }
        if (y < 46) {
            if (y % 14 == 1 && au == 76 && in(z, -24, 44)) return x < 0 ? "minecraft:bookshelf"
                    : z % 6 < 3 ? "minecraft:barrel[facing=west]" : STONE;
            // Java's % keeps the sign of z, so these seats appear only at z = 7, 25, 43 and
            // onward.
            if (y % 14 == 1 && au == 48 && z % 18 == 7)
                return "minecraft:dark_oak_stairs[facing=" + (x < 0 ? "west" : "east") + "]";
            if (y % 14 == 11 && au == 58 && Math.floorMod(z, 18) == 4) return "minecraft:lantern[hanging=true]";
            if (y % 14 >= 12 && au == 58 && Math.floorMod(z, 18) == 4) return "minecraft:chain[axis=y]";
            return y == 0 || y == 14 || y == 28 || y == 42 ? "minecraft:dark_oak_planks" : AIR;
        }
        if (y == 46) return DARK;
        if ((au == 38 || au == 78 || z == -31 || z == 77) && y <= 49 && Math.floorMod(x + z, 4) < 2)
            return STONE;
        return AIR;
    }
    /**
     * Every answer, including null outside the box, passes through CastleDecor419.decorate with
     * the same coordinates, and that return value is the result.
     */
    public static String block(int x, int y, int z) {
        if (!castle(x, z) || y < MIN_Y || y > MAX_Y) return CastleDecor419.decorate(null, x, y, z);
        int au = Math.abs(x);
        if (y < 0) {
            // Below ground the CastleLegacy415 layout decides, with stone wherever it gives null.
            String below = CastleLegacy415.block(x, y, z);
            return CastleDecor419.decorate(below == null ? STONE : below, x, y, z);
        }
        if (x >= 20 && x <= 30 && z >= 46 && z <= 49 && y == 0)
            return CastleDecor419.decorate(AIR, x, y, z);
        // The CastleLegacy415 layout is used only up to y 4 and only when non-null; otherwise the
        // normal rules continue.
        if (au <= 2 && z >= -30 && z <= -18) {
            String b = CastleLegacy415.block(x, y, z);
            if (b != null && y <= 4) return CastleDecor419.decorate(b, x, y, z);
        }
        for (Container c : containers())
            if (x == c.x && y == c.y && z == c.z)
                return CastleDecor419.decorate("minecraft:chest[facing=south]", x, y, z);
        // top = 10 − z puts treads at 42, 43 and 44 for z = −32, −33 and −34, each with five
        // levels of headroom. The stair leads to the upper opening cut at y 45–50 in the keep
        // wall.
        if (au <= 3 && z >= -34 && z <= -32) {
            int top = 10 - z;
            if (y == top) return CastleDecor419.decorate("minecraft:stone_brick_stairs[facing=north]", x, y, z);
            if (y > top && y <= top + 5) return CastleDecor419.decorate(AIR, x, y, z);
        }
        // The turrets start at y 44, so they sit on the keep rather than inside it.
        if (y >= 44) {
            for (int side : SIDES) for (int tz : TURRET_Z) {
                String t = tower(x, y, z, side * 39, tz, 8, 112, tz == TURRET_Z[1]);
                if (t != null) return CastleDecor419.decorate(t, x, y, z);
            }
        }
        if (au >= 44 && au <= 47 && (Math.abs(z + 91) <= 4 || Math.abs(z + 43) <= 4) && y <= 44)
            return CastleDecor419.decorate(masonry(x, y, z), x, y, z);
        // The keep has an inner hall up to y 40, a two-block shell up to y 100, upper floors, and
        // a sloped roof.
        if (au <= 43 && z >= -100 && z <= -34) {
            if (au <= 33 && z >= -92 && z <= -37 && y <= 40) {
                // The blackstone strip is wider than paving's trim strip, so no trim shows on the
                // hall floor.
                if (y == 0) return CastleDecor419.decorate(
                        Math.abs(x) <= 5 ? "minecraft:polished_blackstone_bricks" : paving(x, z), x, y, z);
                if (z >= -90 && z <= -86 && au <= 5 && y <= 2)
                    return CastleDecor419.decorate("minecraft:polished_blackstone_bricks", x, y, z);
                if (z == -90 && au <= 4 && y <= 9)
                    return CastleDecor419.decorate(DARK, x, y, z);
                if (au == 31 && (z == -81 || z == -63 || z == -45) && y <= 30)
                    return CastleDecor419.decorate(TRIM, x, y, z);
                return CastleDecor419.decorate(AIR, x, y, z);
            }
            // The shell covers |x| 42–43 and the z ends −100 to −99 and −35 to −34.
            boolean shell = au >= 42 || z <= -99 || z >= -35;
            if (shell && y <= 100) {
                // The ground entrance is 13 wide. The upper opening is 7 wide and level with the
                // stair at z −32 to −34.
                if (z >= -35 && au <= 6 && y <= 10)
                    return CastleDecor419.decorate(AIR, x, y, z);
                if (z >= -35 && au <= 3 && y >= 45 && y <= 50)
                    return CastleDecor419.decorate(AIR, x, y, z);
                if (y >= 12 && y <= 34 && au <= 4 && z <= -99)
                    return CastleDecor419.decorate("minecraft:purple_stained_glass", x, y, z);
                // Windows fill levels 6–15 of each 20-level band: every 16 along z on the side
                // walls and every 18 along x on the end wall.
                if (y % 20 >= 6 && y % 20 <= 15 && (au >= 42 && Math.floorMod(z + 92, 16) <= 3
                        || z <= -99 && Math.floorMod(x + 36, 18) <= 3))
                    return CastleDecor419.decorate("minecraft:gray_stained_glass", x, y, z);
                return CastleDecor419.decorate(y % 20 == 0 ? TRIM : masonry(x, y, z), x, y, z);
            }
            if (y <= 40 && (au == 34 || au == 35 || z == -93 || z == -94))
                return CastleDecor419.decorate(masonry(x, y, z), x, y, z);
            // This is tested before the floor levels, so the inward-facing ladder runs through
            // them.
            if (au == 39 && z == -60 && y <= 100)
                return CastleDecor419.decorate(
                        "minecraft:ladder[facing=" + (x > 0 ? "west" : "east") + "]", x, y, z);
            if (au == 40 && z == -60 && y <= 100)
                return CastleDecor419.decorate(STONE, x, y, z);
            if (y == 0 || y == 44 || y == 64 || y == 84 || y == 100)
                return CastleDecor419.decorate(STONE, x, y, z);
            if (y == 41 || y == 42)
                return CastleDecor419.decorate(DARK, x, y, z);
            if (y > 100) {
                // Example values: 122 at the centre, 112 at |x| 20, and 101 from |x| 42 outward.
                // Two dark layers follow this slope.
                int roofY = 101 + Math.max(0, 21 - au / 2);
                if (y == roofY || y == roofY - 1) return CastleDecor419.decorate(DARK, x, y, z);
                if (z == -99 || z == -35) return y < roofY
                        ? CastleDecor419.decorate(masonry(x, y, z), x, y, z) : CastleDecor419.decorate(AIR, x, y, z);
                return CastleDecor419.decorate(AIR, x, y, z);
            }
            if (au == 39 && z == -60)
                return CastleDecor419.decorate(
                        "minecraft:ladder[facing=" + (x > 0 ? "west" : "east") + "]", x, y, z);
            if (au == 40 && z == -60) return CastleDecor419.decorate(STONE, x, y, z);
            return CastleDecor419.decorate(AIR, x, y, z);
        }

        // Towers are mirrored per side, with heights that depend on the side. The pair at z = 108
        // and the x < 0 tower at z = −83 get spires.
        for (int side : SIDES) {
            String east = tower(x, y, z, side * 112, -126, 15, side < 0 ? 84 : 98, false);
            if (east != null) return CastleDecor419.decorate(east, x, y, z);
            String west = tower(x, y, z, side * 112, 126, 15, side < 0 ? 70 : 84, false);
            if (west != null) return CastleDecor419.decorate(west, x, y, z);
            String centre = tower(x, y, z, side * 112, 0, 13, 70, false);
            if (centre != null) return CastleDecor419.decorate(centre, x, y, z);
            String gate = tower(x, y, z, side * 29, 108, 15, 84, true);
            if (gate != null) return CastleDecor419.decorate(gate, x, y, z);
            String ruin = tower(x, y, z, side * 56, -83, 12, 112, side < 0);
            if (ruin != null) return CastleDecor419.decorate(ruin, x, y, z);
        }
        // h + 4 is 144, but MAX_Y stops the parapet at 142.
        String south = tower(x, y, z, 0, -117, 18, 140, false);
        if (south != null) return CastleDecor419.decorate(south, x, y, z);

        // The hall between the wings has four storeys under a roof at y 60 and a parapet to 63.
        if (au <= 78 && z >= -31 && z <= 12 && y <= 70) {
            String flight = stairs(au, y, z, 64, -24, 56);
            if (flight != null) return CastleDecor419.decorate(flight, x, y, z);
            // The ground passage, |x| ≤ 7 up to y 13, skips walls and floors. This leaves a paved
            // opening straight through the hall.
            if (y > 13 || au > 7) {
                boolean shell = z == -31 || z == 12 || au == 78;
                if (shell && y < 60) {
                    // The opening sits level with the top of the keep stair.
                    if (z == -31 && au <= 3 && y >= 43 && y <= 48)
                        return CastleDecor419.decorate(AIR, x, y, z);
                    // This check does not test which wall, so both z walls get these doorways
                    // below y 43.
                    if (au >= 49 && au <= 61 && y % 14 <= 7 && y < 43)
                        return CastleDecor419.decorate(AIR, x, y, z);
                    if (y % 14 >= 5 && y % 14 <= 10 && Math.floorMod(x + 70, 14) <= 3)
                        return CastleDecor419.decorate("minecraft:gray_stained_glass", x, y, z);
                    return CastleDecor419.decorate(y % 14 == 0 ? TRIM : masonry(x, y, z), x, y, z);
                }
                if (y == 0 || y == 14 || y == 28 || y == 42 || y == 56)
                    return CastleDecor419.decorate("minecraft:dark_oak_planks", x, y, z);
                if (y >= 60) {
                    if (y == 60) return CastleDecor419.decorate(DARK, x, y, z);
                    if (shell && y <= 63 && Math.floorMod(x + z, 4) < 2)
                        return CastleDecor419.decorate(STONE, x, y, z);
                    return CastleDecor419.decorate(AIR, x, y, z);
                }
                if (au % 14 == 0 && y % 14 == 11 && z == -10)
                    return CastleDecor419.decorate("minecraft:lantern[hanging=true]", x, y, z);
                if (au % 14 == 0 && y % 14 >= 12 && z == -10)
                    return CastleDecor419.decorate("minecraft:chain[axis=y]", x, y, z);
                return CastleDecor419.decorate(AIR, x, y, z);
            }
            if (y == 0) return CastleDecor419.decorate(paving(x, z), x, y, z);
            return CastleDecor419.decorate(AIR, x, y, z);
        }

        String east = wing(x, y, z);
        if (east != null) return CastleDecor419.decorate(east, x, y, z);

        // The gatehouse passage is open to y 15. The shell is |x| 42–43 plus the z ends, with
        // floors at the listed levels.
        if (au <= 43 && z >= 100 && z <= 116 && y <= 66) {
            if (au <= 7 && y <= 15)
                return CastleDecor419.decorate(y == 0 ? paving(x, z) : AIR, x, y, z);
            boolean shell = au >= 42 || z == 100 || z == 116;
            if (y == 0 || y == 28 || y == 42 || y == 56 || y == 63)
                return CastleDecor419.decorate(STONE, x, y, z);
            if (!shell) return CastleDecor419.decorate(AIR, x, y, z);
            if (y > 63) return CastleDecor419.decorate((x + z) % 4 < 2 ? STONE : AIR, x, y, z);
            if (au % 10 <= 2 && y % 14 > 5 && y % 14 < 11)
                return CastleDecor419.decorate("minecraft:gray_stained_glass", x, y, z);
            return CastleDecor419.decorate(masonry(x, y, z), x, y, z);
        }

        // The arcade has slabs at y 0 and 28, two-wide piers every 8 along z on |x| 38 and 78, and
        // a stone course at y 27 on those lines.
        if (au >= 37 && au <= 79 && z >= 78 && z <= 101 && y <= 30) {
            if (y == 0 || y == 28)
                return CastleDecor419.decorate(STONE, x, y, z);
            if ((au == 38 || au == 78) && Math.floorMod(z - 78, 8) <= 1)
                return CastleDecor419.decorate(masonry(x, y, z), x, y, z);
            return CastleDecor419.decorate(y == 27 && (au == 38 || au == 78) ? STONE : AIR, x, y, z);
        }

        // The side walls are five blocks thick at |x| 117–121, and the end walls are |z| 131–135.
        if ((au >= 117 && au <= 121 && Math.abs(z) <= 126)
                || (Math.abs(z) >= 131 && Math.abs(z) <= 135 && au <= 112)) {
            // The gate is open only in the positive-z wall.
            if (z > 0 && au <= 7 && y <= 14)
                return CastleDecor419.decorate(y == 0 ? paving(x, z) : AIR, x, y, z);
            // The wall is solid to y 29 with a trim cap at 30. Merlons on both faces rise from 31
            // to 34.
            if (y <= 30) return CastleDecor419.decorate(y == 30 ? TRIM : masonry(x, y, z), x, y, z);
            if (y <= 34 && (au == 117 || au == 121 || Math.abs(z) == 131 || Math.abs(z) == 135)
                    && Math.floorMod(x + z, 4) < 2) return CastleDecor419.decorate(STONE, x, y, z);
            return CastleDecor419.decorate(AIR, x, y, z);
        }

        // The courtyard between the wings gets coarse dirt with occasional moss; all other ground
        // is paving.
        if (y == 0) {
            if (au < 32 && z >= 20 && z <= 77 && au > 8) return CastleDecor419.decorate(
                    Math.floorMod(x * 11 + z * 7, 19) < 3
                    ? "minecraft:mossy_stone_bricks" : "minecraft:coarse_dirt", x, y, z);
            return CastleDecor419.decorate(paving(x, z), x, y, z);
        }
        if (y == 1 && au >= 14 && au <= 30 && z >= 30 && z <= 70
                && Math.floorMod(x * 13 + z * 7, 79) == 0)
            return CastleDecor419.decorate("minecraft:dead_bush", x, y, z);
        // y 0 has already been answered by the ground branch, so the chiseled pedestal fills y 1–2
        // and the campfire sits at 3.
        if (au == 10 && (z == 26 || z == 66)) {
            if (y <= 2) return CastleDecor419.decorate("minecraft:chiseled_stone_bricks", x, y, z);
            if (y == 3) return CastleDecor419.decorate("minecraft:soul_campfire[lit=true]", x, y, z);
        }
        return CastleDecor419.decorate(AIR, x, y, z);
    }

    /**
     * Scans a column from MAX_Y down and returns the first level whose block is neither null nor
     * air, or 0 if there is none. A call costs up to 157 block evaluations.
     */
    public static int top(int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            String b = block(x, y, z);
            if (b != null && !AIR.equals(b)) return y;
        }
        return 0;
    }

    /**
     * Samples the whole box: 257 × 289 × 157 = 11,660,861 block calls. The TreeSet keeps the
     * strings sorted and without duplicates; decorations outside the box are never sampled.
     */
    public static Set<String> palette() {
        Set<String> out = new TreeSet<>();
        for (int x = MIN_X; x <= MAX_X; x++)
            for (int z = MIN_Z; z <= MAX_Z; z++)
                for (int y = MIN_Y; y <= MAX_Y; y++) {
                    String b = block(x, y, z);
                    if (b != null) out.add(b);
                }
        return out;
    }

    private CastleShape56() {}
}
