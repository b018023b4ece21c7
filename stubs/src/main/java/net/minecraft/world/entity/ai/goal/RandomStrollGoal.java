// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.RandomStrollGoal (not the real class): now and then walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_; protected final double f_25729_; protected int f_25730_; private double x, y, z;
    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }
    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) { f_25725_ = mob; f_25729_ = speed; f_25730_ = interval; m_7989_(EnumSet.of(Flag.MOVE)); }
    @Override public boolean m_8036_() {
        // Vanilla rolls against the interval halved and rounded up, and skips a mob idle for 100
        // ticks or more; here the whole interval is used.
        if (f_25725_.m_20160_() || f_25725_.m_217043_().m_188503_(m_186073_(f_25730_)) != 0) return false;
        // Vanilla searches for a walkable spot (10 across, 7 vertically) and may fail; here any x,
        // z within ±10, at the same height.
        x = f_25725_.m_20185_() + f_25725_.m_217043_().m_188503_(21) - 10; y = f_25725_.m_20186_(); z = f_25725_.m_20189_() + f_25725_.m_217043_().m_188503_(21) - 10;
        return true;
    }
    protected int m_186073_(int ticks) { return Math.max(1, ticks); }
    @Override public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }
    @Override public void m_8056_() { f_25725_.m_21573_().m_26519_(x, y, z, f_25729_); }
    @Override public void m_8041_() { f_25725_.m_21573_().m_26573_(); }
}
