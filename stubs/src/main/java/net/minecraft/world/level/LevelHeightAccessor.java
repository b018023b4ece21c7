// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelHeightAccessor (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int m_141928_();
    int m_141937_();
    default int m_151558_() { return m_141937_() + m_141928_(); }
    default boolean m_151570_(BlockPos pos) { return m_151562_(pos.m_123342_()); }
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }
    default int m_151559_() { return m_141928_() >> 4; }
    static LevelHeightAccessor m_186487_(int min, int height) {
        return new LevelHeightAccessor() { public int m_141928_() { return height; } public int m_141937_() { return min; } };
    }
}
