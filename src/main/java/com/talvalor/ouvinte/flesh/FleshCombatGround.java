/*
 * Estimates the Y at which an entity should stand on collision surfaces in one block column, using
 * reflection for every world call. It first looks down through up to ten cells below the feet. If
 * that fails, it looks for a standable block up to two cells above. When the chunk is unloaded or
 * nothing fits, it returns the entity's own Y.
 */
package com.talvalor.ouvinte.flesh;

/** Finds the top of the collision surface under or just above an entity's feet. */
public final class FleshCombatGround {
    private FleshCombatGround() {}

    public static double groundY(Object entity, Object level, double x, double z) {
        double y = ((Number) Reflect.call(entity, "m_20186_|getY")).doubleValue();
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int blockY = (int) Math.floor(y);
        Object pos = pos(blockX, blockY, blockZ);
        // Without a loaded chunk, block lookups are not attempted and the feet height is kept.
        if (!(boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos)) return y;
        int min = ((Number) Reflect.call(level, "m_141937_|getMinBuildHeight")).intValue();
        int max = ((Number) Reflect.call(level, "m_151558_|getMaxBuildHeight")).intValue();
        // The scan covers blockY down to blockY-9, clamped to the build range. Only the first
        // solid cell decides: for feet at 64.2 with a half-height top at cell 64, the top 64.5 is
        // at most 64.8, so 64.5 is returned.
        for (int scan = Math.min(blockY, max - 1); scan >= Math.max(min, blockY - 9); scan--) {
            Object shape = shape(level, blockX, scan, blockZ);
            if (empty(shape)) continue;
            Object bounds = Reflect.call(shape, "m_83215_|bounds");
            double top = scan + ((Number) Reflect.field(bounds, "f_82292_|maxY")).doubleValue();
            if (top <= y + 0.6D) return top;
            // A solid cell whose top is more than 0.6 above the feet ends the downward scan.
            break;
        }
        // Otherwise look for a block with free space above it, up to two blocks above the feet.
        for (int standing = Math.max(min, blockY); standing <= Math.min(max - 2, blockY + 2);
             standing++) {
            Object shape = shape(level, blockX, standing, blockZ);
            // A cell qualifies only if it is solid and the cell directly above has no collision.
            if (empty(shape) || !empty(shape(level, blockX, standing + 1, blockZ))) continue;
            Object bounds = Reflect.call(shape, "m_83215_|bounds");
            double top = standing + ((Number) Reflect.field(bounds, "f_82292_|maxY")).doubleValue();
            // A top at most three blocks above the feet is accepted, and the lowest qualifying
            // cell wins.
            if (top <= y + 3.0D) return top;
        }
        return y;
    }

    private static Object pos(int x, int y, int z) {
        return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
    }

    /**
     * Returns the collision shape of the block state at that position, evaluated against the
     * level.
     */
    private static Object shape(Object level, int x, int y, int z) {
        Object pos = pos(x, y, z);
        Object state = Reflect.call(level, "m_8055_|getBlockState", pos);
        return Reflect.call(state, "m_60812_|getCollisionShape", level, pos);
    }

    private static boolean empty(Object shape) {
        return (boolean) Reflect.call(shape, "m_83281_|isEmpty");
    }
}
