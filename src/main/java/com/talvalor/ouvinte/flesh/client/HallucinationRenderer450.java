/*
 * Renders EyeEntity448 with HallucinationModel450, baked from ListenerModel.LAYER, using the
 * listener skin and a shadow radius of 0. It enlarges the entity by 1.22 whenever phase is above
 * 0, the same test the model uses to show its "abomination" body.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.client.ListenerModel;
import com.talvalor.ouvinte.flesh.EyeEntity448;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class HallucinationRenderer450 extends MobRenderer<EyeEntity448, HallucinationModel450> {
    static final ResourceLocation SKIN = new ResourceLocation("ouvinte", "textures/entity/listener54.png");
    public HallucinationRenderer450(EntityRendererProvider.Context context) { super(context, new HallucinationModel450(context.m_174023_(ListenerModel.LAYER)), 0); }
    @Override public ResourceLocation m_5478_(EyeEntity448 entity) { return SKIN; }
    /**
     * Returns null only when all three flags are false; any true flag draws with the skin.
     */
    @Override protected RenderType m_7225_(EyeEntity448 entity, boolean normal, boolean ghost, boolean team) { return !normal && !ghost && !team ? null : RenderType.m_110473_(SKIN); }
    @Override protected void m_7546_(EyeEntity448 entity, PoseStack stack, float partial) { float scale = entity.phase448() > 0 ? 1.22f : 1; stack.m_85841_(scale, scale, scale); }
}
