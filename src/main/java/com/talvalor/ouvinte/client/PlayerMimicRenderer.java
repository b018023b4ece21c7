/*
 * Draws a player-lookalike mob. Its skin comes from the connection's entry for the entity's
 * skinOwner, or otherwise from the default skin for the owner's UUID or the entity's own UUID.
 * Each frame, render picks the wide or slim model by the skin's arm type before the base renderer
 * runs. Once imitationAge passes 180 ticks, the body stretches and the head and arms twist,
 * reaching full effect at 240. Entities flagged by gardenShadow47 get a fixed texture instead of a
 * skin.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.entity.PlayerMimicEntity;
import com.talvalor.ouvinte.flesh.client.HorrorClient47;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class PlayerMimicRenderer extends MobRenderer<PlayerMimicEntity, PlayerModel<PlayerMimicEntity>> {
    /**
     * Both models are baked once in the constructor, and render swaps f_115290_ between them per
     * frame.
     */
    private final PlayerModel<PlayerMimicEntity> normal;
    private final PlayerModel<PlayerMimicEntity> slim;

    public PlayerMimicRenderer(EntityRendererProvider.Context context) {
        // The base renderer starts with the wide-arm model, which the next line keeps as normal.
        super(context, new TwistingModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.normal = f_115290_;
        this.slim = new TwistingModel(context.m_174023_(ModelLayers.f_171166_), true);
    }

    /**
     * Returns null when there is no connection, no owner, or the owner is unknown to the
     * connection; callers then fall back to a default skin.
     */
    private PlayerInfo info(PlayerMimicEntity entity) {
        var connection = Minecraft.m_91087_().m_91403_();
        return connection == null || entity.skinOwner().isEmpty()
            ? null : connection.m_104949_(entity.skinOwner().get());
    }

    @Override
    public ResourceLocation m_5478_(PlayerMimicEntity entity) {
        if (entity.gardenShadow47()) {
            return new ResourceLocation("ouvinte", "textures/entity/garden_shadow47.png");
        }
        PlayerInfo player = info(entity);
        return player != null
            ? player.m_105337_()
            : DefaultPlayerSkin.m_118627_(entity.skinOwner().orElseGet(entity::m_20148_));
    }

    @Override
    public void m_7392_(PlayerMimicEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        PlayerInfo player = info(entity);
        String arms = player != null
            ? player.m_105336_()
            : DefaultPlayerSkin.m_118629_(entity.skinOwner().orElseGet(entity::m_20148_));
        // Any arm type other than "slim" uses the wide model, and the swap must happen before
        // super renders with f_115290_.
        this.f_115290_ = "slim".equals(arms) ? slim : normal;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    protected void m_7546_(PlayerMimicEntity entity, PoseStack pose, float partialTick) {
        // Progress is interpolated with partialTick. At age 210 it is 0.5, giving scale 0.875,
        // 1.325, 0.925; from age 240 on it is 1, giving 0.75, 1.65, 0.85.
        float progress = Mth.m_14036_((entity.imitationAge() + partialTick - 180.0F) / 60.0F, 0.0F, 1.0F);
        pose.m_85841_(1.0F - 0.25F * progress, 1.0F + 0.65F * progress, 1.0F - 0.15F * progress);
    }

    /** Player model that tilts the head and spreads the arms as the imitation ages. */
    private static final class TwistingModel extends PlayerModel<PlayerMimicEntity> {
        TwistingModel(ModelPart root, boolean slim) { super(root, slim); }

        @Override
        public void m_6973_(PlayerMimicEntity entity, float walkAnimation, float walkAmount,
                              float age, float headYaw, float headPitch) {
            HorrorClient47.resetPose(this);
            super.m_6973_(entity, walkAnimation, walkAmount, age, headYaw, headPitch);
            // Uses whole ticks without partialTick, so the twist advances once per tick while the
            // body scale moves smoothly.
            float transform = Mth.m_14036_((entity.imitationAge() - 180) / 60.0F, 0.0F, 1.0F);
            // Replaces the angle set by super with a ±0.10 sine sway plus up to 0.6 from the
            // transform.
            f_102808_.f_104205_ = Mth.m_14031_(age * 0.12F) * 0.10F + transform * 0.6F;
            f_102809_.m_104315_(f_102808_);
            // The two arms shift in opposite directions by up to 0.8 each, on top of the angles
            // super computed. Each paired part then copies its partner so they stay aligned.
            f_102812_.f_104205_ -= transform * 0.8F;
            f_102811_.f_104205_ += transform * 0.8F;
            f_103374_.m_104315_(f_102812_);
            f_103375_.m_104315_(f_102811_);
            // Runs last so it works on the finished pose.
            HorrorClient47.doublePose(this, entity, age);
        }
    }
}
