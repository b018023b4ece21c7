/*
 * Poses and draws the listener mesh for EyeEntity448: phase chooses between its "stalker" and
 * "abomination" bodies, and act chooses a crouch level. pose() resets every part and asks
 * ListenerMotion for joint values. It finds each joint's part by path under the chosen body
 * through a per-model cache, then writes position, rotation and uniform scale into it. Rendering
 * dims the incoming tint.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.ListenerMotion;
import com.talvalor.ouvinte.flesh.EyeEntity448;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

public final class HallucinationModel450 extends HierarchicalModel<EyeEntity448> {
    final ModelPart root; final Map<String, ModelPart> cache = new HashMap<>();
    public HallucinationModel450(ModelPart root) { this.root = root; }
    /**
     * Multiplies the tint by (.46, .49, .58, .68), so full white draws dimmed and with reduced
     * alpha.
     */
    @Override public void m_7695_(PoseStack st, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) { root.m_104306_(st, vc, light, overlay, r * .46f, g * .49f, b * .58f, a * .68f); }
    @Override public ModelPart m_142109_() { return root; }
    @Override public void m_6973_(EyeEntity448 e, float x, float y, float age, float yaw, float pitch) { pose(e.phase448(), e.act448(), age, yaw, pitch); }
    public void pose(int phase, int act, float age, float yaw, float pitch) {
        // The reset comes first so that a part absent from this frame's pose keeps nothing from
        // the last one.
        root.m_171331_().forEach(p -> { p.m_233569_(); p.f_233553_ = p.f_233554_ = p.f_233555_ = 1f; });
        boolean tall = phase > 0; ModelPart skin = root.m_171324_(tall ? "abomination" : "stalker");
        root.m_171324_("stalker").f_104207_ = !tall; root.m_171324_("abomination").f_104207_ = tall;
        // Act 1 gives crouch .55, act 2 gives 1.0 and any other act gives 0. Act 2 also raises the
        // age-based input from .32 to .85 times age.
        double crouch = act == 1 ? .55 : act == 2 ? 1.0 : 0;
        for (Map.Entry<String, ListenerMotion.Joint> entry : ListenerMotion.pose(new ListenerMotion.Input(tall, age, age * (act == 2 ? .85 : .32), crouch, 0, 0, yaw * .25, pitch * .25, act == 2 ? .7 : 0, false, false, false, false)).entrySet()) {
            // parts are cached per body and slash-separated child path
            ModelPart part = cache.computeIfAbsent((tall ? "T" : "N") + entry.getKey(), k -> { ModelPart cur = skin; if (!entry.getKey().isEmpty()) for (String n : entry.getKey().split("/")) cur = cur.m_171324_(n); return cur; });
            ListenerMotion.Joint j = entry.getValue(); part.f_104200_ = (float) j.x(); part.f_104201_ = (float) j.y(); part.f_104202_ = (float) j.z(); part.f_104203_ = (float) j.rx(); part.f_104204_ = (float) j.ry(); part.f_104205_ = (float) j.rz(); float s = (float) j.scale(); part.f_233555_ = s; part.f_233554_ = s; part.f_233553_ = s;
        }
    }
}
