/*
 * Draws a mob with OceanModel54, built from the baked part tree the renderer context supplies for
 * its LAYER, with a 0.55 shadow radius. Texture lookup and pose scaling are both handed to static
 * helpers in OceanModels54.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client entity renderer for model 54. Texture and scale come from
 * {@link OceanModels54}.
 */
public final class OceanRenderer54 extends MobRenderer {
  public OceanRenderer54(EntityRendererProvider.Context context) {
    super(context, new OceanModel54(context.m_174023_(OceanModel54.LAYER)), 0.55f);
  }

  @Override
  public ResourceLocation m_5478_(Entity entity) {
    // The cast is needed because the value is returned where the renderer requires a
    // ResourceLocation.
    return (ResourceLocation) OceanModels54.texture(entity);
  }

  @Override
  protected void m_7546_(LivingEntity entity, PoseStack pose, float partialTick) {
    OceanModels54.scale(entity, pose);
  }

  @Override
  protected float m_6441_(LivingEntity entity) {
    // A constant zero is returned for every entity, whatever its state.
    return 0.0f;
  }
}
