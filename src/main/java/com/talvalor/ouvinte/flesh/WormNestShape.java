/*
 * Describes one fixed structure as a pure function of block coordinates, with all state held in
 * static constants so calls can come in any order. block returns an integer code for a position,
 * or -1 where the structure leaves the world untouched. Inside an outer ellipse around (X, Z) it
 * carves a domed chamber with a gate opening and set features. Elsewhere it follows the BORE
 * polyline and the two BRANCHES through nearest, which reports the floor height and the distance
 * to the closest path. region, arena and gate give the bounding box, the inner space and the gate
 * opening.
 */
package com.talvalor.ouvinte.flesh;

public final class WormNestShape {
    public static final int X = -256, Y = 32, Z = 192, GATE_Z = 219;
    public static final int MIN_X = -293, MAX_X = -135, MIN_Z = 155, MAX_Z = 311;
    /**
     * Each entry is {x, z, floor height}; the path descends from the first point, whose height
     * comes from LegacyFleshShape45.surface, to height 32 (= Y) at the chamber.
     */
    private static final int[][] BORE = {{-150,295,LegacyFleshShape45.surface(-150,295)},
        {-174,291,54},{-197,281,47},{-223,266,40},{-247,251,35},{-256,234,32},{-256,213,32}};
    /**
     * Each branch starts on a BORE vertex, so it joins the main tunnel there.
     */
    private static final int[][][] BRANCHES = {
        {{-197,281,47},{-211,296,44},{-230,297,43}},
        {{-247,251,35},{-269,263,34},{-280,249,33}}
    };
    public static boolean region(int x, int z) { return x >= MIN_X && x <= MAX_X && z >= MIN_Z && z <= MAX_Z; }
    public static boolean arena(double x, double y, double z) {
        return y >= Y + 1 && y <= 54 && sq((x - X) / 25) + sq((z - Z) / 27) < 1;
    }
    public static boolean gate(int x, int y, int z) {
        return z == GATE_Z && x >= X - 7 && x <= X + 7 && y >= Y + 1 && y <= Y + 15;
    }
    public static int block(int x, int y, int z) {
        if (!region(x, z) || y < Y - 12 || y > 86) return -1;
        double a = x - X, b = z - Z;
        if (sq(a / 31) + sq(b / 35) <= 1 && y >= Y - 8 && y <= 57) {
            if (Math.abs(a) <= 7 && z >= GATE_Z - 8 && y >= Y + 1 && y <= Y + 15) return 0;
            double dome = sq(a / 26) + sq(b / 29);
            // At the centre (dome 0) the ceiling is 34 + 19 = 53; it falls toward 34 as dome nears
            // 1.
            int ceiling = 34 + (int) (19 * Math.sqrt(Math.max(0, 1 - dome)));
            if (dome < 1 && y > Y && y <= ceiling) {
                if (Math.abs(a) <= 7 && z >= 167 && z <= 181 && y <= 34) return 5;
                if (Math.abs(a) <= 7 && z >= 182 && z <= 185 && y == 33) return 5;
                if (z <= 168 && Math.abs(a) <= 10 && y <= 39 + (int) (5 * Math.abs(a) / 10)) return 3;
                if (Math.abs(a) >= 9 && Math.abs(a) <= 11 && z >= 167 && z <= 178 && y <= 38) return 12;
                for (int side : new int[] {-1, 1}) for (int row : new int[] {180, 195, 206})
                    if (sq((a - side * 18) / 3) + sq((z - row) / 3.4) + sq((y - 34) / 3.8) < 1) return y == 37 ? 8 : 6;
                return 0;
            }
            // Floor layer of the chamber; positions in the outer ellipse but outside the dome fall
            // through to the shell pattern below.
            if (y == Y && dome < 1) return Math.floorMod(x + z, 11) == 0 ? 3 : 5;
            return Math.floorMod(y + (int) Math.hypot(a, b), 7) == 0 ? 3 : 1;
        }
        double[] t = nearest(x, z, BORE, null, 8.2);
        // Passing t on means a branch segment replaces the result only when it is strictly closer
        // than the best so far.
        for (int[][] branch : BRANCHES) t = nearest(x, z, branch, t, 6);
        if (t == null) return -1;
        // tube is 0 at the path centre 7.5 above the floor, for example d = 0 and y = floor + 7.5,
        // and grows outward.
        double floor = t[0], radius = t[2], tube = sq(t[1] / radius) + sq((y - (floor + 7.5)) / 8);
        if (tube > 1.6) return -1;
        if (tube < 1 && y > Math.round(floor)) return 0;
        int ring = Math.floorMod((int) t[3], 9);
        // Where tube is at least .85, a 2-block ring every 9 blocks of path length gets code 3.
        return tube >= .85 && ring < 2 ? 3 : Math.floorMod(x + z, 7) == 0 ? 7 : 5;
    }
    // Returns {floor height, distance to path, radius, distance along path} of the closest segment, or best.
    private static double[] nearest(int x, int z, int[][] path, double[] best, double radius) {
        double walked = 0;
        for (int i = 1; i < path.length; i++) {
            int[] a = path[i - 1], b = path[i];
            double dx = b[0] - a[0], dz = b[1] - a[1], length = Math.hypot(dx, dz);
            // Projects the point onto the segment, clamping to its ends so t stays in [0, 1].
            double t = Math.max(0, Math.min(1, ((x - a[0]) * dx + (z - a[1]) * dz) / (length * length)));
            double d = Math.hypot(x - (a[0] + dx * t), z - (a[1] + dz * t));
            // The +3 margin keeps candidates beyond the radius, whose tube values can still fall
            // below the 1.6 cutoff.
            if (d <= radius + 3 && (best == null || d < best[1]))
                best = new double[] {a[2] + (b[2] - a[2]) * t, d, radius, walked + length * t};
            // Whole segment lengths accumulate, so the distance along the path carries on across
            // segments.
            walked += length;
        }
        return best;
    }
    private static double sq(double v) { return v * v; }
    private WormNestShape() {}
}
