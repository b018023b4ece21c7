/*
 * Shows client-side effects for entities that the server reports as possessed, keyed by entity id
 * in a map of marks. receive stores or removes marks, and the client tick advances a private
 * clock, drops marks not refreshed within 60 ticks and clears them all when the level changes. A
 * mark's age is extrapolated from the server's value plus the clock ticks elapsed since receipt.
 * The event handlers use that age to warp deformed animals and marked players, block the local
 * player's movement and interaction, roll the camera and draw a fixed text line. Every handler
 * except logout does nothing while WorldPeace452.clientQuiet453() is true.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.ClientOptions;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.flesh.WorldPeace452;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Animal;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ouvinte", value = Dist.CLIENT)
public final class PossessionEffects {
    /**
     * age is the server's age at receipt and received is the clock value at that moment; deformed
     * and player choose which render effect applies.
     */
    private record Mark(int age, boolean deformed, boolean player, long received) {
    }

    private static final Map<Integer, Mark> MARKS = new HashMap<>();
    /**
     * The clock counts only client ticks that are not paused, so the extrapolated age and the
     * expiry window both stop while paused.
     */
    private static long clock;
    private static Object currentLevel;

    public static void receive(Packets.Possession message) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        // A negative age removes the mark; any other age replaces the previous one and restarts
        // its expiry window.
        if (message.age() < 0) {
            MARKS.remove(message.entityId());
        } else {
            MARKS.put(message.entityId(), new Mark(message.age(), message.deformed(), message.player(), clock));
        }
    }

    private static float age(Mark mark) {
        // Example: an age of 100 received at clock 500 reads as 130 at clock 530; a player mark
        // read at clock 600 would be 200, which is capped at 190.
        return Math.min(mark.player ? 190 : 300, mark.age + clock - mark.received);
    }

    private static Mark local() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? null : MARKS.get(player.m_19879_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The level check runs before the pause check, so a level change clears marks even while
        // paused.
        if (currentLevel != mc.f_91073_) {
            MARKS.clear();
            currentLevel = mc.f_91073_;
        }
        if (mc.m_91104_()) {
            return;
        }
        clock++;
        // marks that are not refreshed by the server expire
        MARKS.entrySet().removeIf(entry -> clock - entry.getValue().received > 60);
        if (local() != null && mc.f_91074_ != null) {
            mc.f_91074_.m_6858_(false);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        MARKS.clear();
        currentLevel = null;
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        if (local() == null) {
            return;
        }
        Input input = event.getInput();
        // While the local player is marked, both movement axes are zeroed and every boolean input
        // flag is cleared, so no key drives movement.
        input.f_108567_ = 0;
        input.f_108566_ = 0;
        input.f_108573_ = false;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        if (local() != null) {
            // The interaction is cancelled and the hand swing suppressed, so the action has no
            // visible effect.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void animal(RenderLivingEvent.Pre<?, ?> event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        if (!(event.getEntity() instanceof Animal)) {
            return;
        }
        Mark mark = MARKS.get(event.getEntity().m_19879_());
        if (mark == null || !mark.deformed) {
            return;
        }
        float time = age(mark) + event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        // The non-uniform scale is applied before the rotation, so the creature is squeezed
        // sideways and stretched upward before it tilts.
        pose.m_85841_(0.65F, 2.05F, 1.45F);
        // The tilt is a fixed 12, plus a wobble of up to ±4 that reduced mode removes.
        pose.m_252781_(Axis.f_252403_.m_252977_(12 + (ClientOptions.REDUCED.get() ? 0 : Mth.m_14031_(time * 0.6F) * 4)));
    }

    @SubscribeEvent
    public static void player(RenderPlayerEvent.Pre event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        Mark mark = MARKS.get(event.getEntity().m_19879_());
        if (mark == null || !mark.player) {
            return;
        }
        float time = age(mark) + event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        // The transformation ramps from 0 at time 125 to 1 at 185: at time 155 it is 0.5, which
        // gives a scale of 0.74, 1.45 and 0.875.
        float transform = Mth.m_14036_((time - 125) / 60, 0, 1);
        // The shake amplitude grows from 2 to 7 as the transformation completes, and reduced mode
        // turns it off.
        float shake = ClientOptions.REDUCED.get() ? 0 : Mth.m_14031_(time * 0.9F) * (2 + transform * 5);
        pose.m_252781_(Axis.f_252403_.m_252977_(shake));
        pose.m_85841_(1 - transform * 0.52F, 1 + transform * 0.9F, 1 - transform * 0.25F);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        Mark mark = local();
        if (mark == null || ClientOptions.REDUCED.get()) {
            return;
        }
        // The camera roll is offset by up to ±1.4; it uses the age without a partial tick, so it
        // moves in whole-tick steps.
        event.setRoll(event.getRoll() + Mth.m_14031_(age(mark) * 0.12F) * 1.4F);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        if (local() == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The text is drawn at the horizontal midpoint, 70 units above the bottom of the screen.
        event.getGuiGraphics().m_280653_(mc.f_91062_, Component.m_237113_("ELE EST\u00c1 USANDO O SEU CORPO"), mc.m_91268_().m_85445_() / 2, mc.m_91268_().m_85446_() - 70, 0xDCB8AB);
    }
}
