package com.talvalor.ouvinte.flesh;

/**
 * The consumed world: a plain of living flesh over bone and swallowed stone, sinking into a blood
 * crater over the heart at the origin, with the refuge hall at (192, 66, 196), the ruins of the
 * swallowed town, rib cages, the tunnels added in 4.2 and, since 4.6, the worm nest of
 * WormNestShape. block returns indices into FleshContent.palette(); every answer is a pure
 * function of the coordinates, so chunk filling may call it from any thread.
 */
public final class FleshShape {
    /** Palette indices, see FleshContent.palette(). 14 renders as pulsing tissue and marks the heart and valve sockets. */
    private static final int AIR = 0, FLESH = 1, WATER = 2, BONE = 3, TISSUE = 4, CARTILAGE = 5, MEMBRANE = 6, SCAR = 7,
            VEIN = 8, WALL = 9, STONE = 10, BEAM = 11, TOOTH = 12, MARROW = 13, NODE = 14, BRICKS = 15, NERVE = 16;
    /** Blood lies in open cells up to this height, one below the generator's sea level of 43. */
    private static final int LAKE = 42;
    /** Refuge hall: centre x, centre z, floor y. Arrival (192, 67, 200) and Aureliano (192, 67, 192) stand inside. */
    private static final int RX = 192, RZ = 196, FLOOR = 66;
    /** Arteries run out from the heart along -x, +x and -z; each holds a valve socket 18 blocks out at y 22. */
    private static final int[][] ARTERIES = {{-1, 0}, {1, 0}, {0, -1}};
    private static final ThreadLocal<Column> LAST = ThreadLocal.withInitial(Column::new);

    private static final class Column {
        int x = Integer.MIN_VALUE, z, s, warp, floorA, topA, floorB, topB, base, wall, ribBase, ribR, ribU, ribAlong, tooth;
        boolean house, edge, corner, roof, rib, refuge;
    }

    public static int surface(int x, int z) { return height(x, z); }

    public static int block(int x, int y, int z) {
        if (WormNestShape.region(x, z)) { int nest = WormNestShape.block(x, y, z); if (nest >= 0) return nest; }
        return terrain(x, y, z, true);
    }

    /**
     * The terrain without the nest; caves false gives the terrain from before the 4.2 tunnels.
     * LegacyFleshShape41 and LegacyFleshShape45 read it.
     */
    static int terrain(int x, int y, int z, boolean caves) {
        if (y <= 0 || y > 191) return y == 0 ? WALL : AIR;
        Column c = column(x, z);
        int s = c.s, heart = heart(x, y, z, s);
        if (heart >= 0) return heart;
        if (c.refuge) return refuge(x, y, z, c);
        if (caves && (y > c.floorA && y <= c.topA || y > c.floorB && y <= c.topB)) return AIR;
        if (y > s) {
            if (c.house) {
                if (y <= c.base) return STONE;
                if (c.corner && y <= c.base + 5) return BEAM;
                if (c.edge && y <= c.wall) return hash(x, y, z) % 3 == 0 ? BRICKS : STONE;
                if (c.roof && y == c.base + 5 && Math.floorMod(x, 2) == 0) return BEAM;
            }
            if (c.rib) {
                int v = y - c.ribBase;
                // Ribs are half rings every 5 blocks along the spine; the spine closes them at the top.
                if (v >= 0 && (c.ribAlong == 0 && Math.abs(Math.hypot(c.ribU, v) - c.ribR) < .8 || c.ribU == 0 && v == c.ribR)) return BONE;
            }
            if (y <= s + c.tooth) return TOOTH;
            return y <= LAKE ? WATER : AIR;
        }
        if (c.house && y == s && !c.edge && s >= c.base - 1 && hash(x, 5, z) % 3 != 0) return STONE;
        return ground(x, y, z, c);
    }

    private static int ground(int x, int y, int z, Column c) {
        int depth = c.s - y, h = hash(x, y, z);
        if (depth == 0) {
            if (c.s < LAKE) return SCAR;
            return h % 173 == 0 ? VEIN : h % 241 == 0 ? MEMBRANE : noise(x / 9.0, z / 9.0, 5) > .35 ? SCAR : FLESH;
        }
        if (depth <= 4) return h % 41 == 0 ? NERVE : FLESH;
        if (h % 67 == 0) return TISSUE;
        if (h % 89 == 0) return NERVE;
        // Bone and cartilage strata every 13 blocks, bent by the column's warp.
        int band = Math.floorMod(y + c.warp, 13);
        if (band == 0) return BONE;
        if (band == 1) return CARTILAGE;
        if (y < 12) return h % 9 == 0 ? TOOTH : MARROW;
        return y < 34 ? (h % 5 == 0 ? MARROW : STONE) : (h % 7 == 0 ? MARROW : FLESH);
    }

