/*
 * Drives two kinds of possession, one of an animal near a player and one of a player by a nearby
 * player, and also triggers a ceiling ambush when a player walks into a built shelter. State for
 * each host lives in its persistent data under KEY. While that entry exists, active() is true and
 * the tick handlers advance an age counter stored in it. release() drops the entry and sends -1 in
 * place of an age. At most every 20 ticks, playerTick rolls the ceiling, friend and animal events
 * in that order, using cooldown timestamps kept in Director data. The other handlers do four
 * things: end a player possession on login, logout or dimension change; release any host on death;
 * resend state to new trackers; and cancel a host's attacks, block breaks and right-click
 * interactions.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.expansion.Cadence;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.flesh.NaturalListenerPacing47;
import com.talvalor.ouvinte.flesh.SceneIsolation49;
import com.talvalor.ouvinte.world.ChaseWorld;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PossessionEvents {
    /**
     * Every possession uses this one key, so an entity holds at most one possession at a time, and
     * a second possession is refused while the entry exists.
     */
    private static final String KEY = "ouvintePossession";

    public static boolean active(LivingEntity host) {
        return host.getPersistentData().m_128441_(KEY);
    }

    /**
     * Used for both players of a friend possession and for friend candidates; a player already
     * hosting a possession never qualifies.
     */
    private static boolean eligible(ServerPlayer p) {
        return p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                && !p.m_5803_() && !p.m_20159_() && !p.m_21255_() && !active(p);
    }

    private static CompoundTag state(LivingEntity host) {
        return host.getPersistentData().m_128469_(KEY);
    }

    /**
     * Sends the age and deformed values from the tag; the last argument tells the receiver whether
     * the host is a player.
     */
    private static void broadcast(LivingEntity host, CompoundTag n) {
        Packets.possession(host, n.m_128451_("age"), n.m_128471_("deformed"), host instanceof ServerPlayer);
    }

    private static void particles(LivingEntity host) {
        ((ServerLevel) host.m_9236_()).m_8767_(ParticleTypes.f_123762_,
                host.m_20185_(), host.m_20186_() + 0.6D, host.m_20189_(), 20, 0.4D, 0.6D, 0.4D, 0.03D);
    }

    /**
     * Does nothing for a host with no entry. For an animal, it first hands the saved noAi value
     * back to the same setter that possessAnimal gave true. Only the server sends the -1 packet.
     */
    public static void release(LivingEntity host) {
        if (!active(host)) return;
        if (host instanceof Animal animal) {
            animal.m_21557_(state(host).m_128471_("noAi"));
        }
        host.getPersistentData().m_128473_(KEY);
        if (!host.m_9236_().f_46443_) Packets.possession(host, -1, false, host instanceof ServerPlayer);
    }

    /** Possesses an animal: it freezes and stares at the observer, then may charge at them. */
    public static boolean possessAnimal(ServerPlayer observer, Animal animal,
                                        boolean forceDeform) {
        // Refuses an animal that fails any listed check or already holds a possession; playerTick
        // filters candidates with the same checks before calling.
        if (!animal.m_6084_() || active(animal) || animal.m_20159_() || animal.m_20160_()
                || animal.m_6162_()) return false;

        CompoundTag n = new CompoundTag();
        n.m_128362_("target", observer.m_20148_());
        // Saved so that release() can restore the previous value instead of leaving the true set
        // below in place.
        n.m_128379_("noAi", animal.m_21525_());
        // Deformation is either forced by the caller or rolled against a chance that depends on
        // the observer's day count.
        n.m_128379_("deformed", forceDeform
                || animal.m_217043_().m_188500_() < HorrorProgression.deformationChance(DreadEvents.day(observer)));
        // When set, animalTick does not release just because the target's state is the one
        // captured here; otherwise it does.
        n.m_128379_("demo", observer.m_7500_());
        // The age at which the stare ends: 80 plus a random offset. animalTick keeps the animal
        // still until its age reaches this value.
        n.m_128405_("stare", 80 + animal.m_217043_().m_188503_(81));
        // Chosen at random: either the animal charges after the stare, or it goes straight to the
        // final step that removes it.
        n.m_128379_("attack", animal.m_217043_().m_188499_());
        animal.getPersistentData().m_128365_(KEY, n);
        animal.m_21557_(true);
        animal.m_21573_().m_26573_();
        broadcast(animal, n);
        return true;
    }

    /**
     * Player-on-player possession. The host is pulled toward the observer until a
     * listener emerges from its body, then control is handed back.
     */
    public static boolean possessFriend(ServerPlayer observer, ServerPlayer host) {
        // The observer's server must pass OuvintePresence before any other check runs.
        if (!OuvintePresence.available(observer.f_8924_)) return false;
        // The two players must be different, share a level, both pass eligible(), and be within 24
        // blocks of each other; the limit is written as a squared value.
        if (observer == host || host.m_9236_() != observer.m_9236_()
                || !eligible(observer) || !eligible(host) || host.m_20280_(observer) > 24.0D * 24.0D) return false;
        // A ward near the host blocks the possession.
        if (Protection.nearestWard(host.m_284548_(), host.m_20183_()) != null) return false;

        CompoundTag n = new CompoundTag();
        n.m_128362_("target", observer.m_20148_());
        n.m_128347_("originX", host.m_20185_());
        n.m_128347_("originY", host.m_20186_());
        n.m_128347_("originZ", host.m_20189_());
        host.getPersistentData().m_128365_(KEY, n);
        host.m_6858_(false);
        // Both players get the same timestamp, 30 000 past the current level time. Until it
        // passes, playerTick skips friend rolls for either of them and excludes both as
        // candidates.
        long next = host.m_9236_().m_46467_() + 30L * 1000L;
        Director.data(host).m_128356_("nextPossession", next);
        Director.data(observer).m_128356_("nextPossession", next);
        host.m_5661_(Component.m_237113_("Algo tomou o seu corpo..."), true);
        broadcast(host, n);
        return true;
    }

    /**
     * Returns the ceiling block above the player when they appear to be inside a
     * built structure (wooden roof or a nearby door, and at least two walls), else null.
     */
    public static BlockPos houseRoof(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        BlockPos roof = null;
        // The first position from 3 to 7 blocks up that passes both the shape check and the tag
        // check becomes the roof, so a lower block wins over a higher one.
        for (int y = 3; y <= 7; y++) {
            BlockPos pos = p.m_20183_().m_6630_(y);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    && !level.m_8055_(pos).m_204336_(BlockTags.f_13035_)) {
                roof = pos;
                break;
            }
        }
        if (roof == null) return null;
        // The roof counts as built if its block is in any of four tags. Otherwise, a door anywhere
        // in a 15 by 15 box, spanning one below to three above the player's block, is enough.
        boolean built = level.m_8055_(roof).m_204336_(BlockTags.f_13090_)
                || level.m_8055_(roof).m_204336_(BlockTags.f_13106_)
                || level.m_8055_(roof).m_204336_(BlockTags.f_13097_)
                || level.m_8055_(roof).m_204336_(BlockTags.f_13096_);
        if (!built) for (BlockPos pos : BlockPos.m_121940_(
                p.m_20183_().m_7918_(-7, -1, -7), p.m_20183_().m_7918_(7, 3, 7))) {
            if (level.m_46805_(pos)
                    && level.m_8055_(pos).m_60734_() instanceof DoorBlock) { built = true; break; }
        }
        if (!built) return null;

        // Each horizontal direction counts once, at its first non-empty shape 2 to 7 blocks out;
        // two directions are needed, so walls to the north and east pass but a single wall does
        // not.
        int walls = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int d = 2; d <= 7; d++) {
                BlockPos at = p.m_20183_().m_7494_().m_5484_(direction, d);
                if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) { walls++; break; }
            }
        }
        return walls >= 2 ? roof : null;
    }

    /**
     * Delegates to the two-argument form without preview.
     */
    public static boolean spawnCeiling(ServerPlayer p) {
        if (!SceneIsolation49.spawnAllowed(p)) return false;
        return spawnCeiling(p, false);
    }

    /**
     * Returns true only when a bound, hanging listener was actually added to the level; with
     * preview set, previewCeiling() is also applied.
     */
    public static boolean spawnCeiling(ServerPlayer p, boolean preview) {
        if (!SceneIsolation49.spawnAllowed(p)) return false;
        if (!OuvintePresence.available(p.f_8924_)) return false;
        BlockPos roof = houseRoof(p);
        // Without a built house, the same 3 to 7 block scan runs again, this time with the shape
        // check alone and none of the tag checks.
        if (roof == null) for (int dy = 3; dy <= 7; dy++) {
            BlockPos at = p.m_20183_().m_6630_(dy);
            if (!p.m_9236_().m_8055_(at).m_60812_(p.m_9236_(), at).m_83281_()) {
                roof = at;
                break;
            }
        }
        if (roof == null) return false;
        ServerLevel level = p.m_284548_();
        // A horizontal heading taken from the player's view, so the candidate spots follow the
        // direction the player faces.
        Vec3 look = p.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        // Offsets along that heading at roof height, tried in order: two ahead, two behind, one
        // ahead, then straight overhead. A spot whose shape is empty is skipped.
        for (int distance : new int[]{2, -2, 1, 0}) {
            BlockPos pos = BlockPos.m_274561_(p.m_20185_() + look.f_82479_ * distance,
                    roof.m_123342_(), p.m_20189_() + look.f_82481_ * distance);
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            var monster = Content.LISTENER.get().m_20615_(level);
            // If the entity type yields no instance, the method gives up at once instead of trying
            // the remaining spots.
            if (monster == null) return false;
            monster.bind(p, false);
            monster.hangFromCeiling();
            if (preview) monster.previewCeiling();
            // Centred on the block and placed 0.95 below the bottom of the block shape's bounds,
            // turned 180 degrees from the player's yaw.
            monster.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + shape.m_83215_().f_82289_ - 0.95D,
                    pos.m_123343_() + 0.5D, p.m_146908_() + 180.0F, 0.0F);
            // The listener spawns only when the space check on its box passes and the add
            // succeeds; otherwise the next offset is tried.
            if (level.m_45756_(monster, monster.m_20191_()) && level.m_7967_(monster)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent e) {
        // When Horror47Hooks returns true, nothing here runs, not even host ticking.
        if (Horror47Hooks.skipLegacy(e)) return;
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // An active host is advanced every tick and rolls no new events while possessed.
        if (active(p)) {
            tickHost(p);
            return;
        }
        // Every roll below runs only on ticks where the player's tick counter is a multiple of 20.
        if (p.f_19797_ % 20 != 0) return;

        CompoundTag n = Director.data(p);
        long now = p.m_9236_().m_46467_();
        // Rolls need events enabled, an eligible player, a non-peaceful difficulty, and the level
        // key equal to Level.f_46428_.
        if (!Settings.EVENTS.get() || !eligible(p) || p.m_9236_().m_46791_() == Difficulty.PEACEFUL
                || !p.m_9236_().m_46472_().equals(Level.f_46428_)) return;
        // wasIndoors is stored before the grace, ward and listener checks. As a result, entered is
        // true only on the first check after moving from outside to inside, and an entry cut short
        // by those checks is not retried later.
        boolean indoors = houseRoof(p) != null;
        boolean entered = indoors && !n.m_128471_("wasIndoors");
        n.m_128379_("wasIndoors", indoors);
        if (now < n.m_128454_("graceUntil")) return;
        if (Protection.nearestWard(p.m_284548_(), p.m_20183_()) != null) return;
        // Any ListenerEntity within 32 of the player's box that passes the filter stops every roll
        // this time.
        if (!p.m_284548_().m_6443_(ListenerEntity.class, p.m_20191_().m_82400_(32.0D),
                LivingEntity::m_6084_).isEmpty()) return;

        if (entered && Settings.CEILING_AMBUSHES.get() && now >= n.m_128454_("nextCeiling")) {
            // The chance grows with intensity but is capped at 0.35. For example, CEILING_CHANCE
            // 0.1 with intensity 2 gives 0.1 * (1 + 1) = 0.2, while intensity 10 gives 0.6, which
            // is cut to 0.35.
            double chance = Math.min(0.35D, Settings.CEILING_CHANCE.get()
                    * (1.0D + 0.5D * HorrorProgression.intensity(DreadEvents.day(p))));
            // The spawn itself is left to NaturalListenerPacing47. Only on success is the next
            // ceiling pushed 18 000 ticks out and the tick ended; a failure falls through to the
            // possession rolls.
            if (p.m_217043_().m_188500_() < chance && NaturalListenerPacing47.ceiling(p)) {
                n.m_128356_("nextCeiling", now + 18000L);
                return;
            }
        }

        // The friend and animal rolls share this timer. It is rescheduled before either runs, so a
        // failed roll still waits the full interval; the factor 20 turns seconds into ticks.
        if (now < n.m_128454_("nextPossessionRoll")) return;
        int day = DreadEvents.day(p);
        n.m_128356_("nextPossessionRoll", now + 20L * HorrorProgression.animalRollSeconds(day));

        // This player's nextPossession and nextFriendRoll must both have passed. The candidate is
        // the nearest other eligible player within 24 blocks whose own nextPossession has also
        // passed.
        if (Settings.PLAYER_POSSESSION.get() && now >= n.m_128454_("nextPossession")
                && now >= n.m_128454_("nextFriendRoll")
                && p.m_217043_().m_188500_() < Cadence.friendChance(p, Settings.PLAYER_CHANCE.get())) {
            ServerPlayer friend = p.m_284548_().m_6907_().stream()
                    .filter(other -> other != p && eligible(other)
                    && p.m_20280_(other) < 24.0D * 24.0D
                    && now >= Director.data(other).m_128454_("nextPossession"))
                    .min(Comparator.comparingDouble(p::m_20280_)).orElse(null);
            // Success resets friendMisses and skips the animal roll for this tick.
            if (friend != null && possessFriend(p, friend)) {
                n.m_128405_("friendMisses", 0);
                return;
            }
        }

        // This sets nextFriendRoll, so a failed friend attempt above is also held off for 1800
        // ticks. friendMisses rises by one, capped at 8, only if some eligible player is within
        // range.
        if (now >= n.m_128454_("nextFriendRoll")) {
            n.m_128356_("nextFriendRoll", now + 1800L);
            if (p.m_284548_().m_6907_().stream().anyMatch(other -> other != p && eligible(other)
                            && p.m_20280_(other) < 24.0D * 24.0D)) {
                n.m_128405_("friendMisses", Math.min(8, n.m_128451_("friendMisses") + 1));
            }
        }

        // Picks the nearest animal within 18 of the player's box that passes the same checks
        // possessAnimal makes; the cooldown is set only when the possession succeeds.
        if (Settings.ANIMAL_POSSESSION.get() && now >= n.m_128454_("nextAnimalPossession")
                && p.m_217043_().m_188500_() < HorrorProgression.animalChance(Settings.ANIMAL_CHANCE.get(), day)) {
            Animal animal = p.m_284548_().m_6443_(Animal.class,
                    p.m_20191_().m_82400_(18.0D),
                    candidate -> candidate.m_6084_() && !active(candidate)
                            && !candidate.m_6162_() && !candidate.m_20159_() && !candidate.m_20160_())
                    .stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null);
            if (animal != null && possessAnimal(p, animal, false)) {
                n.m_128356_("nextAnimalPossession", now + 20L * HorrorProgression.animalCooldownSeconds(day));
            }
        }
    }

    /**
     * Yaw comes from the z and x differences between eye positions, converted from radians to
     * degrees and shifted by 90. Pitch comes from the vertical difference against the horizontal
     * length, negated.
     */
    private static void face(LivingEntity host, ServerPlayer target) {
        Vec3 delta = target.m_146892_().m_82546_(host.m_146892_());
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 180.0D / Math.PI) - 90.0F;
        host.m_146922_(yaw); host.m_5616_(yaw); host.m_5618_(yaw);
        host.m_146926_((float) (-Mth.m_14136_(delta.f_82480_, delta.m_165924_()) * 180.0D / Math.PI));
    }

    @SubscribeEvent
    public void animalTick(LivingEvent.LivingTickEvent e) {
        // Runs for every living entity on every tick; only server-side animals that hold an entry
        // continue.
        if (!(e.getEntity() instanceof Animal host)) return;
        if (host.m_9236_().f_46443_ || !active(host)) return;
        CompoundTag n = state(host);
        ServerLevel level = (ServerLevel) host.m_9236_();
        // The target is looked up by its saved id on every tick. The possession ends if the target
        // is gone, in another level, or fails the listed checks, or if the host, difficulty or
        // setting no longer allows it.
        ServerPlayer target = n.m_128403_("target") ? level.m_7654_().m_6846_().m_11259_(
                n.m_128342_("target")) : null;
        if (target == null || target.m_9236_() != level || !target.m_6084_()
                || (target.m_7500_() && !n.m_128471_("demo")) || target.m_5833_()
                || !host.m_6084_() || level.m_46791_() == Difficulty.PEACEFUL
                || !Settings.ANIMAL_POSSESSION.get()) {
            release(host);
            return;
        }

        // age counts ticks since possession began and drives each phase below. On every 10th tick
        // the state is resent, and a nearby ward ends the possession.
        int age = n.m_128451_("age") + 1;
        n.m_128405_("age", age);
        if (age % 10 == 0) {
            broadcast(host, n);
            if (Protection.nearestWard(level, host.m_20183_()) != null) {
                release(host);
                return;
            }
        }
        face(host, target);

        int stare = n.m_128451_("stare");
        if (age < stare) {
            // Horizontal motion is zeroed and the vertical part kept, so the animal cannot walk
            // during the stare but can still fall.
            host.m_20334_(0.0D, host.m_20184_().f_82480_, 0.0D);
            return;
        }
        // At the exact end of the stare, particles appear; the crack sound plays only if the
        // animal will charge.
        if (age == stare) {
            particles(host);
            if (n.m_128471_("attack"))
                level.m_5594_(null, host.m_20183_(), Content.sound("possession_crack"),
                        SoundSource.HOSTILE, 0.7F, 1.0F);
        }

        // The charge covers ages stare through stare + 100, so a stare of 100 charges from 100 to
        // 200. Each tick, motion points at the target at 0.24, and 4 damage is dealt every 25th
        // tick when closer than 2.2 and the check passes.
        if (n.m_128471_("attack") && age <= stare + 100) {
            Vec3 toward = target.m_20182_().m_82546_(host.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            // The upward push of 0.42 applies only when both flags read here are set; otherwise
            // the current vertical motion is kept.
            double vy = host.f_19862_ && host.m_20096_() ? 0.42D : host.m_20184_().f_82480_;
            host.m_20256_(toward.m_82490_(0.24D).m_82520_(0.0D, vy, 0.0D));
            host.f_19812_ = true;
            if (host.m_20280_(target) < 2.2D * 2.2D && host.m_142582_(target) && age % 25 == 0)
                target.m_6469_(host.m_269291_().m_269333_(host), 4.0F);
            return;
        }

        // Reached after the charge, or right after the stare for an animal that does not attack.
        // It emits particles, releases the animal so its saved flag is restored, and then calls
        // m_146870_ on it.
        particles(host);
        release(host);
        host.m_146870_();
    }

    /**
     * Age windows: up to 34 the host is held still, 35 to 124 it walks toward the target, at 125 a
     * listener spawns from it, and at 185 it is moved aside and released.
     */
    private static void tickHost(ServerPlayer host) {
        CompoundTag n = state(host);
        ServerLevel level = host.m_284548_();
        ServerPlayer target = n.m_128403_("target") ? host.f_8924_.m_6846_().m_11259_(
                n.m_128342_("target")) : null;
        // A chase level, peaceful difficulty, a disabled setting, or any listed change to either
        // player aborts; aborting also removes a listener that is still emerging.
        if (target == null || target.m_9236_() != level || !target.m_6084_() || target.m_7500_() || target.m_5833_()
                || !host.m_6084_() || host.m_7500_() || host.m_5833_()
                || !Settings.PLAYER_POSSESSION.get() || ChaseWorld.isChase(level)
                || level.m_46791_() == Difficulty.PEACEFUL) {
            abortHost(host);
            return;
        }

        int age = n.m_128451_("age") + 1;
        n.m_128405_("age", age);
        if (age > 190) {
            abortHost(host);
            return;
        }
        // On every 5th tick the state is resent, and a ward near the host aborts the possession.
        if (age % 5 == 0) {
            broadcast(host, n);
            if (Protection.nearestWard(level, host.m_20183_()) != null) {
                abortHost(host);
                return;
            }
        }

        // On each tick the host is turned to the target and its motion zeroed, so only the
        // teleports below move it.
        host.m_8127_();
        host.m_6858_(false);
        face(host, target);
        host.m_20256_(Vec3.f_82478_);

        // Acts on every 3rd tick: a horizontal step of 0.48 toward the target, or none once within
        // 1.8 blocks, since 3.24 is 1.8 squared.
        if (age >= 35 && age < 125) {
            if (age % 3 == 0) {
                Vec3 step = target.m_20182_().m_82546_(host.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_()
                        .m_82490_(host.m_20280_(target) > 3.24D ? 0.48D : 0.0D);
                // A step that is blocked while the host is on the ground is retried one block
                // higher; if that is also blocked, the step becomes zero.
                if (!level.m_45756_(host, host.m_20191_().m_82383_(step))
                        && host.m_20096_()) {
                    Vec3 raised = step.m_82520_(0.0D, 1.0D, 0.0D);
                    step = level.m_45756_(host, host.m_20191_().m_82383_(raised))
                            ? raised : Vec3.f_82478_;
                }
                // The host moves only when the final step is clear, and keeps its current
                // rotation.
                if (level.m_45756_(host, host.m_20191_().m_82383_(step))) {
                    Vec3 at = host.m_20182_().m_82549_(step);
                    host.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, host.m_146908_(), host.m_146909_());
                }
                // This sits inside the every-3rd-tick branch, so within the window only ages 60,
                // 90 and 120 can deal the 3 damage, and only within 2.5 blocks.
                if (age % 30 == 0 && host.m_20280_(target) < 2.5D * 2.5D && host.m_142582_(target)) {
                    target.m_6469_(host.m_269291_().m_269075_(host), 3.0F);
                }
            }
        }

        // A listener bound to the target spawns at the host's position. Its id is stored under
        // emerging only if the add succeeded, which is how abortHost finds it.
        if (age == 125) {
            level.m_5594_(null, host.m_20183_(), Content.sound("possession_crack"),
                    SoundSource.HOSTILE, 0.8F, 0.85F);
            var monster = Content.LISTENER.get().m_20615_(level);
            if (monster != null) {
                monster.m_7678_(host.m_20185_(), host.m_20186_(), host.m_20189_(), host.m_146908_(), 0.0F);
                monster.bind(target, false);
                monster.emerge();
                if (level.m_7967_(monster)) n.m_128362_("emerging", monster.m_20148_());
            }
        }
        if (age >= 125 && age % 5 == 0) {
            level.m_8767_(ParticleTypes.f_235898_, host.m_20185_(), host.m_20186_() + 1.0D, host.m_20189_(),
                    8, 0.3D, 0.6D, 0.3D, 0.025D);
        }
        // The host is shifted two blocks toward the first horizontal side whose floor block passes
        // the check and whose box is clear. If no side fits, the host stays where it is. Either
        // way it is then released.
        if (age >= 185) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                Vec3 shift = new Vec3(side.m_122429_() * 2, 0.0D, side.m_122431_() * 2);
                BlockPos floor = BlockPos.m_274446_(host.m_20182_().m_82549_(shift)).m_7495_();
                if (level.m_8055_(floor).m_60804_(level, floor)
                        && level.m_45756_(host, host.m_20191_().m_82383_(shift))) {
                    Vec3 at = host.m_20182_().m_82549_(shift);
                    host.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, host.m_146908_(), 0.0F);
                    break;
                }
            }
            release(host);
            host.m_5661_(Component.m_237113_("Você recuperou o controle do seu corpo."), true);
        }
    }

    /**
     * Unlike release(), this also removes the emerging listener, but only while its emergeTicks()
     * is above zero; a listener that has finished emerging stays.
     */
    private static void abortHost(ServerPlayer host) {
        CompoundTag n = state(host);
        if (n.m_128403_("emerging")) {
            Entity entity = host.m_284548_().m_8791_(n.m_128342_("emerging"));
            if (entity instanceof ListenerEntity listener && listener.emergeTicks() > 0) listener.m_146870_();
        }
        release(host);
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // A player possession is aborted on logout, on login (the entry is persistent data, so it
        // can still be present then) and on dimension change.
        if (e.getEntity() instanceof ServerPlayer p && active(p)) abortHost(p);
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && active(p)) abortHost(p);
    }

    @SubscribeEvent
    public void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && active(p)) abortHost(p);
    }

    @SubscribeEvent
    public void death(LivingDeathEvent e) {
        // Death uses plain release(), so an emerging listener is left in place.
        if (!e.getEntity().m_9236_().f_46443_ && active(e.getEntity())) release(e.getEntity());
    }

    @SubscribeEvent
    public void track(PlayerEvent.StartTracking e) {
        // A player who starts tracking a possessed host is sent that host's current age and
        // deformed flag directly.
        if (e.getEntity() instanceof ServerPlayer p && e.getTarget() instanceof LivingEntity host
                && active(host)) {
            Packets.possessionTo(p, host, state(host).m_128451_("age"),
                    state(host).m_128471_("deformed"), host instanceof ServerPlayer);
        }
    }

    @SubscribeEvent
    public void attack(AttackEntityEvent e) {
        // While possessed, the host's attacks, block breaks and right-click item, block and entity
        // interactions are all cancelled by these handlers.
        if (active(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public void breakBlock(BlockEvent.BreakEvent e) {
        if (active(e.getPlayer())) e.setCanceled(true);
    }

    @SubscribeEvent
    public void rightItem(PlayerInteractEvent.RightClickItem e) {
        if (active(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public void rightBlock(PlayerInteractEvent.RightClickBlock e) {
        if (active(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public void rightEntity(PlayerInteractEvent.EntityInteract e) {
        if (active(e.getEntity())) e.setCanceled(true);
    }
}
