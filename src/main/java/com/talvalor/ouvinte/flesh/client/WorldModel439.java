package com.talvalor.ouvinte.flesh.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Holds a baked root part and forwards its root lookup, animation and rendering to WorldModels439.
 * The static LAYER key is the one that WorldClient439.layers registers and WorldRenderer439 bakes
 * from.
 */
public final class WorldModel439 extends HierarchicalModel<Entity> {
	private final ModelPart root;
	public WorldModel439(ModelPart r) { root = r; }
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "worlds439"), "main");
	@Override public ModelPart m_142109_() { return root; }
	/**
	 * All six entity and motion arguments are forwarded unchanged, and the root is posed in place.
	 */
	@Override public void m_6973_(Entity e, float l, float s, float a, float y, float p) { WorldModels439.animate(root, e, l, s, a, y, p); }
	@Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) { WorldModels439.render(root, pose, buffer, light, overlay, red, green, blue, alpha); }
}
