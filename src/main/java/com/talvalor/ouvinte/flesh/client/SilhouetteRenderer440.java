/*
 * Registers Silhouette440 as an entity renderer, passing texture lookup and drawing straight
 * through to its static methods.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class SilhouetteRenderer440 extends EntityRenderer<Entity> {
  public SilhouetteRenderer440(EntityRendererProvider.Context context) {
    super(context);
  }

  /**
   * Silhouette440.texture returns Object, so the cast is needed to satisfy the renderer's
   * signature.
   */
  @Override
  public ResourceLocation m_5478_(Entity entity) {
    return (ResourceLocation) Silhouette440.texture(entity);
  }

  /**
   * tick is passed on as the partial-tick value used to compute the animation age.
   */
  @Override
  public void m_7392_(Entity entity, float yaw, float tick, PoseStack pose,
      MultiBufferSource buffers, int light) {
    Silhouette440.render(this, entity, yaw, tick, pose, buffers, light);
  }
}
