/*
 * Models a fixed cave as a grid of columns and answers which block belongs at each cell. The class
 * loader's static initialiser fills a per-column table from elliptical lobes and a ramp polyline.
 * `block` is the top layer: it adds lamps over `legacyBlock`, which resolves the shaft, manor,
 * ramp and cave decoration, and it falls back to rock from `shell`. `repairCells` and
 * `decorationChanges` scan the whole grid on their first call, cache the result and hand out deep
 * copies.
 */
package com.talvalor.ouvinte.flesh;

public final class NaturalCaveShape48 {
    public static final int MIN_X = -49, MAX_X = 49;
    public static final int MIN_Y = -8, MAX_Y = 332;
    public static final int MIN_Z = -95, MAX_Z = 91;

    private static final String AIR = "minecraft:air";
    /**
     * Each row is {centreX, centreZ, radiusX, radiusZ, roofScale}, as read by `column`.
     */
    private static final double[][] LOBES = {{0,-30,18,23,12},{-10,-3,25,26,18},
            {-30,-1,14,19,12},{13,25,27,27,23},{34,25,11,17,13},{0,59,34,30,29}};
    /**
     * The ramp's x,z polyline runs from the surface end to the cave end, and its height falls
     * linearly from 124 to 0 along it.
     */
    private static final double[][] RAMP = {{0,-90},{-32,-75},{31,-63},{-24,-51},{0,-40}};
    /**
     * Segment lengths are filled before `COLUMNS` because `column` divides by them.
     */
    private static final double[] LENGTH = new double[RAMP.length - 1];
    /**
     * Indexed by x-MIN_X and z-MIN_Z, giving 99 by 187 entries.
     */
    private static final Column[][] COLUMNS = new Column[MAX_X - MIN_X + 1][MAX_Z - MIN_Z + 1];
    /**
     * Each row is {x, y just above the floor, z}; `column` drops the floor to y-1 in a 5x5 patch
     * around each spot.
     */
    private static final int[][] PLANTS = {{-13,1,-24},{-27,2,-2},{21,1,12},{34,1,26},{-19,1,38},{19,1,39}};

    private NaturalCaveShape48() {}

    /**
     * `floor` and `roof` bound the core, `ramp` is the ramp height at the nearest ramp point,
     * `rampDist` is the distance to the polyline, and `edge` is the largest lobe interior value.
     */
    private static final class Column {
        int floor, roof, ramp;
        boolean core, entrance;
        double edge, rampDist;
    }

    static {
        for (int i = 0; i < LENGTH.length; i++) {
            LENGTH[i] = Math.hypot(RAMP[i + 1][0] - RAMP[i][0], RAMP[i + 1][1] - RAMP[i][1]);
        }
        for (int x = MIN_X; x <= MAX_X; x++)
            for (int z = MIN_Z; z <= MAX_Z; z++) COLUMNS[x - MIN_X][z - MIN_Z] = column(x, z);
    }

    /**
     * The mask keeps the result non-negative, so the `%` tests used for sparse decoration never
     * see negative remainders.
     */
    private static int hash(int x, int y, int z) {
        int h = x * 73428767 ^ z * 912931 ^ y * 19349663;
        return (h ^ (h >>> 13)) & 0x7fffffff;
    }

