/*
 * A pathfinding mob whose behaviour comes almost entirely from LunarEntities428 hooks, plus three
 * synced integers for castle phase, state and clock. Normal ticks and death ticks both feed
 * LunarAudioSync428.afterEntity, so music updates go on while the mob is dying. Death has two
 * stages: m_6667_ lets beginDeath defer it, and castleFinalDeath56 finishes it. On removal,
 * LunarEntities428.removed runs before the base removal and the audio cleanup runs after it.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class LunarEntity428 extends PathfinderMob{
    /**
     * The three accessors get their default of 0 in m_8097_ and are read and written through the
     * getters and setters below.
     */
    public static final EntityDataAccessor<Integer> CASTLE_PHASE56=SynchedEntityData.m_135353_(LunarEntity428.class,EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> CASTLE_STATE56=SynchedEntityData.m_135353_(LunarEntity428.class,EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> CASTLE_CLOCK56=SynchedEntityData.m_135353_(LunarEntity428.class,EntityDataSerializers.f_135028_);
    /**
     * The construct hook runs after the base constructor, so the synced data is already defined
     * when it runs.
     */
    public LunarEntity428(EntityType<? extends PathfinderMob> type,Level level){super(type,level);LunarEntities428.construct(this);}
    @Override protected void m_8099_(){LunarEntities428.goals(this);}
    /**
     * The audio sync runs after this tick's logic, so it sends the music state as it stands after
     * the update.
     */
    @Override public void m_8119_(){super.m_8119_();LunarEntities428.tick(this);LunarAudioSync428.afterEntity(this);}
    @Override public boolean m_6040_(){return true;}
    @Override public boolean m_6063_(){return false;}
    @Override public boolean m_6785_(double distance){return false;}
    @Override public boolean m_142535_(float fall,float speed,DamageSource source){return false;}
    /**
     * Forge's spawning packet is used so the client can create this modded entity.
     */
    @Override public Packet m_5654_(){
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    @Override protected InteractionResult m_6071_(Player player,InteractionHand hand){return (InteractionResult)LunarEntities428.interact(this,player,hand);}
    @Override public boolean m_6469_(DamageSource source,float amount){
        // The hook can scale the damage. A result of zero or less rejects the hit without reaching
        // the base damage logic.
        amount=LunarEntities428.damageAmount(this,source,amount);if(amount<=0)return false;
        boolean damaged=super.m_6469_(source,amount);
        // The hook is told whether the base damage was actually applied.
        LunarEntities428.damaged(this,damaged);
        return damaged;
    }
    /** Runs the vanilla death and then the lunar death hook. */
    public void castleFinalDeath56(DamageSource source){super.m_6667_(source);LunarEntities428.died(this,source);}
    /**
     * If beginDeath returns true, the vanilla death is held back, and something must call
     * castleFinalDeath56 later.
     */
    @Override public void m_6667_(DamageSource source){if(LunarEntities428.beginDeath(this,source))return;castleFinalDeath56(source);}
    /**
     * The base death tick runs only when deathTick allows it, but the audio sync runs on every
     * death tick.
     */
    @Override protected void m_6153_(){if(LunarEntities428.deathTick(this))super.m_6153_();LunarAudioSync428.afterEntity(this);}
    @Override public void m_142687_(Entity.RemovalReason reason){LunarEntities428.removed(this);super.m_142687_(reason);LunarAudioSync428.removed(this);}
    @Override public AABB m_6921_(){return (AABB)LunarEntities428.culling(this);}
    /**
     * All three synced values start at 0 and are defined after the base entity's own data.
     */
    @Override protected void m_8097_(){super.m_8097_();this.f_19804_.m_135372_(CASTLE_PHASE56,0);this.f_19804_.m_135372_(CASTLE_STATE56,0);this.f_19804_.m_135372_(CASTLE_CLOCK56,0);}
    public int getCastlePhase56(){return this.f_19804_.m_135370_(CASTLE_PHASE56);}
    public void setCastlePhase56(int value){this.f_19804_.m_135381_(CASTLE_PHASE56,value);}
    public int getCastleState56(){return this.f_19804_.m_135370_(CASTLE_STATE56);}
    public void setCastleState56(int value){this.f_19804_.m_135381_(CASTLE_STATE56,value);}
    public int getCastleClock56(){return this.f_19804_.m_135370_(CASTLE_CLOCK56);}
    public void setCastleClock56(int value){this.f_19804_.m_135381_(CASTLE_CLOCK56,value);}
}
