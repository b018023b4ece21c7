/*
 * Wraps a baked model part tree as a hierarchical model whose posing is handed to
 * BurnedListenerModel52.animate, while LAYER names the layer the geometry is looked up under.
 */
package com.talvalor.ouvinte.flesh.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class BurnedModel52 extends HierarchicalModel {

    private final ModelPart root;
    /**
     * Layer key ouvinte:burned52 with layer name main, which BurnedRenderer52 bakes its part tree
     * from.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ouvinte", "burned52"), "main");

    public BurnedModel52(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(Entity entity, float s, float a, float age, float yaw, float pitch) {
        BurnedListenerModel52.animate(root, entity, s, a, age, yaw, pitch);
    }
}
