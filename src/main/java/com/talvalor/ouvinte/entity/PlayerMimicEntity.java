/*
 * A mob that takes on another player's identity and stages a possession in front of one observer.
 * imitate() must run on the server first to fill in the synced skin owner, the observer UUID and
 * the preview flag. Each server AI step yields to GardenShadow47.ai and DreamDouble47.ai, then
 * advances the synced age and follows a script: stand and stare until age 80, close in on the
 * observer until 180, then freeze with a crack sound and particles. At 240 it replaces itself with
 * a ListenerEntity bound to that observer. Saving and loading keep the same fields, so the script
 * resumes where it left off.
 */
package com.talvalor.ouvinte.entity;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Protection;
import com.talvalor.ouvinte.flesh.DreamDouble47;
import com.talvalor.ouvinte.flesh.GardenShadow47;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Server-synced silhouette wearing a player's skin that turns into a listener in front of its observer. */
public final class PlayerMimicEntity extends PathfinderMob {
    /**
     * Stays empty until imitate() or loading sets it; because it is synced data, the client side
     * can read it too.
     */
    private static final EntityDataAccessor<Optional<UUID>> SKIN_OWNER =
            SynchedEntityData.m_135353_(PlayerMimicEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(PlayerMimicEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the observer's UUID. It is not synced, and while it is null the next AI step discards
     * the mimic.
     */
    private UUID target;
    /**
     * Copied from observer.m_7500_() in imitate(); it decides how the final listener is
     * introduced.
     */
    private boolean preview;
    public static final EntityDataAccessor<Boolean> GARDEN_SHADOW47 = SynchedEntityData.m_135353_(PlayerMimicEntity.class, EntityDataSerializers.f_135035_);

    public PlayerMimicEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_274367_(1.0f);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 30).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22277_, 48);
    }

    @Override
    protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every accessor must be defined here with its default before it is read or set.
        f_19804_.m_135372_(SKIN_OWNER, Optional.empty());
        f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(GARDEN_SHADOW47, false);
    }

    public Optional<UUID> skinOwner() { return f_19804_.m_135370_(SKIN_OWNER); }
    public int imitationAge() { return f_19804_.m_135370_(AGE); }

    /**
     * Call this before the first AI step, because without a target that step discards the mimic at
     * once. The display name comes from the source player's profile name.
     */
    public void imitate(ServerPlayer source, ServerPlayer observer) {
        f_19804_.m_135381_(SKIN_OWNER, Optional.of(source.m_20148_()));
        target = observer.m_20148_();
        preview = observer.m_7500_();
        m_6593_(Component.m_237113_(source.m_36316_().getName()));
        m_21530_();
    }

    @Override
    protected void m_8024_() {
        // If either hook returns true, the step ends before the age advances, so the script stays
        // paused while the hooks drive the mimic.
        if (GardenShadow47.ai(this)) return;
        if (DreamDouble47.ai(this)) return;
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();
        int age = imitationAge() + 1;
        f_19804_.m_135381_(AGE, age);
        // Looks the observer up by UUID among the server's players on every step instead of
        // keeping a reference.
        ServerPlayer observer = target == null ? null : level.m_7654_().m_6846_().m_11259_(target);
        // Any one failing condition discards the mimic. m_20280_ is compared with squared values,
        // so 96 * 96 means a 96-block radius.
        if (observer == null || observer.m_9236_() != level || !observer.m_6084_() || observer.m_5833_()
                || m_20280_(observer) > 96 * 96 || level.m_46791_() == Difficulty.PEACEFUL) {
            m_146870_();
            return;
        }
        // The ward lookup runs only on ages divisible by 10, such as 10, 20 and 30.
        if (age % 10 == 0 && Protection.nearestWard(level, m_20183_()) != null) {
            m_146870_();
            return;
        }
        m_21563_().m_24960_(observer, 30, 30);
        // For ages 1 to 79, navigation is stopped every step, so the mimic stays in place while
        // looking at the observer.
        if (age < 80) {
            m_21573_().m_26573_();
            return;
        }
        if (age < 180) {
            // Re-paths on every fifth age value, and only when the observer is more than 3 blocks
            // away (squared value 9), at speed 0.8.
            if (age % 5 == 0 && m_20280_(observer) > 9) m_21573_().m_5624_(observer, 0.8);
            return;
        }
        // Possession: freeze, crack, then turn into a listener bound to the observer.
        m_21573_().m_26573_();
        // Zeroes horizontal motion but keeps the vertical component, so the mimic can still fall.
        m_20334_(0, m_20184_().f_82480_, 0);
        // The crack plays once, on the exact step the age reaches 180.
        if (age == 180) level.m_5594_(null, m_20183_(), Content.sound("possession_crack"), SoundSource.HOSTILE, 0.7f, 1f);
        if (age % 5 == 0) level.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.0, m_20189_(), 5, 0.25, 0.65, 0.25, .015);
        if (age >= 240) {
            // The listener is placed at the mimic's position and yaw. If creation returns null,
            // the mimic is still discarded below, so it never lingers past age 240.
            ListenerEntity listener = (ListenerEntity) Content.LISTENER.get().m_20615_(level);
            if (listener != null) {
                listener.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0);
                listener.bind(observer, false);
                // A preview observer gets fitInRoom() followed by apparition(120); any other
                // observer gets emerge().
                if (preview) { listener.fitInRoom(); listener.apparition(120); }
                else listener.emerge();
                m_146870_();
                level.m_7967_(listener);
            }
            m_146870_();
        }
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * Empty, so this override adds no drops.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        skinOwner().ifPresent(id -> tag.m_128362_("SkinOwner", id));
        if (target != null) tag.m_128362_("Target", target);
        tag.m_128405_("MimicAge", imitationAge());
        tag.m_128379_("Preview", preview);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(SKIN_OWNER, tag.m_128403_("SkinOwner") ? Optional.of(tag.m_128342_("SkinOwner")) : Optional.empty());
        // A missing Target loads as null, so the mimic is discarded on its first step. A missing
        // Preview reads as false.
        target = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        // Clamps the age to 0..240. For example, a stored 500 becomes 240, so the next step
        // reaches 241 and transforms at once.
        f_19804_.m_135381_(AGE, Math.max(0, Math.min(240, tag.m_128451_("MimicAge"))));
        preview = tag.m_128471_("Preview");
    }

    public boolean gardenShadow47() { return this.f_19804_.m_135370_(GARDEN_SHADOW47); }
    public void gardenShadow47(boolean value) { this.f_19804_.m_135381_(GARDEN_SHADOW47, value); }
}
