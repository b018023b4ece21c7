/*
 * Renders each haunt with HauntModel435 and a .55 shadow radius, leaving texture, scaling and the
 * m_6441_ value to HauntModels435 per entity. The texture result is cast to ResourceLocation, so
 * the helper must return one.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class HauntRenderer435 extends MobRenderer {
    public HauntRenderer435(EntityRendererProvider.Context context) { super(context, new HauntModel435(context.m_174023_(HauntModel435.LAYER)), .55f); }
    public ResourceLocation m_5478_(Entity e) { return (ResourceLocation) HauntModels435.texture(e); }
    protected void m_7546_(LivingEntity entity, PoseStack stack, float partial) { HauntModels435.scale(entity, stack); }
    protected float m_6441_(LivingEntity entity) { return HauntModels435.deathFlip(entity); }
}
