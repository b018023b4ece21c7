/*
 * Wires Forge events to this mod's handlers and runs the ambient haunting logic for each player.
 * The admin command tree, the `silent` hunt and the END-phase player tick all read and write one
 * per-player CompoundTag from `Director.data`. The tick samples movement every 10 ticks and rolls
 * the scheduled events every 20. Every tick and timestamp key in that tag is compared with the
 * level's game time. Most other methods only forward an event to a feature class, and their
 * priorities decide which runs first on the same event.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.OuvintePresence;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.PossessionEvents;
import com.talvalor.ouvinte.Protection;
import com.talvalor.ouvinte.Settings;
import com.talvalor.ouvinte.Speech;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.flesh.AbyssEntrance54;
import com.talvalor.ouvinte.flesh.BlindFleshHearing;
import com.talvalor.ouvinte.flesh.CastleBoss56;
import com.talvalor.ouvinte.flesh.CastleClientSync56;
import com.talvalor.ouvinte.flesh.CastleCommands56;
import com.talvalor.ouvinte.flesh.CastleHaunts56;
import com.talvalor.ouvinte.flesh.CastleWorld56;
import com.talvalor.ouvinte.flesh.CaveSpawns48;
import com.talvalor.ouvinte.flesh.FleshJourney;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.flesh.HorrorCommands47;
import com.talvalor.ouvinte.flesh.HouseLoop47;
import com.talvalor.ouvinte.flesh.InfectionBirth55;
import com.talvalor.ouvinte.flesh.LostValley50;
import com.talvalor.ouvinte.flesh.OceanCaverns55;
import com.talvalor.ouvinte.flesh.OceanCommands54;
import com.talvalor.ouvinte.flesh.OceanCommands55;
import com.talvalor.ouvinte.flesh.OceanEntities54;
import com.talvalor.ouvinte.flesh.OceanJourney54;
import com.talvalor.ouvinte.flesh.SkyPassage52;
import com.talvalor.ouvinte.flesh.WormQueenBattle;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Instances are registered as event listeners, since the handlers are instance methods, while
 * `silent` is static so the command and the tick can both call it.
 */
