/*
 * One model class serves all haunts, passing the entity and every argument for posing and drawing
 * to static helpers in HauntModels435. LAYER is the location that HauntClient435 registers the
 * layer under and that HauntRenderer435 bakes from.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class HauntModel435 extends HierarchicalModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "haunts435"), "main");
    private final ModelPart root;
    public HauntModel435(ModelPart root) { this.root = root; }
    public ModelPart m_142109_() { return root; }
    public void m_6973_(Entity entity, float a, float b, float c, float d, float e) { HauntModels435.animate(root, entity, a, b, c, d, e); }
    public void m_7695_(PoseStack st, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) { HauntModels435.render(root, st, vc, light, overlay, r, g, b, a); }
}
