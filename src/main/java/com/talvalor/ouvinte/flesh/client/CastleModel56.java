/*
 * Hierarchical model for castle entities whose render type, posing and drawing all come from
 * CastleModels56 static helpers; an instance only holds the baked root part, and LAYER is the key
 * its geometry is baked from.
 */
package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class CastleModel56 extends HierarchicalModel {

    private final ModelPart root;
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ouvinte", "castle56"), "main");

    public CastleModel56(ModelPart root) {
        // The render type function from CastleModels56 goes to the superclass, which uses it for
        // every part of this model.
        super(CastleModels56.renderType());
        this.root = root;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(Entity entity, float s, float a, float age, float yaw, float pitch) {
        CastleModels56.animate(root, entity, s, a, age, yaw, pitch);
    }

    @Override
    public void m_7695_(PoseStack stack, VertexConsumer buffer,
                        int light, int overlay, float red, float green, float blue, float alpha) {
        // Drawing replaces the superclass default, so CastleModels56.render decides how the root
        // part, light, overlay and colour are emitted.
        CastleModels56.render(root, stack, buffer, light, overlay, red, green, blue, alpha);
    }
}
