/*
 * Sends players into a separate chase dimension and gives each solo player or partnered pair a
 * numbered lane, placed along x at lane × 48. start saves a return point in the player's Director
 * data, picks or shares a lane, moves the player and reuses or spawns a hunter. tick keeps the
 * player inside the corridor, calls complete at z 559, and every 20 ticks tracks the hunter,
 * respawning it after five failed checks. complete either grants the finale reward or returns the
 * player to the echo dimension. State lives in each player's Director compound, plus a saved lane
 * counter.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.OuvintePresence;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.QuestRules;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.entity.ListenerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Chase lanes. Partnered players share one lane. */
public final class ChaseWorld {
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ouvinte", "nightmare"));
    public static boolean isChase(Level level) { return level.m_46472_().equals(DIMENSION); }

    /**
     * A saved counter for the next lane number to hand out. load raises a stored value below 1 to
     * 1.
     */
    public static final class Lanes extends SavedData {
        int next = 1;
        static Lanes load(CompoundTag tag) { Lanes lanes = new Lanes(); lanes.next = Math.max(1, tag.m_128451_("next")); return lanes; }
        @Override public CompoundTag m_7176_(CompoundTag tag) { tag.m_128405_("next", next); return tag; }
    }

    /**
     * Returns false without moving the player when the dimension is absent or the presence is
     * busy. The queued message is shown once, guarded by chaseQueued.
     */
    public static boolean start(ServerPlayer player, boolean finale) {
        ServerLevel level = player.f_8924_.m_129880_(DIMENSION);
        if (level == null) { player.m_213846_(Text.tr(player, "message.ouvinte.dimension_missing")); return false; }
        CompoundTag data = Director.data(player);
        // The first other online player who is already participating becomes the partner, and this
        // player will join that partner's lane.
        ServerPlayer partner = player.f_8924_.m_6846_().m_11314_().stream().filter(other -> other != player && participating(other)).findFirst().orElse(null);
        LivingEntity monster = OuvintePresence.current(player.f_8924_);

        // A listener owned by this player that is not the boss and not in mode 2 has m_146870_
        // called, and it stops counting as the current monster.
        if (monster instanceof ListenerEntity listener && listener.mode() != 2 && listener.ownedBy(player) && !listener.isBoss()) { listener.m_146870_(); monster = null; }
        // Without a partner, a leftover mode 2 listener has nobody to share it, so it is handled
        // the same way.
        if (partner == null && monster instanceof ListenerEntity chase && chase.mode() == 2) { chase.m_146870_(); monster = null; }
        boolean sharedAvailable = monster instanceof ListenerEntity chase && chase.mode() == 2;
        // Entry is blocked when the presence is occupied by anything other than a shareable mode 2
        // hunter, or when it is free but not available.
        if ((OuvintePresence.occupied(player.f_8924_) && !sharedAvailable) || (!OuvintePresence.occupied(player.f_8924_) && !OuvintePresence.available(player.f_8924_))) {
            if (!data.m_128471_("chaseQueued")) { player.m_213846_(Component.m_237113_("A presença ainda está em outro lugar. A passagem abrirá quando ela se libertar.")); data.m_128379_("chaseQueued", true); }
            return false;
        }

        // The return point is captured only when no chase is active, so a repeated start keeps the
        // original spot.
        if (!data.m_128471_("chaseActive")) {
            CompoundTag back = new CompoundTag(); back.m_128347_("x", player.m_20185_()); back.m_128347_("y", player.m_20186_()); back.m_128347_("z", player.m_20189_()); back.m_128350_("yaw", player.m_146908_()); data.m_128365_("chaseReturn", back);
        }
        removeHunter(player);
        // A partner's lane is copied. A solo player keeps an existing lane only if it has layout
        // 22.
        if (partner != null) { data.m_128405_("chaseLane", Director.data(partner).m_128451_("chaseLane")); data.m_128405_("chaseLayout", 22); }
        else if (!data.m_128441_("chaseLane") || data.m_128451_("chaseLayout") != 22) {
            // The first allocation, with next = 1, gives lane 8193, which sits at x = 8193 × 48 =
            // 393264. The counter then advances and is marked dirty.
            Lanes lanes = level.m_8895_().m_164861_(Lanes::load, Lanes::new, "ouvinte_chase_lanes"); data.m_128405_("chaseLane", 8192 + lanes.next++); data.m_128405_("chaseLayout", 22); lanes.m_77762_();
        }
        int lane = data.m_128451_("chaseLane") * 48;
        level.m_46865_(new BlockPos(lane, 65, 4)); level.m_46865_(new BlockPos(lane, 65, -20));
        // chaseDefeated is inherited from the partner, so spawnHunter will not make a new hunter
        // for a pair whose hunter is already beaten.
        data.m_128379_("chaseActive", true); data.m_128379_("chaseFinal", finale); data.m_128379_("chaseDefeated", partner != null && Director.data(partner).m_128471_("chaseDefeated")); data.m_128379_("trapped", true); data.m_128473_("pendingTeleport"); data.m_128473_("godScheduled"); data.m_128473_("finalScheduled"); data.m_128356_("chaseStarted", level.m_46467_());
        // A partnered player lands 3 blocks past the partner on z, clamped to 4.5..552. Example: a
        // partner at z 100 gives 103. A solo player starts at z 4.5.
        player.m_8127_(); player.f_19789_ = 0; double targetZ = partner == null ? 4.5D : Math.max(4.5D, Math.min(552.0D, partner.m_20189_() + 3.0D));
        // Partnered players are placed 1.5 blocks further along x than the solo spot.
        EchoWorld.transfer(player, level, lane + (partner == null ? .5D : 2.0D), 65.0D, targetZ, 0, 0);
        player.m_36324_().m_38705_(20); player.m_36324_().m_38717_(6.0F); player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2400, 1, false, false, true)); spawnHunter(player);
        player.m_213846_(Text.tr(player, "message.ouvinte.chase_start"));
        // Bit 6 is set on top of the seal bits. Example: seals 5 is sent as 69.
        Packets.send(player, data.m_128451_("seals") | 1 << 6, 1, 5);
        return true;
    }

    /**
     * Does nothing when chaseDefeated is set. Otherwise it reuses a live mode 2 hunter in the same
     * level, or spawns a new one only when the presence is available.
     */
    private static void spawnHunter(ServerPlayer player) {
        CompoundTag data = Director.data(player); if (data.m_128471_("chaseDefeated")) return;
        LivingEntity existing = OuvintePresence.current(player.f_8924_);
        if (existing instanceof ListenerEntity shared && shared.mode() == 2 && shared.m_9236_() == player.m_9236_()) {
            data.m_128362_("chaseMonster", shared.m_20148_()); data.m_128356_("chaseMonsterPos", shared.m_20183_().m_121878_()); data.m_128473_("missingHunter"); return;
        }
        if (!OuvintePresence.available(player.f_8924_)) return;
        ListenerEntity hunter = Content.LISTENER.get().m_20615_(player.m_284548_()); if (hunter == null) return;
        hunter.bind(player, false); hunter.startCorridor(); int lane = data.m_128451_("chaseLane") * 48;
        // The hunter starts 40 blocks behind the player on z, but never below -48. Example: a
        // player at z 4.5 puts the hunter at -35.5.
        hunter.m_7678_(lane + .5D, 65.0D, Math.max(-48.0D, player.m_20189_() - 40.0D), 0, 0);
        // The id is stored only when the level accepts the entity. After a failed add,
        // missingHunter keeps counting and the spawn is tried again.
        if (player.m_284548_().m_7967_(hunter)) { data.m_128362_("chaseMonster", hunter.m_20148_()); data.m_128356_("chaseMonsterPos", hunter.m_20183_().m_121878_()); data.m_128473_("missingHunter"); }
    }

    public static void tick(ServerPlayer player) {
        if (!isChase(player.m_9236_())) return;
        CompoundTag data = Director.data(player);
        // A player found in this dimension without an active chase is moved to the echo dimension,
        // or forced out when that dimension is absent.
        if (!data.m_128471_("chaseActive")) {
            ServerLevel echo = player.f_8924_.m_129880_(EchoWorld.DIMENSION);
            if (echo != null) EchoWorld.transfer(player, echo, .5D, 73.0D, 2.5D, 180, 0); else EchoWorld.leaveForced(player);
            return;
        }
        if (player.m_20159_()) player.m_8127_(); if (player.m_21255_()) player.m_36321_();
        int lane = data.m_128451_("chaseLane") * 48;
        // Leaving the corridor snaps the player back to the lane centre at y 65 with z clamped to
        // 4..558. The corridor limits are more than 4.4 blocks off centre on x, y outside 64..72,
        // or z below -60. Example: z -70 becomes 4.
        if (Math.abs(player.m_20185_() - (lane + .5D)) > 4.4D || player.m_20186_() < 64 || player.m_20186_() > 72 || player.m_20189_() < -60.0D) { player.m_8127_(); player.f_19789_ = 0; player.m_6021_(lane + .5D, 65, Math.max(4.0D, Math.min(558.0D, player.m_20189_()))); }
        // The clamp above applies only after leaving the corridor, so z 559 is reached by moving
        // along inside it.
        if (player.m_20189_() >= 559.0D) { complete(player); return; }
        if (player.f_19797_ % 20 != 0) return;

        Entity found = data.m_128403_("chaseMonster") ? player.m_284548_().m_8791_(data.m_128342_("chaseMonster")) : null;
        // A live hunter refreshes its stored position and resets the missing counter.
        if (found instanceof ListenerEntity hunter && hunter.m_6084_()) { data.m_128356_("chaseMonsterPos", hunter.m_20183_().m_121878_()); data.m_128473_("missingHunter"); }
        else if (!data.m_128471_("chaseDefeated")) {
            if (data.m_128441_("chaseMonsterPos")) player.m_284548_().m_46865_(BlockPos.m_122022_(data.m_128454_("chaseMonsterPos")));
            // After five consecutive failed checks, about 100 ticks, spawnHunter runs. It is
            // retried on every later check until it either succeeds or reuses a hunter.
            int missing = data.m_128451_("missingHunter") + 1; data.m_128405_("missingHunter", missing); if (missing >= 5) spawnHunter(player);
        }
    }

    public static void complete(ServerPlayer player) {
        // Outside the chase dimension, or with no active chase, this returns at once, so repeated
        // calls do nothing.
        CompoundTag data = Director.data(player); if (!isChase(player.m_9236_()) || !data.m_128471_("chaseActive")) return;
        removeHunter(player); boolean finale = data.m_128471_("chaseFinal"); data.m_128379_("chaseActive", false);
        // Only a finale run with every seal, as judged by QuestRules.all, sets cleared. Any other
        // completion returns the player to the echo dimension.
        if (finale && QuestRules.all(data.m_128451_("seals"))) {
            data.m_128379_("cleared", true);
            // escapeReward makes the SILENCE stack and the five SHARD items a one-time grant. A
            // stack the inventory call rejects goes through the player's second call instead.
            if (!data.m_128471_("escapeReward")) { ItemStack silence = new ItemStack(Content.SILENCE.get()), shard = new ItemStack(Content.SHARD.get(), 5); if (!player.m_150109_().m_36054_(silence)) player.m_36176_(silence, false); if (!player.m_150109_().m_36054_(shard)) player.m_36176_(shard, false); data.m_128379_("escapeReward", true); }
            EchoWorld.leaveForced(player); player.m_213846_(Text.tr(player, "message.ouvinte.escape_complete"));
        } else {
            CompoundTag back = data.m_128469_("chaseReturn"); ServerLevel echo = player.f_8924_.m_129880_(EchoWorld.DIMENSION); if (echo == null) { EchoWorld.leaveForced(player); return; }
            // Missing coordinates fall back to 0.5, 73, 2.5, the same spot tick uses when it sends
            // a player to the echo dimension.
            double x = back.m_128441_("x") ? back.m_128459_("x") : .5D, y = back.m_128441_("y") ? back.m_128459_("y") : 73.0D, z = back.m_128441_("z") ? back.m_128459_("z") : 2.5D;
            // graceUntil is set to 600 ticks past the echo level's current time value.
            echo.m_46865_(BlockPos.m_274561_(x, y, z)); player.f_19789_ = 0; EchoWorld.transfer(player, echo, x, y, z, back.m_128457_("yaw"), 0); data.m_128356_("graceUntil", echo.m_46467_() + 600L); player.m_213846_(Text.tr(player, "message.ouvinte.chase_return"));
        }
    }
    /**
     * The identity check rejects a ServerPlayer object that the player list no longer maps to that
     * UUID.
     */
    public static boolean participating(ServerPlayer player) { return player.m_6084_() && player.f_8924_.m_6846_().m_11259_(player.m_20148_()) == player && isChase(player.m_9236_()) && Director.data(player).m_128451_("chaseLayout") == 22 && Director.data(player).m_128471_("chaseActive"); }
    /**
     * Every player in the hunter's level who has an active chase and whose chaseMonster matches
     * the hunter is flagged, so all partners sharing it are marked.
     */
    public static void defeated(ListenerEntity hunter) { for (ServerPlayer player : ((ServerLevel) hunter.m_9236_()).m_6907_()) { CompoundTag data = Director.data(player); if (data.m_128471_("chaseActive") && data.m_128403_("chaseMonster") && data.m_128342_("chaseMonster").equals(hunter.m_20148_())) data.m_128379_("chaseDefeated", true); } }
    public static void removeHunter(ServerPlayer player) {
        CompoundTag data = Director.data(player); ServerLevel chase = player.f_8924_.m_129880_(DIMENSION);
        if (chase != null && data.m_128403_("chaseMonster")) {
            // The level is queried at the last known position before the UUID lookup.
            if (data.m_128441_("chaseMonsterPos")) chase.m_46865_(BlockPos.m_122022_(data.m_128454_("chaseMonsterPos"))); Entity monster = chase.m_8791_(data.m_128342_("chaseMonster"));
            if (monster instanceof ListenerEntity hunter) {
                // A hunter that is banishing marks all of its chasers as defeated before it is
                // removed or handed on.
                if (hunter.banishing()) defeated(hunter);
                ServerPlayer remaining = player.f_8924_.m_6846_().m_11314_().stream().filter(other -> other != player && participating(other) && Director.data(other).m_128403_("chaseMonster") && Director.data(other).m_128342_("chaseMonster").equals(hunter.m_20148_())).findFirst().orElse(null);
                // The hunter survives while another participant still references it. Ownership
                // moves to that participant only if this player held it.
                if (remaining == null) hunter.m_146870_(); else if (hunter.ownedBy(player)) hunter.reassignOwner(remaining);
            }
        }
        // The hunter keys are cleared even when the dimension or the entity is absent.
        data.m_128473_("chaseMonster"); data.m_128473_("chaseMonsterPos"); data.m_128473_("missingHunter");
    }
}
