/*
 * Gives model 52 a part hierarchy whose animation and drawing are both handed to
 * CelestialModels52. The renderer's baked part tree is passed into the constructor and kept as the
 * root. Each frame, the animation hook and then the render hook forward that same root, together
 * with their own arguments, to the helper class.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Client hierarchy of model 52. Animation and rendering are delegated to
 * {@link CelestialModels52}.
 */
public final class RealmModel52 extends HierarchicalModel<Entity> {
  /**
   * This is the single part tree that both the animation and render helpers receive, so any pose
   * changes made during animation are what get drawn.
   */
  private final ModelPart root;

  /**
   * Registered under the "ouvinte" namespace with the path "celestial52" and layer name "main"; a
   * renderer bakes its root from this key.
   */
  public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "celestial52"), "main");

  public RealmModel52(ModelPart root) {
    this.root = root;
  }

  @Override
  public ModelPart m_142109_() {
    return root;
  }

  @Override
  public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    // All six animation inputs are forwarded unchanged, so no limb or head posing happens in this
    // class itself.
    CelestialModels52.animate(root, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
  }

  @Override
  public void m_7695_(PoseStack pose, VertexConsumer vertex, int packedLight, int packedOverlay,
                      float red, float green, float blue, float alpha) {
    // Colour and light values are forwarded unchanged, so tinting is decided entirely by
    // CelestialModels52.
    CelestialModels52.render(root, pose, vertex, packedLight, packedOverlay, red, green, blue, alpha);
  }
}
