/*
 * Serves as the mob class for every spec, handing goals, ticking, interaction and despawn checks
 * to NativeFleshAI. Four synced integers hold queen action, age, shield and phase, and small
 * accessors read or write them. Hitbox size comes from QueenPhases47, gated by a flag that turns
 * on only at the end of the constructor. Damage, death, death ticks and removal each consult
 * WormQueenBattle first. That lets the battle block a hit or hold back the normal death path.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class NativeFleshEntity extends PathfinderMob {
    /**
     * Synced integer slots registered for this class; each gets its starting value in m_8097_.
     */
    public static final EntityDataAccessor<Integer> QUEEN_ACTION46 = SynchedEntityData.m_135353_(NativeFleshEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> QUEEN_AGE46 = SynchedEntityData.m_135353_(NativeFleshEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> QUEEN_SHIELD46 = SynchedEntityData.m_135353_(NativeFleshEntity.class, EntityDataSerializers.f_135028_);

    public NativeFleshEntity(EntityType type, Level level) {
        super(type, level);
        // NativeFleshAI.construct runs after super returns but before the dimension flag is set.
        NativeFleshAI.construct(this);
        this.phaseDimensionsReady47 = true;
        // Sizing calls made during super fell back to base dimensions. This refresh applies the
        // phase-based size now that the flag allows it.
        QueenPhases47.refresh(this);
    }

    protected void m_8099_() { NativeFleshAI.goals(this); }
    public void m_8119_() { super.m_8119_(); NativeFleshAI.tick(this); }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return (InteractionResult) NativeFleshAI.interact(this, player, hand); }
    public boolean m_6785_(double distance) { return NativeFleshAI.despawn(this); }
    /**
     * Fall damage never applies: every fall returns false without reaching super.
     */
    public boolean m_142535_(float fall, float damage, net.minecraft.world.damagesource.DamageSource source) { return false; }
    public Packet<?> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    // falso até o fim do construtor: m_6972_ e m_7350_ já são chamados durante super()
    private boolean phaseDimensionsReady47;

    public int queenAction46() { return this.f_19804_.m_135370_(QUEEN_ACTION46); }
    public int queenAge46() { return this.f_19804_.m_135370_(QUEEN_AGE46); }
    public int queenShield46() { return this.f_19804_.m_135370_(QUEEN_SHIELD46); }

    /**
     * Action, age and shield start at 0; phase starts at 1.
     */
    @Override protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(QUEEN_ACTION46, 0);
        this.f_19804_.m_135372_(QUEEN_AGE46, 0);
        this.f_19804_.m_135372_(QUEEN_SHIELD46, 0);
        this.f_19804_.m_135372_(QUEEN_PHASE48, 1);
    }

    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // When the battle blocks the hit, false is returned and super never applies the damage.
        if (WormQueenBattle.blockDamage(this, source, amount)) return false;
        return super.m_6469_(source, amount);
    }

    /**
     * The parent death handling runs before the queen drop and the battle's died notice.
     */
    public void queenFinalDeath462(net.minecraft.world.damagesource.DamageSource source) {
        super.m_6667_(source);
        BossRewards.dropQueen(this);
        WormQueenBattle.died(this);
    }

    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        // If beginDeath takes over, super, rewards and died are all skipped here. They then run
        // only through queenFinalDeath462.
        if (WormQueenBattle.beginDeath(this, source)) return;
        queenFinalDeath462(source);
    }

    /**
     * The parent death tick runs only when deathTick returns true.
     */
    @Override protected void m_6153_() { if (WormQueenBattle.deathTick(this)) super.m_6153_(); }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        // Battle state is cleared before the parent removes the entity.
        WormQueenBattle.clear(this);
        super.m_142687_(reason);
    }

    @Override public EntityDimensions m_6972_(Pose pose) {
        // Until the flag is set, the parent's dimensions are returned unchanged.
        return phaseDimensionsReady47 ? (EntityDimensions) QueenPhases47.dimensions(this, super.m_6972_(pose)) : super.m_6972_(pose);
    }

    @Override public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        if (phaseDimensionsReady47) QueenPhases47.refresh(this);
    }
    /**
     * Declared after the other three accessors, but it gets its default of 1 alongside them in
     * m_8097_.
     */
    public static final EntityDataAccessor<Integer> QUEEN_PHASE48 = SynchedEntityData.m_135353_(NativeFleshEntity.class, EntityDataSerializers.f_135028_);
    public int queenPhase48() { return this.f_19804_.m_135370_(QUEEN_PHASE48); }
    public void queenPhase48(int value) { this.f_19804_.m_135381_(QUEEN_PHASE48, value); }
}
