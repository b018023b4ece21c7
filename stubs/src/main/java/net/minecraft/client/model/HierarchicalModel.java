// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.HierarchicalModel (not the real class): an entity model drawn from one root ModelPart.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    public HierarchicalModel() { this(RenderType::m_110458_); }
    public HierarchicalModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }
    /** root */
    public abstract ModelPart m_142109_();
    @Override public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) { m_142109_().m_104306_(pose, out, light, overlay, r, g, b, a); }
}
