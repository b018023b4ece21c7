// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal (not the real class): targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] ignored; private int seen;
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) { super(mob, true); this.ignored = ignored; m_7989_(EnumSet.of(Flag.TARGET)); }
    @Override public boolean m_8036_() {
        LivingEntity by = f_26135_.m_21188_();
        // Vanilla also applies attack targeting conditions and, for players, the universalAnger
        // game rule; here only liveness is checked.
        if (by == null || f_26135_.m_21213_() == seen || !by.m_6084_()) return false;
        for (Class<?> c : ignored) if (c.isInstance(by)) return false;
        return true;
    }
    @Override public void m_8056_() { f_26137_ = f_26135_.m_21188_(); seen = f_26135_.m_21213_(); super.m_8056_(); }
}
