/*
 * A stationary boss that runs one attack at a time and gates the damage it takes on the shared
 * infection state. The phase, current action, action age and heart-open flag live in synced entity
 * data. beginAttack chooses the next action, faces the target and records player positions. The
 * wave, roots and sweep methods each draw a warning for a fixed number of ticks, then strike, and
 * finish through endAttack. The marks and struck collections hold the per-attack state and are
 * cleared whenever an attack starts or is cancelled.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.expansion.ExpansionConfig;
import com.talvalor.ouvinte.flesh.BossBarLifecycle;
import com.talvalor.ouvinte.flesh.BossRewards;
import com.talvalor.ouvinte.flesh.FleshCombatGround;
import com.talvalor.ouvinte.flesh.PursuitLogic;
import com.talvalor.ouvinte.flesh.RootedMother;
import com.talvalor.ouvinte.flesh.RootedMotherDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class FleshColossus extends Monster {
 /**
  * Synced values start at phase 1, action 0 (idle), age 0 and heart closed; beginAttack and the
  * attack methods treat action 0 as meaning no attack is running.
  */
 private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(FleshColossus.class, EntityDataSerializers.f_135028_);
 private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(FleshColossus.class, EntityDataSerializers.f_135028_);
 private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(FleshColossus.class, EntityDataSerializers.f_135028_);
 private static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.m_135353_(FleshColossus.class, EntityDataSerializers.f_135035_);
 /**
  * Compared at final death with the state's outbreak id, so only the boss bound to the current
  * outbreak drops rewards and finishes it.
  */
 private UUID outbreak;
 private int recovery = 100;
 private int actionAge;
 private int attackNumber;
 /**
  * Player positions taken when an attack starts, at most six; roots telegraphs and strikes at
  * these points.
  */
 private final List<Vec3> marks = new ArrayList<>();
 /**
  * Players already damaged in the current attack, so each is hit at most once per attack even when
  * several marks or pulse ticks overlap them.
  */
 private final Set<UUID> struck = new HashSet<>();
 private final Map<UUID, ServerBossEvent> bars = new HashMap<>();
 /**
  * Per-player game time before which another blocked-hit hint is suppressed.
  */
 private final Map<UUID, Long> hitHints = new HashMap<>();

 public FleshColossus(EntityType<? extends Monster> t, Level l) { super(t, l); f_21364_ = 80; m_21530_(); m_20242_(true); }
 public static AttributeSupplier.Builder attributes() { return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.0).m_22268_(Attributes.f_22281_, 8.0).m_22268_(Attributes.f_22277_, 96.0).m_22268_(Attributes.f_22278_, 1.0); }
 @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(PHASE, 1); f_19804_.m_135372_(ACTION, 0); f_19804_.m_135372_(AGE, 0); f_19804_.m_135372_(OPEN, false); }
 @Override protected void m_8099_() {}
 public int phase() { return f_19804_.m_135370_(PHASE); }
 public int action() { return f_19804_.m_135370_(ACTION); }
 public int actionAge() { return f_19804_.m_135370_(AGE); }
 public boolean heartOpen() { return f_19804_.m_135370_(OPEN); }

 /**
  * Saved health is clamped to the new maximum, and zero or less means full health: with max 500,
  * saved 620 gives 500, saved 0 gives 500 and saved 320 gives 320.
  */
 public void bind(UUID id, float max, float saved) {
  outbreak = id;
  m_21051_(Attributes.f_22276_).m_22100_(max);
  m_21153_(saved > 0 ? Math.min(saved, max) : max);
  recovery = 100;
 }

 private void vocal(String sound, float volume, float pitch) { if (ExpansionConfig.RED_VOCALS.get()) m_5496_(Content.sound(sound), volume * ExpansionConfig.RED_VOLUME.get().floatValue(), pitch); }
 @Override protected boolean m_8028_() { return false; }
 @Override public boolean m_6785_(double distance) { return false; }
 @Override public boolean m_6072_() { return false; }
 @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
 @Override public boolean m_6094_() { return false; }
 @Override public void m_5997_(double x, double y, double z) { }
 @Override public void m_7023_(Vec3 vec) { m_20256_(Vec3.f_82478_); }
 @Override protected void m_8024_() { super.m_8024_(); RootedMother.tick(this); }

 private void updateBars(List<ServerPlayer> list, InfectionState state) { BossBarLifecycle.update(this, list, state); }

 public void beginAttack(ServerPlayer target, List<ServerPlayer> players) {
  if (action() != 0) return;
  // Phase 1 alternates actions 1 and 2; later phases cycle 1, 2, 3. For example, attackNumber 4 in
  // phase 2 gives 1 + 4 % 3 = 2.
  int next = phase() == 1 ? 1 + attackNumber % 2 : 1 + attackNumber % 3;
  attackNumber++;
  actionAge = 0;
  f_19804_.m_135381_(ACTION, next);
  f_19804_.m_135381_(AGE, 0);
  f_19804_.m_135381_(OPEN, false);
  marks.clear();
  struck.clear();
  if (target != null) {
   Vec3 delta = target.m_20182_().m_82546_(m_20182_());
   // Yaw comes from atan2(dz, dx) converted to degrees, minus 90; a target due +x gives atan2(0,
   // 1) = 0, so the yaw is -90.
   m_146922_((float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0f);
   m_5618_(m_146908_());
  }
  // Only the first six players in list order get a mark.
  for (ServerPlayer p : players) if (marks.size() < 6) marks.add(p.m_20182_());
  vocal("mother_scream", 1.35f, 0.85f + phase() * 0.05f);
  // The warning key is built from the chosen action number, so every action needs its own
  // translation key.
  for (ServerPlayer p : players) p.m_5661_(Text.tr(p, "boss.ouvinte.warn" + next), true);
 }

 private void wave(ServerLevel l, List<ServerPlayer> players) {
  int windup = 36;
  // For the first 36 ticks, a fixed ring at radius 6 is drawn on every fifth tick, and nothing is
  // damaged.
  if (actionAge < windup) { if (actionAge % 5 == 0) ring(l, 6.0, 0.25, ParticleTypes.f_123784_, 48); return; }
  // The radius grows 0.48 blocks per tick after the windup: age 36 gives 6 and age 111 gives 42.
  // The attack therefore ends around age 112, once the radius passes 42.
  double radius = 6.0 + (actionAge - windup) * 0.48;
  if (actionAge % 2 == 0) ring(l, radius, 0.2, ParticleTypes.f_123745_, 72);
  for (ServerPlayer p : players) {
   double distance = p.m_20182_().m_82546_(m_20182_()).m_165924_();
   // A player counts as airborne only when off the ground and more than 0.35 above the ground
   // height below them; pulseHits receives this flag.
   boolean airborne = !p.m_20096_() && p.m_20186_() > groundY(l, p.m_20185_(), p.m_20189_()) + 0.35;
   // Damage scales with phase, so phase 2 deals 6 + 3 = 9. Players more than 9 blocks above or
   // below the boss are ignored.
   if (!struck.contains(p.m_20148_()) && InfectionRules.pulseHits(distance, radius, airborne) && Math.abs(p.m_20186_() - m_20186_()) < 9.0) damage(p, 6.0f + phase() * 1.5f, 0.6);
  }
  if (radius > 42.0) endAttack();
 }

 private void roots(ServerLevel l, List<ServerPlayer> players) {
  int windup = 36;
  if (actionAge < windup) {
   // The telegraph is a 28-point circle of radius 2.6 drawn around each mark every fourth tick.
   if (actionAge % 4 == 0) for (Vec3 mark : marks) for (int i = 0; i < 28; i++) { double a = i * Math.PI * 2.0 / 28; l.m_8767_(ParticleTypes.f_123744_, mark.f_82479_ + Math.cos(a) * 2.6, mark.f_82480_ + 0.15, mark.f_82481_ + Math.sin(a) * 2.6, 1, 0, 0.05, 0, 0); }
   return;
  }
  // The strike happens only on the single tick where the age equals the windup; later ticks only
  // wait for the end.
  if (actionAge == windup) {
   vocal("unmade_slam", 1.2f, 0.6f);
   for (Vec3 m : marks) l.m_8767_(ParticleTypes.f_123784_, m.f_82479_, m.f_82480_ + 2.0, m.f_82481_, 70, 1.0, 2.0, 1.0, 0.05);
   // A hit needs a horizontal distance under 2.8 and a vertical distance under 4 from a mark, and
   // it deals 9 plus the phase.
   for (ServerPlayer p : players) for (Vec3 m : marks) if (!struck.contains(p.m_20148_()) && p.m_20182_().m_82546_(m).m_165924_() < 2.8 && Math.abs(p.m_20186_() - m.f_82480_) < 4.0) damage(p, 9 + phase(), 0.9);
  }
  // The attack ends at age 59, 23 ticks after the strike.
  if (actionAge > windup + 22) endAttack();
 }

 private void sweep(ServerLevel l, List<ServerPlayer> players) {
  int windup = 40;
  // Adding 90 undoes the -90 applied in beginAttack, so the facing angle points back along the
  // direction to the target.
  double facing = Math.toRadians(m_146908_() + 90.0f);
  if (actionAge < windup) {
   // Draws three lines of particles at -48, 0 and +48 degrees from facing, from 7 to 35 blocks out
   // in steps of 2.
   if (actionAge % 5 == 0) for (int j = -1; j <= 1; j++) for (int r = 7; r <= 36; r += 2) { double a = facing + Math.toRadians(j * 48); double x = m_20185_() + Math.cos(a) * r; double z = m_20189_() + Math.sin(a) * r; l.m_8767_(ParticleTypes.f_123745_, x, groundY(l, x, z) + 0.2, z, 1, 0, 0.1, 0, 0); }
   return;
  }
  if (actionAge == windup) {
   vocal("mother_scream", 1.5f, 0.65f);
   for (ServerPlayer p : players) {
    Vec3 d = p.m_20182_().m_82546_(m_20182_());
    // The player's bearing minus the facing, in degrees and passed through Mth.m_14177_ before the
    // cone test below.
    double degrees = Mth.m_14177_((float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - Math.toDegrees(facing)));
    // The cone is under 48 degrees either side, between 5 and 36 blocks horizontally and within 9
    // blocks vertically. The m_142582_ check must pass as well.
    if (Math.abs(degrees) < 48 && d.m_165924_() < 36 && d.m_165924_() > 5 && Math.abs(d.f_82480_) < 9 && m_142582_(p)) damage(p, 10, 0.8);
   }
  }
  if (actionAge > windup + 24) endAttack();
 }

 private double groundY(ServerLevel level, double x, double z) { return FleshCombatGround.groundY(this, level, x, z); }

 private void ring(ServerLevel l, double radius, double offset, ParticleOptions type, int points) { for (int i = 0; i < points; i++) { double a = i * Math.PI * 2.0 / points; double x = m_20185_() + Math.cos(a) * radius; double z = m_20189_() + Math.sin(a) * radius; l.m_8767_(type, x, groundY(l, x, z) + offset, z, 1, 0, 0.05, 0, 0); } }

 /**
  * Players rejected by motherCanHit are not added to struck, so they can still be hit later in the
  * same attack. Knockback of 0.65 is applied along the flattened direction away from the boss,
  * plus the given lift, and only when the damage call succeeds.
  */
 private void damage(ServerPlayer p, float amount, double lift) { if (!PursuitLogic.motherCanHit(this, p)) return; struck.add(p.m_20148_()); if (p.m_6469_(m_269291_().m_269333_(this), amount)) { Vec3 away = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_(); p.m_5997_(away.f_82479_ * 0.65, lift, away.f_82481_ * 0.65); p.f_19864_ = true; Infection.cancelChannel(p); } }
 /**
  * Recovery is 50 in phase 3 and 64 in other phases.
  */
 private void endAttack() { cancelAttack(); recovery = phase() == 3 ? 50 : 64; }
 /**
  * Resets the synced action data and the local per-attack state together, so that clients and the
  * server agree that no attack is running.
  */
 private void cancelAttack() { f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(AGE, 0); f_19804_.m_135381_(OPEN, false); actionAge = 0; marks.clear(); struck.clear(); }

 @Override public boolean m_6469_(DamageSource source, float amount) {
  if (RootedMother.transitioning(this)) return false;
  if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel l)) return false;
  // This one damage type skips every gate below and goes straight to the parent with the unclamped
  // amount.
  if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
  InfectionState s = InfectionState.get(l);
  // Only player sources count, and only while the infection is active; any other source is
  // ignored.
  if (!s.active || !(source.m_7639_() instanceof ServerPlayer p) || p.m_5833_()) return false;
  // Creative players skip the fight's gating checks.
  if (!p.m_7500_()) {
   // The three gates run in order, so a player sees only the first reason that applies: paused or
   // disabled, then unsealed veins, then a closed heart.
   if (s.paused || !ExpansionConfig.INFECTION.get() || l.m_46791_() == Difficulty.PEACEFUL) { blocked(p, "paused", s); return false; }
   if (!s.allSealed()) { blocked(p, "need_veins", s); return false; }
   if (!heartOpen()) { blocked(p, "wait_heart", s); return false; }
  }
  // Each hit is capped at 25. On success the boss health is copied into the state so it can be
  // restored through bind.
  boolean hit = super.m_6469_(source, Math.min(amount, 25.0f));
  if (hit) { s.bossHealth = m_21223_(); s.m_77762_(); }
  return hit;
 }

 /**
  * Hints are limited to one per player every 40 ticks. The Long.MIN_VALUE default means the first
  * hint always shows, and it includes the sealed count.
  */
 private void blocked(ServerPlayer p, String reason, InfectionState state) { long now = m_9236_().m_46467_(); if (now < hitHints.getOrDefault(p.m_20148_(), Long.MIN_VALUE)) return; hitHints.put(p.m_20148_(), now + 40L); p.m_5661_(Text.tr(p, "boss.ouvinte." + reason, state.sealedCount()), true); }
 /**
  * Calls the parent's handler directly instead of the override below. Rewards and finishing happen
  * only when the outbreak id matches the state's and this entity's UUID is the state's boss.
  */
 public void motherFinalDeath46(DamageSource source) { RootedMother.clear(this); super.m_6667_(source); if (m_9236_() instanceof ServerLevel l) { InfectionState s = InfectionState.get(l); if (outbreak == null || !outbreak.equals(s.outbreak) || !m_20148_().equals(s.boss)) return; vocal("mother_scream", 1.4f, 0.55f); BossRewards.dropMother(this); Infection.finish(l, s, true); } }
 /**
  * Each bar in the map gets m_7706_ before the map is cleared, so no bar outlives the entity.
  */
 @Override public void m_142687_(Entity.RemovalReason reason) { RootedMother.clear(this); for (ServerBossEvent b : bars.values()) b.m_7706_(); bars.clear(); super.m_142687_(reason); }
 @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
 @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (outbreak != null) tag.m_128362_("outbreak", outbreak); tag.m_128405_("attackNumber", attackNumber); }
 /**
  * An attack in progress is not saved, so loading cancels it and restores the full 100-tick
  * recovery.
  */
 @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128403_("outbreak")) outbreak = tag.m_128342_("outbreak"); attackNumber = tag.m_128451_("attackNumber"); cancelAttack(); recovery = 100; m_20242_(true); }
 /**
  * The size phase is a plain unsynced field; the dimensions are taken from RootedMotherDimensions
  * for its current value.
  */
 public int sizePhase44; @Override public EntityDimensions m_6972_(Pose pose) { return (EntityDimensions) RootedMotherDimensions.dimensions(sizePhase44); } @Override public void m_7350_(EntityDataAccessor<?> accessor) { super.m_7350_(accessor); RootedMotherDimensions.changed(this, accessor); }
 /**
  * Death is handed to RootedMother instead of the parent; motherFinalDeath46 is the path that
  * calls the parent.
  */
 @Override public void m_6667_(DamageSource source) { RootedMother.beginDeath(this, source); }
 /**
  * The parent death tick runs only on ticks where RootedMother.deathTick returns true.
  */
 @Override protected void m_6153_() { if (RootedMother.deathTick(this)) super.m_6153_(); }
}
