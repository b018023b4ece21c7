/*
 * Model for the ouvinte:native_flesh layer that keeps its root part and poses it each frame.
 * FleshModels.animate runs first and CinematicPose455.apply second, so the cinematic pose acts on
 * parts that are already animated.
 */
package com.talvalor.ouvinte.flesh.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class FleshModel
extends HierarchicalModel {
    private final ModelPart root;
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "native_flesh"), "main");

    public FleshModel(ModelPart root) {
        this.root = root;
    }

    /**
     * This root is the part the hierarchical model works from.
     */
    public ModelPart m_142109_() {
        return this.root;
    }

    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        FleshModels.animate(this.root, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        CinematicPose455.apply(this.root, entity, ageInTicks);
    }
}
