/*
 * Places a door block near a player in the overworld, either at a random spot or on request, and
 * keeps each door's expiry game time in per-level saved data. Both placement paths write both
 * halves, record the expiry under the lower half's packed position, and schedule a first tick. The
 * use and tick handlers read that record. They hand expired doors to
 * SharedFleshDoor430.expireOrKeep and players in an open door to SharedFleshDoor430.enter.
 * Removing the lower half, or calling erase, drops the record.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.SharedFleshDoor430;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class WanderingDoor extends DoorBlock {
    public WanderingDoor(BlockBehaviour.Properties properties) { super(properties, BlockSetType.f_271198_); }

    // Expiry game time of each door, keyed by the packed position of its lower half.
    public static final class Lifetimes extends SavedData {
        /**
         * Keys are BlockPos.asLong of the lower half; values are absolute game times in ticks.
         */
        final Map<Long, Long> expiry = new HashMap<>();
        /**
         * Reads the "doors" list of compound tags (type id 10), each holding a "pos" and an "end"
         * long; a repeated pos keeps the later entry.
         */
        static Lifetimes load(CompoundTag nbt) {
            Lifetimes result = new Lifetimes();
            for (Tag tag : nbt.m_128437_("doors", 10)) {
                CompoundTag entry = (CompoundTag) tag;
                result.expiry.put(entry.m_128454_("pos"), entry.m_128454_("end"));
            }
            return result;
        }
        /**
         * Writes the map in the same shape load reads, so a save and reload round-trips it.
         */
        @Override public CompoundTag m_7176_(CompoundTag nbt) {
            ListTag out = new ListTag();
            expiry.forEach((key, value) -> { CompoundTag entry = new CompoundTag(); entry.m_128356_("pos", key); entry.m_128356_("end", value); out.add(entry); });
            nbt.m_128365_("doors", out);
            return nbt;
        }
    }

    /**
     * Fetches this level's instance from its data storage, creating an empty one on first use.
     */
    private static Lifetimes lifetimes(ServerLevel level) { return level.m_8895_().m_164861_(Lifetimes::load, Lifetimes::new, "ouvinte_wandering_doors"); }

    /**
     * Tries up to 16 random spots and returns true only when a door was placed.
     */
    public static boolean appear(ServerPlayer player) {
        if (WorldPeace452.suppress(player)) return false;
        if (!player.m_9236_().m_46472_().equals(Level.f_46428_)) return false;
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20154_().m_82542_(1,0,1).m_82541_();
        for (int tries = 0; tries < 16; tries++) {
            // Picks a spot 14 to 25 blocks along the flattened look direction, then shifts x and z
            // by -5 to 5; for example nextInt(12) = 3 gives 17 blocks ahead.
            Vec3 at = player.m_20182_().m_82549_(forward.m_82490_(14 + player.m_217043_().m_188503_(12))).m_82520_(player.m_217043_().m_188503_(11) - 5, 0, player.m_217043_().m_188503_(11) - 5);
            if (!level.m_46805_(BlockPos.m_274446_(at))) continue;
            // Takes the surface height of that column, ignoring leaves, and rejects it if it is
            // more than 6 blocks above or below the player's feet.
            BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
            if (!level.m_46805_(floor) || Math.abs(floor.m_123342_() - player.m_20186_()) > 6) continue;
            // Needs two air blocks, a sturdy top face below, open sky, and no player within 2
            // blocks.
            if (!level.m_8055_(floor).m_60795_() || !level.m_8055_(floor.m_7494_()).m_60795_() || !level.m_8055_(floor.m_7495_()).m_60783_(level, floor.m_7495_(), Direction.UP) || !level.m_45527_(floor) || !level.m_45976_(Player.class, new AABB(floor).m_82400_(2)).isEmpty()) continue;
            // Faces the door opposite the player's horizontal direction, so it faces back toward
            // the player.
            BlockState state = ExpansionContent.DOOR.get().m_49966_().m_61124_(f_52726_, player.m_6350_().m_122424_()).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
            level.m_7731_(floor, state, 3); level.m_7731_(floor.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
            // Expiry is now plus 20 times the config value, so the value counts seconds at 20
            // ticks each; 30 means 600 ticks later. The data is marked dirty so it gets saved.
            Lifetimes doors = lifetimes(level); doors.expiry.put(floor.m_121878_(), level.m_46467_() + 20L * ExpansionConfig.DOOR_LIFETIME.get()); doors.m_77762_();
            // The first tick, 10 ticks later, starts the self-rescheduling loop in the tick
            // handler.
            level.m_186460_(floor, ExpansionContent.DOOR.get(), 10);
            level.m_5594_(null, floor, SoundEvents.f_12627_, SoundSource.AMBIENT, 0.55F, 0.5F);
            // After a placement, resets the player's doorMisses counter in Director data to 0.
            Director.data(player).m_128405_("doorMisses", 0);
            return true;
        }
        return false;
    }

    public static boolean summon(ServerPlayer player) {
        if (WorldPeace452.suppress(player)) return false;
        if (!player.m_9236_().m_46472_().equals(Level.f_46428_)) { player.m_213846_(Text.tr(player, "red.ouvinte.door_overworld")); return false; }
        ServerLevel level = player.m_284548_();
        // Searches rings from 4 to 10 blocks out, nearest first, in twelve directions 30 degrees
        // apart, starting 90 degrees from the player's yaw: at most 7 × 12 × 5 = 420 spots.
        for (int distance = 4; distance <= 10; distance++) for (int angle = 0; angle < 12; angle++) {
            double radians = Math.toRadians(player.m_146908_() + 90) + angle * Math.PI / 6;
            BlockPos horizontal = BlockPos.m_274561_(player.m_20185_() + Math.cos(radians) * distance, player.m_20186_(), player.m_20189_() + Math.sin(radians) * distance);
            if (!level.m_46805_(horizontal)) continue;
            // Checks five heights around the feet, from lowest to highest, and takes the first
            // that fits.
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos pos = horizontal.m_7918_(0, dy, 0);
                // Unlike appear, there is no sky or nearby-player test, but any entity inside the
                // two-block space, widened by 0.2, rejects the spot.
                if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_() || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP) || !level.m_45933_(null, new AABB(pos).m_82363_(0, 1, 0).m_82400_(0.2)).isEmpty()) continue;
                BlockState state = ExpansionContent.DOOR.get().m_49966_().m_61124_(f_52726_, player.m_6350_().m_122424_()).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
                level.m_7731_(pos, state, 3); level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
                Lifetimes times = lifetimes(level); times.expiry.put(pos.m_121878_(), level.m_46467_() + 20L * ExpansionConfig.DOOR_LIFETIME.get()); times.m_77762_();
                level.m_186460_(pos, ExpansionContent.DOOR.get(), 10);
                player.m_213846_(Text.tr(player, "red.ouvinte.door_created", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                return true;
            }
        }
        player.m_213846_(Text.tr(player, "red.ouvinte.door_no_space"));
        return false;
    }

    /**
     * Maps either half to the lower half's position, the key used for the expiry record.
     */
    private static BlockPos bottom(BlockState state, BlockPos pos) { return state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos; }

    /**
     * A door with no record reads expiry 0, so any current game time counts as expired.
     */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server) {
            BlockPos b = bottom(state, pos);
            long expiry = lifetimes(server).expiry.getOrDefault(b.m_121878_(), 0L);
            if (server.m_46467_() >= expiry) { SharedFleshDoor430.expireOrKeep(server, b); return InteractionResult.SUCCESS; }
            // An open door tries to take the player in; a closed one is opened and the player is
            // warned instead.
            if (state.m_61143_(f_52727_)) { if (SharedFleshDoor430.enter(serverPlayer)) SharedFleshDoor430.expireOrKeep(server, b); }
            else { this.m_153165_(serverPlayer, level, state, pos, true); serverPlayer.m_213846_(Text.tr(serverPlayer, "red.ouvinte.door_warning")); }
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (WorldPeace452.suppress(state)) { erase(level, pos); return; }
        // Only the lower half runs the door's logic.
        BlockPos b = bottom(state, pos); if (!pos.equals(b)) return;
        // Uses the same expiry test as use; expireOrKeep decides what happens to an expired door.
        if (level.m_46467_() >= lifetimes(level).expiry.getOrDefault(b.m_121878_(), 0L)) { SharedFleshDoor430.expireOrKeep(level, b); return; }
        level.m_8767_(ParticleTypes.f_123784_, b.m_123341_() + 0.5, b.m_123342_() + 1, b.m_123343_() + 0.5, 3, 0.35, 0.75, 0.35, 0);
        // The box covers both halves, widened by 0.08. Spectators are skipped, and the first
        // player who enters ends the loop.
        if (state.m_61143_(f_52727_)) for (ServerPlayer player : level.m_45976_(ServerPlayer.class, new AABB(b).m_82363_(0,1,0).m_82400_(0.08)))
            if (!player.m_5833_() && SharedFleshDoor430.enter(player)) { SharedFleshDoor430.expireOrKeep(level, b); return; }
        // Reschedules itself; each early return above stops the ticking.
        level.m_186460_(b, this, 10);
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The newState check keeps the record when the door only changes state, such as opening.
        // Only the lower half owns a key.
        if (!newState.m_60713_(this) && state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER && level instanceof ServerLevel server) { Lifetimes doors = lifetimes(server); doors.expiry.remove(pos.m_121878_()); doors.m_77762_(); }
        super.m_6810_(state, level, pos, newState, moved);
    }

    /**
     * Expects the lower half's position. It drops the record and removes each half only if it is
     * still this door, so other blocks are left alone.
     */
    public static void erase(ServerLevel level, BlockPos pos) {
        Lifetimes doors = lifetimes(level); doors.expiry.remove(pos.m_121878_()); doors.m_77762_();
        if (level.m_8055_(pos).m_60713_(ExpansionContent.DOOR.get())) level.m_7471_(pos, false);
        if (level.m_8055_(pos.m_7494_()).m_60713_(ExpansionContent.DOOR.get())) level.m_7471_(pos.m_7494_(), false);
        level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 16, 0.4, 0.8, 0.4, 0.01);
    }
}
