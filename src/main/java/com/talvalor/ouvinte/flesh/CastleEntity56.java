/*
 * Castle mob whose construction, goals, ticking, interaction, damage, death and removal are all
 * handed to static CastleEntities56 hooks. It also holds three synced int values: phase, state and
 * clock. Damage first passes through damageAmount, and death may be held back by beginDeath until
 * castleFinalDeath56 is called.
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

public final class CastleEntity56 extends PathfinderMob {
  /**
   * All three accessors are registered against this class; the getters cast to Integer, so only
   * ints may be stored.
   */
  public static final EntityDataAccessor CASTLE_PHASE56 =
      SynchedEntityData.m_135353_(CastleEntity56.class,
          EntityDataSerializers.f_135028_);
  public static final EntityDataAccessor CASTLE_STATE56 =
      SynchedEntityData.m_135353_(CastleEntity56.class,
          EntityDataSerializers.f_135028_);
  public static final EntityDataAccessor CASTLE_CLOCK56 =
      SynchedEntityData.m_135353_(CastleEntity56.class,
          EntityDataSerializers.f_135028_);

  public CastleEntity56(EntityType<? extends CastleEntity56> type, Level level) {
    super(type, level);
    // Runs after the superclass constructor has finished.
    CastleEntities56.construct(this);
  }

  protected void m_8099_() {
    CastleEntities56.goals(this);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    CastleEntities56.tick(this);
  }

  public boolean m_6040_() {
    return true;
  }

  public boolean m_6063_() {
    return false;
  }

  public boolean m_6785_(double squaredDistance) {
    return false;
  }

  public boolean m_142535_(float distance, float multiplier,
      DamageSource source) {
    return false;
  }

  public Packet m_5654_() {
    // Uses Forge's spawning packet so clients can create this modded entity.
    return NetworkHooks.getEntitySpawningPacket(this);
  }

  protected InteractionResult m_6071_(Player player,
      InteractionHand hand) {
    Object result = CastleEntities56.interact(this, player, hand);
    // CastleEntities56.interact must return an InteractionResult, or this cast throws.
    return (InteractionResult) result;
  }

  @Override
  public boolean m_6469_(DamageSource source, float requested) {
    float amount = CastleEntities56.damageAmount(this, source, requested);
    // A zero or negative amount rejects the hit without calling super or damaged, so the damaged
    // hook only sees real attempts.
    if (amount <= 0.0f) {
      return false;
    }
    boolean hurt = super.m_6469_(source, amount);
    CastleEntities56.damaged(this, hurt);
    return hurt;
  }

  public void castleFinalDeath56(DamageSource source) {
    super.m_6667_(source);
    CastleEntities56.died(this, source);
  }

  @Override
  public void m_6667_(DamageSource source) {
    // When beginDeath returns true, the normal death is deferred; castleFinalDeath56 later runs
    // super first and then died.
    if (CastleEntities56.beginDeath(this, source)) {
      return;
    }
    castleFinalDeath56(source);
  }

  @Override
  protected void m_6153_() {
    // Super runs only on ticks where deathTick returns true.
    if (CastleEntities56.deathTick(this)) {
      super.m_6153_();
    }
  }

  @Override
  public void m_142687_(Entity.RemovalReason reason) {
    // The removal hook runs before super so the entity is still in place.
    CastleEntities56.removed(this);
    super.m_142687_(reason);
  }

  @Override
  public AABB m_6921_() {
    return (AABB) CastleEntities56.culling(this);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    // Every synced value starts at 0.
    f_19804_.m_135372_(CASTLE_PHASE56, 0);
    f_19804_.m_135372_(CASTLE_STATE56, 0);
    f_19804_.m_135372_(CASTLE_CLOCK56, 0);
  }

  public int getCastlePhase56() {
    return (Integer) f_19804_.m_135370_(CASTLE_PHASE56);
  }

  public void setCastlePhase56(int phase) {
    f_19804_.m_135381_(CASTLE_PHASE56, phase);
  }

  public int getCastleState56() {
    return (Integer) f_19804_.m_135370_(CASTLE_STATE56);
  }

  public void setCastleState56(int state) {
    f_19804_.m_135381_(CASTLE_STATE56, state);
  }

  public int getCastleClock56() {
    return (Integer) f_19804_.m_135370_(CASTLE_CLOCK56);
  }

  public void setCastleClock56(int clock) {
    f_19804_.m_135381_(CASTLE_CLOCK56, clock);
  }
}
