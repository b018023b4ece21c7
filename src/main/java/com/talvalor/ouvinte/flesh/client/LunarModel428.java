/*
 * Model for the lunar428 layer that keeps the part tree it was built from and hands all work to
 * LunarModels428. m_6973_ passes the root and every motion argument straight through, and m_7695_
 * passes the root with pose stack, consumer, light, overlay and colour, so this class itself holds
 * no per-entity logic.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class LunarModel428 extends HierarchicalModel {
    private final ModelPart root;
    /**
     * LunarRenderer428 builds its model from this ouvinte:lunar428 layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "lunar428"), "main");
    public LunarModel428(ModelPart root) { this.root = root; }
    public ModelPart m_142109_() { return root; }
    public void m_6973_(Entity entity, float swing, float amount, float age, float yaw, float pitch) { LunarModels428.animate(root, entity, swing, amount, age, yaw, pitch); }
    @Override
    public void m_7695_(PoseStack stack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) { LunarModels428.render(root, stack, consumer, light, overlay, red, green, blue, alpha); }
}
