/*
 * Draws EyeEntity448 as one of four shapes built in code, chosen by the entity's phase: a
 * 48-segment ring, a long beam, a round disk and a clipped wedge. mesh() bakes all four as named
 * children of one part, kept in root. draw() shows only the phase's child, then scales and tints
 * it. The render override supplies the phase, plus a scale and a closing flag unpacked from
 * act448.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.EyeEntity448;
import com.talvalor.ouvinte.flesh.Reflect;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class GlyphRenderer451 extends EntityRenderer<EyeEntity448> {
    static final ResourceLocation WHITE = new ResourceLocation("ouvinte", "textures/entity/lunar_white428.png");
    final ModelPart root = mesh();

    public GlyphRenderer451(EntityRendererProvider.Context context) { super(context); }
    @Override public ResourceLocation m_5478_(EyeEntity448 entity) { return WHITE; }
    /**
     * Ignores the frustum and position and always answers true.
     */
    @Override public boolean m_5523_(EyeEntity448 e, Frustum f, double x, double y, double z) { return true; }

    public static ModelPart mesh() {
        Object spec = Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");
        Object mesh = Reflect.call(spec, "m_171576_|getRoot");
        FleshModels.Part burst = new FleshModels.Part("ring", 0, 0, 0, 0, 0, 0);
        for (int i = 0; i < 48; i++) {
            // Consecutive points lie π/24 (7.5°) apart on a radius-16 circle, so i = 47 ends at 2π
            // and the 48 edges close the loop.
            double a0 = Math.PI * i / 24D, a1 = Math.PI * (i + 1) / 24D;
            FinalModels448.beam(burst, "edge" + i, 0, Math.sin(a0) * 16, 0, Math.cos(a0) * 16, Math.sin(a1) * 16, 0, Math.cos(a1) * 16, .32);
        }
        FleshModels.Part beam = new FleshModels.Part("beam", 0, 0, 0, 0, 0, 0); FinalModels448.box(beam, 0, -16.8, 0, 0, 33.6, .12, 16);
        FleshModels.Part disk = new FleshModels.Part("disk", 0, 0, 0, 0, 0, 0);
        // Each unit strip's half-width is the circle's half chord at z = i + .5: i = 0 gives about
        // 15.99 and i = -16 about 3.97.
        for (int i = -16; i < 16; i++) { double x = Math.sqrt(Math.max(0, 256 - (i + .5) * (i + .5))); FinalModels448.box(disk, 0, -x, 0, i, x * 2, .12, 1); }
        FleshModels.Part wedge = new FleshModels.Part("wedge", 0, 0, 0, 0, 0, 0);
        // The half-width (i + .5)·tan 30° makes a 60° fan until the circle's chord is narrower: i
        // = 1 gives 0.87, while i = 15 takes the chord, 3.97, over 8.95.
        for (int i = 1; i < 16; i++) { double x = Math.min((i + .5) * Math.tan(Math.PI / 6), Math.sqrt(Math.max(0, 256 - (i + .5) * (i + .5)))); FinalModels448.box(wedge, 0, -x, 0, i, x * 2, .12, 1); }
        for (FleshModels.Part p : new FleshModels.Part[] { burst, beam, disk, wedge }) FinalModels448.bake(mesh, p);
        Object def = Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition", "m_171565_|create", spec, 16, 16);
        return (ModelPart) Reflect.call(def, "m_171564_|bakeRoot");
    }
    public static void draw(ModelPart root, PoseStack st, VertexConsumer vc, int phase, float scale, boolean closing) {
        // The phase indexes this array, so at most one child is visible, and a phase outside 0 to
        // 3 hides all four.
        String[] part = { "ring", "beam", "disk", "wedge" }; for (int i = 0; i < part.length; i++) root.m_171324_(part[i]).f_104207_ = i == phase;
        // Phase 1 keeps its first axis unscaled. Closing tints (1, .68, .25, .65); otherwise the
        // tint is (.92, .08, .16) at alpha .75 for the ring and .22 for the rest.
        st.m_85836_(); st.m_85841_(phase == 1 ? 1 : scale, 1, scale); root.m_104306_(st, vc, 15728880, OverlayTexture.f_118083_, closing ? 1f : .92f, closing ? .68f : .08f, closing ? .25f : .16f, closing ? .65f : (phase == 0 ? .75f : .22f)); st.m_85849_();
    }
    @Override public void m_7392_(EyeEntity448 e, float y, float pt, PoseStack st, MultiBufferSource source, int light) {
        st.m_85836_(); st.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_())); int act = e.act448();
        // low bit of act selects the closing colours, the rest is the scale in percent
        draw(root, st, source.m_6299_(RenderType.m_110473_(WHITE)), e.phase448(), Math.max(.05f, (act >> 1) / 100f), (act & 1) != 0);
        st.m_85849_();
    }
}
