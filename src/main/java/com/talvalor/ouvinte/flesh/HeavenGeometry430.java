/*
 * Builds, once in a static initializer, a sparse map from packed block positions to block ids: a
 * cathedral ceiling, its end walls and side strips, and stepped roofs over nine pavilions. A
 * second map records, for each x/z column, one above the highest infill block. material fills in
 * infill only where the ordinary block is air in the overworld, height raises column heights,
 * candidates lists every cell, and pavilions hands out copies of the layout.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Blocos de preenchimento da catedral celeste e dos pavilhões. */
public final class HeavenGeometry430 {
    /**
     * Later puts at the same position overwrite the block but keep its first insertion order.
     */
    private static final Map<Long, String> INFILL;
    private static final Map<Long, Integer> TOP;
    /**
     * Each row is {centre x, centre z, half-extent x, half-extent z}; a roof reaches one block
     * past each half-extent.
     */
    private static final int[][] PAVILIONS = {
            {-56, 0, 11, 15}, {56, 0, 11, 15}, {-50, 48, 10, 10}, {50, 48, 10, 10},
            {158, 0, 10, 10}, {-158, 0, 10, 10}, {0, 158, 13, 11}, {-103, -137, 8, 8}, {105, -140, 8, 8}};

    public record Cell(int x, int y, int z, String block) {}

    static {
        Map<Long, String> blocks = new LinkedHashMap<>();
        // The ceiling sits one below cathedralRoof. floorMod makes negative columns such as -5 and
        // -20 count as multiples of 5, so those columns get gold.
        for (int x = -20; x <= 20; x++) for (int z = -86; z <= -41; z++)
            put(blocks, x, cathedralRoof(x) - 1, z, Math.floorMod(x, 5) == 0 ? "gold_block" : "quartz_block");
        for (int x = -18; x <= 18; x++) {
            int roof = cathedralRoof(x);
            for (int y = 155; y < roof; y++) put(blocks, x, y, -43, "smooth_quartz");
            // The wall at z=-85 starts two blocks lower than the one at z=-43.
            for (int y = 153; y < roof; y++) put(blocks, x, y, -85, "smooth_quartz");
        }
        for (int x : new int[]{-18, 18}) for (int z = -85; z <= -43; z++) put(blocks, x, 154, z, "smooth_quartz");
        for (int[] pav : PAVILIONS) {
            int rx = pav[2] + 1, rz = pav[3] + 1;
            for (int x = -rx; x <= rx; x++) for (int z = -rz; z <= rz; z++) {
                // layer is the distance to the nearer roof edge, capped at 4. For {-56, 0, 11,
                // 15}, rx=12 and rz=16; the centre gets layer 4 (y=145) and the x edge gets layer
                // 0 (y=141, cut_copper). Each cell is placed at y and y-1, and the material
                // alternates with layer parity.
                int layer = Math.min(4, Math.min(rx - Math.abs(x), rz - Math.abs(z)));
                int y = 141 + layer;
                String material = layer % 2 == 0 ? "cut_copper" : "waxed_oxidized_copper";
                put(blocks, pav[0] + x, y, pav[1] + z, material); put(blocks, pav[0] + x, y - 1, pav[1] + z, material);
            }
        }
        INFILL = Collections.unmodifiableMap(blocks);
        Map<Long, Integer> top = new HashMap<>();
        // merge with max keeps the highest y+1 seen for each column.
        for (long key : blocks.keySet()) top.merge(column(x(key), z(key)), y(key) + 1, Math::max);
        TOP = Collections.unmodifiableMap(top);
    }

    /**
     * Ridge height: x=0 gives 161, x=±20 gives 155, dropping one block every three columns.
     */
    private static int cathedralRoof(int x) { return 155 + (20 - Math.abs(x)) / 3; }
    private static void put(Map<Long, String> map, int x, int y, int z, String block) {
        map.put(key(x, y, z), "minecraft:" + block);
    }
    /**
     * Packs x into 26 bits at bit 38, z into 26 bits at bit 12, and y into the low 12 bits; x and
     * z decode with sign extension, and y decodes unsigned.
     */
    private static long key(int x, int y, int z) { return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL); }
    /**
     * x fills the high 32 bits and z the low 32 bits, with z masked so its sign cannot spill into
     * x.
     */
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }
    private static int x(long key) { return (int) (key >> 38); }
    private static int z(long key) { return (int) (key << 26 >> 38); }
    private static int y(long key) { return (int) (key & 0xFFFL); }

    public static String material(String ordinary, boolean overworld, int x, int y, int z) {
        return overworld && y >= 0 && y < 256 && "minecraft:air".equals(ordinary)
                ? INFILL.getOrDefault(key(x, y, z), ordinary) : ordinary;
    }
    public static int height(int ordinary, boolean overworld, int x, int z) {
        // A column with no infill yields max(ordinary, 0).
        return overworld ? Math.max(ordinary, TOP.getOrDefault(column(x, z), 0)) : ordinary;
    }
    public static List<Cell> candidates() {
        List<Cell> out = new ArrayList<>();
        INFILL.forEach((key, block) -> out.add(new Cell(x(key), y(key), z(key), block)));
        return List.copyOf(out);
    }
    public static int[][] pavilions() {
        // Each row is cloned so callers cannot change PAVILIONS.
        return Arrays.stream(PAVILIONS).map(p -> p.clone()).toArray(int[][]::new);
    }
    private HeavenGeometry430() {}
}
