/*
 * Server-side engine for the mace smash and the lance jab and charge, keeping per-player State in
 * a weak map. Each server END tick samples position into a velocity in blocks per second, expires
 * per-target charge cooldowns and drops stale smashes. A smash takes three calls within one game
 * tick: beginSmash snapshots the target and fall, smashExtra adds damage during the hurt event,
 * and finishSmash confirms health dropped, stops the fall, notifies the client and knocks back
 * bystanders. Jabs arrive as client packets, charges as use-tick calls, and both pick targets from
 * a reach-limited ray and deal damage through hurt.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side logic for the mace smash and the lance jab and charge. The client
 * only requests jabs; damage is decided on the server.
 */
public final class WeaponNative429 {
    /**
     * These messages carry no data: encoders write nothing and decoders build a fresh instance, so
     * the packet id alone is the message.
     */
    private record Jab() {}
    private record SmashFeedback() {}
    private record Target(LivingEntity entity, double distance) {}

    /**
     * Per-player mutable state; state resets every field whenever the player's level object
     * changes.
     */
    private static final class State {
        Level level;
        Vec3 lastPosition;
        Vec3 velocity = new Vec3(0.0, 0.0, 0.0);
        /**
         * Long.MIN_VALUE means no sample yet; tick derives velocity only when the previous sample
         * is exactly one game tick old.
         */
        long lastSample = Long.MIN_VALUE;
        /**
         * Game time before which jabs and charges are refused.
         */
        long nextJab;
        /**
         * Entity UUID mapped to the game time until which that entity cannot be charged again.
         */
        final Map<UUID, Long> chargedTargets = new HashMap<>();
        Smash smash;
    }

    /**
     * Snapshot from beginSmash; health and absorption are compared after damage to tell a real hit
     * from a blocked one.
     */
    private record Smash(LivingEntity target, long tick, float fall, float strength,
                         float health, float absorption) {}