    /**
     * For example, at (0,-30) the first lobe gives inside=1, so roof=17, and the wave lowers it to
     * 16. The floor wave would give 1, but pathX(-30)≈1.63 puts the column on the path, so the
     * floor becomes 0.
     */
    private static Column column(int x, int z) {
        Column c = new Column();
        double best = -1, roof = -1;
        for (double[] l : LOBES) {
            double nx = (x - l[0]) / l[2], nz = (z - l[1]) / l[3];
            // This is 1 at a lobe centre, falls to 0 on its ellipse and is negative outside it.
            double inside = 1 - nx * nx - nz * nz;
            if (inside > 0) {
                best = Math.max(best, inside);
                // Overlapping lobes keep the highest dome.
                roof = Math.max(roof, 5 + l[4] * Math.sqrt(inside));
            }
        }
        c.core = best > 0;
        c.edge = best;
        // The two sine waves sum to at most ±1.5, so unflattened floors lie between -1 and 2.
        c.floor = (int) Math.round(0.85 * Math.sin(x * 0.19) + 0.65 * Math.sin(z * 0.14));
        // Flattens the winding path and the wide northern approach to y=0.
        if (Math.abs(x - pathX(z)) <= 4 || (z >= 40 && Math.abs(x) <= 14)) c.floor = 0;
        for (int[] p : PLANTS) if (Math.abs(x - p[0]) <= 2 && Math.abs(z - p[2]) <= 2) c.floor = p[1] - 1;
        c.roof = (int) Math.floor(roof + 0.5 * Math.sin(x * 0.41 + z * 0.27));
        // Keeps the core roof above the manor, whose roof reaches y=25.
        if (z >= 39 && z <= 80 && Math.abs(x) <= 15 && c.core) c.roof = Math.max(c.roof, 28);

        c.rampDist = Double.POSITIVE_INFINITY;
        double total = 0;
        for (double len : LENGTH) total += len;
        double walked = 0;
        for (int i = 0; i < LENGTH.length; i++) {
            double ax = RAMP[i][0], az = RAMP[i][1];
            double dx = RAMP[i + 1][0] - ax, dz = RAMP[i + 1][1] - az;
            // `t` is the projection onto the segment, clamped so the nearest point stays on it.
            double t = Math.max(0, Math.min(1, ((x - ax) * dx + (z - az) * dz) / (LENGTH[i] * LENGTH[i])));
            double d = Math.hypot(x - ax - dx * t, z - az - dz * t);
            if (d < c.rampDist) {
                c.rampDist = d;
                // Height is proportional to the distance still left along the polyline: 124 at
                // (0,-90) and 0 at (0,-40).
                c.ramp = (int) Math.floor(124 * (1 - (walked + t * LENGTH[i]) / total));
            }
            walked += LENGTH[i];
        }
        // Restricts the ramp tube to the southern part, so the ramp does not cut through the core.
        c.entrance = c.rampDist < 4.25 && z < -39;
        return c;
    }

