/*
 * Holds the root part baked from LAYER and passes each frame's pose arguments to
 * BloodEchoModels55.animate, so the shared helper holds the animation logic.
 */
package com.talvalor.ouvinte.flesh.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class BloodEchoModel55 extends HierarchicalModel {
    private final ModelPart root;
    /**
     * Layer key under namespace "ouvinte", path "blood_echo55", layer "main"; the renderer bakes
     * its model from this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        new ResourceLocation("ouvinte", "blood_echo55"), "main");

    public BloodEchoModel55(ModelPart root) { this.root = root; }
    @Override public ModelPart m_142109_() { return root; }
    @Override public void m_6973_(Entity entity, float swing, float amount, float age, float yaw, float pitch) {
        BloodEchoModels55.animate(root, entity, swing, amount, age, yaw, pitch);
    }
}
