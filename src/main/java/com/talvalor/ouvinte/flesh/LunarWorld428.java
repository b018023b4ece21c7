/*
 * Describes a fixed floating-island world as a pure function of coordinates. The static
 * initializer computes the underside depth of each hand-built island column first. It then runs
 * the landmark builders, the outer-island decorations and the bridges into one sparse map of
 * explicit blocks, and derives per-column heights and the palette from those results. Every
 * builder writes through put(), and a later write replaces an earlier one, so call order decides
 * which block wins. block() answers from the explicit map first, then hand-built island terrain,
 * then hash-placed outer islands.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class LunarWorld428 {

    public static final String DIMENSION = "ouvinte:lunar_realm";

    /**
     * Walking level of the hand-built islands: block() puts their grass surface at this y, and
     * builders lay decks at FLOOR and stand objects from FLOOR + 1.
     */
    public static final int FLOOR   = 128;
    public static final int SPAWN_X = 0;
    public static final int SPAWN_Z = 0;
    /**
     * One above FLOOR; the initializer keeps this level and the four above it as air in the 7x7
     * patch around (SPAWN_X, SPAWN_Z).
     */
    public static final int SPAWN_Y = FLOOR + 1;
    public static final int ARENA_X = 400;
    public static final int ARENA_Y = FLOOR + 1;
    public static final int ARENA_Z = 0;
    /**
     * Equals the radius of the dark ring drawn in arena() and of the disc the initializer empties
     * from FLOOR + 1 to FLOOR + 8.
     */
    public static final int ARENA_RADIUS = 31;

    private static final String AIR = "minecraft:air";
    private static final String STONE = "minecraft:calcite";
    private static final String PALE = "minecraft:smooth_quartz";
    private static final String DARK = "minecraft:polished_deepslate";
    private static final String LIGHT = "minecraft:sea_lantern";
    private static final String SILVER = "minecraft:quartz_bricks";
    private static final String PURPLE = "minecraft:amethyst_block";

    /**
     * Joined in order by bridge(), one straight bridge per consecutive pair; the first and last
     * points are the spawn and arena centres.
     */
    private static final int[][] WAYPOINTS = {
        {0, 0}, {84, -42}, {144, 30}, {180, 30}, {216, 30}, {270, -40}, {330, 0}, {400, 0}
    };

    /**
     * Each row is {x, z, radius}; the first six rows are the centres used by spawn, garden,
     * archive, observatory, threshold and arena, and rows from index 6 on get the generic
     * decoration in the initializer.
     */
    private static final int[][] ISLANDS = {
        {0, 0, 37},
        {84, -42, 37},
        {180, 30, 45},
        {270, -40, 36},
        {330, 0, 26},
        {400, 0, 58},
        {-49, -61, 17},
        {58, 53, 21},
        {143, -87, 20},
        {224, 93, 21},
        {321, -97, 21},
        {445, 95, 27}
    };

    /**
     * Explicit blocks keyed by key(x, y, z), values fully namespaced; block() checks this first,
     * so an AIR entry here wins over any terrain at that position.
     */
    private static final Map<Long, String> ARCHITECTURE;

    /**
     * First free y of each column, keyed by column(): FLOOR + 1 for island columns, raised to one
     * above the highest non-air explicit block.
     */
    private static final Map<Long, Integer> TOP;

    /**
     * Lowest solid y of each hand-built island column; presence of a column also marks it as
     * island ground, which bridge() uses to leave off railings and lanterns.
     */
    private static final Map<Long, Integer> BOTTOM;

    /**
     * Sorted, unmodifiable set of every string block() can return.
     */
    private static final Set<String> PALETTE;

    static {
        Map<Long, Integer> terrain = new HashMap<>();
        for (int[] isl : ISLANDS) {
            int ox = isl[0], oz = isl[1], r = isl[2];
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Per-column noise in [0, 1] from the low byte of the hash.
                    double n = (hash(ox + dx, 0, oz + dz) & 0xFF) / 255.0;
                    double d2 = (double) (dx * dx + dz * dz) / (r * r);
                    if (d2 > 1.0) continue;
                    // Drops roughly 30% of the columns in the outer band (d2 above 0.96), since n
                    // > 0.70 means a low byte of 179 to 255; this makes the rim ragged.
                    if (d2 > 0.96 && n > 0.70) continue;
                    // The value kept is the column's underside y. Example: at the centre of a
                    // radius-37 island d2 = 0, the depth is min(64, 40.7) truncated to 40, giving
                    // 125 - 40 = 85; at the rim d2 = 1 gives 125.
                    int top = (FLOOR - 3) - (int) (Math.pow(1.0 - d2, 0.64) * Math.min(64, r * 1.1));
                    // Where islands overlap, the deeper underside wins.
                    terrain.merge(column(ox + dx, oz + dz), top, Math::min);
                }
            }
        }
        // Assigned before any builder runs because bridge() reads BOTTOM.
        BOTTOM = Collections.unmodifiableMap(terrain);

        // Bridges are laid after the landmarks, so their decks replace landmark floor blocks where
        // they cross; the clearing passes after them override everything earlier.
        Map<Long, String> arch = new HashMap<>();
        spawn(arch);
        garden(arch);
        archive(arch);
        observatory(arch);
        threshold(arch);
        arena(arch);
        // Outer islands get a grass disc three smaller than the island, one tree and one crystal
        // offset from the centre.
        for (int i = 6; i < ISLANDS.length; i++) {
            int[] isl = ISLANDS[i];
            disk(arch, isl[0], FLOOR, isl[1], isl[2] - 3, "grass_block");
            tree(arch, isl[0] - 3, isl[1] + 3, 6);
            crystal(arch, isl[0] + 5, isl[1] - 4, 8);
        }
        for (int i = 1; i < WAYPOINTS.length; i++) {
            bridge(arch, WAYPOINTS[i - 1][0], WAYPOINTS[i - 1][1],
                WAYPOINTS[i][0], WAYPOINTS[i][1]);
        }
        // Resets the spawn centre to plain floor with five blocks of air above, undoing the purple
        // diagonals and anything bridges or builders left there.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                put(arch, dx, FLOOR, dz, PALE);
                for (int y = FLOOR + 1; y <= FLOOR + 5; y++) put(arch, dx, y, dz, AIR);
            }
        }
        // Keeps the strip x -11 to -6, z -3 to 3 floored and open six blocks high.
        for (int dx = -11; dx <= -6; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                put(arch, dx, FLOOR, dz, PALE);
                for (int y = FLOOR + 1; y <= FLOOR + 6; y++) put(arch, dx, y, dz, AIR);
            }
        }
        // Runs after the bridges so nothing explicit stands on the arena floor up to FLOOR + 8;
        // the floor at FLOOR itself is kept.
        for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++)
            for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++)
                if (dx * dx + dz * dz <= ARENA_RADIUS * ARENA_RADIUS)
                    for (int y = FLOOR + 1; y <= FLOOR + 8; y++)
                        put(arch, ARENA_X + dx, y, ARENA_Z + dz, AIR);
        ARCHITECTURE = Collections.unmodifiableMap(arch);

        Map<Long, Integer> tops = new HashMap<>();
        for (long col : terrain.keySet()) {
            tops.put(col, FLOOR + 1);
        }
        // AIR entries are skipped, so cleared space never raises a column.
        for (Map.Entry<Long, String> e : arch.entrySet()) {
            if (e.getValue().equals(AIR)) continue;
            long k = e.getKey();
            // Unpacks key(): the arithmetic shifts sign-extend the 26-bit x and z, so x = -1,
            // stored as 26 set bits at the top of the key, reads back as -1; y is the low 12 bits.
            int x = (int) (k >> 38), z = (int) (k << 26 >> 38), y = (int) (k & 0xFFF);
            tops.merge(column(x, z), y + 1, Math::max);
        }
        TOP = Collections.unmodifiableMap(tops);

        // Adds every string block() can produce for terrain to the explicit blocks, so the set
        // covers all return values.
        TreeSet<String> palette = new TreeSet<>(ARCHITECTURE.values());
        Collections.addAll(palette, AIR, STONE, DARK, PALE, PURPLE,
            "minecraft:dirt", "minecraft:grass_block", "minecraft:blue_terracotta");
        PALETTE = Set.copyOf(palette);
    }


    // Packs x and z into 26 bits each and y into the low 12 bits.
    private static long key(int x, int y, int z) {
        // Round-trips x and z in [-2^25, 2^25); put() keeps y in 0..255, well inside 12 bits.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    /**
     * x in the high 32 bits and z as unsigned in the low 32, so each (x, z) pair has its own long;
     * this encoding differs from key() and the two must not be mixed.
     */
    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Deterministic scramble of a coordinate triple through multiply and xor-shift rounds; callers
     * reduce it with floorMod or a mask to get repeatable per-position choices.
     */
    private static int hash(int x, int y, int z) {
        long h = x * 341873128712L + z * 132897987541L + y * 42317861L + 4281337L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return (int) (h ^ (h >>> 31));
    }

    /**
     * Bare ids gain the minecraft namespace: "grass_block" becomes "minecraft:grass_block", and
     * state suffixes such as "[axis=y]" are kept.
     */
    private static String full(String block) {
        return block.indexOf(':') < 0 ? "minecraft:" + block : block;
    }

    /**
     * Single write path for builders: positions outside y 0..255 are dropped, and a later write at
     * the same position replaces the earlier one.
     */
    private static void put(Map<Long, String> a, int x, int y, int z, String block) {
        if (y >= 0 && y < 256) a.put(key(x, y, z), full(block));
    }

    /**
     * Fills the inclusive box between the corners; a lower bound above its upper bound yields
     * nothing.
     */
    private static void box(Map<Long, String> a, int x0, int y0, int z0,
                            int x1, int y1, int z1, String block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    put(a, x, y, z, block);
    }

    private static void disk(Map<Long, String> a, int cx, int y, int cz, int r, String block) {
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r) put(a, cx + dx, y, cz + dz, block);
    }

    /**
     * A 3x3 silver plinth two high, a one-block shaft up to topY, a 3x3 cap at topY + 1, then a
     * light and an end rod, so the tallest block sits at topY + 3.
     */
    private static void pillar(Map<Long, String> a, int x, int z, int topY) {
        box(a, x - 1, FLOOR + 1, z - 1, x + 1, FLOOR + 2, z + 1, SILVER);
        box(a, x, FLOOR + 3, z, x, topY, z, "quartz_pillar[axis=y]");
        box(a, x - 1, topY + 1, z - 1, x + 1, topY + 1, z + 1, PALE);
        put(a, x, topY + 2, z, LIGHT);
        put(a, x, topY + 3, z, "end_rod[facing=up]");
    }

    private static void lantern(Map<Long, String> a, int x, int z) {
        put(a, x, FLOOR + 1, z, DARK);
        put(a, x, FLOOR + 2, z, "end_rod[facing=up]");
        put(a, x, FLOOR + 3, z, LIGHT);
        put(a, x, FLOOR + 4, z, "quartz_slab[type=bottom]");
    }

    /**
     * Example with height 8: 3x3 layers from 129 to 133, the lowest dark, single blocks from 134
     * to 136, and a light at 137.
     */
    private static void crystal(Map<Long, String> a, int x, int z, int height) {
        for (int y = FLOOR + 1; y <= FLOOR + height; y++) {
            int w = y < FLOOR + height - 2 ? 1 : 0;
            box(a, x - w, y, z - w, x + w, y, z + w,
                y == FLOOR + 1 ? DARK : PURPLE);
        }
        put(a, x, FLOOR + 1 + height, z, LIGHT);
    }

    /**
     * Canopy is an ellipsoid flattened in y and centred at FLOOR + 5 + lift; the factor 3 on dy
     * limits the top and bottom layers to dx*dx + dz*dz <= 8. About one leaf in 17, by hash,
     * becomes a light.
     */
    private static void tree(Map<Long, String> a, int x, int z, int lift) {
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++)
                for (int dy = -2; dy <= 2; dy++)
                    if (dx * dx + dz * dz + dy * dy * 3 <= 20)
                        put(a, x + dx, FLOOR + 5 + lift + dy, z + dz,
                            Math.floorMod(hash(x + dx, dy, z + dz), 17) == 0 ? LIGHT
                                : "azalea_leaves[persistent=true,distance=1]");
        // Drawn after the canopy so the trunk replaces the leaves in its column.
        box(a, x, FLOOR + 1, z, x, FLOOR + 5 + lift, z, "stripped_birch_log[axis=y]");
        box(a, x - 2, FLOOR + 4 + lift, z, x + 2, FLOOR + 4 + lift, z, "stripped_birch_log[axis=x]");
        box(a, x, FLOOR + 3 + lift, z - 2, x, FLOOR + 3 + lift, z + 2, "stripped_birch_log[axis=z]");
        // Drawing the trunk again turns the cells where the branches crossed it back into upright
        // logs.
        box(a, x, FLOOR + 1, z, x, FLOOR + 5 + lift, z, "stripped_birch_log[axis=y]");
    }

    /**
     * Draws a two-block-thick arc. With alongX true, t steps along z at fixed x and the purple
     * layer sits at x + 1; otherwise t steps along x and purple sits at z + 1.
     */
    private static void arch(Map<Long, String> a, int x, int z, boolean alongX,
                             int halfSpan, int baseY, double rise) {
        int prevTop = baseY;
        for (int t = -halfSpan; t <= halfSpan; t++) {
            // Semicircle height scaled by rise; with halfSpan 7 and rise 0.55, t = 0 lifts
            // round(3.85) = 4 and t = +-7 lifts 0.
            double dip = Math.sqrt(Math.max(0, halfSpan * halfSpan - t * t));
            int span = baseY + (int) Math.round(dip * rise);
            // Each column spans from one below the lower to the higher of this and the previous
            // height, so steep steps leave no gaps.
            int lo = Math.min(prevTop, span) - 1, hi = Math.max(prevTop, span);
            int cx = alongX ? x : x + t, cz = alongX ? z + t : z;
            box(a, cx, lo, cz, cx, hi, cz, PALE);
            box(a, cx + (alongX ? 1 : 0), lo, cz + (alongX ? 0 : 1),
                cx + (alongX ? 1 : 0), hi, cz + (alongX ? 0 : 1), PURPLE);
            prevTop = span;
        }
    }

    /**
     * Plus shape upright in the x-y plane at cz; arms thicken by (arm - |d|) / 3, which is 0
     * throughout for arm 2 and 1 only at the centre for arm 3.
     */
    private static void star(Map<Long, String> a, int cx, int y, int cz, int arm, String block) {
        for (int d = -arm; d <= arm; d++) {
            int span = Math.max(0, (arm - Math.abs(d)) / 3);
            box(a, cx + d, y - span, cz, cx + d, y + span, cz, block);
            box(a, cx - span, y + d, cz, cx + span, y + d, cz, block);
        }
    }

    /**
     * Crescent in the x-y plane at cz: the disc of radius r minus a disc of radius r - 1 shifted 4
     * along x and 1 down, with a silver backing at cz + 1.
     */
    private static void moon(Map<Long, String> a, int cx, int y, int cz, int r) {
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++) {
                // Crescent: inside the disc but outside the offset disc.
                boolean rim = dx * dx + dy * dy <= r * r
                    && (dx - 4) * (dx - 4) + (dy + 1) * (dy + 1) >= (r - 1) * (r - 1);
                if (rim) {
                    put(a, cx + dx, y + dy, cz, PALE);
                    put(a, cx + dx, y + dy, cz + 1, SILVER);
                }
            }
        star(a, cx + 3, y, cz, 2, LIGHT);
    }

    /**
     * The arc starts at topY + 2, so its end columns replace each pillar's cap centre and light.
     * With span 7 and topY = FLOOR + 14, the arc peaks at FLOOR + 20 and the star centres at FLOOR
     * + 22.
     */
    private static void gate(Map<Long, String> a, int cx, int cz, int span, int topY) {
        for (int side : new int[]{-1, 1})
            pillar(a, cx, cz + side * span, topY);
        arch(a, cx, cz, true, span, topY + 2, 0.55);
        star(a, cx, topY + span / 2 + 5, cz, 2, LIGHT);
    }


    /**
     * Spawn island: silver underside, pale deck of radius 18, a dark ring near distance 14 and
     * purple diagonals within 12 of the centre.
     */
    private static void spawn(Map<Long, String> a) {
        disk(a, 0, FLOOR - 1, 0, 19, SILVER);
        disk(a, 0, FLOOR, 0, 18, PALE);
        for (int x = -18; x <= 18; x++)
            for (int z = -18; z <= 18; z++) {
                double d = Math.hypot(x, z);
                if (Math.abs(d - 14.0) < 0.6) put(a, x, FLOOR, z, DARK);
                if (Math.abs(x) == Math.abs(z) && d <= 12.0) put(a, x, FLOOR, z, PURPLE);
            }
        for (int side : new int[]{-1, 1}) {
            pillar(a, -15, side * 13, FLOOR + 16);
            lantern(a, 10, side * 13);
            tree(a, -15, side * 21, 5);
        }
        // Moon at the west edge, backed by a silver block from FLOOR + 1 to FLOOR + 11.
        moon(a, -17, FLOOR + 23, 0, 9);
        box(a, -18, FLOOR + 1, -1, -16, FLOOR + 11, 1, SILVER);
        // Pillars of this gate stand at z = -15 and z = -1.
        gate(a, 19, -8, 7, FLOOR + 14);
    }

    private static void garden(Map<Long, String> a) {
        int x = 84, z = -42;
        disk(a, x, FLOOR, z, 30, "grass_block");
        for (int dx = -30; dx <= 30; dx++)
            for (int dz = -30; dz <= 30; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > 30.0) continue;
                // A pale ring near distance 19 and a pale path five blocks wide (|dx| < 3);
                // flowers go only on the other cells.
                if (Math.abs(d - 19.0) < 1.6 || Math.abs(dx) < 3) {
                    put(a, x + dx, FLOOR, z + dz, PALE);
                } else if (Math.floorMod(hash(x + dx, FLOOR + 1, z + dz), 23) == 0) {
                    put(a, x + dx, FLOOR + 1,
                        z + dz, Math.floorMod(dx + dz, 2) == 0 ? "lily_of_the_valley" : "azure_bluet");
                }
            }
        for (int side : new int[]{-1, 1}) {
            tree(a, x + side * 20, z + 13, 5);
            tree(a, x + side * 23, z - 10, 7);
            lantern(a, x + side * 15, z + 17);
            crystal(a, x + side * 11, z - 22, 4);
        }
        // Central pool: silver rim, water of radius 4 over a pale bed, a pale 3x3 replacing the
        // middle water, and an upright purple star reaching from FLOOR - 1 to FLOOR + 3.
        disk(a, x, FLOOR, z, 6, SILVER);
        disk(a, x, FLOOR, z, 4, "water[level=0]");
        disk(a, x, FLOOR - 1, z, 4, PALE);
        box(a, x - 1, FLOOR, z - 1, x + 1, FLOOR, z + 1, PALE);
        star(a, x, FLOOR + 1, z, 2, PURPLE);
    }

    private static void archive(Map<Long, String> a) {
        int x = 180, z = 30;
        box(a, x - 24, FLOOR - 1, z - 21, x + 24, FLOOR, z + 21, PALE);
        for (int side : new int[]{-1, 1}) {
            // Side walls at z +- 21 up to FLOOR + 22, with glass where |dx| mod 8 is 2 to 5,
            // giving four-wide windows every 8 blocks.
            box(a, x - 24, FLOOR + 1, z + side * 21, x + 24, FLOOR + 22, z + side * 21, SILVER);
            for (int dx = -24; dx <= 24; dx++)
                if (Math.abs(dx) % 8 >= 2 && Math.abs(dx) % 8 <= 5)
                    box(a, x + dx, FLOOR + 5, z + side * 21, x + dx, FLOOR + 14, z + side * 21,
                        "light_blue_stained_glass");
        }
        // Five bays per side, each with a pillar, a bookshelf wall and a lectern facing the hall's
        // centre line.
        for (int dx = -20; dx <= 20; dx += 10)
            for (int side : new int[]{-1, 1}) {
                pillar(a, x + dx, z + side * 19, FLOOR + 20);
                box(a, x + dx - 2, FLOOR + 1, z + side * 17, x + dx + 2, FLOOR + 7, z + side * 17,
                    "bookshelf");
                put(a, x + dx, FLOOR + 8, z + side * 17,
                    "lectern[facing=" + (side > 0 ? "north" : "south") + "]");
            }
        for (int dx = -25; dx <= 25; dx++)
            for (int dz = -22; dz <= 22; dz++) {
                // Roof two layers thick, peaking at FLOOR + 30 where dz = 0 and down to FLOOR + 23
                // at dz = +-22, with a pale stripe every 6 blocks of z.
                int top = FLOOR + 23 + (22 - Math.abs(dz)) / 3;
                box(a, x + dx, top - 1, z + dz, x + dx, top, z + dz,
                    Math.floorMod(dz, 6) == 0 ? PALE : DARK);
            }
        for (int side : new int[]{-1, 1}) {
            // End walls leave a 9-wide doorway below FLOOR + 10; the gable above FLOOR + 20 fills
            // up to the roof's lower layer.
            box(a, x + side * 24, FLOOR + 1, z - 21, x + side * 24, FLOOR + 19, z - 5, SILVER);
            box(a, x + side * 24, FLOOR + 1, z + 5, x + side * 24, FLOOR + 19, z + 21, SILVER);
            box(a, x + side * 24, FLOOR + 10, z - 4, x + side * 24, FLOOR + 19, z + 4, SILVER);
            for (int dz = -21; dz <= 21; dz++)
                box(a, x + side * 24, FLOOR + 20, z + dz, x + side * 24,
                    FLOOR + 22 + (22 - Math.abs(dz)) / 3, z + dz, SILVER);
        }
        // Dark inlay: lines every 6 blocks of x, closed by borders at dz = +-6.
        for (int dx = -18; dx <= 18; dx++)
            for (int dz = -6; dz <= 6; dz++)
                if (Math.abs(dz) == 6 || dx % 6 == 0)
                    put(a, x + dx, FLOOR, z + dz, DARK);
        for (int side : new int[]{-1, 1})
            for (int dx : new int[]{-13, 3, 17}) {
                box(a, x + dx - 2, FLOOR + 1, z + side * 10, x + dx + 2, FLOOR + 1, z + side * 10,
                    "dark_oak_slab[type=top]");
                put(a, x + dx, FLOOR + 2, z + side * 10, LIGHT);
            }
        // Moon just outside the wall at z - 21, at y 158.
        moon(a, x, 158, z - 23, 7);
        for (int side : new int[]{-1, 1}) {
            lantern(a, x + side * 31, z - 12);
            tree(a, x + side * 30, z + 19, 5);
        }
    }

    private static void observatory(Map<Long, String> a) {
        int x = 270, z = -40;
        disk(a, x, FLOOR - 1, z, 25, SILVER);
        disk(a, x, FLOOR, z, 24, PALE);
        for (int dx = -24; dx <= 24; dx++)
            for (int dz = -24; dz <= 24; dz++) {
                double d = Math.hypot(dx, dz);
                if (Math.abs(d - 19.0) < 0.7 || Math.abs(d - 10.0) < 0.6)
                    put(a, x + dx, FLOOR, z + dz, PURPLE);
                // Slab parapet around the edge, broken where |dz| <= 5.
                if (d > 23.0 && d < 24.5 && Math.abs(dz) > 5)
                    put(a, x + dx, FLOOR + 1, z + dz, "quartz_slab[type=bottom]");
            }
        // Eight 45-degree positions at radius 21; k = 0 and k = 4 have |az| < 4 and are skipped,
        // leaving six pillars.
        for (int k = 0; k < 8; k++) {
            double t = k * Math.PI / 4.0;
            int ax = (int) Math.round(21 * Math.cos(t)), az = (int) Math.round(21 * Math.sin(t));
            if (Math.abs(az) >= 4) pillar(a, x + ax, z + az, FLOOR + 17);
        }
        for (int side : new int[]{-1, 1}) {
            pillar(a, x + side * 23, z, FLOOR + 19);
            pillar(a, x, z + side * 23, FLOOR + 19);
        }
        // The two arcs cross over the centre; with halfSpan 23 and rise 0.52 both peak at FLOOR +
        // 33, just below the star centred at FLOOR + 34.
        arch(a, x, z, false, 23, FLOOR + 21, 0.52);
        arch(a, x, z, true, 23, FLOOR + 21, 0.52);
        star(a, x, FLOOR + 34, z, 3, LIGHT);
        box(a, x + 4, FLOOR + 1, z - 10, x + 6, FLOOR + 5, z - 8, DARK);
        // Telescope of 12 slices, each 4 wide and 4 high, moving one block along -z per slice, one
        // along x every 2 slices and up one every 3; every third slice is silver.
        for (int i = 0; i < 12; i++)
            box(a, x + 4 + i / 2, FLOOR + 5 + i / 3, z - 11 - i, x + 7 + i / 2,
                FLOOR + 8 + i / 3, z - 11 - i,
                Math.floorMod(i, 3) == 0 ? SILVER : "blue_terracotta");
        put(a, x + 12, FLOOR + 11, z - 23, LIGHT);
        for (int side : new int[]{-1, 1}) {
            crystal(a, x + side * 29, z + 8, 6);
            lantern(a, x + side * 13, z + 14);
        }
    }

    private static void threshold(Map<Long, String> a) {
        int x = 330, z = 0;
        disk(a, x, FLOOR, z, 21, PALE);
        // Gate of span 8 across z, with pillars at z = -8 and 8.
        gate(a, x, 0, 8, FLOOR + 17);
        for (int side : new int[]{-1, 1}) {
            box(a, x - 4, FLOOR + 1, side * 18 - 1, x + 4, FLOOR + 1, side * 18 + 1,
                DARK);
            crystal(a, x, side * 18, 5);
            lantern(a, x + 12, side * 13);
        }
    }

    private static void arena(Map<Long, String> a) {
        int x = 400, z = 0;
        disk(a, x, FLOOR - 1, z, 43, SILVER);
        disk(a, x, FLOOR, z, 43, PALE);
        for (int dx = -44; dx <= 44; dx++)
            for (int dz = -44; dz <= 44; dz++) {
                double d = Math.hypot(dx, dz);
                if (d <= 43.0) {
                    // Dark rings near 12, 31 and 40 take priority; inside 31, cells on the two
                    // axes form a purple cross.
                    if (Math.abs(d - 31.0) < 0.7 || Math.abs(d - 40.0) < 0.6 || Math.abs(d - 12.0) < 0.65)
                        put(a, x + dx, FLOOR, z + dz, DARK);
                    else if ((Math.abs(dx) < 1 || Math.abs(dz) < 1) && d < 31.0)
                        put(a, x + dx, FLOOR, z + dz, PURPLE);
                    if (Math.abs(d - 40.0) < 0.6 && (Math.floorMod(dx + dz, 8) == 0))
                        put(a, x + dx, FLOOR, z + dz, LIGHT);
                }
                // Two-high rim wall outside the floor, open where dx < 0 and |dz| < 5, the side
                // facing the threshold bridge.
                if (d > 42.2 && d < 44.0 && (dx >= 0 || Math.abs(dz) >= 5))
                    box(a, x + dx, FLOOR + 1, z + dz, x + dx, FLOOR + 2, z + dz, DARK);
            }
        for (int k = 0; k < 12; k++) {
            double t = k * Math.PI / 6.0;
            int px = (int) Math.round(38 * Math.cos(t));
            int pz = (int) Math.round(38 * Math.sin(t));
            // Twelve positions every 30 degrees at radius 38; only k = 6, at (-38, 0) by the
            // opening, is skipped.
            if (px < 0 && Math.abs(pz) < 4) continue;
            pillar(a, x + px, z + pz, FLOOR + 20);
        }
        for (int dx = -42; dx <= 42; dx++)
            for (int dz = -42; dz <= 42; dz++) {
                double d = Math.hypot(dx, dz);
                // Silver ring at FLOOR + 22 over the pillar circle, one above the pillar caps, so
                // it replaces each pillar's light.
                if (d > 37.4 && d < 39.2)
                    put(a, x + dx, FLOOR + 22, z+dz, SILVER);
            }
        for (int dx = -29; dx <= 29; dx++)
            for (int dz = -29; dz <= 29; dz++) {
                double d = Math.hypot(dx, dz);
                // Floating ring at FLOOR + 36 near radius 28, purple with a light where dx + dz is
                // a multiple of 13, pale on top.
                if (Math.abs(d - 28) < 0.85) {
                    put(a, x + dx, FLOOR + 36, z + dz,
                        Math.floorMod(dx + dz, 13) == 0 ? LIGHT : PURPLE);
                    put(a, x + dx, FLOOR + 37, z + dz, PALE);
                }
            }
        moon(a, x + 43, 152, z, 12);
        box(a, x + 42, FLOOR + 1, -2, x + 44, FLOOR + 12, 2, DARK);
        for (int side : new int[]{-1, 1}) {
            tree(a, x + side * 24, z - 45, 7);
            crystal(a, x + side * 24, z + 45, 7);
        }
    }

    private static void bridge(Map<Long, String> a, int x1, int z1, int x2, int z2) {
        double len = Math.hypot(x2 - x1, z2 - z1);
        // Unit normal used to spread the deck sideways; for (0, 0) to (84, -42), len is 93.9 and
        // the normal is about (0.45, 0.89).
        double nx = -(z2 - z1) / len, nz = (x2 - x1) / len;
        double dx = x2 - x1,  dz = z2 - z1;
        // Two samples per block keep cross-sections at most half a block apart, so the rounded
        // deck has no holes; the example gets 188 steps.
        int steps = (int) Math.ceil(len * 2.0);
        for (int s = 0; s <= steps; s++) {
            double t = s / (double) steps;
            double bx = x1 + (x2 - x1) * t, bz = z1 + (z2 - z1) * t;
            for (int w = -4; w <= 4; w++) {
                int px = (int) Math.round(bx + nx * w), pz = (int) Math.round(bz + nz * w);
                // Nine cells across, with dark and purple on the outer cells w = +-4.
                put(a, px, FLOOR - 1, pz, Math.abs(w) == 4 ? DARK : SILVER);
                put(a, px, FLOOR, pz, Math.abs(w) == 4 ? PURPLE : PALE);
                // Railing slabs only where the edge is over open air rather than island columns.
                if (Math.abs(w) == 4 && !BOTTOM.containsKey(column(px, pz)))
                    put(a, px, FLOOR + 1, pz, "quartz_slab[type=bottom]");
            }
            // Every 32 samples, about 16 blocks, a lantern on each edge off the islands; the
            // example places them at s = 0, 32, ..., 160.
            if (s % 32 == 0) {
                for (int side : new int[]{-1, 1}) {
                    int lx = (int) Math.round(bx + nx * side * 4), lz = (int) Math.round(bz + nz * side * 4);
                    if (!BOTTOM.containsKey(column(lx, lz))) lantern(a, lx, lz);
                }
            }
        }
        // Clear a walkway along the segment, measured by distance to its nearest point.
        for (int ax = Math.min(x1, x2) - 4; ax <= Math.max(x1, x2) + 4; ax++)
            for (int az = Math.min(z1, z2) - 4; az <= Math.max(z1, z2) + 4; az++) {
                // Projecting onto the segment and clamping to its ends gives the nearest point;
                // cells within 2.25 of it (five wide on an axis-aligned segment) are re-paved and
                // cleared five high, leaving the edge lanterns alone.
                double sd = Math.max(0, Math.min(1, ((ax - x1) * dx + (az - z1) * dz) / (len * len)));
                double ix = x1 + dx * sd, iz = z1 + dz * sd;
                double d = Math.hypot(ax - ix, az - iz);
                if (d > 2.25) continue;
                put(a, ax, FLOOR - 1, az, SILVER);
                put(a, ax, FLOOR, az, PALE);
                for (int y = FLOOR + 1; y <= FLOOR + 5; y++)
                    put(a, ax, y, az, AIR);
            }
    }


    // Scattered outer islands on a 180-block grid; returns top << 8 | bottom, or 0 where there is none.
    private static int remote(int x, int z) {
        // The hand-built islands all lie inside this rectangle, so outer islands never meet them.
        if (x >= -90 && x <= 490 && z >= -130 && z <= 130) return 0;
        // Cells are 180 wide, cell 0 spanning -90 to 89. The centre lies within 16 of gx * 180 and
        // the radius is 18 to 31, so an island reaches at most 47 from its cell centre and never
        // leaves its cell; only one cell needs checking. The same bounds put each island wholly
        // inside the rectangle (gx 0..2, gz 0) or wholly outside.
        int gx = Math.floorDiv(x + 90, 180), gz = Math.floorDiv(z + 90, 180);
        int h = hash(gx, 428, gz);
        int cx = gx * 180 + Math.floorMod(h, 33) - 16, cz = gz * 180 + Math.floorMod(h >>> 7, 33) - 16;
        int r = 18 + Math.floorMod(h >>> 13, 14);
        double d2 = ((double) (x - cx) * (x - cx) + (double) (z - cz) * (z - cz)) / (r * r);
        if (d2 > 1.0) return 0;
        int top = 117 + Math.floorMod(h >>> 18, 25);
        // The underside stays between 80 and 138, fitting the low 8 bits, and top is at least 117,
        // so a real island never returns 0.
        return (top << 8) | (top - 3 - (int) (Math.pow(1.0 - d2, 0.65) * (r * 1.1)));
    }

    public static String block(int x, int y, int z) {
        if (y < 0 || y > 255) return AIR;
        String a = ARCHITECTURE.get(key(x, y, z));
        if (a != null) return a;
        // No explicit block, so try hand-built terrain, whose surface is FLOOR, then outer
        // islands.
        Integer bottom = BOTTOM.get(column(x, z));
        int top = FLOOR;
        if (bottom == null) {
            int ri = remote(x, z);
            if (ri == 0) return AIR;
            top = ri >>> 8;
            bottom = ri & 0xFF;
        }
        if (y > top || y < bottom) return AIR;
        if (y == top) {
            // About one surface column in 41 is pale.
            return Math.floorMod(hash(x, 0, z), 41) == 0 ? PALE : "minecraft:grass_block";
        }
        // Two dirt layers below the surface; near a rim this check runs before the underside
        // check.
        if (y >= top - 2) return "minecraft:dirt";
        // About one underside block in 11 is purple.
        if (y == bottom && Math.floorMod(hash(x, y, z), 11) == 0) return PURPLE;
        // Stone is split into 6-high layers and 8x8 column groups; 3 of 31 hash values, about 10%,
        // make a whole group layer blue terracotta.
        int layer = Math.floorDiv(y, 6);
        int band = Math.floorMod(hash(Math.floorDiv(x, 8), layer, Math.floorDiv(z, 8)), 31);
        return band < 3 ? "minecraft:blue_terracotta" : STONE;
    }

    public static String material(boolean forBlocks, int x, int y, int z) {
        // Same string as block(x, y, z) for either value of forBlocks.
        return block(x, y, z);
    }

    public static Object state(boolean forBlocks, int x, int y, int z) {
        // Passes the block string to NaturalCave48.state and returns its result.
        return NaturalCave48.state(block(x, y, z));
    }

    public static int height(boolean forBlocks, int x, int z) {
        // First free y from TOP, else one above an outer island's surface, else 0 for an empty
        // column.
        Integer top = TOP.get(column(x, z));
        if (top != null) return top;
        int ri = remote(x, z);
        return ri == 0 ? 0 : (ri >>> 8) + 1;
    }

    public static int[][] route() {
        int[][] r = new int[WAYPOINTS.length][];
        // Each point is cloned so callers cannot change WAYPOINTS.
        for (int i = 0; i < r.length; i++) r[i] = WAYPOINTS[i].clone();
        return r;
    }

    public static Set<String> palette() { return PALETTE; }

    /**
     * Counts every explicit entry, the AIR clearings included.
     */
    public static int architectureSize() { return ARCHITECTURE.size(); }

    public static int terrainColumns() { return BOTTOM.size(); }

    private LunarWorld428() {}
}
