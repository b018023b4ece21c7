// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.Goal (not the real class): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
    public abstract boolean m_8036_();
    public boolean m_8045_() { return m_8036_(); }
    public boolean m_6767_() { return true; }
    public void m_8056_() {}
    public void m_8041_() {}
    public boolean m_183429_() { return false; }
    public void m_8037_() {}
    public void m_7989_(EnumSet<Flag> set) { flags.clear(); flags.addAll(set); }
    public EnumSet<Flag> m_7684_() { return flags; }
    /**
     * Rounds down, so 5 gives 2; Minecraft rounds up, giving 3.
     */
    protected int m_183277_(int ticks) { return m_183429_() ? ticks : ticks / 2; }
    @Override public String toString() { return getClass().getSimpleName(); }
    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
