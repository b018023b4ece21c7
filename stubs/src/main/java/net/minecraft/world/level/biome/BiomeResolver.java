// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeResolver (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver { Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler); }
