/*
 * Passes each placement context to NaturalCave48.place and returns its result as the outcome; the
 * codec goes straight to the parent Feature.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class NaturalCaveFeature48 extends Feature {
    public NaturalCaveFeature48(Codec codec) { super(codec); }
    public boolean m_142674_(FeaturePlaceContext context) { return NaturalCave48.place(context); }
}
