/*
 * Renders a mob with BurnedModel52 and routes texture choice, pre-render scaling and the death
 * rotation to static helpers in BurnedListenerModel52, so this class only wires the model to those
 * helpers.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BurnedRenderer52 extends MobRenderer {

    public BurnedRenderer52(EntityRendererProvider.Context context) {
        // Bakes the part tree from BurnedModel52.LAYER through the context, so that layer must
        // already be registered; 0.55F is the shadow radius.
        super(context, new BurnedModel52(context.m_174023_(BurnedModel52.LAYER)), 0.55F);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return (ResourceLocation) BurnedListenerModel52.texture(entity);
    }

    @Override
    protected void m_7546_(LivingEntity entity, PoseStack stack, float partialTicks) {
        // Scaling is applied to the pose stack before the model is drawn.
        BurnedListenerModel52.scale(entity, stack);
    }

    @Override
    protected float m_6441_(LivingEntity entity) {
        return BurnedListenerModel52.deathFlip(entity);
    }
}
