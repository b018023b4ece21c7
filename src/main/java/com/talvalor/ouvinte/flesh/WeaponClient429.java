/*
 * Redirects lance attacks on the client. A main-hand attack input while holding a lance is
 * cancelled without the vanilla swing. If m_6117_ is false and the held item has no cooldown, the
 * client starts the same JAB_COOLDOWN the server uses, swings the main hand and sends a jab
 * request. smash runs when the server's SmashFeedback arrives and clears the local player's fall
 * distance and vertical motion.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels the attack input while a lance is held, swings the hand and asks the
 * server for a jab instead.
 */
@Mod.EventBusSubscriber(modid = "ouvinte", value = Dist.CLIENT)
public final class WeaponClient429 {
    private WeaponClient429() {
    }

    /**
     * The player is fetched reflectively on each call, and any result that is not a Player,
     * including null, gives null, so both callers check it.
     */
    private static Player player() {
        return Reflect.field(
                Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance"),
                "f_91074_|player"
        ) instanceof Player player ? player : null;
    }

    @SubscribeEvent
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND) return;
        Player player = player();
        if (player == null || !WeaponNative429.isLance(player)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        // The cooldown is started locally so that repeated clicks within 20 ticks send no further
        // requests, although the server checks its own cooldown again.
        if (!player.m_6117_() && !player.m_36335_().m_41519_(player.m_21205_().m_41720_())) {
            player.m_36335_().m_41524_(player.m_21205_().m_41720_(), WeaponMath429.JAB_COOLDOWN);
            player.m_6674_(InteractionHand.MAIN_HAND);
            WeaponNative429.requestJab();
        }
    }

    public static void smash() {
        Player player = player();
        if (player == null) return;
        player.f_19789_ = 0.0F;
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
    }
}
