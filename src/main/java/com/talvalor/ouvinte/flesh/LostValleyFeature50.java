/*
 * Worldgen feature whose overridden placement method hands each placement context to
 * LostValley50.place and returns its success flag.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class LostValleyFeature50 extends Feature {
    public LostValleyFeature50(Codec codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext context) {
        return LostValley50.place(context);
    }
}
