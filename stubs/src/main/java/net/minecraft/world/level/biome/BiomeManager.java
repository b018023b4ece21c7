// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeManager (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final BiomeResolver source;
    public BiomeManager(BiomeResolver source) { this.source = source; }
    public Holder<Biome> m_204214_(BlockPos pos) { return source.m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, Climate.m_207841_()); }
}