    private static Column get(int x, int z) {
        // A null result means outside the grid, and every caller treats it as not cave.
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z) return null;
        return COLUMNS[x - MIN_X][z - MIN_Z];
    }

    /**
     * The path sways ±4 blocks up to z=36 and runs straight along x=0 after that.
     */
    private static double pathX(int z) { return z > 36 ? 0 : 4 * Math.sin((z + 36) * 0.07); }

    /**
     * Coordinates are floored to a column. Three volumes are joined: the core between floor-1 and
     * roof+1, the ramp tube from ramp-1 to ramp+8, and a shaft of radius √12 around (0,-87) above
     * y=120.
     */
    public static boolean contains(double x, double y, double z) {
        Column c = get((int) Math.floor(x), (int) Math.floor(z));
        if (c == null) return false;
        return (c.core && y >= c.floor - 1 && y <= c.roof + 1)
                || (c.entrance && y >= c.ramp - 1 && y <= c.ramp + 8)
                || (x * x + (z + 87) * (z + 87) <= 12 && y >= 120 && y <= 332);
    }

    /**
     * Also excludes anything more than one block above the given surface height.
     */
    public static boolean contains(double x, double y, double z, int surfaceY) {
        return y <= surfaceY + 1 && contains(x, y, z);
    }

    /**
     * Matches the manor interior, x -9..9 and z 46..75, spanning both storeys.
     */
    public static boolean inHouse(double x, double y, double z) {
        return Math.abs(x) < 10 && z > 45 && z < 76 && y >= 2 && y < 18;
    }

    public static boolean outsideHouse(double x, double y, double z) {
        return Math.abs(x) <= 10 && z >= 32 && z <= 43 && y >= 0 && y <= 7;
    }

    public static int[] entrance() { return new int[]{0, 1, -48}; }
    public static int[] marker() { return new int[]{0, -1, -48}; }
    public static String markerBlock() { return "minecraft:calcite"; }

    public static int[] shadowSpawn() { return new int[]{0, 1, 40}; }

    /**
     * Returns deep copies so callers cannot change `PLANTS`.
     */
    public static int[][] plants() {
        int[][] out = new int[PLANTS.length][];
        for (int i = 0; i < out.length; i++) out[i] = PLANTS[i].clone();
        return out;
    }

    /**
     * Returns null for cells outside the grid less a 3-block margin, or outside both bands. Branch
     * order sets precedence: shaft, manor, ramp air, ramp bed, core interior, floor, then rock.
     */
    public static String legacyBlock(int x, int y, int z, int surfaceY, boolean dark) {
        if (x < MIN_X + 3 || x > MAX_X - 3 || z < MIN_Z + 3 || z > MAX_Z - 3
                || y < MIN_Y || y > MAX_Y) return null;
        Column c = get(x, z);
        if (c == null) return null;
        // Squared distance from the vertical shaft that leads down from the surface to the ramp.
        int ghost = x * x + (z + 87) * (z + 87);
        // The shaft exists only above the ramp and only when the surface is higher than the ramp's
        // top height of 124.
        if (surfaceY > 124 && ghost <= 12 && y > c.ramp && y <= surfaceY + 1) {
            // The inner core (squared distance below 4) is hollow, with a vine strip at x=1. Cells
            // in the ring out to 12 become stone once they are more than 5 above the ramp.
            if (ghost < 4) {
                return x == 1 && Math.abs(z + 87) <= 1 && y <= surfaceY ? "minecraft:vine[east=true]" : AIR;
            }
            if (y <= surfaceY && y > c.ramp + 5) return hash(x, y, z) % 7 == 0
                    ? "minecraft:andesite" : "minecraft:stone";
        }
        // A ramp buried deeper than surfaceY+1 does not count as entrance.
        boolean entranceBand = c.entrance && c.ramp <= surfaceY + 1
                && y <= surfaceY + 1 && y >= c.ramp - 3 && y <= c.ramp + 8;
        boolean coreBand = c.core && y >= c.floor - 3 && y <= c.roof + 2;
        if (!coreBand && !entranceBand) return null;

        String house = manor(x, y, z, dark);
        // The manor overrides only cells in the core band.
        if (house != null && coreBand) return house;
        // Carves a 5-high air tube of radius 2.85 over a gravel bed 3.1 wide, with stone under it
        // down to 3 below.
        if (entranceBand && c.rampDist < 2.85 && y > c.ramp && y <= c.ramp + 5) return AIR;
        if (entranceBand && c.rampDist < 3.1 && y <= c.ramp && y >= c.ramp - 3)
            return y == c.ramp ? "minecraft:gravel" : "minecraft:stone";

        if (coreBand && y > c.floor && y < c.roof) {
            // The hash ignores y, so each column gets one decoration roll. Checks run in order, so
            // a column divisible by both 43 and 67 gets soul fire when dark.
            int h = hash(x, 0, z);
            boolean path = Math.abs(x - pathX(z)) <= 3.5 || (z >= 39 && Math.abs(x) <= 13);
            if (!path && y == c.floor + 1) {
                if (dark && h % 43 == 0) return "minecraft:soul_fire";
                if (h % 67 == 0) return dark ? "minecraft:dead_bush" : "minecraft:azalea";
                if (h % 31 == 0) return dark ? "minecraft:dead_bush" : "minecraft:blue_orchid";
                if (h % 137 == 0) return dark ? "minecraft:soul_soil" : "minecraft:flowering_azalea_leaves";
            }
            // Hanging roots reach 2 to 5 blocks below the roof, depending on the same column hash.
            if (!path && c.roof - y <= 2 + h % 4 && h % 29 == 0) return dark ? AIR : "minecraft:mangrove_roots";
            if (!path && y == c.roof - 1 && h % 173 == 0) return dark ? AIR : "minecraft:spore_blossom";
            if (!path && y == c.roof - 1 && h % 113 == 0) return "minecraft:ochre_froglight";
            return AIR;
        }
        if (entranceBand && c.rampDist < 3.1 && y == c.ramp) return "minecraft:gravel";
        if (coreBand && y == c.floor) {
            // The floor path is narrower (2.5) than the decoration-free path (3.5), so flowers
            // stay off its margins.
            boolean path = Math.abs(x - pathX(z)) <= 2.5;
            if (path) return hash(x, y, z) % 4 == 0 ? "minecraft:coarse_dirt" : "minecraft:gravel";
            if (dark) return "minecraft:soul_soil";
            return hash(x, y, z) % 5 == 0 ? "minecraft:rooted_dirt" : "minecraft:moss_block";
        }
        return rock(x, y, z);
    }

    /**
     * `h` lies in 0..22: one value gives tuff, three give andesite, and the rest give deepslate
     * below y=-2 or stone above it.
     */
    private static String rock(int x, int y, int z) {
        int h = hash(x, y, z) % 23;
        return h == 0 ? "minecraft:tuff" : h < 4 ? "minecraft:andesite"
                : (y < -2 ? "minecraft:deepslate" : "minecraft:stone");
    }

    /**
     * True when any column in the surrounding 5x5 reaches this y, so rock wraps the carved volume
     * two blocks thick. The shaft gets a wider √22 ring.
     */
    public static boolean shell(int x, int y, int z, int surfaceY) {
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z
                || y < MIN_Y || y > MAX_Y || get(x, z) == null) return false;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            Column c = get(x + dx, z + dz);
            if (c == null) continue;
            if (c.core && y >= c.floor - 2 && y <= c.roof + 1) return true;
            if (c.entrance && c.rampDist < 2.85 && c.ramp <= surfaceY + 1
                    && y >= c.ramp - 1 && y <= c.ramp + 7 && y <= surfaceY) return true;
        }
        return surfaceY > 124 && x * x + (z + 87) * (z + 87) <= 22
                && y >= 121 && y <= surfaceY;
    }

    public static int entranceFloor(int x, int z) {
        Column c = get(x, z);
        // Integer.MIN_VALUE marks columns without a ramp.
        return c != null && c.entrance ? c.ramp : Integer.MIN_VALUE;
    }

    /**
     * Marks every sixth column in both axes.
     */
    private static boolean lamp(int x, int z) { return Math.floorMod(x, 6) == 0 && Math.floorMod(z, 6) == 0; }

    /**
     * Lazily filled caches. Concurrent first calls may each compute one, but they build equal
     * contents.
     */
    private static volatile int[][] changes;
    private static volatile int[][] repairs;

    /**
     * Scans y -8..40 with surface 128 in light mode and keeps cells where `block` places a non-air
     * block that `legacyBlock` lacks. These are the lamps and the shell rock.
     */
    public static int[][] repairCells() {
        if (repairs != null) return copy(repairs);
        java.util.ArrayList<int[]> changed = new java.util.ArrayList<>();
        for (int x = MIN_X; x <= MAX_X; x++) for (int z = MIN_Z; z <= MAX_Z; z++)
            for (int y = -8; y <= 40; y++) {
                String legacy = legacyBlock(x, y, z, 128, false);
                String target = block(x, y, z, 128, false);
                if (target != null && !target.equals(legacy) && !target.equals(AIR)) changed.add(new int[]{x, y, z});
            }
        repairs = changed.toArray(new int[0][]);
        return copy(repairs);
    }

    public static String block(int x, int y, int z, int surfaceY, boolean dark) {
        Column c = get(x, z);
        if (c == null || y < MIN_Y || y > MAX_Y) return null;
        String legacy = legacyBlock(x, y, z, surfaceY, dark);
        // Floor lamps skip the manor footprint. A soul fire standing on a lamp is cleared.
        if (c.core && lamp(x, z) && (Math.abs(x) > 10 || z < 45 || z > 76)) {
            if (y == c.floor) return "minecraft:ochre_froglight";
            if (y == c.floor + 1 && "minecraft:soul_fire".equals(legacy)) return AIR;
        }
        // Side lamps sit in the ramp wall between radius 2.85 and 4.25, every fifth z, two above
        // the ramp.
        if (c.entrance && c.rampDist >= 2.85 && c.rampDist < 4.25
                && Math.floorMod(z, 5) == 0 && y == c.ramp + 2 && y <= surfaceY) return "minecraft:ochre_froglight";
        if (x == 0 && (z == 53 || z == 68) && (y == 1 || y == 10)) return "minecraft:ochre_froglight";
        if (Math.abs(x) == 3 && z == 43 && y == 1) return "minecraft:ochre_froglight";
        if (Math.abs(x) == 6 && (z == 49 || z == 57 || z == 65 || z == 73) && (y == 1 || y == 10))
            return "minecraft:ochre_froglight";
        if (legacy != null) return legacy;
        // Cells with no legacy block still get rock if they lie in the shell.
        return shell(x, y, z, surfaceY) ? rock(x, y, z) : null;
    }

    private static String manor(int x, int y, int z, boolean dark) {
        int ax = Math.abs(x);
        // The porch covers z 41..44, the eaves cover |x| 11..12 or z 77..78, and the house body
        // fills the rest.
        if (ax > 12 || z < 41 || z > 78 || y < 0 || y > 26) return null;
        String floor = dark ? "minecraft:polished_blackstone_bricks" : "minecraft:dark_oak_planks";
        String wall = dark ? "minecraft:deepslate_bricks" : "minecraft:calcite";
        String trim = dark ? "minecraft:basalt" : "minecraft:stripped_dark_oak_log";
        if (z < 45) {
            if (ax <= 4 && z >= 42 && y == 1) return "minecraft:polished_diorite";
            if (z == 41 && ax <= 3 && y == 0) return "minecraft:polished_diorite";
            if (ax <= 7 && z >= 42 && y == 10) return floor;
            if (((ax == 7 && z >= 42) || (z == 42 && ax > 1 && ax < 7)) && y == 11) return "minecraft:iron_bars";
            if (ax == 7 && z == 42 && y >= 1 && y < 10) return "minecraft:dark_oak_log";
            return null;
        }
        if (ax > 10 || z > 76) {
            // The eaves continue the roof slope, for example y=19 at |x|=12.
            if (z >= 44 && z <= 77 && y == 25 - ax / 2 && ax <= 12) return dark ? "minecraft:blackstone" : "minecraft:waxed_oxidized_cut_copper";
            return null;
        }
        if (y == 0 || y == 1) return "minecraft:polished_diorite";
        // Integer division steps the roof down from 25 at the centre to 20 at the side walls.
        int roof = 25 - ax / 2;
        if (y == roof) return dark ? "minecraft:blackstone" : "minecraft:waxed_oxidized_cut_copper";
        if (y > roof) return null;
        boolean edge = ax == 10 || z == 45 || z == 76;
        if (edge && y >= 2 && y < roof) {
            // The door faces the porch at x=0. The gap two storeys up opens onto the porch's
            // second-level balcony at y=10.
            if (z == 45 && x == 0 && (y == 2 || y == 3)) return "minecraft:dark_oak_door[facing=north,half="
                    + (y == 2 ? "lower" : "upper") + ",hinge=left,open=false,powered=false]";
            if (z == 45 && x == 0 && (y == 11 || y == 12)) return AIR;
            boolean window = (y >= 4 && y <= 7) || (y >= 12 && y <= 15);
            // Side walls use z%8 in 2..4, and the end walls use |x| 3..6.
            if (window && (ax == 10 ? z % 8 >= 2 && z % 8 <= 4 : ax >= 3 && ax <= 6))
                return dark ? "minecraft:black_stained_glass" : "minecraft:light_blue_stained_glass";
            return (ax == 10 && (z == 45 || z == 76 || z == 60)) || y == 9 || y == 18
                    || (z == 45 && ax == 0 && y >= 19) ? trim : wall;
        }
        // Steps rise one per z, from y=2 at z=49 to y=10 at z=57. The upper floor is left open
        // above them.
        boolean stair = x >= 7 && x <= 9 && z >= 49 && z <= 57;
        if (stair && y == 2 + z - 49) return "minecraft:dark_oak_stairs[facing=south,half=bottom,shape=straight,waterlogged=false]";
        if (y == 10 && !stair) return floor;
        if (y == 18) return floor;
        if (y < 2 || y >= 18) return AIR;
        if ((y == 2 || y == 11) && x == -8 && z >= 51 && z <= 55)
            return dark ? "minecraft:coal_block" : "minecraft:bookshelf";
        if ((y == 2 || y == 11) && x >= -2 && x <= 2 && z >= 66 && z <= 69)
            return dark ? "minecraft:gray_carpet" : "minecraft:white_carpet";
        if ((y == 8 && x == 0 && (z == 53 || z == 68)) || (y == 16 && x == 0 && z == 61))
            return "minecraft:ochre_froglight";
        // Ground-floor partition at z=61 with a 5-wide opening in the middle.
        if (z == 61 && ax >= 3 && y >= 2 && y <= 8) return wall;
        return AIR;
    }

    /**
     * Lists cells where the dark and light variants differ, for y -2..35 with surface 128.
     */
    public static int[][] decorationChanges() {
        if (changes != null) return copy(changes);
        java.util.ArrayList<int[]> result = new java.util.ArrayList<>();
        for (int x = MIN_X; x <= MAX_X; x++) for (int z = MIN_Z; z <= MAX_Z; z++) for (int y = -2; y <= 35; y++) {
            String off = block(x, y, z, 128, false);
            String on = block(x, y, z, 128, true);
            if (off != null && on != null && !off.equals(on)) result.add(new int[]{x, y, z});
        }
        changes = result.toArray(new int[0][]);
        return copy(changes);
    }

    /**
     * Clones each row so the caches are never exposed.
     */
    private static int[][] copy(int[][] source) {
        int[][] out = new int[source.length][];
        for (int i = 0; i < out.length; i++) out[i] = source[i].clone();
        return out;
    }
}
