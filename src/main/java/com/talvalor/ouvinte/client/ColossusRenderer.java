/*
 * Draws the flesh colossus through the standard mob renderer with one fixed texture and a 5.3
 * shadow radius, shrinking the model to 0.55 of its size each frame. An extra render layer draws
 * the model's heart part again, with the same texture under the eyes render type, only on frames
 * where the colossus reports its heart open. The flip hook is overridden to return zero degrees.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.infection.FleshColossus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class ColossusRenderer extends MobRenderer<FleshColossus, ColossusModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ouvinte", "textures/entity/the_unmade.png");

    public ColossusRenderer(EntityRendererProvider.Context context) {
        super(context, new ColossusModel(context.m_174023_(ColossusModel.LAYER)), 5.3f);
        // Runs after the main model pass. It reuses the parent renderer's model, so the heart is
        // posed the same way as the body it sits in.
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffer,
                                int packedLight, FleshColossus colossus, float limbSwing,
                                float limbSwingAmount, float partialTick,
                                float ageInTicks, float netHeadYaw, float headPitch) {
                // When the heart is closed, nothing is added and only the ordinary body pass
                // shows.
                if (colossus.heartOpen()) {
                    m_117386_().renderHeart(poseStack,
                            buffer.m_6299_(RenderType.m_110488_(TEXTURE)),
                            OverlayTexture.f_118083_);
                }
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(FleshColossus colossus) {
        return TEXTURE;
    }

    @Override
    protected float m_6441_(FleshColossus colossus) {
        // A constant zero here means this hook adds no rotation for the colossus, whatever the
        // entity's state.
        return 0;
    }

    @Override
    protected void m_7546_(FleshColossus colossus, PoseStack poseStack, float partialTick) {
        // A uniform 0.55 scale on every axis, applied to the pose stack before the model renders.
        // The shadow radius set in the constructor is not affected.
        poseStack.m_85841_(0.55f, 0.55f, 0.55f);
    }
}
