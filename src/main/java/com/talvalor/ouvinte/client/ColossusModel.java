package com.talvalor.ouvinte.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.talvalor.ouvinte.flesh.client.AnimationPolish428;
import com.talvalor.ouvinte.flesh.client.FleshBossShape425;
import com.talvalor.ouvinte.flesh.client.FleshModels;
import com.talvalor.ouvinte.flesh.client.HorrorBossModels;
import com.talvalor.ouvinte.infection.FleshColossus;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** The flesh mother: the HorrorBossModels mother rig re-boxed by FleshBossShape425, posed by animateMother and AnimationPolish428. */
public final class ColossusModel extends HierarchicalModel<FleshColossus> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "flesh_mother"), "main");
    private final ModelPart root;

    public ColossusModel(ModelPart root) { this.root = root; }

    @Override public ModelPart m_142109_() { return root; }

    public static LayerDefinition createBodyLayer() { FleshModels.Part spec = HorrorBossModels.motherSpecification(); FleshBossShape425.mother(spec); return (LayerDefinition) HorrorBossModels.layer(spec); }

    /** animateMother reads phase, action, actionAge and heartOpen and adds onto some joints, so the pose is reset first. */
    @Override public void m_6973_(FleshColossus entity, float walk, float amount, float age, float yaw, float pitch) {
        root.m_171331_().forEach(part -> { part.m_233569_(); part.f_233553_ = 1; part.f_233554_ = 1; part.f_233555_ = 1; });
        HorrorBossModels.animateMother(root, entity, age);
        AnimationPolish428.after(root, entity, walk, amount, age, yaw, pitch, AnimationPolish428.MOTHER);
    }

    /** Draws the heart alone, through rootBody and body as posed this frame, at full brightness (the eyes layer of the renderer). */
    public void renderHeart(PoseStack pose, VertexConsumer out, int overlay) {
        ModelPart rig = root.m_171324_("rootBody"), body = rig.m_171324_("body");
        if (!root.f_104207_ || !rig.f_104207_ || !body.f_104207_) return;
        pose.m_85836_();
        root.m_104299_(pose); rig.m_104299_(pose); body.m_104299_(pose);
        body.m_171324_("heart").m_104306_(pose, out, 0xF000F0, overlay, 1, 1, 1, 1);
        pose.m_85849_();
    }
}
