/*
 * Builds a BloodEchoModel55 from its baked layer and hands texture choice, per-frame scaling and
 * the death rotation to BloodEchoModels55. The renderer itself keeps no state.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BloodEchoRenderer55 extends MobRenderer {
    public BloodEchoRenderer55(EntityRendererProvider.Context context) {
        // The third argument is the MobRenderer shadow radius, here .55.
        super(context, new BloodEchoModel55(context.m_174023_(BloodEchoModel55.LAYER)), .55f);
    }
    @Override public ResourceLocation m_5478_(Entity entity) { return (ResourceLocation) BloodEchoModels55.texture(entity); }
    @Override protected void m_7546_(LivingEntity entity, PoseStack pose, float partial) {
        BloodEchoModels55.scale(entity, pose);
    }
    /**
     * The death rotation angle comes from BloodEchoModels55.deathFlip for each entity.
     */
    @Override protected float m_6441_(LivingEntity entity) { return BloodEchoModels55.deathFlip(entity); }
}
