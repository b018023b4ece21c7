/*
 * Forge event handlers that keep trapped players inside the chase and echo dimensions and pace
 * scares from per-player data in Director.data. Blocking item use, cancelling dimension travel and
 * flagging respawns hold the trap, while breaking blocks and walking push out a noiseUntil
 * deadline. The player tick first sends a flagged player back in, then hands the chase dimension
 * to ChaseWorld. In the echo dimension it runs the seal finale and any due chase teleport, and
 * last it rolls a paced random event. beginGod and beginFinal only set pendingTeleport; a later
 * tick starts the chase once that time passes.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.EchoCreatureEntity;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.world.ChaseWorld;
import com.talvalor.ouvinte.world.EchoWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HorrorEvents {
    @SubscribeEvent
    public void noShortcut(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player
                && ChaseWorld.isChase(player.m_9236_())
                && (event.getItemStack().m_150930_(Items.f_42584_) || event.getItemStack().m_150930_(Items.f_42730_))) {
            event.setCanceled(true);
            player.m_5661_(Text.tr(player, "message.ouvinte.no_teleport"), true);
        }
    }

    @SubscribeEvent
    public void travel(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = Director.data(player);
            // A set internalTransfer flag lets a transfer through even while trapped; any other
            // change is cancelled, and the message shows the current seal count.
            if (data.m_128471_("trapped") && !data.m_128471_("internalTransfer")) {
                event.setCanceled(true);
                player.m_5661_(Text.tr(player, "message.ouvinte.exit_locked", QuestRules.count(data.m_128451_("seals"))), true);
            }
        }
    }

    /** Respawning while trapped flags the player so the next tick sends them back into the chase or the echo world. */
    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && Director.data(player).m_128471_("trapped")) {
            Director.data(player).m_128379_("recoverAdventure", true);
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ChaseWorld.removeHunter(player);
    }

    @SubscribeEvent
    public void noise(BlockEvent.BreakEvent event) {
        // Breaking a block moves noiseUntil to at least 60 past the current level time; Math.max
        // keeps a later stored deadline, so a break never shortens it.
        if (event.getPlayer() instanceof ServerPlayer player) Director.data(player).m_128356_("noiseUntil", Math.max(Director.data(player).m_128454_("noiseUntil"), player.m_9236_().m_46467_() + 60));
    }

    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        if (Horror47Hooks.skipLegacy(event)) return;
        // Work runs only in the END phase, only when f_19797_ is a multiple of five and only when
        // m_6084_ is true, so the positions compared below are one such run apart.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 5 != 0 || !player.m_6084_()) return;
        CompoundTag data = Director.data(player);
        long time = player.m_9236_().m_46467_();
        // Horizontal movement since the last run counts as noise when the squared xz distance is
        // between 0.004 and 100, about 0.063 to 10 blocks: moving 3 blocks gives 9 and extends
        // noiseUntil to at least time + 8. There is no check on the first run, while m_6144_ is
        // true or before silencedUntil.
        if (data.m_128441_("noiseX") && !player.m_6144_() && data.m_128454_("silencedUntil") <= time) {
            double dx = player.m_20185_() - data.m_128459_("noiseX"), dz = player.m_20189_() - data.m_128459_("noiseZ");
            double distance = dx * dx + dz * dz; if (distance > 0.004D && distance < 100D) data.m_128356_("noiseUntil", Math.max(data.m_128454_("noiseUntil"), time + 8)); }
        // The position is stored on every run, so the next comparison covers only the latest
        // interval.
        data.m_128347_("noiseX", player.m_20185_());
        data.m_128347_("noiseZ", player.m_20189_());
        // The respawn flag is cleared before rerouting, so it is handled once. An active chase
        // restarts in its chaseFinal mode; otherwise the player goes to fixed echo coordinates
        // with 600 of grace. If the echo level is null, the flag is still cleared and nothing else
        // happens.
        if (data.m_128471_("recoverAdventure")) { data.m_128473_("recoverAdventure");
            if (data.m_128471_("chaseActive")) { ChaseWorld.start(player, data.m_128471_("chaseFinal")); return; }
            ServerLevel echo = player.f_8924_.m_129880_(EchoWorld.DIMENSION); if (echo != null) { EchoWorld.ensureBuilt(echo); EchoWorld.transfer(player, echo, 0.5, 73, 2.5, 180, 0); data.m_128356_("graceUntil", echo.m_46467_() + 600); }
        }
        // Returning here keeps the echo logic and random events out of the chase dimension.
        if (ChaseWorld.isChase(player.m_9236_())) { ChaseWorld.tick(player); return; }
        if (EchoWorld.isEcho(player.m_9236_())) {
            // Because this handler only runs on multiples of five, anchor repair happens on every
            // fourth run.
            if (player.f_19797_ % 20 == 0) EchoWorld.repairNearbyAnchors(player);
            // The finale is queued 40 later only while no teleport or finale is pending, so later
            // runs never push it back.
            if (QuestRules.all(data.m_128451_("seals")) && !data.m_128471_("cleared")
                    && !data.m_128441_("pendingTeleport") && !data.m_128441_("finalScheduled")) data.m_128356_("finalScheduled", time + 40);
            if (data.m_128441_("finalScheduled") && time >= data.m_128454_("finalScheduled")) {
                data.m_128473_("finalScheduled"); beginFinal(player);
            }
            if (data.m_128441_("godScheduled") && time >= data.m_128454_("godScheduled")) {
                data.m_128473_("godScheduled"); beginGod(player);
            }
            // If ChaseWorld.start returns false, the same finale mode is restored and retried 100
            // later; the return skips this run's random event.
            if (data.m_128441_("pendingTeleport") && time >= data.m_128454_("pendingTeleport")) {
                boolean finale = data.m_128471_("pendingFinal");
                data.m_128473_("pendingTeleport");
                if (!ChaseWorld.start(player, finale)) { data.m_128379_("pendingFinal", finale); data.m_128356_("pendingTeleport", time + 100); }
                else data.m_128473_("chaseQueued");
                return;
            }
            if (Settings.AMBIENT_CREATURES.get() && player.f_19797_ % 200 == 0) spawnAmbient(player);
        }
        if (player.m_7500_() || player.m_5833_() || player.m_9236_().m_46791_() == Difficulty.PEACEFUL
                || !Settings.EVENTS.get() || time < data.m_128454_("graceUntil") || time < data.m_128454_("nextEvent")
                || data.m_128441_("pendingTeleport")) return;
        // nextEvent is set before the checks below, so a roll they skip still waits the full gap.
        // In the echo world the gap is 20 × max(18, 55 − 7 × seals): 0 seals gives 1100, 3 gives
        // 680, and 6 or more gives 360. Elsewhere it is 1800.
        data.m_128356_("nextEvent", time + 20L * (EchoWorld.isEcho(player.m_9236_())
                ? Math.max(18, 55 - QuestRules.count(data.m_128451_("seals")) * 7) : 90));
        // Outside the echo world the roll is dropped when m_46462_ is false and m_46803_ at the
        // player's block is above 7.
        if (!EchoWorld.isEcho(player.m_9236_()) && !player.m_284548_().m_46462_()
                && player.m_9236_().m_46803_(player.m_20183_()) > 7) return;
        if (Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) return;
        randomEvent(player);
    }

    /**
     * Runs only in the echo world, outside wards, while godSeen is unset and nothing is pending;
     * it then schedules a non-final chase 32 later for the tick to start.
     */
    public static void beginGod(ServerPlayer player) {
        CompoundTag data = Director.data(player);
        if (!EchoWorld.isEcho(player.m_9236_()) || data.m_128471_("godSeen")
                || data.m_128441_("pendingTeleport") || data.m_128441_("finalScheduled")) return;
        if (Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) return;
        data.m_128379_("godSeen", true);
        data.m_128379_("pendingFinal", false);
        data.m_128356_("pendingTeleport", player.m_9236_().m_46467_() + 32L);
        Speech.say(player, "god");
        Packets.send(player, data.m_128451_("seals"), 1F, 3);
        player.m_6330_(Content.sound("sting"), SoundSource.HOSTILE, 0.8F, 0.65F);
    }

    /**
     * Marks the pending chase as final 45 later; with the 40 queued in tick, the chase starts
     * about 85 after all seals are counted.
     */
    public static void beginFinal(ServerPlayer player) {
        if (!EchoWorld.isEcho(player.m_9236_()) || !QuestRules.all(Director.data(player).m_128451_("seals"))) return;
        CompoundTag data = Director.data(player);
        data.m_128379_("pendingFinal", true);
        data.m_128356_("pendingTeleport", player.m_9236_().m_46467_() + 45L);
        Speech.say(player, "run_final");
        Packets.send(player, data.m_128451_("seals"), 1F, 5);
    }

    private static void spawnAmbient(ServerPlayer player) {
        // No spawn happens with 8 or more creatures in the player's box grown by 64, or when
        // findSpawn returns null.
        if (player.m_284548_().m_45976_(EchoCreatureEntity.class, player.m_20191_().m_82400_(64)).size() >= 8) return;
        Vec3 pos = Director.findSpawn(player, 12, 28, 2.3); if (pos == null) return;
        EntityType<? extends EchoCreatureEntity> type = switch (player.m_217043_().m_188503_(3)) {
            case 0 -> Content.HOLLOW_DEER.get();
            case 1 -> Content.ECHO_MOTH.get();
            default -> Content.LOST_WANDERER.get();
        };
        EchoCreatureEntity creature = type.m_20615_(player.m_284548_()); if (creature == null) return;
        creature.m_7678_(pos.f_82479_, pos.f_82480_,pos.f_82481_,0,0); player.m_284548_().m_7967_(creature);
    }

    private static void randomEvent(ServerPlayer player) {
        ServerLevel level=player.m_284548_();
        // The step sound plays at a point five units back along m_20154_ from the player.
        switch(level.f_46441_.m_188503_(8)){case 0->{Vec3 behind=player.m_20182_().m_82546_(player.m_20154_().m_82490_(5));level.m_6263_(null,behind.f_82479_,behind.f_82480_,behind.f_82481_,SoundEvents.f_144112_,SoundSource.HOSTILE,1.2f,.65f);Speech.say(player,"steps");}
            // Scans the 11 × 5 × 11 box around the player, skips positions failing m_46805_, and
            // sets f_52727_ false on the first door where it is true; the sound and speech play
            // even if no door changed.
            case 1->{for(BlockPos p:BlockPos.m_121940_(player.m_20183_().m_7918_(-5,-2,-5),player.m_20183_().m_7918_(5,2,5))){if(!level.m_46805_(p))continue;BlockState s=level.m_8055_(p);if(s.m_60734_() instanceof DoorBlock&&s.m_61143_(DoorBlock.f_52727_)){level.m_7731_(p,s.m_61124_(DoorBlock.f_52727_,false),3);break;}}player.m_6330_(SoundEvents.f_12626_,SoundSource.HOSTILE,.8f,.7f);Speech.say(player,"door");}
            case 2->{player.m_7292_(new MobEffectInstance(MobEffects.f_216964_,70,0,false,false));Speech.say(player,"remember");}
            // Any failed check ends this case without speech: the presence is unavailable, no
            // spawn point is found, more than two listeners are within 32, or the entity is null.
            // Otherwise the apparition's yaw is the player's plus 180.
            case 3->{if(!OuvintePresence.available(player.f_8924_)) break;Vec3 pos=Director.findSpawn(player,14,25,3.1);if(pos==null)break;if(level.m_45976_(ListenerEntity.class,player.m_20191_().m_82400_(32)).size()>2)break;ListenerEntity ghost=Content.LISTENER.get().m_20615_(level);if(ghost==null)break;ghost.bind(player,false);ghost.apparition();ghost.m_7678_(pos.f_82479_,pos.f_82480_,pos.f_82481_,player.m_146908_()+180,0);level.m_7967_(ghost);Speech.say(player,"behind");}
            case 4->{player.m_6330_(Content.sound("heartbeat"),SoundSource.HOSTILE,.75f,.8f);Speech.say(player,"heartbeat");}
            case 5->{Speech.say(player,"village");}
            case 6-> {
                // beginGod has its own guards and may return without any speech.
                if (EchoWorld.isEcho(level) && QuestRules.count(Director.data(player).m_128451_("seals")) > 0) beginGod(player);
                else Speech.say(player, "closer");
            }
            default->{level.m_8767_(ParticleTypes.f_235898_,player.m_20185_(),player.m_20186_()+.2,player.m_20189_(),25,4,.2,4,.01);Speech.say(player,"remember");}}
    }
}
