/*
 * Defines a hostile creature that cannot be damaged and reacts to noise. Alert, roar and strike
 * state are held in synched entity data, so clients can animate the jaw and strike smoothly.
 * Server-side hearing is delegated to BlindFleshHearing every tick. roar and beginStrike both
 * refuse to start while the creature is stunned or any roar or strike is running. A melee hit only
 * lands on the middle tick of a strike. Hits that have a causing entity stun it instead of hurting
 * it. Its memory, heard position and cooldowns are saved, clamped on load, and a stun is always
 * applied after loading.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.flesh.BlindFleshHearing;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class RedEntity extends Monster {
  /**
   * ALERT, ROAR and STRIKE are synched so clients see them. ROAR and STRIKE hold remaining ticks,
   * set to 22 and 28 on the server.
   */
  private static final EntityDataAccessor<Boolean> ALERT = SynchedEntityData.m_135353_(RedEntity.class, EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Integer> ROAR = SynchedEntityData.m_135353_(RedEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> STRIKE = SynchedEntityData.m_135353_(RedEntity.class, EntityDataSerializers.f_135028_);
  private UUID owner;
  private Vec3 heard = Vec3.f_82478_, previous;
  /**
   * Tick counters. stunned and attack block new strikes while they are positive; voiceCooldown and
   * growlCooldown start at 100 and 70.
   */
  private int memory, stunned, attack, stuck, stunCooldown, voiceCooldown = 100, growlCooldown = 70;
  private float jaw, oldJaw, strike, oldStrike;

  public RedEntity(EntityType<? extends Monster> type, Level level) {
    super(type, level);
    m_21530_();
    m_274367_(1.0F);
  }

  /**
   * Base values include 200 for the first attribute and 64 for the fifth.
   */
  public static AttributeSupplier.Builder attributes() {
    return Monster.m_33035_()
      .m_22268_(Attributes.f_22276_, 200.0D)
      .m_22268_(Attributes.f_22279_, 0.29D)
      .m_22268_(Attributes.f_22281_, 8.0D)
      .m_22268_(Attributes.f_22282_, 0.7D)
      .m_22268_(Attributes.f_22277_, 64.0D)
      .m_22268_(Attributes.f_22278_, 1.0D);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    f_19804_.m_135372_(ALERT, false);
    f_19804_.m_135372_(ROAR, 0);
    f_19804_.m_135372_(STRIKE, 0);
  }

  /**
   * Client-only smoothing. jaw eases 20% per tick toward 1 while ROAR is positive, and strike maps
   * STRIKE 28..0 onto 1..0.
   */
  @Override
  public void m_8119_() {
    super.m_8119_();
    if (m_9236_().f_46443_) {
      oldJaw = jaw;
      oldStrike = strike;
      jaw = Mth.m_14179_(0.2F, jaw, f_19804_.m_135370_(ROAR) > 0 ? 1.0F : 0.0F);
      float next = f_19804_.m_135370_(STRIKE) / 28.0F;
      // A jump of more than 0.2 means a new strike started. Snapping oldStrike avoids blending up
      // from the previous value.
      if (next > strike + 0.2F) oldStrike = next;
      strike = next;
    }
  }

  public boolean alert() { return f_19804_.m_135370_(ALERT); }

  public int roarTicks() { return f_19804_.m_135370_(ROAR); }

  public int strikeTicks() { return f_19804_.m_135370_(STRIKE); }

  /**
   * Interpolates between the last two client ticks for rendering.
   */
  public float roarBlend(float partial) { return Mth.m_14179_(partial, oldJaw, jaw); }

  public float strikeBlend(float partial) { return Mth.m_14179_(partial, oldStrike, strike); }

  /**
   * Records the owning player's UUID and starts from their current position as the heard point.
   */
  public void bind(ServerPlayer player) {
    owner = player.m_20148_();
    heard = player.m_20182_();
  }

  /**
   * memory only grows, so a shorter new alert never cuts an existing one short. Nothing here
   * clears ALERT.
   */
  public void alert(Vec3 pos, int ticks) {
    heard = pos;
    memory = Math.max(memory, ticks);
    f_19804_.m_135381_(ALERT, true);
  }

  /**
   * Cancels any roar or strike and keeps attack at 35 or more, which blocks beginStrike until
   * attack drops to 0.
   */
  public void stun(int ticks) {
    stunned = Math.max(stunned, ticks);
    f_19804_.m_135381_(STRIKE, 0);
    f_19804_.m_135381_(ROAR, 0);
    attack = Math.max(attack, 35);
  }

  private void vocal(String name, float volume, float pitch) {
    // Gated by RED_VOCALS and scaled by RED_VOLUME. The step sound does not go through this.
    if (ExpansionConfig.RED_VOCALS.get()) m_5496_(Content.sound(name), volume * ExpansionConfig.RED_VOLUME.get().floatValue(), pitch);
  }

  public void roar() {
    if (m_9236_().f_46443_ || stunned > 0 || roarTicks() > 0 || strikeTicks() > 0) return;
    f_19804_.m_135381_(ROAR, 22);
    m_21573_().m_26573_();
    // The next voice is 160..300 ticks away when alert (nextInt(141) adds 0..140), or 260..440
    // otherwise. Pitch ranges from 0.88 to 1.06.
    voiceCooldown = alert() ? 160 + f_19796_.m_188503_(141) : 260 + f_19796_.m_188503_(181);
    vocal("unmade_scream", 1.1F, 0.88F + f_19796_.m_188501_() * 0.18F);
  }

  public boolean beginStrike(ServerPlayer player) {
    // 11.56 is 3.4 squared, compared against a squared distance, so the strike starts within 3.4
    // blocks with line of sight. attack 42 outlasts the 28-tick STRIKE, leaving a gap before the
    // next strike.
    if (m_213877_() || stunned > 0 || attack > 0 || roarTicks() > 0 || strikeTicks() > 0 || !validVictim(player) || m_20280_(player) > 11.559999999999999D || !m_142582_(player)) return false;
    f_19804_.m_135381_(STRIKE, 28);
    attack = 42;
    m_21573_().m_26573_();
    m_21563_().m_24960_(player, 30.0F, 30.0F);
    vocal("unmade_growl", 0.75F, 0.78F);
    return true;
  }

  private boolean validVictim(ServerPlayer player) {
    return BlindFleshHearing.validVictim(this, player);
  }

  @Override
  public boolean m_7327_(Entity target) {
    // Damage only lands when STRIKE reads 14, the midpoint of the 28-tick strike, and within 3.2
    // blocks (10.24 squared), which is tighter than the 3.4 needed to begin.
    if (!(target instanceof ServerPlayer player) || !validVictim(player) || m_213877_() || stunned > 0 || roarTicks() > 0 || strikeTicks() != 14 || m_20280_(player) > 10.240000000000002D || !m_142582_(player)) return false;
    boolean hit = super.m_7327_(player);
    if (hit) m_6674_(InteractionHand.MAIN_HAND);
    return hit;
  }

  /**
   * Empty, so no goals are added by this class.
   */
  @Override protected void m_8099_() { }

  @Override
  protected void m_8024_() {
    super.m_8024_();
    BlindFleshHearing.tick(this);
  }

  @Override
  protected void m_7355_(BlockPos pos, BlockState state) {
    // Plays at pitch 0.72..0.90 and ignores the vocals config.
    m_5496_(Content.sound("unmade_step"), 0.6F, 0.72F + f_19796_.m_188501_() * 0.18F);
  }

  /**
   * Never takes damage and always returns false. A hit with a causing entity stuns for 25 ticks at
   * most once per 200-tick cooldown.
   */
  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    if (source.m_7639_() != null && stunned == 0 && stunCooldown == 0) {
      stun(25);
      stunCooldown = 200;
      vocal("unmade_growl", 0.7F, 1.18F);
    }
    return false;
  }

  @Override public boolean m_6785_(double distance) { return false; }
  @Override public boolean m_6072_() { return false; }
  @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
  @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    if (owner != null) tag.m_128362_("owner", owner);
    tag.m_128347_("hx", heard.f_82479_);
    tag.m_128347_("hy", heard.f_82480_);
    tag.m_128347_("hz", heard.f_82481_);
    tag.m_128405_("memory", memory);
    tag.m_128405_("voiceCooldown", voiceCooldown);
    tag.m_128405_("stunCooldown", stunCooldown);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128403_("owner")) owner = tag.m_128342_("owner");
    heard = new Vec3(tag.m_128459_("hx"), tag.m_128459_("hy"), tag.m_128459_("hz"));
    // Clamps loaded values: memory 0..140, voiceCooldown 60..440 (100 if absent), stunCooldown
    // 0..200.
    memory = Mth.m_14045_(tag.m_128451_("memory"), 0, 140);
    voiceCooldown = tag.m_128441_("voiceCooldown") ? Mth.m_14045_(tag.m_128451_("voiceCooldown"), 60, 440) : 100;
    stunCooldown = Mth.m_14045_(tag.m_128451_("stunCooldown"), 0, 200);
    // Every load starts with a 25-tick stun, which also clears any roar or strike.
    stun(25);
  }
}
