package com.talvalor.ouvinte.flesh;

import java.util.List;

/**
 * The 4.15 layer that later shapes keep: the ground under the castle (footings, the vault stair and
 * the vault), the processional strip before the arena gate, and where the haunts live. Returns
 * null wherever the newer shape decides; below ground the callers turn null into stone.
 */
public final class CastleLegacy415 {
    private static final String DARK = "minecraft:deepslate_bricks", FLOOR = "minecraft:polished_blackstone_bricks", AIR = "minecraft:air";
    /**
     * {dx, dy, dz} from the site, feet level. Mimics sit on floors beside the real chests and in
     * the rooms; the first one waits in the vault beside its chest.
     */
    private static final List<int[]> MIMICS = List.of(new int[] {-16, -11, 40}, new int[] {-54, 1, -20},
            new int[] {54, 15, -20}, new int[] {-61, 1, 28}, new int[] {58, 1, 40}, new int[] {24, 65, -84});
    /**
     * Ghosts need three free blocks above their cell; each hovers in a hall, the library, the upper
     * wing, the bedchamber or the vault.
     */
    private static final List<int[]> GHOSTS = List.of(new int[] {-24, -11, 44}, new int[] {0, -11, 47},
            new int[] {-30, 1, -5}, new int[] {30, 29, -5}, new int[] {-61, 15, 30}, new int[] {-60, 43, 40},
            new int[] {-6, 65, -60});

    public static List<int[]> mimics() { return MIMICS; }
    public static List<int[]> ghosts() { return GHOSTS; }

    private static boolean in(int v, int a, int b) { return v >= a && v <= b; }

    public static String block(int x, int y, int z) {
        int au = Math.abs(x);
        if (y >= 0) {
            // The processional strip z -30..-18 leads to the arena gate: dark floor, a carpet
            // down the middle and wall posts with soul lanterns every six blocks at |x| 2.
            if (au > 2 || z < -30 || z > -18 || y > 4) return null;
            if (y == 0) return FLOOR;
            if (au == 2 && Math.floorMod(z + 30, 6) == 0) return y == 4 ? "minecraft:soul_lantern" : "minecraft:polished_blackstone_wall";
            return y == 1 && au <= 1 ? "minecraft:red_carpet" : null;
        }
        // The vault stair under the courtyard opening at x 20..30, z 46..49: one step per block
        // going west, from y -1 at x 30 to y -11 at x 20, open up to the opening.
        if (in(x, 20, 30) && in(z, 46, 49)) {
            int step = x - 31;
            return y == step ? "minecraft:stone_brick_stairs[facing=east]" : y > step ? AIR : y == step - 1 ? DARK : null;
        }
        // The passage west from the stair foot to the vault door: floor at -12, four blocks tall.
        if (in(x, -11, 19) && in(z, 46, 49) && in(y, -12, -7)) {
            if (y == -12) return FLOOR;
            if (y == -7) return DARK;
            return y == -8 && z == 47 && Math.floorMod(x, 8) == 3 ? "minecraft:soul_lantern[hanging=true]" : AIR;
        }
        // The vault, x -28..-12, z 32..50, floor -12, ceiling -5; the chest at (-20, -11, 40) is the
        // castle's buried container.
        if (in(x, -29, -11) && in(z, 31, 51) && in(y, -13, -5)) {
            if (y == -13) return DARK;
            boolean wall = x == -29 || x == -11 || z == 31 || z == 51 || y == -5;
            if (wall) return x == -11 && in(z, 46, 49) && in(y, -11, -8) ? AIR : DARK;
            if (y == -12) return Math.floorMod(x + z, 2) == 0 ? FLOOR : "minecraft:polished_blackstone";
            if (x == -20 && z == 40) return y == -11 ? "minecraft:chest[facing=south]" : AIR;
            // Four pillars hold the ceiling, each with a hanging lantern beside it on the side of
            // the room's middle.
            int px = x < -20 ? -25 : -15, pz = z < 41 ? 35 : 47;
            if (x == px && z == pz) return "minecraft:chiseled_deepslate";
            if (y == -6 && x == px + (px < -20 ? 1 : -1) && z == pz) return "minecraft:lantern[hanging=true]";
            return AIR;
        }
        // Footings: the keep shell and the curtain walls stand on deepslate brick down to the
        // bottom of the ground layer.
        if (au <= 43 && in(z, -100, -34) && (au >= 42 || z <= -99 || z >= -35)) return DARK;
        if ((in(au, 117, 121) && Math.abs(z) <= 126) || (in(Math.abs(z), 131, 135) && au <= 112)) return DARK;
        return null;
    }

    private CastleLegacy415() {}
}
