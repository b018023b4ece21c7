/*
 * Runs rare scare events for players on the server. The tick handler gates on settings, player
 * state, wards, light, nearby entities and cooldowns kept in the player's Director data tag, then
 * rolls a weighted chance to start an approach, a player copy or a window apparition through the
 * pacing hooks. frontSpot finds a supported, roomy, visible standing point ahead of the player,
 * and copy, animals and arrive spawn there. An approach spans many ticks: beginApproach writes
 * approachAge and approachDimension, the tick handler advances it and later calls arrive, and
 * cancel clears it.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.entity.PlayerMimicEntity;
import com.talvalor.ouvinte.expansion.Cadence;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.flesh.NaturalListenerPacing47;
import com.talvalor.ouvinte.flesh.SceneIsolation49;
import com.talvalor.ouvinte.world.ChaseWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Random uncanny events around players: window apparitions, player copies, animals and the slow approach. */
public final class UncannyEvents {
    /**
     * Horizontal unit vector of the player's yaw, with pitch ignored so y is 0; yaw 0 gives (0, 0,
     * 1) and yaw 90 gives (-1, 0, 0).
     */
    public static Vec3 forward(ServerPlayer player) {
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    // Standing spot a few blocks ahead with room for the given box and a clear line of sight from the player.
    public static Vec3 frontSpot(ServerPlayer player, double width, double height, double from, double to) {
        Vec3 forward = forward(player);
        ServerLevel level = player.m_284548_();
        // Walks outward in 0.7-block steps and returns the first spot that passes, so the nearest
        // valid distance wins; with from 4 and to 8 it tries about 4.0, 4.7, 5.4, 6.1, 6.8 and
        // 7.5.
        for (double distance = from; distance <= to; distance += 0.7) {
            // At each distance it tries straight ahead first, then the forward vector turned 0.3
            // radians (about 17 degrees) to either side.
            for (double offset : new double[]{0.0, -0.3, 0.3}) {
                // Standard 2D rotation of the forward vector in the x-z plane by the offset angle.
                Vec3 direction = new Vec3(forward.f_82479_ * Math.cos(offset) - forward.f_82481_ * Math.sin(offset), 0.0,
                        forward.f_82479_ * Math.sin(offset) + forward.f_82481_ * Math.cos(offset));
                Vec3 ahead = player.m_20182_().m_82549_(direction.m_82490_(distance));
                // Height tries: level, one up, then one and two down, so small steps and drops
                // still yield a spot.
                for (int dy : new int[]{0, 1, -1, -2}) {
                    BlockPos feet = BlockPos.m_274446_(ahead.m_82520_(0.0, dy, 0.0));
                    if (!level.m_46805_(feet)) continue;
                    // The block below must have a collision shape, and the feet cell must hold no
                    // fluid.
                    VoxelShape support = level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_());
                    if (support.m_83281_() || !level.m_6425_(feet).m_76178_()) continue;
                    // The spot sits on top of the support's shape, so a bottom slab under feet at
                    // y 64 puts the point at 63.5.
                    Vec3 point = new Vec3(feet.m_123341_() + 0.5,
                            feet.m_123342_() - 1 + support.m_83215_().f_82292_, feet.m_123343_() + 0.5);
                    AABB box = new AABB(point.f_82479_ - width / 2, point.f_82480_, point.f_82481_ - width / 2,
                            point.f_82479_ + width / 2, point.f_82480_ + height, point.f_82481_ + width / 2);
                    // The whole box for the given width and height must be free of collisions and
                    // liquid before visibility is tested.
                    if (level.m_45772_(box) && !level.m_46855_(box)) {
                        // Sight ray from the player's eyes to 75% of the box height, capped at
                        // 1.7; height 1.8 aims at 1.35 above the floor, height 2.95 at 1.7. Any
                        // block hit rejects the spot.
                        BlockHitResult cover = level.m_45547_(new ClipContext(player.m_146892_(),
                                point.m_82520_(0, Math.min(height * 0.75, 1.7), 0), ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, player));
                        if (cover.m_6662_() != HitResult.Type.MISS) continue;
                        return point;
                    }
                }
            }
        }
        // Callers treat null as "no place to spawn" and give up or skip.
        return null;
    }

