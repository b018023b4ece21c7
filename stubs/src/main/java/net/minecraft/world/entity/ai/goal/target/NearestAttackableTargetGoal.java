// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (not the real class): targets the nearest entity of a class in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_; protected final int f_26049_; private final Predicate<LivingEntity> filter;
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> filter) { this(mob, type, 10, mustSee, false, filter); }
    /**
     * Unlike vanilla, mustReach is ignored here, and mustSee leads to no line-of-sight check.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> filter) {
        super(mob, mustSee); f_26048_ = type; f_26049_ = interval; this.filter = filter; m_7989_(EnumSet.of(Flag.TARGET));
    }
    @Override public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        double range = m_7623_(); T best = null; double bestDistance = range * range;
        // Vanilla's search box reaches only 4 blocks up and down; here it reaches the full range
        // on every axis.
        for (T e : f_26135_.m_9236_().m_45976_(f_26048_, f_26135_.m_20191_().m_82400_(range))) {
            if (e == f_26135_ || !e.m_6084_() || filter != null && !filter.test(e) || e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = f_26135_.m_20280_(e); if (d <= bestDistance) { best = e; bestDistance = d; }
        }
        f_26137_ = best; return best != null;
    }
}
