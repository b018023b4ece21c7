// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.HumanoidModel (not the real class): head, body, arms and legs, swung by walking and turned by the look.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head"); f_102809_ = root.m_171324_("hat"); f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm"); f_102812_ = root.m_171324_("left_arm"); f_102813_ = root.m_171324_("right_leg"); f_102814_ = root.m_171324_("left_leg");
    }
    /** createMesh */
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition(); PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, grow.m_171469_(.5f)), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(-5, 2 + yOffset, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171555_(true).m_171488_(-1, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(-1.9f, 12 + yOffset, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171555_(true).m_171488_(-2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9f, 12 + yOffset, 0));
        return mesh;
    }
    protected Iterable<ModelPart> parts() { return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_); }
    /**
     * All parts draw at one scale here, while Minecraft draws the head parts and the body parts
     * separately so that young entities get a larger head.
     */
    @Override public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) { for (ModelPart part : parts()) part.m_104306_(pose, out, light, overlay, r, g, b, a); }
    @Override public void m_6973_(T entity, float limbSwing, float amount, float age, float headYaw, float headPitch) {
        f_102808_.f_104204_ = headYaw * ((float) Math.PI / 180f); f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180f);
        float swing = limbSwing * .6662f;
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * 2 * amount * .5f; f_102812_.f_104203_ = (float) Math.cos(swing) * 2 * amount * .5f;
        // Arm roll is zeroed and age goes unused, so Minecraft's idle arm sway and its crouching,
        // riding and attack poses are absent.
        f_102811_.f_104205_ = 0; f_102812_.f_104205_ = 0;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4f * amount; f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4f * amount;
        f_102809_.m_104315_(f_102808_);
    }
    /** copyPropertiesTo */
    public void m_102872_(HumanoidModel<T> other) {
        // Only attack time carries over besides the part poses, while Minecraft also copies
        // riding, young, crouching and the arm poses.
        super.m_102624_(other);
        other.f_102808_.m_104315_(f_102808_); other.f_102809_.m_104315_(f_102809_); other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_); other.f_102812_.m_104315_(f_102812_); other.f_102813_.m_104315_(f_102813_); other.f_102814_.m_104315_(f_102814_);
    }
}
