// Part of the stand-in for Minecraft 1.20.1's goals (not a Minecraft class): the nearest-entity search the stand-in goals share.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

final class GoalSupport {
    static <T extends LivingEntity> T nearest(Mob mob, Class<T> type, double range, Predicate<T> filter) {
        T best = null; double bestDistance = range * range;
        for (T e : mob.m_9236_().m_45976_(type, mob.m_20191_().m_82400_(range))) {
            if (e == mob || !e.m_6084_() || !filter.test(e) || e instanceof net.minecraft.world.entity.player.Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = mob.m_20280_(e); if (d <= bestDistance) { best = e; bestDistance = d; }
        }
        return best;
    }
    private GoalSupport() {}
}
