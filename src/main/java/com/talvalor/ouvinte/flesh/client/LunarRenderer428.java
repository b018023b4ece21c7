/*
 * Entity renderer that builds LunarModel428 from its registered layer with a 0.55 shadow radius.
 * It defers the texture, pose scaling and the death-flip value to LunarModels428.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class LunarRenderer428 extends MobRenderer {
    public LunarRenderer428(EntityRendererProvider.Context context) { super(context, new LunarModel428(context.m_174023_(LunarModel428.LAYER)), 0.55F); }
    /**
     * The helper's result is cast, so anything other than a ResourceLocation throws
     * ClassCastException here.
     */
    public ResourceLocation m_5478_(Entity entity) { return (ResourceLocation) LunarModels428.texture(entity); }
    protected void m_7546_(LivingEntity entity, PoseStack stack, float partial) { LunarModels428.scale(entity, stack); }
    protected float m_6441_(LivingEntity entity) { return LunarModels428.deathFlip(entity); }
}
