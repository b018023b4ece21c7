/*
 * World-generation feature that hands each placement to EyeVillage417.place and returns its
 * result, which is false outside the village dimensions.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class EyeVillageFeature417 extends Feature {
    public EyeVillageFeature417(Codec c) {
        super(c);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext context) {
        return EyeVillage417.place(context);
    }
}
