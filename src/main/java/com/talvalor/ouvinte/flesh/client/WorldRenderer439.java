/*
 * Renders the mob with a WorldModel439 baked from its layer and a shadow radius of .55. Texture,
 * scaling and death rotation come from WorldModels439; WorldClient439's proxy constructs this
 * class with the context.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class WorldRenderer439 extends MobRenderer {
	public WorldRenderer439(EntityRendererProvider.Context context) {
		super(context, new WorldModel439(context.m_174023_(WorldModel439.LAYER)), .55f);
	}
	/**
	 * The cast requires WorldModels439.texture to return a ResourceLocation; any other type throws
	 * here.
	 */
	@Override public ResourceLocation m_5478_(Entity e) { return (ResourceLocation) WorldModels439.texture(e); }
	@Override protected void m_7546_(LivingEntity e, PoseStack pose, float partial) { WorldModels439.scale(e, pose); }
	@Override protected float m_6441_(LivingEntity e) { return WorldModels439.deathFlip(e); }
}
