// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.PlayerModel (not the real class): the humanoid with sleeves, trousers and jacket that follow its limbs.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    /**
     * slim is ignored here, while Minecraft keeps it to shift held items onto the narrower arm.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve"); f_103375_ = root.m_171324_("right_sleeve"); f_103376_ = root.m_171324_("left_pants"); f_103377_ = root.m_171324_("right_pants"); f_103378_ = root.m_171324_("jacket");
    }
    /** createMesh */
    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        // Unlike Minecraft's player mesh, this one adds no ear or cloak part, so the model has no
        // cape to draw.
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0); PartDefinition root = mesh.m_171576_();
        CubeDeformation outer = grow.m_171469_(.25f); float arm = slim ? 3 : 4;
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1, -2, -2, arm, 12, 4, grow), PartPose.m_171419_(5, slim ? 2.5f : 2, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(slim ? -2 : -3, -2, -2, arm, 12, 4, grow), PartPose.m_171419_(-5, slim ? 2.5f : 2, 0));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1, -2, -2, arm, 12, 4, outer), PartPose.m_171419_(5, slim ? 2.5f : 2, 0));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(slim ? -2 : -3, -2, -2, arm, 12, 4, outer), PartPose.m_171419_(-5, slim ? 2.5f : 2, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48).m_171488_(-2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9f, 12, 0));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(1.9f, 12, 0));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(-1.9f, 12, 0));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4, 0, -2, 8, 12, 4, outer), PartPose.f_171404_);
        return mesh;
    }
    @Override protected Iterable<ModelPart> parts() { return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_103374_, f_103375_, f_103376_, f_103377_, f_103378_); }
    @Override public void m_6973_(T entity, float limbSwing, float amount, float age, float headYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, amount, age, headYaw, headPitch);
        f_103376_.m_104315_(f_102814_); f_103377_.m_104315_(f_102813_); f_103374_.m_104315_(f_102812_); f_103375_.m_104315_(f_102811_); f_103378_.m_104315_(f_102810_);
    }
}
