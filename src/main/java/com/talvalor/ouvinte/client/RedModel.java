package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.expansion.RedEntity;
import com.talvalor.ouvinte.expansion.RedMotion;
import com.talvalor.ouvinte.flesh.client.AnimationPolish428;
import com.talvalor.ouvinte.flesh.client.FleshBossShape425;
import com.talvalor.ouvinte.flesh.client.FleshModels;
import com.talvalor.ouvinte.flesh.client.HorrorBossModels;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** The Unmade: the HorrorBossModels red rig re-boxed by FleshBossShape425, posed by RedMotion, animateRed and AnimationPolish428. */
public final class RedModel extends HierarchicalModel<RedEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "the_unmade"), "main");
    /** The part names RedMotion is asked about; the shape's own *425 bones are left to ride on their parents. */
    private static final FleshModels.Part RIG = HorrorBossModels.redSpecification();
    private final ModelPart root;

    public RedModel(ModelPart root) { this.root = root; }

    @Override public ModelPart m_142109_() { return root; }

    /** 512×256, laid out for the_unmade.png. */
    public static LayerDefinition createBodyLayer() { FleshModels.Part spec = HorrorBossModels.redSpecification(); FleshBossShape425.red(spec); return (LayerDefinition) HorrorBossModels.layer(spec); }

    /**
     * Every part goes back to its baked pose first, because animateRed and the polish add onto what
     * they find. RedMotion gives the gait, roar and strike as offsets from that pose.
     */
    @Override public void m_6973_(RedEntity entity, float walk, float amount, float age, float yaw, float pitch) {
        root.m_171331_().forEach(part -> { part.m_233569_(); part.f_233553_ = 1; part.f_233554_ = 1; part.f_233555_ = 1; });
        float partial = age - entity.f_19797_;
        pose(root, RIG, new RedMotion.Input(age, walk, amount, entity.roarBlend(partial), entity.strikeBlend(partial), yaw, pitch));
        HorrorBossModels.animateRed(root, age);
        AnimationPolish428.after(root, entity, walk, amount, age, yaw, pitch, AnimationPolish428.RED);
    }

    private static void pose(ModelPart parent, FleshModels.Part spec, RedMotion.Input input) {
        for (FleshModels.Part child : spec.children) {
            ModelPart part = parent.m_171324_(child.name); RedMotion.Pose p = RedMotion.pose(child.name, input);
            part.f_104200_ += p.x(); part.f_104201_ += p.y(); part.f_104202_ += p.z(); part.f_104203_ += p.rx(); part.f_104204_ += p.ry(); part.f_104205_ += p.rz();
            part.f_233553_ = p.sx(); part.f_233554_ = p.sy(); part.f_233555_ = p.sz();
            pose(part, child, input);
        }
    }
}
