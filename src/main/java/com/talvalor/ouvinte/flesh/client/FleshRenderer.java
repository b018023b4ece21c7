/*
 * Renders the flesh mob with FleshModel, taking texture and flip angle from FleshModels and pose
 * scaling from NativeFleshClient for each entity.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class FleshRenderer extends MobRenderer {
    public FleshRenderer(EntityRendererProvider.Context context) {
        // The model is baked from FleshModel.LAYER, and 0.55F is the shadow radius handed to
        // MobRenderer.
        super(context, new FleshModel(context.m_174023_(FleshModel.LAYER)), 0.55F);
    }

    @Override public ResourceLocation m_5478_(Entity entity) { return (ResourceLocation) FleshModels.texture(entity); }
    @Override protected void m_7546_(LivingEntity entity, PoseStack poseStack, float partialTick) {
        NativeFleshClient.scale(entity, poseStack);
    }
    /**
     * Unlike CastleRenderer56, the flip value varies per entity through FleshModels.deathFlip.
     */
    @Override protected float m_6441_(LivingEntity entity) { return FleshModels.deathFlip(entity); }
}