    /**
     * Both players must pass the isolation check and presence must be available. The mimic spawns
     * 4 to 8 blocks ahead, turned 180 degrees to face the observer. The result is whether the
     * level accepted the entity.
     */
    public static boolean copy(ServerPlayer observer, ServerPlayer source) {
        if (!SceneIsolation49.spawnAllowed(source)) return false;
        if (!SceneIsolation49.spawnAllowed(observer)) return false;
        if (!OuvintePresence.available(observer.f_8924_)) return false;
        Vec3 spot = frontSpot(observer, 0.6, 1.8, 4.0, 8.0);
        if (spot == null) return false;
        PlayerMimicEntity mimic = Content.PLAYER_MIMIC.get().m_20615_(observer.m_284548_());
        if (mimic == null) return false;
        mimic.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, observer.m_146908_() + 180.0F, 0.0F);
        mimic.imitate(source, observer);
        return observer.m_284548_().m_7967_(mimic);
    }

    /**
     * Wide spawns three animal types, otherwise one. Each search starts 1.5 blocks further per
     * animal already counted, and count rises only when possession succeeds, so the return value
     * is the number possessed, not the number spawned.
     */
    public static int animals(ServerPlayer player, boolean wide) {
        int count = 0;
        for (EntityType<? extends Animal> type : wide
                ? List.of(EntityType.f_20557_, EntityType.f_20520_, EntityType.f_20510_)
                : List.of(EntityType.f_20557_)) {
            Vec3 spot = frontSpot(player, 0.95, 1.5, 3.0 + count * 1.5, 8.0);
            if (spot == null) continue;
            Animal animal = type.m_20615_(player.m_284548_());
            if (animal == null) continue;
            animal.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_() + 180.0F, 0.0F);
            if (!player.m_284548_().m_7967_(animal)) continue;
            if (PossessionEvents.possessAnimal(player, animal, !wide)) count++;
        }
        return count;
    }

    /**
     * Matches glass, stained glass and stained glass panes by block class, plus one specific block
     * by identity.
     */
    public static boolean isWindow(BlockState state) {
        Block block = state.m_60734_();
        return block instanceof GlassBlock || block instanceof StainedGlassBlock
                || block instanceof StainedGlassPaneBlock || state.m_60713_(Blocks.f_50185_);
    }

    public static boolean window(ServerPlayer player) {
        if (!SceneIsolation49.spawnAllowed(player)) return false;
        if (!OuvintePresence.available(player.f_8924_)) return false;
        ServerLevel level = player.m_284548_();
        // Scans a 15 by 15 area around the player's block, from feet level to 3 blocks up.
        for (BlockPos near : BlockPos.m_121940_(player.m_20183_().m_7918_(-7, 0, -7),
                player.m_20183_().m_7918_(7, 3, 7))) {
            // The area iterator reuses one mutable position, so each candidate is copied before it
            // is used.
            BlockPos glass = near.m_7949_();
            if (!level.m_46805_(glass) || !isWindow(level.m_8055_(glass))) continue;
            Vec3 center = Vec3.m_82512_(glass);
            Vec3 outward = center.m_82546_(player.m_146892_());
            // Glass less than one block away horizontally, such as glass straight overhead, is
            // skipped.
            if (outward.m_165925_() < 1.0) continue;
            BlockHitResult see = level.m_45547_(new ClipContext(player.m_146892_(), center,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Visible means the ray hits nothing, or its first hit is this glass block.
            if (see.m_6662_() != HitResult.Type.MISS && !see.m_82425_().equals(glass)) continue;
            // The ghost goes on the far side of the glass along the dominant horizontal axis;
            // outward (3, 0, -1) picks EAST.
            Direction side = Math.abs(outward.f_82479_) > Math.abs(outward.f_82481_)
                    ? (outward.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
                    : (outward.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH);
            // Feet one block below the glass are tried first, so a head-height window frames the
            // figure, then two below, then level with the glass.
            for (int depth : new int[]{1, 2, 0}) {
                BlockPos feet = glass.m_121945_(side).m_6625_(depth);
                if (!level.m_46805_(feet)) continue;
                VoxelShape support = level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_());
                if (support.m_83281_()) continue;
                ListenerEntity ghost = Content.LISTENER.get().m_20615_(level);
                // A failed entity creation ends the whole search instead of trying other windows.
                if (ghost == null) return false;
                ghost.bind(player, false);
                ghost.windowApparition();
                double y = feet.m_123342_() - 1 + support.m_83215_().f_82292_;
                ghost.m_7678_(feet.m_123341_() + 0.5, y, feet.m_123343_() + 0.5, 0.0F, 0.0F);
                // A blocked or wet box moves on to the next depth.
                if (!level.m_45756_(ghost, ghost.m_20191_())
                        || level.m_46855_(ghost.m_20191_())) continue;
                Vec3 toward = player.m_20182_().m_82546_(ghost.m_20182_());
                // Turns atan2 on the x-z offset into this yaw convention; an offset of (0, 0, 1)
                // gives 90 minus 90 = 0, which matches forward for yaw 0.
                float yaw = (float) Math.toDegrees(Math.atan2(toward.f_82481_, toward.f_82479_)) - 90.0F;
                // Body, head and facing yaw are all set so the figure already faces the player
                // when added.
                ghost.m_146922_(yaw);
                ghost.m_5616_(yaw);
                ghost.m_5618_(yaw);
                return level.m_7967_(ghost);
            }
        }
        return false;
    }

    // Starts the approach: footsteps close in from behind until the listener arrives.
    public static boolean beginApproach(ServerPlayer player) {
        // Refuses while an approach is running, in the chase world or during possession.
        if (!SceneIsolation49.spawnAllowed(player)) return false;
        if (!OuvintePresence.available(player.f_8924_)) return false;
        CompoundTag tag = Director.data(player);
        if (tag.m_128441_("approachAge") || ChaseWorld.isChase(player.m_9236_())
                || PossessionEvents.active(player)) return false;
        // Grace runs at least 260 ticks from now, past the 240 ticks an approach may last, so
        // random rolls stay quiet through it.
        tag.m_128356_("graceUntil", Math.max(tag.m_128454_("graceUntil"), player.m_9236_().m_46467_() + 260L));
        tag.m_128405_("approachAge", 0);
        // The dimension id is stored so the tick handler can cancel if the player leaves it.
        tag.m_128359_("approachDimension", player.m_9236_().m_46472_().m_135782_().toString());
        // Approach packets carry the age; 0 marks the start, -1 a cancel and -2 an arrival.
        Packets.approach(player, 0);
        return true;
    }

    public static void cancel(ServerPlayer player) {
        CompoundTag tag = Director.data(player);
        // The client is told only when an approach was actually running; the tags are removed
        // either way.
        if (tag.m_128441_("approachAge")) Packets.approach(player, -1);
        tag.m_128473_("approachAge");
        tag.m_128473_("approachDimension");
    }

    /**
     * Needs a free presence slot. It tries a 2.95-high standing box first, then a 0.95-high box
     * with crawling set. Creative players get a 140-tick apparition instead of a hunt, and the
     * scream and packet are sent only after the entity is added.
     */
    private static boolean arrive(ServerPlayer player) {
        if (!SceneIsolation49.spawnAllowed(player)) return false;
        if (OuvintePresence.occupied(player.f_8924_)) return false;
        Vec3 spot = frontSpot(player, 0.8, 2.95, 2.4, 5.5);
        boolean crouching = false;
        if (spot == null) {
            spot = frontSpot(player, 0.8, 0.95, 2.4, 5.5);
            crouching = true;
        }
        if (spot == null) return false;
        ListenerEntity listener = Content.LISTENER.get().m_20615_(player.m_284548_());
        if (listener == null) return false;
        listener.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        listener.bind(player, false);
        listener.setMode(0);
        listener.setCrawling(crouching);
        if (player.m_7500_()) {
            listener.apparition(140);
        } else {
            listener.hunt();
        }
        if (!player.m_284548_().m_7967_(listener)) return false;
        player.m_284548_().m_5594_(null, listener.m_20183_(), Content.sound("ambush_scream"),
                SoundSource.HOSTILE, 0.85F, 0.85F);
        Packets.send(player, Director.data(player).m_128451_("seals"), 1.0F, 6);
        return true;
    }

    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        // The legacy skip hook goes first, then only the end phase and server players are handled.
        if (Horror47Hooks.skipLegacy(event)) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        CompoundTag tag = Director.data(player);
        long now = player.m_9236_().m_46467_();

        if (tag.m_128441_("approachAge")) {
            // Any broken condition ends the approach: death, spectator mode, peaceful difficulty,
            // possession, the chase world, a different dimension or a nearby ward.
            if (!player.m_6084_() || player.m_5833_() || player.m_9236_().m_46791_() == Difficulty.PEACEFUL
                    || PossessionEvents.active(player) || ChaseWorld.isChase(player.m_9236_())
                    || !tag.m_128461_("approachDimension")
                    .equals(player.m_9236_().m_46472_().m_135782_().toString())
                    || Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) {
                cancel(player);
                return;
            }
            // The age rises by one each player tick.
            int age = tag.m_128451_("approachAge") + 1;
            tag.m_128405_("approachAge", age);
            if (age < 200) {
                // Distant footsteps from behind; the figure closes the distance gradually.
                if (age % 4 == 0) Packets.approach(player, age);
                // Footsteps come from behind, moving from 20 blocks at age 0 toward 3 near age
                // 200; at age 100 that is 3 + 0.5 * 17 = 11.5 blocks. Volume rises from 0.35
                // toward 0.85.
                if (age % ApproachRules.footstepInterval(age) == 0) {
                    Vec3 behind = player.m_20182_().m_82546_(forward(player)
                            .m_82490_(3.0 + (1.0 - age / 200.0) * 17.0));
                    player.m_284548_().m_6263_(null, behind.f_82479_, behind.f_82480_, behind.f_82481_,
                            SoundEvents.f_215773_, SoundSource.HOSTILE, 0.35F + age / 400.0F, 0.85F);
                }
            } else if (arrive(player)) {
                tag.m_128473_("approachAge");
                tag.m_128473_("approachDimension");
                Packets.approach(player, -2); // arrived
            } else if (age > 240) {
                cancel(player);
                player.m_5661_(Component.m_237113_("O sinal desapareceu."), true);
            }
            return;
        }

        // Random rolls run once per 20 ticks, in the overworld only, for living non-creative,
        // non-spectator players who are not sleeping or possessed.
        if (player.f_19797_ % 20 != 0 || !Settings.EVENTS.get() || player.m_7500_() || player.m_5833_()
                || !player.m_6084_() || player.m_5803_() || player.m_9236_().m_46791_() == Difficulty.PEACEFUL
                || !player.m_9236_().m_46472_().equals(Level.f_46428_) || PossessionEvents.active(player)) return;
        if (now < tag.m_128454_("graceUntil") || now < tag.m_128454_("nextUncanny")) return;
        if (Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) return;
        // The 1800-tick cooldown is set before the light and neighbour gates, so a roll they block
        // still uses up the wait.
        tag.m_128356_("nextUncanny", now + 1800L); // 90 s until the next check
        // Unless the level reports night, light above 7 at the player's block skips the roll.
        if (!player.m_284548_().m_46462_() && player.m_9236_().m_46803_(player.m_20183_()) > 7) return;
        // No roll while a live listener is within 40 blocks or a mimic within 48.
        if (!player.m_284548_().m_6443_(ListenerEntity.class, player.m_20191_().m_82400_(40.0),
                LivingEntity::m_6084_).isEmpty()) return;
        if (!player.m_284548_().m_45976_(PlayerMimicEntity.class,
                player.m_20191_().m_82400_(48.0)).isEmpty()) return;

        // Higher intensity divides the roll down, which makes every band easier to reach; at
        // intensity 1 a raw 0.1 becomes 0.061, which falls in the copy band. If approach events
        // are off, a roll under 0.025 still reaches the copy band.
        double roll = Cadence.uncanny(player, player.m_217043_().m_188500_())
                / (1.0 + 0.65 * HorrorProgression.intensity(DreadEvents.day(player)));
        if (roll < 0.025 && Settings.APPROACH_EVENTS.get()) {
            // A success resets the miss counter and sets a longer cooldown: 18000 ticks for an
            // approach, 12000 for a copy, 6000 for a window.
            if (NaturalListenerPacing47.approach(player)) {
                tag.m_128405_("uncannyMisses", 0);
                tag.m_128356_("nextUncanny", now + 18000L);
            }
        } else if (roll < 0.075 && Settings.PLAYER_COPIES.get()) {
            if (NaturalListenerPacing47.copy(player, player)) {
                tag.m_128405_("uncannyMisses", 0);
                tag.m_128356_("nextUncanny", now + 12000L);
            }
        } else if (roll < 0.185 && Settings.WINDOW_EVENTS.get()
                && NaturalListenerPacing47.window(player)) {
            tag.m_128405_("uncannyMisses", 0);
            tag.m_128356_("nextUncanny", now + 6000L);
        }
    }

    /**
     * Login, logout, dimension change and death all clear any approach state for the player.
     */
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }
}