public final class ExpansionEvents {
    /**
     * Builds one literal tree whose `requires` predicate gates every subcommand, and each executor
     * turns the helper's boolean into 1 or 0. Both `porta` and `invocar_porta` call
     * `WanderingDoor.summon`. Other `RegisterCommandsEvent` listeners lower in this class register
     * their own trees on the same dispatcher.
     */
    @SubscribeEvent public void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("ouvinte")
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("porta").executes(c -> WanderingDoor.summon(c.getSource().m_81375_()) ? 1 : 0))
            .then(Commands.m_82127_("invocar_porta").executes(c -> WanderingDoor.summon(c.getSource().m_81375_()) ? 1 : 0))
            .then(Commands.m_82127_("entreparedes").executes(c -> RedWorld.enter(c.getSource().m_81375_()) ? 1 : 0))
            .then(Commands.m_82127_("resgatar_vermelho").executes(c -> RedWorld.leave(c.getSource().m_81375_(), true) ? 1 : 0))
            .then(Commands.m_82127_("perseguicao_silenciosa").executes(c -> silent(c.getSource().m_81375_()) ? 1 : 0)));
    }

    /**
     * Starts a silent hunt near the player and returns true only if every step succeeds. Any false
     * return before the add call leaves no message, no `quietUntil` and no packet.
     */
    public static boolean silent(ServerPlayer p) {
        if (!p.m_9236_().m_46472_().equals(Level.f_46428_) || p.m_9236_().m_46791_() == Difficulty.PEACEFUL
            || !OuvintePresence.available(p.f_8924_)) return false;
        // `findSpawn` can return null when no spot qualifies, and that ends the attempt without
        // creating an entity.
        Vec3 at = Director.findSpawn(p, 20, 30, 2.95);
        if (at == null) return false;
        ListenerEntity l = Content.LISTENER.get().m_20615_(p.m_284548_());
        if (l == null) return false;
        // The entity takes the player's yaw with zero pitch, and it is positioned, bound and put
        // into hunt mode before it is added, so it enters the level already set up.
        l.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), 0f);
        l.bind(p, false); l.startSilentHunt();
        if (!p.m_284548_().m_7967_(l)) return false;
        p.m_213846_(Text.tr(p, "event.ouvinte.silent"));
        // `quietUntil` is game time plus `HUNT_SECONDS` times 20 ticks. For 30 seconds that is now
        // + 600. The tick's extra footstep check will not play a step before that time.
        Director.data(p).m_128356_("quietUntil", p.m_9236_().m_46467_() + 20L * Settings.HUNT_SECONDS.get());
        Packets.send(p, Settings.HUNT_SECONDS.get() * 20, 0f, 8);
        return true;
    }

    /**
     * Both hearing systems get every block break, the journey first. Listeners registered at
     * HIGHEST that cancel the event stop this NORMAL listener from seeing it.
     */
    @SubscribeEvent public void breakBlock(BlockEvent.BreakEvent event) {
        FleshJourney.breakBlock(event);
        BlindFleshHearing.breakBlock(event);
    }

    /**
     * Only server-side players are handled. The block's type drives two separate effects: opening
     * containers or doors makes noise, and using a bed records a home point.
     */
    @SubscribeEvent public void interact(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        var b = p.m_9236_().m_8055_(e.getPos()).m_60734_();
        if (b instanceof ChestBlock || b instanceof DoorBlock || b instanceof BarrelBlock)
            Noise.player(p, 20, 26);
        // The clicked position is stored as a packed long under `homeMark`, and `home()` unpacks
        // it with `BlockPos`. Each new bed use overwrites the earlier mark.
        if (b instanceof BedBlock && p.m_9236_().m_46472_().equals(Level.f_46428_))
            Director.data(p).m_128356_("homeMark", e.getPos().m_121878_());

        // Switched off: beds, anchors and buckets are never blocked.
        if (false && (b instanceof BedBlock || b instanceof RespawnAnchorBlock || p.m_21120_(e.getHand()).m_41720_() instanceof BucketItem)) e.setCanceled(true);
    }

    @SubscribeEvent public void impact(ProjectileImpactEvent event) {
        BlindFleshHearing.projectile(event);
    }

    /**
     * A player flagged `redTrapped` cannot change dimension unless `internalTransfer` is also set.
     * Transfers that set that flag first are the only ones that pass.
     */
    @SubscribeEvent public void travel(EntityTravelToDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && Director.data(p).m_128471_("redTrapped") && !Director.data(p).m_128471_("internalTransfer")) e.setCanceled(true);
    }

    @SubscribeEvent public void teleport(EntityTeleportEvent.EnderPearl e) {
        // Switched off: pearls are never blocked.
        if (e.getEntity() instanceof ServerPlayer && false) e.setCanceled(true);
    }

    @SubscribeEvent public void chorus(EntityTeleportEvent.ChorusFruit e) {
        // Switched off: chorus fruit is never blocked.
        if (e.getEntity() instanceof ServerPlayer && false) e.setCanceled(true);
    }

    /**
     * Removes the player's red-world monster and drops the noise state kept under the player's id,
     * so nothing outlives the session.
     */
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) { RedWorld.removeMonster(p);
            Noise.forget(p.m_20148_());
        }
    }

    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // The stored opt-out flag is inverted into the noise preference on every login,
            // because the tag holds opt-out and the call takes opt-in.
            Noise.preference(p, !Director.data(p).m_128471_("voiceOptOut"));
            // The resume is queued on the server with `execute` rather than run inside the login
            // event, so it happens after this event handler returns.
            if (Director.data(p).m_128471_("redTrapped")) p.f_8924_.execute(() -> RedWorld.resume(p));
        }
    }

    @SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent e) {
        // On respawn a trapped player gets `redFinal` reset to 0 and the old monster removed
        // before the red world resumes, all in one queued task.
        if (e.getEntity() instanceof ServerPlayer p && Director.data(p).m_128471_("redTrapped")) p.f_8924_.execute(() -> {
            Director.data(p).m_128405_("redFinal", 0); RedWorld.removeMonster(p); RedWorld.resume(p); });
    }

    /**
     * Runs on both tick phases, but only the hearing hook sees START. Everything after the phase
     * check runs once per tick at END for server players.
     */
    @SubscribeEvent public void tick(TickEvent.PlayerTickEvent e) {
        // When this hook says to skip, nothing below runs for that tick, not even the hearing
        // hook.
        if (com.talvalor.ouvinte.flesh.Horror47Hooks.skipLegacy(e)) return;
        BlindFleshHearing.playerTick(e);
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // `RedWorld.tick` comes before the alive and spectator check, so it keeps running for
        // those players while the rest of the method does not.
        RedWorld.tick(p);
        if (!p.m_6084_() || p.m_5833_()) return;
        CompoundTag n = Director.data(p); long now = p.m_9236_().m_46467_();
        // The due key is removed before the config and opt-out checks, so a pending reply is used
        // up even when it is not spoken.
        if (n.m_128441_("voiceReplyDue") && now >= n.m_128454_("voiceReplyDue")) {
            n.m_128473_("voiceReplyDue");
            if (ExpansionConfig.VOICE.get() && !n.m_128471_("voiceOptOut")) {
                String[] lines = {"voice_heard", "voice_again", "voice_near", "voice_quiet"};
                Speech.say(p, lines[p.m_217043_().m_188503_(lines.length)]);
            }
        }
        // Everything below runs only every 10th tick and only when the events setting is on and
        // the difficulty is not peaceful. The level and `m_7500_` conditions also gate it.
        if (!p.m_9236_().m_46472_().equals(Level.f_46428_) || p.m_7500_() || p.f_19797_ % 10 != 0 || !Settings.EVENTS.get() || p.m_9236_().m_46791_() == Difficulty.PEACEFUL) return;
        // `s` is the squared horizontal move since the last sample, 10 ticks earlier. A 3-block
        // step in x gives s = 9, which counts as moving, and a 10-block jump gives s = 100, which
        // does not because it is not under 64.
        double dx = p.m_20185_() - n.m_128459_("soundX"), dz = p.m_20189_() - n.m_128459_("soundZ"), s = dx*dx + dz*dz;
        // `soundKnown` is false on the very first sample, so the distance from the zero default
        // coordinates is never mistaken for movement.
        boolean moving = n.m_128471_("soundKnown") && s > .05 && s < 64 && p.m_20096_();
        boolean was = n.m_128471_("soundMoving");
        // The position is saved before the grace, approach and ward return below, so sampling
        // stays current even while events are suppressed.
        n.m_128347_("soundX", p.m_20185_()); n.m_128347_("soundZ", p.m_20189_()); n.m_128379_("soundKnown", true); n.m_128379_("soundMoving", moving);
        if (moving) n.m_128356_("lastExplore", now);
        // An active grace period, any `approachAge` key or a nearby ward ends the tick here, which
        // also blocks the footsteps, home visits, silent hunts, doors and lure below.
        if (now < n.m_128454_("graceUntil") || n.m_128441_("approachAge") || Protection.nearestWard(p.m_284548_(), p.m_20183_()) != null) return;
        if (ExpansionConfig.EVENTS.get()) {
            // Reacts to the sample where the player went from moving to still, with a 14% chance
            // once `nextExtraStep` has passed. The step is due 20 ticks later, and the next
            // trigger waits 20 × (180..299) ticks, which is 3600 to 5980.
            if (was && !moving && !p.m_6144_() && now > n.m_128454_("nextExtraStep") && p.m_217043_().m_188501_() < .14f) {
                n.m_128356_("extraStepDue", now + 20); n.m_128356_("nextExtraStep", now + 20L * (180 + p.m_217043_().m_188503_(120)));
            }
            if (n.m_128441_("extraStepDue") && now >= n.m_128454_("extraStepDue")) {
                n.m_128473_("extraStepDue");
                // The step plays only if the player is still not moving and any silent hunt's
                // quiet window has ended. Otherwise the chain is reset.
                if (!moving && now >= n.m_128454_("quietUntil")) {
                    // Takes the view vector, zeroes its y, normalizes it and scales it to 5, then
                    // subtracts it from the position. The sound comes from 5 blocks the other way,
                    // level with the player.
                    Vec3 behind = p.m_20182_().m_82546_(p.m_20154_().m_82542_(1,0,1).m_82541_().m_82490_(5));
                    p.m_284548_().m_6263_(null, behind.f_82479_, behind.f_82480_, behind.f_82481_, Content.sound("listener_step"), SoundSource.AMBIENT, .42f, .85f);
                    // A coin flip queues one follow-up step 15 ticks later, and the
                    // `extraStepSecond` flag allows at most two steps per trigger. Removing the
                    // flag on the second step ends the chain.
                    if (!n.m_128471_("extraStepSecond") && p.m_217043_().m_188499_()) { n.m_128379_("extraStepSecond", true); n.m_128356_("extraStepDue", now + 15); }
                    else n.m_128473_("extraStepSecond");
                } else n.m_128473_("extraStepSecond");
            }
            // Home tracking runs only while the expansion events setting is on, and on the same
            // every-10-ticks cadence.
            home(p, now);
        }
        // The scheduled rolls below run every 20 ticks. Since 20 is a multiple of 10, those ticks
        // have already passed the sampling gate.
        if (p.f_19797_ % 20 != 0) return;
        // `busy` is computed once and blocks the silent hunt, the door and the lure alike while a
        // presence or a possession is active.
        boolean busy = OuvintePresence.occupied(p.f_8924_) || PossessionEvents.active(p);
        if (!busy && ExpansionConfig.EVENTS.get() && now >= n.m_128454_("nextSilent") && p.m_284548_().m_46462_()) {
            // The next roll is pushed 20 × (240..420) ticks ahead, which is 4800 to 8400, whether
            // or not the hunt starts. Only a successful 12% roll pushes it to 18000 ticks instead.
            n.m_128356_("nextSilent", now + 20L * (240 + p.m_217043_().m_188503_(181)));
            if (p.m_217043_().m_188501_() < .12f && silent(p)) n.m_128356_("nextSilent", now + 18000);
        }
        // A door needs the player to have moved within the last 100 ticks, as recorded by
        // `lastExplore` from the sampler. It then rolls again no sooner than 20 × (150..240)
        // ticks, which is 3000 to 4800.
        if (!busy && ExpansionConfig.DOORS.get() && now >= n.m_128454_("nextRedDoor") && now - n.m_128454_("lastExplore") < 100 && p.m_9236_().m_45527_(p.m_20183_())) {
            n.m_128356_("nextRedDoor", now + 20L * (150 + p.m_217043_().m_188503_(91)));
            // In natural mode the chance comes from `RedRules.chance`, given the base chance and
            // the count of failed rolls. Otherwise the flat configured chance is used.
            double chance = ExpansionConfig.NATURAL.get() ? RedRules.chance(ExpansionConfig.DOOR_CHANCE.get(), n.m_128451_("doorMisses")) : ExpansionConfig.DOOR_CHANCE.get();
            // A success replaces the schedule with `DOOR_COOLDOWN` seconds. A failed roll or a
            // failed `appear` adds one miss, capped at 8. This method never resets `doorMisses`.
            if (p.m_217043_().m_188500_() < chance && WanderingDoor.appear(p)) n.m_128356_("nextRedDoor", now + 20L * ExpansionConfig.DOOR_COOLDOWN.get());
            else n.m_128405_("doorMisses", Math.min(8, n.m_128451_("doorMisses") + 1));
        }
        // While `headphoneLure` lies in the future, each 20-tick check has a 6% chance to try a
        // spawn. The key is cleared only when the spawn returns non-null, so failed spawns keep
        // the lure active until it expires.
        if (!busy && n.m_128454_("headphoneLure") > now && p.m_217043_().m_188501_() < .06f && Director.spawn(p, false) != null) n.m_128473_("headphoneLure");
    }

    /**
     * Tracks trips away from the bed mark and, on some returns, shows a short trace at the home.
     * It does nothing until a bed has been used.
     */
    private static void home(ServerPlayer p, long now) {
        CompoundTag n = Director.data(p);
        if (!n.m_128441_("homeMark")) return;
        BlockPos home = BlockPos.m_122022_(n.m_128454_("homeMark"));
        double dist = home.m_123331_(p.m_20183_());
        // Beyond 4096 only the first moment away is stored, so `awayHome` keeps the start of the
        // trip, not its latest tick.
        if (dist > 4096) { if (!n.m_128441_("awayHome")) n.m_128356_("awayHome", now); return; }
        // Distances from 400 up to 4096 change nothing. Below 400 the trip ends and the key is
        // removed whether or not a visit fires.
        if (dist < 400 && n.m_128441_("awayHome")) {
            long away = now - n.m_128454_("awayHome");
            n.m_128473_("awayHome");
            // A visit needs a trip longer than 3600 ticks, an expired `nextHomeVisit` and a 30%
            // roll. It then shows the trace for 100 ticks and blocks visits for 18000.
            if (away > 3600 && now >= n.m_128454_("nextHomeVisit") && p.m_217043_().m_188501_() < .30f) {
                n.m_128356_("homeTraceUntil", now + 100);
                n.m_128356_("nextHomeVisit", now + 18000);
                Speech.say(p, "home_visit");
            }
        }
        // With the +0.5 centring, the puffs land at x offsets 1.2, 1.9, 2.6 and 3.3 and z offsets
        // 0.8, 0.5, 0.8 and 0.5 from the block corner, 0.1 above it.
        if (now < n.m_128454_("homeTraceUntil")) {
            // The trace has four puffs, stepping 0.7 on x with z alternating by 0.3. The step
            // sound plays only on calls where the player's tick count is a multiple of 40.
            for (int i = 1; i < 5; i++) p.m_284548_().m_8767_(ParticleTypes.f_123783_, home.m_123341_() + .5 + i*.7, home.m_123342_() + .1, home.m_123343_() + .5 + (i % 2)*.3, 2, .1, 0, .1, 0);
            if (p.f_19797_ % 40 == 0) p.m_284548_().m_5594_(null, home, Content.sound("listener_step"), SoundSource.AMBIENT, .3f, .7f);
        }
    }

    /**
     * The LOWEST hearing hooks run after every other listener of these events. Without
     * `receiveCanceled` they are skipped once an earlier listener has cancelled the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void fleshPlace44(BlockEvent.EntityPlaceEvent event) {
        BlindFleshHearing.place(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void fleshJump44(LivingEvent.LivingJumpEvent event) {
        BlindFleshHearing.jump(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void fleshHurt44(LivingHurtEvent event) {
        BlindFleshHearing.hurt(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void fleshAttack44(AttackEntityEvent event) {
        BlindFleshHearing.attack(event);
    }

    /**
     * At HIGHEST this runs before `tick` on the same player tick, so it can change state before
     * `skipLegacy` is checked there.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void horrorTick47(TickEvent.PlayerTickEvent event) {
        Horror47Hooks.playerTick(event);
    }

    /**
     * These LOWEST `PlayerEvent` listeners get every subtype of player event, so each target has
     * to filter for the subtypes it handles.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void horrorPlayer47(PlayerEvent event) {
        Horror47Hooks.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void horrorCommands47(RegisterCommandsEvent event) {
        HorrorCommands47.register(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void horrorObserveBlock47(PlayerInteractEvent.RightClickBlock event) {
        Horror47Hooks.observeBlock(event);
    }

    /**
     * The house protection listeners run at HIGHEST, before the NORMAL `breakBlock` and `interact`
     * handlers. A cancellation here keeps those handlers from seeing the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_1(BlockEvent.BreakEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_2(BlockEvent.EntityPlaceEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_3(PlayerInteractEvent.RightClickBlock event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_4(PlayerInteractEvent.RightClickItem event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_5(PlayerInteractEvent.EntityInteract event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_6(LivingHurtEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_7(LivingDropsEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_8(ItemTossEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_9(EntityItemPickupEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_10(EntityTravelToDimensionEvent event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_11(EntityTeleportEvent.EnderPearl event) {
        Horror47Hooks.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection47_12(EntityTeleportEvent.ChorusFruit event) {
        Horror47Hooks.protection(event);
    }

    /**
     * Cave spawn checks and entity joins run at HIGHEST, while the cave living tick stays at
     * NORMAL.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void caveSpawn48(MobSpawnEvent.PositionCheck event) {
        CaveSpawns48.positionCheck(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void caveJoin48(EntityJoinLevelEvent event) {
        CaveSpawns48.entityJoin(event);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void caveTick48(LivingEvent.LivingTickEvent event) {
        CaveSpawns48.livingTick(event);
    }

    /**
     * Queen damage handling runs at HIGHEST, before other damage listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void queenDamage48(LivingDamageEvent event) {
        WormQueenBattle.damage48(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void valleyCommands50(RegisterCommandsEvent event) {
        LostValley50.registerCommands(event);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void valleyTick50(TickEvent.PlayerTickEvent event) {
        LostValley50.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void valleyPlayer50(PlayerEvent event) {
        LostValley50.playerEvent(event);
    }

    /**
     * These protections cover explosion starts, piston moves, fluid block placement, portal
     * creation and the base teleport event, each at HIGHEST.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection50_1(ExplosionEvent.Start event) {
        HouseLoop47.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection50_2(PistonEvent.Pre event) {
        HouseLoop47.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection50_3(BlockEvent.FluidPlaceBlockEvent event) {
        HouseLoop47.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection50_4(BlockEvent.PortalSpawnEvent event) {
        HouseLoop47.protection(event);
    }

    /**
     * The handler subscribes to the base `EntityTeleportEvent`, so the pearl and chorus subtypes
     * above reach it as well.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void houseProtection50_5(EntityTeleportEvent event) {
        HouseLoop47.protection(event);
    }

    /**
     * Several player tick listeners run at HIGHEST, and Forge does not promise their order against
     * each other, only their order against NORMAL and LOWEST listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void realmsTick52(TickEvent.PlayerTickEvent event) {
        SkyPassage52.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void realmsCommands52(RegisterCommandsEvent event) {
        SkyPassage52.registerCommands(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void realmsPlayer52(PlayerEvent event) {
        SkyPassage52.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void realmsProtection52_1(BlockEvent.BreakEvent event) {
        SkyPassage52.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void realmsProtection52_2(BlockEvent.EntityPlaceEvent event) {
        SkyPassage52.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void realmsProtection52_3(LivingFallEvent event) {
        SkyPassage52.protection(event);
    }

    /**
     * The abyss entrance adds its own player tick, a mob tick and two spawn denials. One spawn
     * denial covers spawn position checks and the other covers entities joining a level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void entryTick54(TickEvent.PlayerTickEvent event) {
        AbyssEntrance54.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanTick54(TickEvent.PlayerTickEvent event) {
        OceanJourney54.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void entryMob54(LivingEvent.LivingTickEvent event) {
        AbyssEntrance54.livingTick(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void entrySpawn54(MobSpawnEvent.PositionCheck event) {
        AbyssEntrance54.denySpawn(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void entryJoin54(EntityJoinLevelEvent event) {
        AbyssEntrance54.denySpawn(event);
    }

    /**
     * Command trees from several feature classes share the LOWEST registration, after this class's
     * own `commands` tree.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanCommands54(RegisterCommandsEvent event) {
        OceanCommands54.registerCommands(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void entryPlayer54(PlayerEvent event) {
        AbyssEntrance54.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanPlayer54(PlayerEvent event) {
        OceanJourney54.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanEntityPlayer54(PlayerEvent event) {
        OceanEntities54.playerEvent(event);
    }

    /**
     * Entity leave and level unload listeners sit at LOWEST, after other listeners of those
     * events, and let the ocean entities clear their per-level state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanEntityLeave54(EntityLeaveLevelEvent event) {
        OceanEntities54.entityLeave(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanUnload54(LevelEvent.Unload event) {
        OceanEntities54.levelUnload(event);
    }

    /**
     * Ritual clicks are handled at HIGHEST, together with the house protection and ahead of the
     * NORMAL `interact` handler.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanRitual54(PlayerInteractEvent.RightClickBlock event) {
        OceanJourney54.interact(event);
    }

    /**
     * Ocean protection covers breaking, single and multi placement, portals, detonation, pistons,
     * falls and dimension travel.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_1(BlockEvent.BreakEvent event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_2(BlockEvent.EntityPlaceEvent event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_3(BlockEvent.EntityMultiPlaceEvent event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_4(BlockEvent.PortalSpawnEvent event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_5(ExplosionEvent.Detonate event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_6(PistonEvent.Pre event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_7(LivingFallEvent event) {
        OceanJourney54.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void oceanProtection54_8(EntityTravelToDimensionEvent event) {
        OceanJourney54.protection(event);
    }

    /**
     * The infection birth hooks use the same pattern of a HIGHEST tick and a LOWEST player event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void birthTick55(TickEvent.PlayerTickEvent event) {
        InfectionBirth55.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void birthPlayer55(PlayerEvent event) {
        InfectionBirth55.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oceanCommands55(RegisterCommandsEvent event) {
        OceanCommands55.registerCommands(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void cavernUnload55(LevelEvent.Unload event) {
        OceanCaverns55.levelUnload(event);
    }

    /**
     * The castle world ticks at HIGHEST, the boss and haunts at NORMAL and the client sync at
     * LOWEST, so the sync sees each tick after the others have run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleWorldTick56(TickEvent.PlayerTickEvent event) {
        CastleWorld56.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void castleBossTick56(TickEvent.PlayerTickEvent event) {
        CastleBoss56.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void castleHauntsTick56(TickEvent.PlayerTickEvent event) {
        CastleHaunts56.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleSyncTick56(TickEvent.PlayerTickEvent event) {
        CastleClientSync56.playerTick(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleCommands56(RegisterCommandsEvent event) {
        CastleCommands56.registerCommands(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleWorldPlayer56(PlayerEvent event) {
        CastleWorld56.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleBossPlayer56(PlayerEvent event) {
        CastleBoss56.playerEvent(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleEntityLeave56(EntityLeaveLevelEvent event) {
        CastleBoss56.entityLeave(event);
    }

    /**
     * Three separate unload listeners let the world, haunts and boss each drop their own per-level
     * state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleWorldUnload56(LevelEvent.Unload event) {
        CastleWorld56.levelUnload(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleHauntsUnload56(LevelEvent.Unload event) {
        CastleHaunts56.levelUnload(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void castleBossUnload56(LevelEvent.Unload event) {
        CastleBoss56.levelUnload(event);
    }

    /**
     * The castle protections run at HIGHEST on breaking, placing, detonation, pistons and all
     * teleports.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleProtection56_1(BlockEvent.BreakEvent event) {
        CastleBoss56.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleProtection56_2(BlockEvent.EntityPlaceEvent event) {
        CastleBoss56.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleProtection56_3(ExplosionEvent.Detonate event) {
        CastleBoss56.protection(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleProtection56_4(PistonEvent.Pre event) {
        CastleBoss56.protection(event);
    }

    /**
     * Like the house teleport guard, this subscribes to the base teleport event and so also
     * receives pearl and chorus teleports.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void castleProtection56_5(EntityTeleportEvent event) {
        CastleBoss56.protection(event);
    }
}
