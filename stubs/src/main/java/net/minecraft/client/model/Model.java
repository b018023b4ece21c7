// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.Model (not the real class): picks a render type for a texture and draws into a vertex sink.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    protected final Function<ResourceLocation, RenderType> f_103107_;
    public Model(Function<ResourceLocation, RenderType> renderType) { f_103107_ = renderType; }
    /** renderType */
    public final RenderType m_103119_(ResourceLocation texture) { return f_103107_.apply(texture); }
    /** renderToBuffer */
    public abstract void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a);
}
