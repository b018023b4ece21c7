/*
 * World-generation feature whose placement is handed entirely to CastleWorld56.place, returning
 * its result; the codec is passed unchanged to Feature.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class CastleFeature56 extends Feature {
  public CastleFeature56(Codec codec) {
    super(codec);
  }

  @Override
  public boolean m_142674_(FeaturePlaceContext context) {
    return CastleWorld56.place(context);
  }
}
