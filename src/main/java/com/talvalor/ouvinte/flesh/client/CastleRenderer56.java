/*
 * Renders the castle mob with CastleModel56, taking its texture and pose scaling from
 * CastleModels56 for each entity and never applying a flip angle.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CastleRenderer56 extends MobRenderer {
    public CastleRenderer56(EntityRendererProvider.Context context) {
        // The model is baked from the layer CastleModel56.LAYER, and 0.55F is the shadow radius
        // passed to MobRenderer.
        super(context, new CastleModel56(context.m_174023_(CastleModel56.LAYER)), 0.55F);
    }

    @Override public ResourceLocation m_5478_(Entity entity) {
        return (ResourceLocation) CastleModels56.texture(entity);
    }

    @Override protected void m_7546_(LivingEntity entity, PoseStack poseStack, float partialTick) {
        CastleModels56.scale(entity, poseStack);
    }

    /**
     * Returns zero for every entity, while FleshRenderer asks FleshModels.deathFlip for this
     * value.
     */
    @Override protected float m_6441_(LivingEntity entity) { return 0.0F; }
}