    /**
     * Weak keys let Player objects be collected without explicit removal; forget drops them
     * sooner.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Both sides must report protocol version "1" for the channel to accept the connection.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ouvinte", "weapons429"),
            () -> "1", version -> "1".equals(version), version -> "1".equals(version)
    );
    private static boolean registered;

    private WeaponNative429() {
    }

    /**
     * Guarded so a second call does nothing; message ids 0 and 1 are each limited to one
     * direction.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(new WeaponEvents429());
        CHANNEL.registerMessage(0, Jab.class, (message, buffer) -> {}, buffer -> new Jab(),
                WeaponNative429::handleJab, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, SmashFeedback.class, (message, buffer) -> {}, buffer -> new SmashFeedback(),
                WeaponNative429::handleFeedback, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static Item newMace() {
        return new LunarMace429(new Item.Properties().m_41486_().m_41497_(Rarity.valueOf("EPIC")));
    }

    public static Item newLance() {
        return new OathboundLance429(new Item.Properties().m_41486_()
                .m_41497_(Rarity.valueOf("EPIC")));
    }

    /**
     * Matches by registry key rather than by item instance.
     */
    public static boolean isMoonshard(ItemStack stack) {
        return new ResourceLocation("ouvinte", "moonshard")
                .equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    public static boolean isLance(Player player) {
        return player.m_21205_().m_41720_() instanceof OathboundLance429;
    }

    public static boolean isMace(Player player) {
        return player.m_21205_().m_41720_() instanceof LunarMace429;
    }

    /**
     * Creates the state on first use. A level change clears samples, cooldowns, the pending smash
     * and charged targets, so nothing from the previous level carries over.
     */
    private static State state(Player player) {
        State state = STATES.computeIfAbsent(player, ignored -> new State());
        if (state.level != player.m_9236_()) {
            state.level = player.m_9236_();
            state.lastPosition = null;
            state.lastSample = Long.MIN_VALUE;
            state.velocity = new Vec3(0.0, 0.0, 0.0);
            state.nextJab = 0L;
            state.smash = null;
            state.chargedTargets.clear();
        }
        return state;
    }

    public static void tick(Player player) {
        if (player.m_9236_().f_46443_) return;
        State state = state(player);
        long now = player.m_9236_().m_46467_();
        Vec3 position = player.m_20182_();
        // Velocity is the one-tick displacement times 20: moving 0.5 blocks since the last tick
        // gives a speed of 10.
        if (state.lastPosition != null && now == state.lastSample + 1) {
            Vec3 delta = position.m_82546_(state.lastPosition);
            // Moves of more than 4 blocks in one tick count as standing still.
            state.velocity = delta.m_82553_() <= 4.0 ? delta.m_82490_(20.0) : new Vec3(0, 0, 0);
        } else {
            // Without a sample from the previous tick there is no usable velocity.
            state.velocity = new Vec3(0, 0, 0);
        }
        state.lastPosition = position;
        state.lastSample = now;
        // Entries whose expiry time has been reached are dropped.
        state.chargedTargets.entrySet().removeIf(entry -> entry.getValue() <= now);
        // A pending smash lasts only for the tick it began in and the next one.
        if (state.smash != null && now > state.smash.tick + 1) state.smash = null;
    }

    public static void forget(Player player) {
        STATES.remove(player);
    }

    /**
     * Clears any pending smash first, so every failed check below leaves none.
     */
    public static void beginSmash(Player player, Entity target) {
        if (player.m_9236_().f_46443_) return;
        State state = state(player);
        state.smash = null;
        if (!isMace(player) || !(target instanceof LivingEntity living) || player.m_21255_()) return;
        // Falls too short for a bonus start no smash.
        if (WeaponMath429.smashBonus(player.f_19789_) <= 0.0F) return;
        // Health and absorption are recorded to confirm the hit later.
        state.smash = new Smash(living, player.m_9236_().m_46467_(), player.f_19789_,
                player.m_36403_(0.5F), living.m_21223_(), living.m_6103_());
    }

    /**
     * charge scales with strength squared: strength 0.5 gives 0.2 + 0.25 × 0.8 = 0.4, turning a
     * bonus of 14 into 5.6, while strength 1 keeps the full bonus.
     */
    public static float smashExtra(Player player, LivingEntity target) {
        Smash smash = state(player).smash;
        if (!isMace(player) || smash == null || smash.target != target
                || smash.tick != player.m_9236_().m_46467_()) return 0.0F;
        float charge = 0.2F + smash.strength * smash.strength * 0.8F;
        return WeaponMath429.smashBonus(smash.fall) * charge;
    }

    /**
     * The pending smash is cleared before any check, so it can land at most once. The effects
     * apply only if the target's health or absorption fell below the snapshot in the same tick.
     */
    public static void finishSmash(LivingEntity living, LivingEntity target) {
        if (!(living instanceof Player player) || player.m_9236_().f_46443_) return;
        State state = state(player);
        Smash smash = state.smash;
        state.smash = null;
        if (smash == null || smash.target != target || smash.tick != player.m_9236_().m_46467_()
                || !WeaponMath429.actualHit(smash.health, smash.absorption,
                target.m_21223_(), target.m_6103_())) return;
        // Stop the attacker's fall once the smash has landed.
        player.f_19789_ = 0.0F;
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
        // Flags the changed motion and, for server players, sends the motion packet at once plus
        // SmashFeedback, so the client zeroes its own fall too.
        player.f_19864_ = true;
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new SmashFeedback());
        }
        // Falls over 5 blocks use a lower pitch.
        sound(target, SoundEvents.f_11668_, 0.8F, smash.fall > 5.0F ? 0.65F : 0.9F);
        sound(target, SoundEvents.f_144243_, 1.1F, 0.65F);
        // Bystanders come from the target's box grown by 3.5, then are filtered to a horizontal
        // radius under 3.5; one standing exactly at the target's position is skipped.
        for (LivingEntity victim : target.m_9236_().m_45976_(LivingEntity.class,
                target.m_20191_().m_82400_(3.5))) {
            if (victim == player || victim == target || !eligible(player, victim)
                    || !player.m_142582_(victim)) continue;
            // Knockback falls off linearly with horizontal distance: at 1.75 blocks after a
            // 6-block fall, (1 − 0.5) × 1.5 = 0.75.
            double dx = victim.m_20185_() - target.m_20185_();
            double dz = victim.m_20189_() - target.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance >= 3.5 || distance < 0.001 || !canDamage(player, victim)) continue;
            // Nearby entities are only knocked back, not damaged.
            victim.m_147240_((1.0 - distance / 3.5) * (smash.fall > 5.0F ? 1.5 : 0.8), -dx, -dz);
            motion(victim);
        }
    }

    /**
     * Client side; the server queues the jab onto its main thread in handleJab.
     */
    public static void requestJab() {
        CHANNEL.sendToServer(new Jab());
    }

    /**
     * Every condition is rechecked on the server, so the client's own cooldown is not relied upon.
     */
    public static void jab(Player player) {
        if (player.m_9236_().f_46443_ || !isLance(player) || !player.m_6084_() || player.m_5833_()
                || player.m_6117_()) return;
        State state = state(player);
        long now = player.m_9236_().m_46467_();
        // Both nextJab and the item cooldown tracker must allow the jab; nextJab is also what
        // charge checks.
        if (now < state.nextJab || player.m_36335_().m_41519_(player.m_21205_().m_41720_())) return;
        state.nextJab = now + WeaponMath429.JAB_COOLDOWN;
        ItemStack weapon = player.m_21205_();
        player.m_36335_().m_41524_(weapon.m_41720_(), WeaponMath429.JAB_COOLDOWN);
        player.m_36334_();
        sound(player, SoundEvents.f_12520_, 0.55F, 1.45F);
        // Only targets whose health actually dropped count toward the limit of eight, and the loop
        // also stops once the weapon stack's m_41619_ check turns true.
        int hits = 0;
        // At most eight targets are hit per jab.
        for (Target target : targets(player)) {
            if (!canDamage(player, target.entity)) continue;
            // Damage is this attribute value plus the enchantment bonus for the target's m_6336_
            // value.
            float base = (float) player.m_21133_(Attributes.f_22281_)
                    + EnchantmentHelper.m_44833_(weapon, target.entity.m_6336_());
            if (!hurt(player, target.entity, base, weapon)) continue;
            sound(target.entity, SoundEvents.f_12514_, 0.7F, 1.05F);
            if (++hits >= 8 || weapon.m_41619_()) break;
        }
    }

    /**
     * Nothing happens during the first 10 windup ticks or while nextJab lies ahead, which is how
     * stopCharge and jabs pause charging.
     */
    public static void charge(Player player, ItemStack weapon, int usedTicks) {
        if (!isLance(player) || player.m_5833_() || !player.m_6084_()) return;
        int stage = WeaponMath429.chargeStage(usedTicks);
        State state = state(player);
        long now = player.m_9236_().m_46467_();
        if (stage < 0 || now < state.nextJab) return;
        // Each victim that is a player uses its own sampled state, created if needed. Other
        // entities use their m_20184_ vector times 20, matching blocks per second.
        Vec3 self = state.velocity;
        Vec3 look = player.m_20154_();
        int hits = 0;
        for (Target target : targets(player)) {
            LivingEntity victim = target.entity;
            // Skips targets charged within the last TARGET_COOLDOWN ticks.
            if (state.chargedTargets.getOrDefault(victim.m_20148_(), Long.MIN_VALUE) > now) continue;
            Vec3 victimVelocity = victim instanceof Player other ? state(other).velocity
                    : victim.m_20184_().m_82490_(20.0);
            double speed = WeaponMath429.closingSpeed(self.f_82479_, self.f_82480_, self.f_82481_,
                    victimVelocity.f_82479_, victimVelocity.f_82480_, victimVelocity.f_82481_,
                    look.f_82479_, look.f_82480_, look.f_82481_);
            // A closing speed of 10 gives 12 damage; below 4.6 gives none, and 40 or more caps at
            // 48.
            float damage = WeaponMath429.chargeDamage(speed);
            if (damage <= 0.0F || !canDamage(player, victim)) continue;
            // The target cooldown is set before hurt, so a hit that deals nothing still blocks
            // retries for 10 ticks.
            state.chargedTargets.put(victim.m_20148_(), now + WeaponMath429.TARGET_COOLDOWN);
            if (!hurt(player, victim, damage + EnchantmentHelper.m_44833_(weapon, victim.m_6336_()), weapon)) continue;
            // Knockback applies only below stage 2 and at speed 10 or more, scaled as speed / 20
            // up to 1.8: speed 16 gives 0.8.
            if (stage < 2 && speed >= 10.0) {
                victim.m_147240_(Math.min(1.8, speed / 20.0), -look.f_82479_, -look.f_82481_);
                motion(victim);
            }
            // A fast early charge knocks a riding target off its mount.
            if (stage == 0 && speed >= 15.0 && victim.m_20159_()) victim.m_8127_();
            sound(victim, SoundEvents.f_12514_, 0.8F, 0.8F);
            if (++hits >= 8) break;
            if (weapon.m_41619_()) break;
        }
    }

    /**
     * Math.max keeps a later jab cooldown from being shortened.
     */
    public static void stopCharge(Player player) {
        // Jabs stay blocked for at least five ticks after a charge ends.
        State state = state(player);
        state.nextJab = Math.max(state.nextJab, player.m_9236_().m_46467_() + 5L);
    }

    /**
     * Shared filter for the lance ray, bystander knockback and canDamage: it rejects the player
     * itself and any target failing the m_6084_, m_5833_, m_6087_, m_7307_ or m_20365_ checks.
     */
    private static boolean eligible(Player player, LivingEntity target) {
        return target != player && target.m_6084_() && !target.m_5833_()
                && target.m_6087_() && !player.m_7307_(target) && !player.m_20365_(target);
    }

    /**
     * Adds the invulnerability check against the player's damage source and the
     * player-versus-player check, then posts an AttackEntityEvent; a cancelled event blocks
     * damage.
     */
    private static boolean canDamage(Player player, LivingEntity target) {
        if (!eligible(player, target) || target.m_6673_(player.m_269291_().m_269075_(player))) return false;
        if (target instanceof Player targetPlayer && !player.m_7099_(targetPlayer)) return false;
        return !MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
    }

    /**
     * Living entities on the look line within reach and not behind blocks,
     * nearest first.
     */
    private static List<Target> targets(Player player) {
        // The ray runs MAX_REACH blocks along the look vector. The first block collision sets the
        // cutoff, or 4.6 when nothing is hit, so blocks then never limit reach.
        Vec3 eye = player.m_146892_();
        Vec3 pierce = eye.m_82549_(player.m_20154_().m_82490_(WeaponMath429.MAX_REACH));
        HitResult vanilla = player.m_9236_().m_45547_(new ClipContext(eye, pierce, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        double vanillaDistance = vanilla.m_6662_() == HitResult.Type.MISS
                ? WeaponMath429.MAX_REACH + 0.1 : eye.m_82554_(vanilla.m_82450_());
        List<Target> targets = new ArrayList<>();
        for (LivingEntity candidate : player.m_9236_().m_45976_(LivingEntity.class,
                new AABB(eye, pierce).m_82400_(1.0))) {
            if (!eligible(player, candidate)) continue;
            // The box is grown by 0.1 and clipped against the ray. The entry point must lie 2 to
            // 4.5 blocks away and at least 0.025 closer than the block hit: a wall at 3.0 admits
            // hits up to 2.975.
            var hit = candidate.m_20191_().m_82400_(0.1).m_82371_(eye, pierce);
            if (hit.isEmpty()) continue;
            double distance = eye.m_82554_(hit.get());
            if (WeaponMath429.inReach(distance, vanillaDistance))
                targets.add(new Target(candidate, distance));
        }
        // Sorting nearest first means the eight-hit limit keeps the closest targets.
        targets.sort(Comparator.comparingDouble(Target::distance));
        return targets;
    }

    /**
     * Damages the target and applies the usual post-hit effects only when its
     * health or absorption actually dropped.
     */
    private static boolean hurt(Player player, LivingEntity target, float base, ItemStack weapon) {
        // Values are read before m_6469_, so a reported success that changes neither counts as no
        // hit and skips every effect below.
        float beforeHealth = target.m_21223_();
        float beforeAbsorption = target.m_6103_();
        if (!target.m_6469_(player.m_269291_().m_269075_(player), base) || !WeaponMath429.actualHit(
                beforeHealth, beforeAbsorption,
                target.m_21223_(), target.m_6103_())) return false;
        player.m_21335_(target);
        EnchantmentHelper.m_44823_(target, player);
        EnchantmentHelper.m_44896_(player, target);
        int fireAspect = EnchantmentHelper.m_44914_(player);
        if (fireAspect > 0) target.m_20254_(fireAspect * 4);
        // One durability point per confirmed hit; the break callback passes the main hand.
        weapon.m_41622_(1, player, user -> user.m_21190_(InteractionHand.MAIN_HAND));
        // Each hit costs a little food exhaustion.
        player.m_36399_(0.1F);
        return true;
    }

    /**
     * Played at the entity's position with no excluded player, in the PLAYERS category.
     */
    private static void sound(Entity entity, SoundEvent sound, float volume, float pitch) {
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound,
                SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Flags the motion as changed; server players also receive the motion packet immediately.
     */
    private static void motion(LivingEntity entity) {
        entity.f_19864_ = true;
        if (entity instanceof ServerPlayer player)
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    /**
     * Runs on the network thread: the jab is queued to the main thread, and a packet without a
     * sender is ignored.
     */
    private static void handleJab(Jab message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context work = context.get();
        ServerPlayer player = work.getSender();
        if (player != null) work.enqueueWork(() -> jab(player));
        work.setPacketHandled(true);
    }

    /**
     * The client class is reached by name through Reflect.
     */
    private static void handleFeedback(SmashFeedback message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context work = context.get();
        work.enqueueWork(() -> Reflect.staticCall("com.talvalor.ouvinte.flesh.WeaponClient429", "smash"));
        work.setPacketHandled(true);
    }
}
