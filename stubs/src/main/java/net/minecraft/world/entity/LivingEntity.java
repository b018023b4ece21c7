// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health, absorption;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob; private Entity lastHurtMob; private int lastHurtByMobTime;
    private boolean dead; private InteractionHand usedHand; private int swingTime;
    private ItemStack useItem = ItemStack.f_41583_; private int useLeft;
    public float f_20883_, f_20885_, f_20886_;
    public int f_20916_, f_20917_, f_20919_;
    public boolean f_20911_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
    }
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }
    @Override protected void m_8097_() {}
    /**
     * Only health is saved and loaded, unlike Minecraft, which also keeps absorption, effects and
     * attributes.
     */
    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
    @Override public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }

    // attributes and health
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * No Forge heal event is posted, so handlers cannot change or cancel healing.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { absorption = Math.max(0, amount); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6162_() { return false; }
    public boolean m_5803_() { return false; }
    public boolean m_21255_() { return false; }
    public boolean m_6117_() { return usedHand != null; }
    public ItemStack m_21211_() { return useItem; }
    /** startUsingItem: the stack in that hand is used for its use duration (none without one). */
    public void m_6672_(InteractionHand hand) { ItemStack s = m_21120_(hand); if (s.m_41619_() || usedHand != null || s.m_41720_().m_8105_(s) <= 0) return; usedHand = hand; useItem = s; useLeft = s.m_41720_().m_8105_(s); }
    /** releaseUsingItem: the item is told how many use ticks were left, then use stops. */
    public void m_5810_() { if (usedHand != null) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useLeft); m_21209_(); }
    public void m_21209_() { usedHand = null; useItem = ItemStack.f_41583_; }
    public boolean m_6040_() { return false; }
    public boolean m_6147_() { return false; }
    public boolean m_21254_() { return false; }
    public float m_6100_() { return 1f; }
    protected float m_6121_() { return 1f; }
    /**
     * These two hooks give null, where Minecraft gives the generic hurt and death sounds.
     */
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }

    /** kill (the /kill command): a living entity takes generic_kill damage, so it dies with its death hooks. */
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }
    // damage, with the Forge hooks
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // A hit during invulnerability is dropped outright, where Minecraft applies the part above
        // the last hit; armor and resistance never reduce damage here.
        if (f_19802_ > 10) return false;
        f_19802_ = 20; f_20917_ = f_20916_ = 10;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        float left = hurt.getAmount(), soaked = Math.min(absorption, left); absorption -= soaked; left -= soaked;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, left);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        if (damage.getAmount() > 0) m_21153_(health - damage.getAmount());
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) { lastHurtByMob = living; lastHurtByMobTime = f_19797_; living.lastHurtMob = this; }
        if (m_21224_() && totem(source)) return true;
        SoundEvent sound = m_21224_() ? m_5592_() : m_7975_(source);
        if (sound != null) m_5496_(sound, m_6121_(), m_6100_());
        if (m_21224_()) m_6667_(source);
        return true;
    }
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        // Cancelling the death lifts health to 0.0001 so the entity counts as alive, while
        // Minecraft leaves health as it is.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) { if (health <= 0) health = 0.0001f; return; }
        dead = true;
        Entity killer = source.m_7639_();
        if (killer != null) killer.m_5993_(this, 0, source);
        // Only this hook drops anything: no loot table, experience or Forge drops event.
        if (m_9236_() != null && !m_9236_().f_46443_) m_7472_(source, 0, killer instanceof net.minecraft.world.entity.player.Player);
    }
    /** checkTotemDeathProtection: a totem of undying in either hand is used up and keeps this alive at 1 health (no death, no death event). */
    private boolean totem(DamageSource source) {
        // Two damage types are checked here instead of Minecraft's bypasses-invulnerability tag.
        if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_286979_)) return false;
        for (InteractionHand hand : InteractionHand.values()) { ItemStack s = m_21120_(hand); if (!s.m_150930_(net.minecraft.world.item.Items.f_42747_)) continue;
            s.m_41774_(1); m_21153_(1); m_21219_(); m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, 900, 1));
            m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19617_, 100, 1)); m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19607_, 800, 0));
            m_9236_().m_7605_(this, (byte) 35); return true; }
        return false;
    }
    protected void m_7472_(DamageSource source, int looting, boolean byPlayer) {}
    protected void m_6153_() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTime = f_19797_; }
    public int m_21213_() { return lastHurtByMobTime; }
    public Entity m_21214_() { return lastHurtMob; }
    public void m_21335_(Entity target) { lastHurtMob = target; }
    /** hasLineOfSight: same level, eyes within 128 blocks, and no block's collision shape on the line between the eyes. */
    public boolean m_142582_(Entity other) {
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        return other.m_9236_() == m_9236_() && to.m_82554_(from) <= 128 && m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    public void m_147240_(double strength, double x, double z) {
        // No Forge knockback event is posted.
        strength *= 1 - m_21133_(Attributes.f_22278_); if (strength <= 0) return;
        double l = Math.sqrt(x * x + z * z); if (l < 1e-7) return; Vec3 v = m_20184_();
        m_20334_(v.f_82479_ / 2 - x / l * strength, m_20096_() ? Math.min(.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - z / l * strength);
    }

    // effects
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // No applicability check or Forge effect events run.
        if (old == null) { effects.put(effect.m_19544_(), effect); effect.m_19544_().m_6385_(this, attributes, effect.m_19564_()); return true; }
        return old.m_19558_(effect);
    }
    public boolean m_21195_(MobEffect effect) { MobEffectInstance i = effects.remove(effect); if (i != null) effect.m_6386_(this, attributes, i.m_19564_()); return i != null; }
    public boolean m_21219_() { boolean any = !effects.isEmpty(); for (MobEffect e : new ArrayList<>(effects.keySet())) m_21195_(e); return any; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return effects; }
    protected void m_21217_() {
        for (MobEffectInstance i : new ArrayList<>(effects.values())) if (!i.m_19552_(this, () -> {})) m_21195_(i.m_19544_());
    }

    // hands and slots
    public ItemStack m_6844_(EquipmentSlot slot) { return slots.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { slots.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /**
     * The hand and update flag are ignored, and a swing restarts even mid-swing.
     */
    public void m_21011_(InteractionHand hand, boolean update) { swingTime = 6; f_20911_ = true; }
    /**
     * The partial tick is ignored, so progress moves in steps of one sixth per tick, e.g. 0.5 with
     * three ticks left.
     */
    public float m_21324_(float partial) { return f_20911_ ? (6 - swingTime) / 6f : 0f; }
    public void m_21190_(InteractionHand hand) {}
    public void m_21166_(EquipmentSlot slot) {}

    // ticking
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (m_9236_() != null && !m_9236_().f_46443_) m_21217_();
        // The item in use ticks while it stays in its hand, until its use duration runs out (no item the mod uses finishes by time).
        if (usedHand != null) { if (!m_21120_(usedHand).m_150930_(useItem.m_41720_())) m_21209_(); else { useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useLeft); if (--useLeft <= 0) m_21209_(); } }
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (swingTime > 0 && --swingTime == 0) f_20911_ = false;
        m_8107_();
        if (m_21224_()) m_6153_();
    }
    public void m_8107_() { if (!m_21224_()) m_6140_(); m_7023_(new Vec3(0, 0, 0)); }
    protected void m_6140_() {}
    public void m_7023_(Vec3 travel) {
        m_19920_(m_6113_(), travel);
        if (!m_20068_()) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ - .08, m_20184_().f_82481_);
        // Drag is fixed at 0.6 sideways and 0.98 upward whatever the ground, unlike Minecraft's
        // block friction.
        m_20334_(m_20184_().f_82479_ * .6, m_20184_().f_82480_ * .98, m_20184_().f_82481_ * .6);
    }
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float rot) { f_20885_ = rot; }
    @Override public void m_5618_(float rot) { f_20883_ = rot; }
    /**
     * The setter below ignores its argument, so this is always the attribute times 0.1, e.g. 0.25
     * gives 0.025; Minecraft returns the last value set.
     */
    public float m_6113_() { return (float) m_21133_(Attributes.f_22279_) * .1f; }
    public void m_7910_(float speed) {}
}
