/*
 * Renders the listener mob with a fixed skin and adds the glow layer on top. Each frame it works
 * out one uniform scale from the entity's state, as a product of factors: 1.22 in true form, times
 * 1.5 in mode 2, and times 0.68 in window pose. On top of that it grows with a fading wobble while
 * emerging, and shrinks while spinning when banished.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class ListenerRenderer extends MobRenderer<ListenerEntity, ListenerModel> {
    private static final ResourceLocation SKIN =
            new ResourceLocation("ouvinte", "textures/entity/listener54.png");
    /**
     * Package-private so the eyes layer can read it.
     */
    static final ResourceLocation EYES =
            new ResourceLocation("ouvinte", "textures/entity/listener_horror_glow.png");

    public ListenerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ListenerModel(ctx.m_174023_(ListenerModel.LAYER)), 0.55f);
        // The renderer passes itself twice, once as the stored owner and once as the layer parent
        // that supplies the model.
        m_115326_(new ListenerEyesLayer(this, this));
    }

    @Override
    public ResourceLocation m_5478_(ListenerEntity listener) {
        return SKIN;
    }

    @Override
    protected void m_7546_(ListenerEntity listener, PoseStack pose, float partialTick) {
        float scale = listener.trueForm() ? 1.22f : 1f;
        if (listener.mode() == 2) {
            scale *= 1.5f;
        }
        if (listener.windowPose()) {
            scale *= 0.68f;
        }
        if (listener.emergeTicks() > 0) {
            // The partial tick adds up to 1/60 between ticks, and the result is clamped at 1. At t
            // = 0.5 the scale is multiplied by 0.55 and the tilt is sin(15)·0.5·15 degrees. The
            // tilt fades to 0 as t reaches 1.
            float t = Math.min(1, listener.emergeProgress() + partialTick / 60f);
            scale *= 0.1f + 0.9f * t;
            pose.m_252781_(Axis.f_252403_.m_252977_(
                    (float) Math.sin(t * 30) * (1 - t) * 15));
        }
        if (listener.banishing()) {
            float t = Math.min(1, listener.banishProgress() + partialTick / 60f);
            // The scale falls as 1 − t², so at t = 0.5 it is 0.75. The 0.02 floor stops it from
            // reaching zero or going negative near t = 1.
            scale *= Math.max(0.02f, 1 - t * t);
            // 900 degrees is two and a half turns over the whole banish.
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 900));
        }
        // Applied once, after all the factors. For example, true form in mode 2 gives 1.22 × 1.5 =
        // 1.83.
        pose.m_85841_(scale, scale, scale);
    }
}
