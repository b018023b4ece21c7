// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.*;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(), f_21346_ = new GoalSelector();
    protected int f_21364_;
    protected PathNavigation f_21344_; protected LookControl f_21365_; protected MoveControl f_21342_; protected JumpControl f_21343_;
    private LivingEntity target; private boolean persistenceRequired, noAi, aggressive, leftHanded;
    private final java.util.Map<BlockPathTypes, Float> malus = new java.util.EnumMap<>(BlockPathTypes.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this); f_21342_ = new MoveControl(this); f_21343_ = new JumpControl(this);
        f_21344_ = m_6037_(level);
        if (level != null && !level.f_46443_) m_8099_();
    }
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16).m_22266_(Attributes.f_22282_); }
    protected void m_8099_() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public JumpControl m_21569_() { return f_21343_; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    public boolean m_8023_() { return false; }
    public boolean m_6785_(double distance) { return true; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    public boolean m_21526_() { return leftHanded; }
    public void m_21559_(boolean left) { leftHanded = left; }
    public float m_21439_(BlockPathTypes type) { return malus.getOrDefault(type, 0f); }
    public void m_21441_(BlockPathTypes type, float value) { malus.put(type, value); }
    public int m_8085_() { return 40; }
    public int m_8132_() { return 75; }
    public int m_8102_() { return 10; }
    protected void m_8024_() {}
    protected boolean m_8028_() { return false; }
    protected net.minecraft.sounds.SoundEvent m_7515_() { return null; }
    /**
     * Unlike Minecraft's Mob, both selectors fully re-evaluate every tick rather than every other
     * tick, and the custom AI step runs after the controls instead of before them.
     */
    @Override protected void m_6140_() {
        if (noAi) return;
        f_21346_.m_25373_(); f_21345_.m_25373_();
        f_21344_.m_7638_(); f_21342_.m_8126_(); f_21365_.m_8128_(); f_21343_.m_8124_();
        m_8024_();
    }
    /**
     * Lacks Minecraft's enchantment damage and knockback bonuses, fire aspect, and the slowing of
     * the attacker's own horizontal motion after knockback.
     */
    @Override public boolean m_7327_(Entity target) {
        super.m_7327_(target);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
        if (hit && target instanceof LivingEntity living) { double k = m_21051_(Attributes.f_22282_) == null ? 0 : m_21133_(Attributes.f_22282_);
            if (k > 0) living.m_147240_(k * .5, Math.sin(Math.toRadians(m_146908_())), -Math.cos(Math.toRadians(m_146908_()))); }
        return hit;
    }
    @Override public final InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Saves only these two flags; Minecraft's Mob also saves equipment, loot settings,
     * left-handedness and leash.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("PersistenceRequired", persistenceRequired); tag.m_128379_("NoAI", noAi); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); persistenceRequired = tag.m_128471_("PersistenceRequired"); noAi = tag.m_128471_("NoAI"); }
}
