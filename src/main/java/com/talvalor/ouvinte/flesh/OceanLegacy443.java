/*
 * Describes the drowned expanse as a pure function of coordinates. A static initializer writes the
 * hand-placed island, exit gate, temple, air bells and kelp into a sparse map. Everywhere else,
 * legacyMaterial derives the block from a wave-shaped seabed with raised island and temple mounds,
 * water up to SEA and air above. set also tracks the tallest authored block per column for height,
 * and fragment additionally lists blocks meant to break. material lays OceanCaverns55 results over
 * all of this.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Island and drowned temple layout: bounded topography plus ordinary Minecraft block states. */
public final class OceanLegacy443 {
    private OceanLegacy443() {
    }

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
    public static final int EXIT_Y = ISLAND_Y + 1;
    public static final int EXIT_Z = -10;
    public static final int[][] SEALS = {{TEMPLE_X - 8, TEMPLE_Y + 1, -5}, {TEMPLE_X + 8, TEMPLE_Y + 1, -5}, {TEMPLE_X, TEMPLE_Y + 1, 9}};
    public static final String AIR = "minecraft:air";
    public static final String WATER = "minecraft:water[level=0]";

    private static long key(int x, int y, int z) {
        // Packs a position into one long: 26 bits of x at bit 38, 26 bits of z at bit 12 and 12
        // bits of y. Values of y outside 0..4095 wrap, but legacyMaterial only reads 0..255.
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 4095);
    }

    private static long column(int x, int z) {
        // Column key with x in the high 32 bits and z in the low 32; it is used only for TOP.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Later set calls overwrite earlier ones, so the order of the static block decides overlaps,
     * such as the gate lanterns replacing post blocks.
     */
    private static final Map<Long, String> BUILT = new HashMap<>();
    /**
     * For each column, one above the highest non-air authored block; water counts as non-air.
     */
    private static final Map<Long, Integer> TOP = new HashMap<>();
    private static final List<int[]> FRAGILE = new ArrayList<>();

    private static void set(int x, int y, int z, String block) {
        BUILT.put(key(x, y, z), block);
        // merge with max means a block placed below an existing one never lowers the column top.
        if (!block.equals(AIR)) TOP.merge(column(x, z), y + 1, Math::max);
    }

    /**
     * Fills an inclusive cuboid.
     */
    private static void box(int x0, int y0, int z0, int x1, int y1, int z1, String block) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) set(x, y, z, block);
    }

    private static void fragment(int x, int y, int z, String block) {
        set(x, y, z, block);
        FRAGILE.add(new int[]{x, y, z});
    }

    private static long hash(int x, int z) {
        // Deterministic per-column scramble in which overflow simply wraps. It drives seagrass,
        // kelp height and sea pickles, so they come out identical on every run.
        long value = x * 341873128712L + z * 132897987541L + 54031L;
        value = (value ^ (value >>> 13)) * 1274126177L;
        return value ^ (value >>> 16);
    }

    /**
     * The wave term gives 1..23. Near the island the floor stays at 181 up to r 11 and then falls
     * with the square of distance, e.g. r=20 gives 181 - 81*0.43 = 146.17, so 146. Near the temple
     * it is 77 up to t 19 and then drops 2.7 per block, e.g. t=30 gives 47.3, so 47. max keeps the
     * higher surface, and the result is clamped to 5..ISLAND_Y.
     */
    public static int floor(int x, int z) {
        double r = Math.hypot(x, z), t = Math.hypot(x - TEMPLE_X, z - TEMPLE_Z);
        int y = 12 + (int) (4 * Math.cos((x + z) * 0.041) + 7 * Math.sin(x * 0.019) * Math.cos(z * 0.027));
        if (r < 29) y = Math.max(y, (int) (ISLAND_Y - Math.max(0, r - 11) * Math.max(0, r - 11) * 0.43));
        if (t < 41) y = Math.max(y, (int) (TEMPLE_Y - 3 - Math.max(0, t - 19) * 2.7));
        return Math.max(5, Math.min(ISLAND_Y, y));
    }

    /**
     * The trunk rises from ISLAND_Y + 1 and shifts +x by one every 4 blocks, and leanX repeats
     * that shift so the crown sits on the last log. Leaves form a cross up to Manhattan distance 5
     * that drops one block per 3 of distance. Example palm(-9,6,7): logs at y 182..188, shifted to
     * x -8 from y 186, with the crown centred at (-8,189,6).
     */
    private static void palm(int x, int z, int height) {
        for (int y = ISLAND_Y + 1; y < ISLAND_Y + 1 + height; y++)
            set(x + (y - ISLAND_Y - 1) / 4, y, z, "minecraft:stripped_jungle_log[axis=y]");
        int y = ISLAND_Y + 1 + height, leanX = x + (height - 1) / 4;
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++)
                if (Math.abs(dx) + Math.abs(dz) < 6 && (Math.abs(dx) < 2 || Math.abs(dz) < 2))
                    set(leanX + dx, y - (Math.abs(dx) + Math.abs(dz)) / 3, z + dz, "minecraft:jungle_leaves[distance=1,persistent=true,waterlogged=false]");
    }

    /**
     * Cells with dx²+dz² from 6 to 10 form the wall, and the dy == 4 layer forms the roof. Cells
     * with r <= 5 below the roof are authored air, which overrides the water legacyMaterial would
     * give there. Three slabs sit under the centre.
     */
    private static void bell(int cx, int y, int cz) {
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                for (int dy = 0; dy <= 4; dy++) {
                    int r = dx * dx + dz * dz;
                    // Glass shell with a lantern at the top centre, air inside.
                    if (r <= 10) set(cx + dx, y + dy, cz + dz, r > 5 || dy == 4 ? dy == 4 && dx == 0 && dz == 0 ? "minecraft:sea_lantern" : "minecraft:yellow_stained_glass" : AIR);
                }
        for (int dx = -1; dx <= 1; dx++) set(cx + dx, y - 1, cz, "minecraft:prismarine_slab[type=bottom,waterlogged=true]");
    }

    static {
        // Water pool, chest and lectern, palms and flowers on the island.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) if (x * x + z * z <= 10) {
            set(x, SEA - 2, z, "minecraft:sand");
            // The pool disc x²+z² <= 10 has sand at SEA - 2 and water up to ISLAND_Y, replacing
            // the island's grass surface there.
            for (int y = SEA - 1; y <= ISLAND_Y; y++) set(x, y, z, WATER);
        }
        set(CHEST_X, CHEST_Y, CHEST_Z, "minecraft:chest[facing=north,type=single,waterlogged=false]");
        set(LECTERN_X, LECTERN_Y, LECTERN_Z, "minecraft:lectern[facing=north,has_book=false,powered=false]");
        // Ground-level row under the lectern (x 3) and the chest (x 5).
        for (int x = 3; x <= 7; x++) set(x, ISLAND_Y, 4, "minecraft:mossy_cobblestone");
        palm(-9, 6, 7);
        palm(9, -5, 9);
        palm(-5, -9, 6);
        // Flowers lie on a golden-angle spiral at radius 7..11. The filter skips spots within
        // about 4.2 blocks of the centre and the strip |x| <= 1 between the exit gate posts.
        for (int i = 0; i < 17; i++) {
            double a = i * 2.399963;
            int x = (int) (Math.cos(a) * (7 + i % 5)), z = (int) (Math.sin(a) * (7 + i % 5));
            if (x * x + z * z > 18 && Math.abs(x) > 1) set(x, ISLAND_Y + 1, z, i % 4 == 0 ? "minecraft:azure_bluet" : "minecraft:grass");
        }
        // Exit gate.
        for (int y = ISLAND_Y + 1; y <= SEA + 6; y++) { set(-2, y, EXIT_Z, "minecraft:dark_prismarine"); set(2, y, EXIT_Z, "minecraft:dark_prismarine"); }
        // The lintel sits at SEA + 7, one above the tops of the posts.
        for (int x = -2; x <= 2; x++) set(x, SEA + 7, EXIT_Z, "minecraft:prismarine_bricks");
        set(-2, SEA + 5, EXIT_Z, "minecraft:sea_lantern"); set(2, SEA + 5, EXIT_Z, "minecraft:sea_lantern");

        // Temple floor and fragile ring wall.
        for (int x = -23; x <= 23; x++) for (int z = -23; z <= 23; z++) {
            double r = Math.hypot(x, z);
            // A three-layer disc of radius 23. Its top layer is cracked where x + z is a multiple
            // of 7, which gives diagonal streaks.
            if (r <= 23) {
                set(TEMPLE_X + x, TEMPLE_Y - 2, z, "minecraft:dark_prismarine");
                set(TEMPLE_X + x, TEMPLE_Y - 1, z, "minecraft:prismarine");
                set(TEMPLE_X + x, TEMPLE_Y, z, Math.floorMod(x + z, 7) == 0 ? "minecraft:cracked_stone_bricks" : "minecraft:prismarine_bricks");
            }
            // A ring wall between radius 20 and 22, with east and west openings where |z| <= 3.
            if (r > 20 && r < 22 && Math.abs(z) > 3) fragment(TEMPLE_X + x, TEMPLE_Y + 1, z, "minecraft:mossy_stone_bricks");
        }
        // Six fragile columns of deterministic height, each topped with a sea lantern.
        for (int[] c : new int[][]{{-16, -12}, {0, -18}, {16, -12}, {-16, 12}, {16, 12}, {0, 18}}) {
            // Heights run 13..17. For example, (-16,-12) gives floorMod(-28,5) = 2, so 15 bricks
            // from y 81 to 95 and a lantern at y 96.
            int h = 13 + Math.floorMod(c[0] + c[1], 5);
            for (int y = TEMPLE_Y + 1; y < TEMPLE_Y + 1 + h; y++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 1) fragment(TEMPLE_X + c[0] + dx, y, c[1] + dz, "minecraft:prismarine_bricks");
            fragment(TEMPLE_X + c[0], TEMPLE_Y + 1 + h, c[1], "minecraft:sea_lantern");
        }
        // Two arches at z = ±12 follow half an ellipse: y is 100 at x = 0 and 94 at x = ±16, where
        // they pass through the corner columns.
        for (int x = -16; x <= 16; x++) for (int side : new int[]{-1, 1}) fragment(TEMPLE_X + x, TEMPLE_Y + 14 + (int) Math.round(6 * Math.sqrt(Math.max(0, 1 - x * x / 256.0))), side * 12, "minecraft:dark_prismarine");
        // Each seal gets a 3x3 dark prismarine patch in the floor, the chiseled block at its seal
        // height and a lantern under its centre.
        for (int[] seal : SEALS) {
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) set(seal[0] + dx, TEMPLE_Y, seal[2] + dz, "minecraft:dark_prismarine");
            set(seal[0], seal[1], seal[2], "minecraft:chiseled_stone_bricks");
            set(seal[0], TEMPLE_Y - 1, seal[2], "minecraft:sea_lantern");
        }
        set(TEMPLE_X, TEMPLE_Y + 1, TEMPLE_Z, "minecraft:crying_obsidian");
        set(TEMPLE_X, TEMPLE_Y + 2, TEMPLE_Z, "minecraft:amethyst_cluster[facing=up,waterlogged=true]");

        // Air bells along the descent, kelp and sea pickles around the temple.
        for (int i = 0; i < 9; i++) bell(22 + i * 14, 168 - i * 10, 4 + (i % 2) * 5);
        // The nine descent bells run from (22,168) to (134,88) with z alternating 4 and 9. This
        // extra bell sits 15 blocks north of the temple centre at y 91.
        bell(TEMPLE_X, TEMPLE_Y + 11, TEMPLE_Z - 15);
        // Kelp is placed on a 3-block grid in the ring 25..39 from the temple, rooted one above
        // floor so it follows the terrain.
        for (int x = TEMPLE_X - 40; x <= TEMPLE_X + 40; x += 3) for (int z = -40; z <= 40; z += 3) {
            double r = Math.hypot(x - TEMPLE_X, z);
            if (r < 25 || r > 39) continue;
            // Height is 7..20, and only the top block is kelp. The same hash places a sea pickle
            // beside about one column in four.
            int bed = floor(x, z) + 1, h = 7 + Math.floorMod(hash(x, z), 14);
            for (int y = 0; y < h - 1; y++) set(x, bed + y, z, "minecraft:kelp_plant");
            set(x, bed + h - 1, z, "minecraft:kelp[age=25]");
            if (Math.floorMod(hash(x, z), 4) == 0) set(x + 1, bed, z, "minecraft:sea_pickle[pickles=4,waterlogged=true]");
        }
    }

    /**
     * Authored blocks win over terrain. The surface is grass at ISLAND_Y, sand from SEA up and
     * gravel below; three stone blocks lie under it, then deepslate. Example: r=12 from the origin
     * gives floor int(180.57) = 180 = SEA, so sand; r=11 gives 181, so grass; r=13 gives 179, so
     * gravel.
     */
    public static String legacyMaterial(int x, int y, int z) {
        if (y < 0 || y > 255) return AIR;
        if (y == 0) return "minecraft:bedrock";
        String built = BUILT.get(key(x, y, z));
        if (built != null) return built;
        int floor = floor(x, z);
        if (y <= floor) {
            if (y < floor - 3) return "minecraft:deepslate";
            if (y == floor && floor >= SEA) return floor >= ISLAND_Y ? "minecraft:grass_block" : "minecraft:sand";
            if (y == floor) return "minecraft:gravel";
            return "minecraft:stone";
        }
        if (y <= SEA) {
            long h = hash(x, z);
            // Roughly one column in 29 has seagrass just above its floor.
            if (y == floor + 1 && Math.floorMod(h, 29) == 0) return "minecraft:seagrass";
            return WATER;
        }
        return AIR;
    }

    public static String material(int x, int y, int z) {
        String cavern = OceanCaverns55.material(x, y, z);
        // A non-null cavern answer takes precedence; otherwise the legacy layout decides.
        return cavern == null ? legacyMaterial(x, y, z) : cavern;
    }

    public static Object state(int x, int y, int z) {
        return NaturalCave48.state(material(x, y, z));
    }

    public static int height(int x, int z) {
        // Never below ISLAND_Y, so a seabed column with floor 20 still reports 181.
        int h = Math.max(floor(x, z) + 1, TOP.getOrDefault(column(x, z), 0));
        return Math.max(ISLAND_Y, h);
    }

    public static List<int[]> fragile() {
        List<int[]> out = new ArrayList<>();
        // Each position array is cloned, so callers cannot alter the stored list.
        for (int[] p : FRAGILE) out.add(p.clone());
        return out;
    }

    /** Authored, natural and cavern block states. */
    public static Set<String> palette() {
        // Adds every literal legacyMaterial can return and wraps the result in an unmodifiable
        // copy.
        HashSet<String> out = new HashSet<>(BUILT.values());
        out.addAll(List.of(AIR, WATER, "minecraft:bedrock", "minecraft:deepslate", "minecraft:grass_block", "minecraft:sand", "minecraft:gravel", "minecraft:stone", "minecraft:seagrass"));
        out.addAll(OceanCaverns55.palette());
        return Set.copyOf(out);
    }

    public static boolean ritualBlock(int x, int y, int z) {
        // Matches the crying obsidian and the amethyst above the temple centre, plus the three
        // seal blocks.
        if (x == TEMPLE_X && z == TEMPLE_Z && (y == TEMPLE_Y + 1 || y == TEMPLE_Y + 2)) return true;
        for (int[] s : SEALS) if (x == s[0] && y == s[1] && z == s[2]) return true;
        return false;
    }

    public static boolean storyBlock(int x, int y, int z) {
        // The chest and lectern share y and z, so one check of those plus either x is enough.
        return (y == CHEST_Y && z == CHEST_Z && (x == CHEST_X || x == LECTERN_X));
    }

    /**
     * Returns BUILT itself, not a copy; OceanIsland443 unpacks its keys using the layout of key().
     */
    public static Map<Long, String> authored() { return BUILT; }
}
