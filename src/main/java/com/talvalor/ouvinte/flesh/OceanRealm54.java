/*
 * Builds a fixed underwater dimension that can be queried block by block. A static initializer
 * writes the authored structures into BUILT: the island pool, palms, exit gate, sunken temple, air
 * bells and kelp ring. floor() supplies the procedural seabed height for every other position.
 * legacyMaterial checks BUILT first and otherwise returns layered terrain with water up to SEA.
 * material lets OceanCaverns55 override that answer. TOP lets height() report a surface that
 * clears both the terrain and the builds.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OceanRealm54 {
    public static final String DIM = "ouvinte:drowned_expanse";
    public static final int SEA = 180;
    public static final int ISLAND_Y = 181;
    public static final int TEMPLE_X = 144;
    public static final int TEMPLE_Y = 80;
    public static final int TEMPLE_Z = 0;
    public static final int CHEST_X = 5;
    public static final int CHEST_Y = 182;
    public static final int CHEST_Z = 4;
    public static final int LECTERN_X = 3;
    public static final int LECTERN_Y = 182;
    public static final int LECTERN_Z = 4;
    public static final int EXIT_X = 0;
    public static final int EXIT_Y = 182;
    public static final int EXIT_Z = -10;
    /**
     * Seal centres as {x, y, z}. Each gets a 3x3 dark prismarine plate at y 80 with a sea lantern
     * beneath, and ritualBlock matches these exact points.
     */
    public static final int[][] SEALS = {{136, 81, -5}, {152, 81, -5}, {144, 81, 9}};
    public static final String AIR = "minecraft:air";
    public static final String WATER = "minecraft:water[level=0]";
    /**
     * Keyed by key(x, y, z). A later set() at the same point replaces the earlier block, so the
     * order of steps in the static block decides overlaps.
     */
    private static final Map<Long, String> BUILT = new HashMap<>();
    /**
     * Per column, holds one above the highest non-air y ever set. It only grows, so a later AIR
     * overwrite leaves it unchanged.
     */
    private static final Map<Long, Integer> TOP = new HashMap<>();
    private static final List<int[]> FRAGILE = new ArrayList<>();

    static {
        // small pool in the middle of the island
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Squared-radius disc test: (3, 1) gives 10 and is kept, while (3, 2) gives 13 and
                // is skipped.
                if (x * x + z * z <= 10) {
                    set(x, 178, z, "minecraft:sand");
                    for (int y = 179; y <= 181; y++) {
                        set(x, y, z, WATER);
                    }
                }
            }
        }
        set(5, 182, 4, "minecraft:chest[facing=north,type=single,waterlogged=false]");
        set(3, 182, 4, "minecraft:lectern[facing=north,has_book=false,powered=false]");
        for (int x = 3; x <= 7; x++) {
            set(x, 181, 4, "minecraft:mossy_cobblestone");
        }
        palm(-9, 6, 7);
        palm(9, -5, 9);
        palm(-5, -9, 6);
        // plants scattered around the island along a golden-angle spiral
        for (int n = 0; n < 17; n++) {
            double angle = n * 2.399963;
            // The radius cycles 7..11 with n. For n = 1, cos and sin of 2.4 are about -0.74 and
            // 0.68, which gives radius 8 and truncates to (-5, 5).
            int x = (int) (Math.cos(angle) * (7 + n % 5));
            int z = (int) (Math.sin(angle) * (7 + n % 5));
            // Skips points near the pool or on the x = -1..1 strip. n = 0 lands at (7, 0) and,
            // since n % 4 == 0, becomes an azure bluet.
            if (x * x + z * z > 18 && Math.abs(x) > 1) {
                set(x, 182, z, n % 4 == 0 ? "minecraft:azure_bluet" : "minecraft:grass");
            }
        }
        // exit gate frame
        for (int y = 182; y <= 186; y++) {
            set(-2, y, -10, "minecraft:dark_prismarine");
            set(2, y, -10, "minecraft:dark_prismarine");
        }
        for (int x = -2; x <= 2; x++) {
            set(x, 187, -10, "minecraft:prismarine_bricks");
        }
        set(-2, 185, -10, "minecraft:sea_lantern");
        set(2, 185, -10, "minecraft:sea_lantern");
        // temple floor and broken outer wall
        for (int dx = -23; dx <= 23; dx++) {
            for (int dz = -23; dz <= 23; dz++) {
                double d = Math.hypot(dx, dz);
                if (d <= 23.0) {
                    set(144 + dx, 78, dz, "minecraft:dark_prismarine");
                    set(144 + dx, 79, dz, "minecraft:prismarine");
                    set(144 + dx, 80, dz,
                            Math.floorMod(dx + dz, 7) == 0 ? "minecraft:cracked_stone_bricks"
                            : "minecraft:prismarine_bricks");
                }
                // Wall fragments lie between radii 20 and 22, with gaps on both sides where |dz|
                // <= 3.
                if (d > 20.0 && d < 22.0 && Math.abs(dz) > 3) {
                    fragment(144 + dx, 81, dz, "minecraft:mossy_stone_bricks");
                }
            }
        }
        // pillars topped with lanterns
        for (int[] p : new int[][]{{-16, -12}, {0, -18}, {16, -12}, {-16, 12}, {16, 12}, {0, 18}}) {
            // Height ranges over 13..17. For (-16, -12), floorMod(-28, 5) = 2, so a plus-shaped
            // column fills y 81..95 and the lantern sits at 96.
            int h = 13 + Math.floorMod(p[0] + p[1], 5);
            for (int y = 81; y < 81 + h; y++) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (Math.abs(dx) + Math.abs(dz) <= 1) {
                            fragment(144 + p[0] + dx, y, p[1] + dz, "minecraft:prismarine_bricks");
                        }
                    }
                }
            }
            fragment(144 + p[0], 81 + h, p[1], "minecraft:sea_lantern");
        }
        // two arches over the temple
        for (int dx = -16; dx <= 16; dx++) {
            for (int side : new int[]{-1, 1}) {
                // Half-ellipse of rise 6: dx = 0 gives y 100, dx = ±8 gives 94 + round(5.196) =
                // 99, and dx = ±16 gives 94.
                fragment(144 + dx, 94 + (int) Math.round(6.0 * Math.sqrt(Math.max(0.0, 1.0 - dx * dx / 256.0))), side * 12,
                        "minecraft:dark_prismarine");
            }
        }
        // Runs after the temple floor, so these plates overwrite its y 80 layer.
        for (int[] s : SEALS) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(s[0] + dx, 80, s[2] + dz, "minecraft:dark_prismarine");
                }
            }
            set(s[0], s[1], s[2], "minecraft:chiseled_stone_bricks");
            set(s[0], 79, s[2], "minecraft:sea_lantern");
        }
        set(144, 81, 0, "minecraft:crying_obsidian");
        set(144, 82, 0, "minecraft:amethyst_cluster[facing=up,waterlogged=true]");
        // air bells descending from the island toward the temple
        for (int n = 0; n < 9; n++) {
            // Each bell steps 14 east and 10 down, with z alternating between 4 and 9: n = 0 is at
            // (22, 168, 4) and n = 8 at (134, 88, 4).
            bell(22 + n * 14, 168 - n * 10, 4 + n % 2 * 5);
        }
        bell(144, 91, -15);
        // kelp forest ring around the temple
        for (int x = 104; x <= 184; x += 3) {
            for (int z = -40; z <= 40; z += 3) {
                double ring = Math.hypot(x - 144, z);
                // Keeps grid points whose distance from the temple centre is within 25..39
                // inclusive.
                if (!(ring < 25.0) && !(ring > 39.0)) {
                    int base = floor(x, z) + 1;
                    // Height ranges over 7..20. The stalk takes h - 1 kelp_plant blocks topped by
                    // one kelp block, rooted one above floor().
                    int h = 7 + Math.floorMod(hash(x, z), 14);
                    for (int dy = 0; dy < h - 1; dy++) {
                        set(x, base + dy, z, "minecraft:kelp_plant");
                    }
                    set(x, base + h - 1, z, "minecraft:kelp[age=25]");
                    if (Math.floorMod(hash(x, z), 4) == 0) {
                        set(x + 1, floor(x + 1, z) + 1, z, "minecraft:sea_pickle[pickles=4,waterlogged=true]");
                    }
                }
            }
        }
    }

    // packs x (26 bits), z (26 bits) and y (12 bits) into one key
    private static long key(int x, int y, int z) {
        // Masking keeps the two's-complement low bits, so negative x and z fit. Points whose x or
        // z differ by a multiple of 2^26, or whose y differs by 4096, share a key.
        return ((long)x & 0x3ffffffL) << 38 | ((long)z & 0x3ffffffL) << 12 | ((long)y & 4095L);
    }

    private static long column(int x, int z) {
        // x fills the high half and the masked z fills the low half, so each int pair gets a
        // distinct long.
        return ((long)x << 32) ^ ((long)z & 0xffffffffL);
    }

    private static void set(int x, int y, int z, String block) {
        BUILT.put(key(x, y, z), block);
        if (!block.equals(AIR)) {
            TOP.merge(column(x, z), y + 1, Math::max);
        }
    }

    private static void box(int x1, int y1, int z1, int x2, int y2, int z2, String block) { for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) for (int y = y1; y <= y2; y++) set(x, y, z, block); }
    /**
     * Also records the position for fragile(). A position placed twice is recorded twice.
     */
    private static void fragment(int x, int y, int z, String block) { set(x, y, z, block); FRAGILE.add(new int[]{x, y, z}); }
    private static long hash(int x, int z) { long h = x * 341873128712L + z * 132897987541L + 54031L; h = (h ^ (h >>> 13)) * 1274126177L; return h ^ (h >>> 16); }
    /**
     * The seabed is 12 plus two waves. An island cone holds 181 out to radius 11, then falls 0.43
     * per squared block, so d = 20 gives 146. A temple basin holds 77 out to radius 19, then falls
     * 2.7 per block. The highest of these wins, clamped to 5..181.
     */
    public static int floor(int x, int z) { double d = Math.hypot(x, z); double e = Math.hypot(x - TEMPLE_X, z - TEMPLE_Z); int y = 12 + (int)(7*Math.sin(x*0.019)*Math.cos(z*0.027) + 4*Math.cos((x+z)*0.041)); if (d < 29) y = Math.max(y, (int)(ISLAND_Y - Math.max(0, d - 11) * Math.max(0, d - 11) * 0.43)); if (e < 41) y = Math.max(y, (int)(TEMPLE_Y - 3 - Math.max(0, e - 19) * 2.7)); return Math.max(5, Math.min(ISLAND_Y, y)); }
    /**
     * The trunk leans +1 in x every 4 logs; with h = 7, the logs at y 186..188 shift. The
     * plus-shaped leaves droop one block for every 3 of Manhattan distance.
     */
    private static void palm(int x, int z, int h) { for (int y = ISLAND_Y + 1; y < ISLAND_Y + 1 + h; y++) set(x + (y - ISLAND_Y - 1) / 4, y, z, "minecraft:stripped_jungle_log[axis=y]"); int crown = ISLAND_Y + 1 + h; int tx = x + (h - 1) / 4; for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) { int manhattan = Math.abs(dx) + Math.abs(dz); if (manhattan < 6 && (Math.abs(dx) < 2 || Math.abs(dz) < 2)) set(tx + dx, crown - manhattan/3, z + dz, "minecraft:jungle_leaves[distance=1,persistent=true,waterlogged=false]"); }
    }
    /**
     * Inside squared radius 5, the lower four layers are AIR, which outranks the water that
     * legacyMaterial would otherwise return. The shell is glass with a lantern at the roof centre,
     * and three slabs sit below the base.
     */
    private static void bell(int x, int y, int z) { for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int dy = 0; dy <= 4; dy++) { int d = dx*dx+dz*dz; if (d <= 10) set(x+dx, y+dy, z+dz, (d <= 5 && dy != 4) ? AIR : (dy == 4 && dx == 0 && dz == 0 ? "minecraft:sea_lantern" : "minecraft:yellow_stained_glass")); } for (int dx = -1; dx <= 1; dx++) set(x+dx, y-1, z, "minecraft:prismarine_slab[type=bottom,waterlogged=true]"); }
    public static String legacyMaterial(int x, int y, int z) {
        if (y < 0 || y > 255) return AIR; if (y == 0) return "minecraft:bedrock"; String built = BUILT.get(key(x,y,z)); if (built != null) return built;
        int f = floor(x,z);
        // For floor f: deepslate below f - 3, stone up to f - 1, then grass at 181, sand at 180,
        // or gravel otherwise. With f = 12: deepslate to y 8, stone 9..11, gravel at 12.
        if (y <= f) { if (y < f - 3) return "minecraft:deepslate"; if (y == f && f >= SEA) return f >= ISLAND_Y ? "minecraft:grass_block" : "minecraft:sand"; return y == f ? "minecraft:gravel" : "minecraft:stone"; }
        // The block just above the seabed becomes seagrass in roughly one column in 29.
        if (y <= SEA) { long h=hash(x,z); if (y==f+1 && Math.floorMod(h,29)==0) return "minecraft:seagrass"; return WATER; }
        return AIR;
    }
    public static String material(int x, int y, int z) {
        String cavern = OceanCaverns55.material(x, y, z);
        return cavern == null ? legacyMaterial(x, y, z) : cavern;
    }
    public static Object state(int x, int y, int z) { return NaturalCave48.state(material(x,y,z)); }
    /**
     * Never reports below ISLAND_Y.
     */
    public static int height(int x, int z) { return Math.max(ISLAND_Y, Math.max(floor(x,z)+1, TOP.getOrDefault(column(x,z), 0))); }
    public static List<int[]> fragile() { List<int [ ]> r = new ArrayList<>(); for (int[] v : FRAGILE) r.add(v.clone()); return r; }
    /**
     * Returns BUILT itself rather than a copy, so changes made through it reach legacyMaterial.
     */
    public static Map<Long, String> authored() { return BUILT; }
    public static Set<String> palette() {
        Set<String> palette = new HashSet<>(BUILT.values());
        palette.addAll(List.of(AIR, WATER, "minecraft:bedrock", "minecraft:deepslate",
                "minecraft:grass_block", "minecraft:sand", "minecraft:gravel",
                "minecraft:stone", "minecraft:seagrass"));
        palette.addAll(OceanCaverns55.palette());
        // Returns an unmodifiable set.
        return Set.copyOf(palette);
    }
    /**
     * True at the two blocks above the temple centre (y 81 and 82) and at the three seals.
     */
    public static boolean ritualBlock(int x,int y,int z){if(x==TEMPLE_X&&z==TEMPLE_Z&&(y==TEMPLE_Y+1||y==TEMPLE_Y+2))return true;for(int[]s:SEALS)if(x==s[0]&&y==s[1]&&z==s[2])return true;return false;}
    public static boolean storyBlock(int x,int y,int z){return(x==CHEST_X&&y==CHEST_Y&&z==CHEST_Z)||(x==LECTERN_X&&y==LECTERN_Y&&z==LECTERN_Z);}

    private OceanRealm54() {}
}
