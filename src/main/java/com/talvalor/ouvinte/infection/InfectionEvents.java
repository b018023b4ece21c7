/*
 * Connects Forge events to the outbreak code: server ticks go to InfectionRuntime, damage and
 * logout end a player's channel, and commands under ouvinte start, inspect, pause, resume or clear
 * an outbreak or force a boss. The handlers are instance methods, so an instance must be
 * registered on the event bus for any of them to run. The LOWEST-priority handlers forward to
 * BossBarLifecycle, WormQueenBattle and WormNest after listeners at higher priorities.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.BossBarLifecycle;
import com.talvalor.ouvinte.flesh.InfectionRuntime;
import com.talvalor.ouvinte.flesh.WormNest;
import com.talvalor.ouvinte.flesh.WormQueenBattle;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent;
import net.minecraftforge.event.level.ExplosionEvent.Detonate;
import net.minecraftforge.event.level.LevelEvent.Unload;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class InfectionEvents {
    @SubscribeEvent public void tick(TickEvent.ServerTickEvent event) { InfectionRuntime.serverTick(event); }
    /**
     * Cancels only on a positive amount. channelTick's own health check catches damage only once
     * health has dropped.
     */
    @SubscribeEvent public void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() > 0) Infection.cancelChannel(player);
    }
    /**
     * Drops the channel position without a message, so no channel carries over when the player
     * logs back in.
     */
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Director.data(player).m_128473_("infectionChannelPos");
    }
    @SubscribeEvent public void commands(RegisterCommandsEvent event) {
        // Every subcommand is gated by the requires predicate on the root. iniciar and boss_carne
        // return 0 when they fail; the others always return 1.
        event.getDispatcher().register(Commands.m_82127_("ouvinte").requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("infeccao")
                .then(Commands.m_82127_("iniciar").executes(ctx -> {
                    var player = ctx.getSource().m_81375_();
                    boolean started = Infection.tryStart(player);
                    player.m_213846_(Text.tr(player, started ? "infection.ouvinte.command_started" : "infection.ouvinte.no_site"));
                    return started ? 1 : 0;
                }))
                .then(Commands.m_82127_("status").executes(ctx -> { Infection.status(ctx.getSource().m_81375_(), false); return 1; }))
                .then(Commands.m_82127_("pausar").executes(ctx -> {
                    // Pausing stops only the spread, stage, boss, sound and periodic status work
                    // in tick; channels, inform and cleanup keep running.
                    var state = InfectionState.get(ctx.getSource().m_81372_());
                    state.paused = true;
                    state.m_77762_();
                    ctx.getSource().m_288197_(() -> Component.m_237115_("infection.ouvinte.paused"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("retomar").executes(ctx -> {
                    var state = InfectionState.get(ctx.getSource().m_81372_());
                    state.paused = false;
                    state.m_77762_();
                    ctx.getSource().m_288197_(() -> Component.m_237115_("infection.ouvinte.growing"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("limpar").executes(ctx -> {
                    // Ends the outbreak as contained with no reward. The healing message is sent
                    // even when no outbreak was active, since finish then does nothing.
                    ServerLevel level = ctx.getSource().m_81372_();
                    var state = InfectionState.get(level);
                    Infection.finish(level, state, false);
                    ctx.getSource().m_288197_(() -> Component.m_237115_("infection.ouvinte.healing"), false);
                    return 1;
                })))
            .then(Commands.m_82127_("boss_carne").executes(ctx -> {
                var player = ctx.getSource().m_81375_();
                // A boss is spawned only after tryStart succeeds, and as a non-replacement in the
                // player's level.
                if (!Infection.tryStart(player)) return 0;
                boolean spawned = Infection.spawnBoss(player.m_284548_(), InfectionState.get(player.m_284548_()), false);
                Infection.status(player, false);
                return spawned ? 1 : 0;
            })));
    }


    /**
     * The two handlers that take PlayerEvent receive its subtypes as well.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void motherTracking44(PlayerEvent event) { BossBarLifecycle.playerEvent(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void motherLeave44(EntityLeaveLevelEvent event) { BossBarLifecycle.entityLeave(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void motherUnload44(Unload event) { BossBarLifecycle.levelUnload(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void queenTracking46(PlayerEvent event) { WormQueenBattle.playerEvent(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void queenLeave46(EntityLeaveLevelEvent event) { WormQueenBattle.entityLeave(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void queenUnload46(Unload event) { WormQueenBattle.levelUnload(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void nestExplosion46(Detonate event) { WormNest.explosion(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void nestPlace46(EntityPlaceEvent event) { WormNest.placeBlock(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void nestEnter46(PlayerInteractEvent.RightClickBlock event) { WormNest.interact(event); }
}
