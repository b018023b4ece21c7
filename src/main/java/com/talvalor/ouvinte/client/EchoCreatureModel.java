/*
 * Animates a creature model that can take one of three forms, deer, moth or wanderer, each a named
 * subtree of the root that the constructor stores once. On each animation call it resets every
 * part and sets each subtree's flag from the entity's deer() and moth() answers. It then poses
 * only one branch: head turn and leg swing for the deer, body bob and wing flap for the moth, or a
 * slow sway and head turn for the wanderer. AnimationPolish428.after runs last with the value 7,
 * so it sees every value written here.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.entity.EchoCreatureEntity;
import com.talvalor.ouvinte.flesh.client.AnimationPolish428;
import com.talvalor.ouvinte.flesh.client.EchoFauna425;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class EchoCreatureModel extends HierarchicalModel<EchoCreatureEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ouvinte", "echo_fauna"), "main");
    private final ModelPart root;
    private final ModelPart deer;
    private final ModelPart moth;
    private final ModelPart wanderer;
    public EchoCreatureModel(ModelPart root) {
        this.root = root;
        deer = root.m_171324_("deer");
        moth = root.m_171324_("moth");
        wanderer = root.m_171324_("wanderer");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        return (LayerDefinition) EchoFauna425.layer();
    }

    @Override
    public void m_6973_(EchoCreatureEntity entity, float walk, float amount, float age, float yaw, float pitch) {
        // The reset on every descendant comes first, so the additive change to the moth's position
        // below starts from the same base each frame and does not pile up across frames.
        root.m_171331_().forEach(ModelPart::m_233569_);

        deer.f_104207_ = entity.deer();
        moth.f_104207_ = entity.moth();
        // The wanderer's flag is true only when neither other form applies; if deer() and moth()
        // are both true, both flags are set, but only the deer branch is animated.
        wanderer.f_104207_ = !entity.deer() && !entity.moth();

        if (entity.deer()) {
            // Example: a yaw of 30 gives 30 * 0.017453292 * 0.5 ≈ 0.262 on the head.
            deer.m_171324_("head").f_104204_ = yaw * 0.017453292F * 0.5F;
            // With walk 0 and amount 1, legs -1_-1 and 1_1 get cos(0) * 0.6 = 0.6 and the other
            // two get cos(π) * 0.6 = -0.6; with amount 0, all four stay at 0.
            for (int side : new int[] { -1, 1 }) {
                for (int row : new int[] { -1, 1 }) {
                    // diagonal legs swing together, the other pair half a cycle behind
                    deer.m_171324_("leg" + side + "_" + row).f_104203_ = Mth.m_14089_(walk * 0.65F + (side * row == 1 ? 0.0F : 3.1415927F)) * 0.6F * amount;
                }
            }
        } else if (entity.moth()) {
            // This adds to the reset value rather than replacing it, so the body bobs within ±1.5
            // of its base.
            moth.f_104201_ += Mth.m_14031_(age * 0.09F) * 1.5F;
            for (int side : new int[] { -1, 1 }) {
                // Multiplying by side mirrors the two wings; each wing's magnitude runs between
                // 0.25 - 0.8 = -0.55 and 0.25 + 0.8 = 1.05.
                moth.m_171324_("wing" + side).f_104205_ = side * (0.25F + Mth.m_14031_(age * 0.65F) * 0.8F);
            }
        } else {
            // The slow factor of 0.04 and the small amplitude give a barely visible lean of at
            // most ±0.035.
            wanderer.f_104205_ = Mth.m_14031_(age * 0.04F) * 0.035F;
            wanderer.m_171324_("head").f_104204_ = yaw * 0.017453292F * 0.4F;
        }
        AnimationPolish428.after(root, entity, walk, amount, age, yaw, pitch, 7);
    }
}
