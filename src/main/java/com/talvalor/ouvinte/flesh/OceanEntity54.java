/*
 * A pathfinding mob whose behaviour comes almost entirely from outside hooks. OceanEntities54 is
 * called on construction, on each tick, on damage and on final death, and OceanBattle54 can
 * postpone death and is cleared on removal. Two synced integers, state and age, start at 0 and are
 * exposed through getters and setters.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class OceanEntity54 extends PathfinderMob {
    /**
     * Each accessor is defined on this class and synced to clients; the initial value of 0 is
     * registered in the data-defining override.
     */
    public static final EntityDataAccessor<Integer> OCEAN_STATE54 =
            SynchedEntityData.m_135353_(OceanEntity54.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> OCEAN_AGE54 =
            SynchedEntityData.m_135353_(OceanEntity54.class, EntityDataSerializers.f_135028_);

    public OceanEntity54(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Called after super, so the synced data entries already exist when the hook runs.
        OceanEntities54.construct(this);
    }

    /**
     * Registers no goals, which leaves movement and AI to the tick hook.
     */
    @Override protected void m_8099_() { /* no vanilla goals */ }
    /**
     * The vanilla tick runs first, then the ocean tick hook.
     */
    @Override public void m_8119_() { super.m_8119_(); OceanEntities54.tick(this); }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Uses Forge's spawn packet so that clients can create this modded entity.
     */
    @Override public Packet<?> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A false result from onHurt rejects the damage before vanilla handling. damaged then
        // learns whether vanilla accepted the hit.
        if (!OceanEntities54.onHurt(this, source, amount)) return false;
        boolean hit = super.m_6469_(source, amount);
        OceanEntities54.damaged(this, hit);
        return hit;
    }

    // Runs the vanilla death followed by the ocean death hooks.
    public void oceanFinalDeath54(DamageSource source) { super.m_6667_(source); OceanEntities54.died(this, source); }

    @Override
    public void m_6667_(DamageSource source) {
        // A true result from beginDeath postpones death for the battle. oceanFinalDeath54 calls
        // the vanilla death directly, so ending the death later does not pass through this check
        // again.
        if (OceanBattle54.beginDeath(this, source)) return;
        oceanFinalDeath54(source);
    }

    @Override
    protected void m_6153_() {
        // The vanilla death-tick step runs only once deathTick returns true.
        if (OceanBattle54.deathTick(this)) super.m_6153_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Battle state is cleared before vanilla removal proceeds.
        OceanBattle54.clear(this);
        super.m_142687_(reason);
    }

    @Override protected void m_8097_() {
        super.m_8097_();
        // Both values start at 0 for every new entity.
        this.f_19804_.m_135372_(OCEAN_STATE54, 0);
        this.f_19804_.m_135372_(OCEAN_AGE54, 0);
    }
    public int oceanState54() { return this.f_19804_.m_135370_(OCEAN_STATE54); }
    public void setOceanState54(int state) { this.f_19804_.m_135381_(OCEAN_STATE54, state); }
    public int oceanAge54() { return this.f_19804_.m_135370_(OCEAN_AGE54); }
    public void setOceanAge54(int age) { this.f_19804_.m_135381_(OCEAN_AGE54, age); }
    /**
     * LeviathSize541 receives the default culling box and returns the one actually used.
     */
    @Override public AABB m_6921_() { return (AABB) LeviathSize541.cullingBox(this, super.m_6921_()); }
}
