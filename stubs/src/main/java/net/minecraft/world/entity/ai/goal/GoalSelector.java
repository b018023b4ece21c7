// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector (not the real class): runs the goals it holds, by priority and flags.
package net.minecraft.world.entity.ai.goal;

import java.util.*;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);
    public GoalSelector() {}
    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public void m_25363_(Goal goal) { goals.removeIf(w -> { if (w.m_26015_() != goal) return false; w.m_8041_(); return true; }); }
    public void m_262460_(Predicate<Goal> filter) { goals.removeIf(w -> { if (!filter.test(w.m_26015_())) return false; w.m_8041_(); return true; }); }
    public Set<WrappedGoal> m_148105_() { return goals; }
    public java.util.stream.Stream<WrappedGoal> m_25386_() { return goals.stream().filter(WrappedGoal::m_7620_); }
    public void m_25355_(Goal.Flag flag) { disabled.add(flag); }
    public void m_25374_(Goal.Flag flag) { disabled.remove(flag); }
    public void m_25360_(Goal.Flag flag, boolean enabled) { if (enabled) m_25374_(flag); else m_25355_(flag); }
    public void m_25373_() {
        List<WrappedGoal> all = new ArrayList<>(goals);
        for (WrappedGoal w : all) if (w.m_7620_() && (!Collections.disjoint(w.m_7684_(), disabled) || !w.m_8045_())) w.m_8041_();
        for (WrappedGoal w : all) {
            if (w.m_7620_() || !Collections.disjoint(w.m_7684_(), disabled)) continue;
            boolean free = true;
            for (WrappedGoal o : all) if (o != w && o.m_7620_() && !Collections.disjoint(o.m_7684_(), w.m_7684_()) && !o.m_26002_(w)) { free = false; break; }
            if (!free || !w.m_8036_()) continue;
            for (WrappedGoal o : all) if (o != w && o.m_7620_() && !Collections.disjoint(o.m_7684_(), w.m_7684_())) o.m_8041_();
            w.m_8056_();
        }
        // Ticks every running goal each call; in Minecraft, goals not needing every-tick updates
        // only tick on the alternate full-evaluation ticks.
        for (WrappedGoal w : all) if (w.m_7620_()) w.m_8037_();
    }
}
