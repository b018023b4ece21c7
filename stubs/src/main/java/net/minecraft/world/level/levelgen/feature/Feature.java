// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.feature.Feature (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;
    public Feature(Codec<FC> codec) { this.configCodec = codec; }
    public Codec<FC> codec() { return configCodec; }
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
