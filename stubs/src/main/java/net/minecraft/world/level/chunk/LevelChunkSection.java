// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunkSection (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 states; the array is made on the first non-air write. */
public class LevelChunkSection {
    private BlockState[] states; private int nonAir;
    public boolean m_188008_() { return nonAir == 0; }
    public BlockState m_62982_(int x, int y, int z) { BlockState s = states == null ? null : states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)]; return s == null ? Blocks.f_50016_.m_49966_() : s; }
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z); if (old == state) return old;
        if (states == null) { if (state == Blocks.f_50016_.m_49966_()) return old; states = new BlockState[4096]; }
        states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)] = state;
        if (!old.m_60795_()) nonAir--; if (!state.m_60795_()) nonAir++;
        return old;
    }
    BlockState raw(int x, int y, int z) { return states == null ? null : states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)]; }
}
