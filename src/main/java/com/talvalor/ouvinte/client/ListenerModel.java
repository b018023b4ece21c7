/*
 * Drives the listener model from a pose table computed by ListenerMotion instead of from per-part
 * formulas here. createBodyLayer stacks NightmareParts, TrueFormParts and ListenerHorrorParts into
 * one 256x256 mesh. Each animation call resets every part to unit scale and shows either the
 * stalker or the abomination subtree according to trueForm(). It then builds a
 * ListenerMotion.Input from the entity's interpolated values and writes each returned joint onto
 * the part its path names. A transformation effect is layered on top, and then
 * ListenerHorrorParts.animate and AnimationPolish428.after run last, so they see everything
 * written before them.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.ListenerMotion;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.flesh.client.AnimationPolish428;
import com.talvalor.ouvinte.flesh.client.ListenerHorrorParts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class ListenerModel extends HierarchicalModel<ListenerEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "listener"), "main");
    private final ModelPart root;
    private final ModelPart stalker;
    private final ModelPart abomination;
    /**
     * Lookups from path to part are cached per form because the same path names a different part
     * under stalker and under abomination; entries are filled lazily and kept for the model's
     * lifetime.
     */
    private final Map<String, ModelPart> normalCache = new HashMap<>();
    private final Map<String, ModelPart> trueCache = new HashMap<>();

    public ListenerModel(ModelPart root) {
        this.root = root;
        stalker = root.m_171324_("stalker");
        abomination = root.m_171324_("abomination");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        NightmareParts.add(mesh.m_171576_());
        PartDefinition definition = mesh.m_171576_();
        TrueFormParts.add(definition);
        ListenerHorrorParts.add(definition);
        // The last two arguments give the texture size that all three part builders share.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public void m_6973_(ListenerEntity entity, float walk, float amount, float age, float yaw, float pitch) {
        // Scale is put back to 1 for every part, so any part that the pose map leaves out this
        // frame renders at unit scale rather than at an earlier frame's value.
        root.m_171331_().forEach(part -> {
            part.m_233569_();
            part.f_233553_ = 1;
            part.f_233554_ = 1;
            part.f_233555_ = 1;
        });
        stalker.f_104207_ = !entity.trueForm();
        abomination.f_104207_ = entity.trueForm();
        // The fraction of the current tick is recovered from age: an age of 100.4 with f_19797_ at
        // 100 gives 0.4, and the clamp keeps out-of-range differences within 0 to 1.
        float partial = Mth.m_14036_(age - entity.f_19797_, 0, 1);
        // A frozen entity passes 0.0 in place of its m_21324_ value; phase() is turned into two
        // flags, nonzero and exactly 2.
        Map<String, ListenerMotion.Joint> pose = ListenerMotion.pose(new ListenerMotion.Input(entity.trueForm(), entity.motionAge(partial),
                entity.motionStride(partial), entity.motionAmount(partial), entity.crawlBlend(partial),
                entity.ceilingBlend(partial), entity.smoothHeadYaw(partial), entity.smoothHeadPitch(partial),
                entity.frozen() ? 0.0 : entity.m_21324_(partial), entity.phase() != 0, entity.windowPose(),
                entity.phase() == 2,
                entity.banishing()
        ));
        ModelPart active = entity.trueForm() ? abomination : stalker;
        Map<String, ModelPart> cache = entity.trueForm() ? trueCache : normalCache;
        // Joint values overwrite position and rotation outright, and one scale is applied
        // uniformly on all three axes.
        for (Map.Entry<String, ListenerMotion.Joint> entry : pose.entrySet()) {
            // joint keys are slash-separated child paths below the active form; an empty key is the form itself
            ModelPart part = cache.computeIfAbsent(entry.getKey(), path -> {
                ModelPart found = active;
                if (!path.isEmpty()) {
                    for (String child : path.split("/")) {
                        found = found.m_171324_(child);
                    }
                }
                return found;
            });
            ListenerMotion.Joint joint = entry.getValue();
            part.f_104200_ = (float) joint.x();
            part.f_104201_ = (float) joint.y();
            part.f_104202_ = (float) joint.z();
            part.f_104203_ = (float) joint.rx();
            part.f_104204_ = (float) joint.ry();
            part.f_104205_ = (float) joint.rz();
            float scale = (float) joint.scale();
            part.f_233553_ = scale;
            part.f_233554_ = scale;
            part.f_233555_ = scale;
        }
        // This runs after the pose loop, so the subtractions below bend the pose's output instead
        // of being overwritten by it.
        if (entity.trueForm() && entity.transformProgress() < 1) {
            float t = entity.transformProgress();
            // Smoothstep easing: t = 0.5 gives 0.5 * 0.5 * 2 = 0.5, so the scale below is 0.82 +
            // 0.09 = 0.91, and it reaches 1 when t reaches 1.
            float ease = t * t * (3 - 2 * t);
            // The fold is 0 at both ends of the transformation and peaks at 1 when t = 0.5, so the
            // head, jaw and arms bend furthest halfway through.
            float fold = (float) Math.sin(t * Math.PI);
            abomination.f_233553_ = abomination.f_233554_ = abomination.f_233555_ = 0.82F + 0.18F * ease;
            // This replaces whatever vertical position the pose gave the abomination for the whole
            // transformation.
            abomination.f_104201_ = 24;
            ModelPart head = abomination.m_171324_("head");
            head.f_104205_ -= fold * 0.38F;
            head.f_104203_ -= fold * 0.25F;
            head.m_171324_("jaw").f_104205_ -= fold * 0.45F;
            abomination.m_171324_("leftArm").f_104205_ -= fold * 0.25F;
            abomination.m_171324_("rightArm").f_104203_ -= fold * 0.45F;
        }
        ListenerHorrorParts.animate(root, entity, age);
        AnimationPolish428.after(root, entity, walk, amount, age, yaw, pitch, 0);
    }
}
