// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    public RandomState(long seed) { this.seed = seed; }
    public Climate.Sampler m_224579_() { return Climate.m_207841_(); }
    public long seed() { return seed; }
}