    /**
     * The heart chamber (an ellipsoid 13 wide and 9 high around (0, 27, 0) in unbreakable heart wall)
     * and its arteries; -1 elsewhere. The core socket is (0, 26, 0) inside the heart mass, which a
     * stalk holds above the floor at y 21.
     */
    private static int heart(int x, int y, int z, int s) {
        if (Math.abs(x) > 3 && Math.abs(z) > 3 && (Math.abs(x) > 20 || Math.abs(z) > 20 || x * x + z * z > 400) || y < 14 || y > 140) return -1;
        double e = sq(x / 13.0) + sq((y - 27) / 9.0) + sq(z / 13.0);
        if (e < 1) {
            if (y <= 21) return y == 21 ? SCAR : FLESH;
            if (x == 0 && y == 26 && z == 0) return NODE;
            if (x * x + sq(y - 26) * 1.3 + z * z < 11) return hash(x, y, z) % 6 == 0 ? NERVE : TISSUE;
            if (Math.abs(x) <= 1 && Math.abs(z) <= 1 && y <= 24) return TISSUE;
            int k = y - 28;
            return k >= 1 && Math.abs(x) == k && Math.abs(z) == k ? NERVE : AIR;
        }
        int lining = -1;
        for (int[] a : ARTERIES) {
            int along = x * a[0] + z * a[1], side = Math.abs(a[0] == 0 ? x : z);
            if (along < 8 || along > 120 || side > 3) continue;
            // Level out to 34 blocks, then rising 7 in 10 until it breaks out on the crater's side.
            int f = along <= 34 ? 21 : 21 + (int) ((along - 34) * .7);
            if (f >= s - 1 || y < f || y > f + 5) continue;
            if (y > f && y <= f + 4 && side <= 2 && !(side == 2 && y == f + 4))
                return along == 18 && side == 0 && y == 22 ? NODE : AIR;
            if (y <= s) lining = along % 7 == 0 ? BONE : y == f + 5 && side == 0 && along % 6 == 3 ? VEIN : along == 18 || hash(x, y, z) % 5 == 0 ? NERVE : TISSUE;
        }
        return e < 1.45 ? WALL : lining;
    }

    private static int refuge(int x, int y, int z, Column c) {
        int dx = Math.abs(x - RX), dz = z - RZ, h = hash(x, y, z);
        if (y < FLOOR) return ground(x, y, z, c);
        if (dx <= 7 && Math.abs(dz) <= 10) {
            if (y == FLOOR) return BRICKS;
            boolean wall = dx == 7 || Math.abs(dz) == 10;
            if (y <= 71) {
                if (!wall || dz == 10 && dx <= 1 && y <= 69 || dx == 7 && (y == 68 || y == 69) && Math.floorMod(dz, 4) == 2) return AIR;
                return dx == 7 && y == 69 && Math.floorMod(dz, 4) == 0 ? VEIN : BRICKS;
            }
            if (y == 72) return Math.floorMod(dz, 3) == 0 ? BEAM : BRICKS;
            return y == 73 && h % 3 == 0 ? FLESH : AIR;
        }
        if (y == FLOOR) return Math.max(dx, Math.abs(dz)) <= 14 && h % 3 != 0 ? BRICKS : ground(x, y, z, c);
        return AIR;
    }

    /**
     * Ground height: three octaves of value noise around 63, the heart crater (its floor near 40,
     * under a shallow blood lake), the mound over the nest chamber and the level refuge plaza.
     */
    private static int height(int x, int z) {
        double r = Math.hypot(x, z), crater = r < 110 ? 1 - r / 110 : 0;
        double s = 63 + (noise(x / 96.0, z / 96.0, 1) * 9 + noise(x / 37.0, z / 37.0, 2) * 4 + noise(x / 13.0, z / 13.0, 3) * 1.5) * (1 - crater * .6)
                - 24 * crater * crater * (3 - 2 * crater);
        if (r < 30) s = Math.max(s, 40);
        // The nest chamber reaches y 57, so the ground over it stays at 64 or above.
        double q = Math.hypot((x + 256) / 31.0, (z - 192) / 35.0);
        if (q < 2.5) s = Math.max(s, 64 - Math.max(0, q - 1.15) * 20);
        int plaza = Math.max(Math.abs(x - RX), Math.abs(z - RZ));
        if (plaza <= 20) return FLOOR;
        if (plaza < 36) s = FLOOR + (s - FLOOR) * (plaza - 20) / 16.0;
        return (int) Math.floor(s);
    }

