// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance (not the real class): only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect; private int duration, amplifier; private boolean ambient, visible, showIcon;
    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }
    public boolean m_267577_() { return duration == -1; }
    public boolean m_267633_(int ticks) { return !m_267577_() && duration <= ticks; }
    public String m_19576_() { return effect.m_19481_(); }
    /**
     * A weaker but longer instance is dropped, not kept hidden as in Minecraft, and ambient
     * follows any change, where Minecraft only clears it.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && (other.m_267577_() || !m_267577_() && other.duration > duration)) { duration = other.duration; changed = true; }
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }
    /** Runs one tick; false once the effect has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        // Infinite effects skip the duration-tick check and act every tick; onChange never runs,
        // unlike Minecraft, which runs it when a hidden effect returns.
        if (m_267577_()) { effect.m_6742_(entity, amplifier); return true; }
        if (duration > 0) { if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier); duration--; }
        return duration > 0;
    }
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(duration, o.duration); }
    @Override public String toString() { return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
