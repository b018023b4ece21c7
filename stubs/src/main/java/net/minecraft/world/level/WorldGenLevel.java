// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel (not the real class): only the members the mod calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
    default boolean m_180807_(net.minecraft.core.BlockPos pos) { return true; }
}
