/*
 * Feature whose placement method hands each context to AbyssEntrance54.place, which does all the
 * carving and reports whether blocks changed.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class AbyssEntranceFeature54 extends Feature {
    public AbyssEntranceFeature54(Codec codec) { super(codec); }
    @Override public boolean m_142674_(FeaturePlaceContext context) { return AbyssEntrance54.place(context); }
}