    private static Column column(int x, int z) {
        Column c = LAST.get();
        if (c.x == x && c.z == z) return c;
        c.x = x; c.z = z; c.s = height(x, z);
        c.warp = (int) (noise(x / 41.0, z / 41.0, 4) * 6);
        c.refuge = Math.max(Math.abs(x - RX), Math.abs(z - RZ)) <= 20;
        c.house = c.rib = false; c.tooth = -1;
        c.floorA = c.topA = c.floorB = c.topB = 0;
        boolean wild = Math.hypot(x, z) >= 70 && Math.max(Math.abs(x - RX), Math.abs(z - RZ)) >= 44 && !(x >= -310 && x <= -120 && z >= 140 && z <= 330);
        // The 4.2 tunnels: two winding layers along the zero lines of two noise fields, an upper
        // one under the ground and a deep one near y 26, joined by shafts where they cross. None
        // within 32 of the heart or near the refuge, and none opening under the blood.
        if (Math.hypot(x, z) >= 32 && Math.max(Math.abs(x - RX), Math.abs(z - RZ)) > 28) {
            double a = Math.abs(noise(x / 56.0, z / 56.0, 11)), b = Math.abs(noise(x / 72.0, z / 72.0, 21));
            if (a < .055 && c.s >= 48) { c.floorA = (int) Math.round(c.s - 13 + 11 * noise(x / 44.0, z / 44.0, 12)); c.topA = c.floorA + 2 + (int) (4 * Math.sqrt(1 - a / .055)); }
            if (b < .05) { c.floorB = (int) Math.round(26 + 9 * noise(x / 60.0, z / 60.0, 22)); c.topB = c.floorB + 2 + (int) (4 * Math.sqrt(1 - b / .05)); }
            if (c.topA > 0 && c.topB > 0) { c.floorB = Math.min(c.floorA, c.floorB); c.topB = Math.max(c.topA, c.topB); c.floorA = c.topA = 0; }
            if (c.s < 44) { c.topA = Math.min(c.topA, c.s - 2); c.topB = Math.min(c.topB, c.s - 2); }
        }
        if (!wild || c.s < 44) return c;
        // Ruined houses of the swallowed town: one cell in two of 32 by 32, sunk up to 2 blocks.
        int cx = Math.floorDiv(x, 32), cz = Math.floorDiv(z, 32), h = hash(cx, 91, cz);
        if (h % 2 == 0) {
            int hx = cx * 32 + 10 + (h >> 3) % 12, hz = cz * 32 + 10 + (h >> 7) % 12, w = 3 + (h >> 11) % 3, d = 3 + (h >> 13) % 3;
            int dx = Math.abs(x - hx), dz = Math.abs(z - hz);
            if (dx <= w && dz <= d) {
                c.base = height(hx, hz) - (h >> 15) % 3;
                c.house = c.base >= 46;
                c.edge = dx == w || dz == d; c.corner = dx == w && dz == d;
                c.wall = c.base + 1 + hash(x, 3, z) % 4; c.roof = (h >> 17) % 3 == 0;
            }
        }
        // Rib cages: one cell in three of 80 by 80, five to seven ribs across a spine.
        cx = Math.floorDiv(x, 80); cz = Math.floorDiv(z, 80); h = hash(cx, 57, cz);
        if (!c.house && h % 3 == 0) {
            int rx = cx * 80 + 24 + (h >> 4) % 32, rz = cz * 80 + 24 + (h >> 9) % 32;
            boolean alongX = (h & 2) != 0;
            int along = alongX ? x - rx : z - rz, u = alongX ? z - rz : x - rx;
            c.ribR = 8 + (h >> 14) % 5;
            if (Math.abs(along) <= 15 && Math.abs(u) <= c.ribR + 1) {
                c.rib = true; c.ribU = Math.abs(u); c.ribAlong = Math.floorMod(along, 5); c.ribBase = height(rx, rz) - 2;
            }
        }
        int t = hash(x, 11, z);
        if (t % 401 == 0) c.tooth = 2 + (t >> 9) % 4;
        return c;
    }

    private static int hash(int x, int y, int z) {
        int h = x * 73428767 ^ y * 19349663 ^ z * 912931;
        h ^= h >>> 13; h *= 0x5bd1e995; h ^= h >>> 15;
        // The mask keeps the result non-negative, so "% n" gives 0..n-1.
        return h & 0x7fffffff;
    }
    /** Smooth value noise in -1..1; seed picks an independent field. */
    private static double noise(double x, double z, int seed) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double fx = x - ix, fz = z - iz, u = fx * fx * (3 - 2 * fx), v = fz * fz * (3 - 2 * fz);
        double a = corner(ix, iz, seed), b = corner(ix + 1, iz, seed), c = corner(ix, iz + 1, seed), d = corner(ix + 1, iz + 1, seed);
        return a + (b - a) * u + (c - a) * v + (a - b - c + d) * u * v;
    }
    private static double corner(int x, int z, int seed) { return hash(x, seed, z) / 1073741823.5 - 1; }
    private static double sq(double v) { return v * v; }
    private FleshShape() {}
}
