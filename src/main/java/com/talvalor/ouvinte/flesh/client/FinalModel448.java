/*
 * Hierarchical entity model for the layer ouvinte:final448, built around one baked root part. Pose
 * setup and drawing both go straight to static FinalModels448 methods, passing that root, so all
 * part movement and rendering logic lives there and this class only binds it to the renderer's
 * model interface.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class FinalModel448 extends HierarchicalModel {
  private final ModelPart root;
  /**
   * FinalClient448.layers reads this key when it registers the layer definition.
   */
  public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "final448"), "main");
  public FinalModel448(ModelPart root) { this.root = root; }
  @Override public ModelPart m_142109_() { return root; }
  @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { FinalModels448.animate(root, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch); }
  @Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) { FinalModels448.render(root, pose, buffer, light, overlay, red, green, blue, alpha); }
}
