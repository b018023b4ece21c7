/*
 * Renders a mob with FinalModel448 and hands texture choice, pose scaling and the death-time
 * rotation value to static FinalModels448 helpers, so the renderer keeps no state of its own.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class FinalRenderer448
extends MobRenderer {

        public FinalRenderer448(EntityRendererProvider.Context context) {
                // The model part is obtained from the context for FinalModel448.LAYER; 0.55 is the
                // shadow radius passed to MobRenderer.
                super(context, new FinalModel448(context.m_174023_(FinalModel448.LAYER)), 0.55f);
        }

        public ResourceLocation m_5478_(Entity entity) {
                return (ResourceLocation) FinalModels448.texture(entity);
        }

        protected void m_7546_(LivingEntity entity, PoseStack stack, float partialTick) {
                FinalModels448.scale(entity, stack);
        }

        protected float m_6441_(LivingEntity entity) {
                return FinalModels448.deathFlip(entity);
        }
}
