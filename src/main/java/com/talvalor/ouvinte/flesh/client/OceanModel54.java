/*
 * Hierarchical model for the ocean entities, rooted at the baked layer part. The constructor
 * installs replacement tooth geometry into that root before first use, and each frame's animation
 * is handed to OceanModels54.animate with the entity and its motion values.
 */
package com.talvalor.ouvinte.flesh.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class OceanModel54 extends HierarchicalModel {
	private final ModelPart root;
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			new ResourceLocation("ouvinte", "ocean54"), "main");

	public OceanModel54(ModelPart root) {
		this.root = root;
		NativeTeeth445.install(root);
	}

	public ModelPart m_142109_() {
		return root;
	}

	public void m_6973_(
			Entity entity,
			float walk,
			float speed,
			float age,
			float yaw,
			float pitch
	) {
		OceanModels54.animate(root, entity, walk, speed, age, yaw, pitch);
	}
}
