/*
 * Defines a boss mob whose server-side behaviour is delegated to FinalBoss448: each tick and each
 * incoming damage event is handed to it. The mob itself only holds three synced values, stage, act
 * and a ward flag, which are read and written through paired accessor methods. Stage and act are
 * also saved and loaded with the entity.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class EyeEntity448 extends PathfinderMob {
    /**
     * These are registered against this class so their values reach clients; their defaults are
     * set in m_8097_.
     */
    static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(EyeEntity448.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Boolean> WARD = SynchedEntityData.m_135353_(EyeEntity448.class, EntityDataSerializers.f_135035_);
    static final EntityDataAccessor<Integer> ACT = SynchedEntityData.m_135353_(EyeEntity448.class, EntityDataSerializers.f_135028_);

    public EyeEntity448(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
        this.m_21530_();
        this.m_20242_(true);
        this.m_20334_(0.0, 0.0, 0.0);
    }

    /**
     * The body is empty, so nothing is set up through this hook; behaviour comes from
     * FinalBoss448.entityTick.
     */
    @Override protected void m_8099_() { }

    @Override protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WARD, false);
        this.f_19804_.m_135372_(STAGE, 0);
        this.f_19804_.m_135372_(ACT, 0);
    }

    public boolean shield455() { return (boolean) this.f_19804_.m_135370_(WARD); }
    public void shield455(boolean v) { this.f_19804_.m_135381_(WARD, v); }
    public int phase448() { return (int) this.f_19804_.m_135370_(STAGE); }
    public void phase448(int value) { this.f_19804_.m_135381_(STAGE, value); }
    public int act448() { return (int) this.f_19804_.m_135370_(ACT); }
    public void act448(int value) { this.f_19804_.m_135381_(ACT, value); }
    @Override public void m_8119_() { super.m_8119_(); if (!this.m_9236_().f_46443_) FinalBoss448.entityTick(this); }
    /**
     * Client-side calls always report no damage. On the server, FinalBoss448.hit decides both the
     * effect and the returned result.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return this.m_9236_().f_46443_ ? false : FinalBoss448.hit(this, source, amount); }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) { return false; }
    /**
     * Only stage and act are written, via putInt. The ward flag is not saved and reads back as the
     * false default from m_8097_ after loading.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Phase448", phase448()); tag.m_128405_("Act448", act448()); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); phase448(tag.m_128451_("Phase448")); act448(tag.m_128451_("Act448")); }
    /**
     * Uses Forge's spawning packet so clients can create this modded entity.
     */
    @Override public Packet m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
