// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl (not the real class): turns the mob's head and body toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_; protected double f_24940_, f_24941_, f_24942_; protected int f_186068_;
    public LookControl(Mob mob) { f_24937_ = mob; }
    public void m_148051_(net.minecraft.world.phys.Vec3 at) { m_24946_(at.f_82479_, at.f_82480_, at.f_82481_); }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10f, 40f); }
    /**
     * Both limits are ignored and tick snaps yaw and pitch at once; Minecraft's LookControl turns
     * by at most these amounts per tick.
     */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { f_24940_ = x; f_24941_ = y; f_24942_ = z; f_186068_ = 2; }
    public boolean m_186069_() { return f_186068_ > 0; }
    public double m_24969_() { return f_24940_; }
    public double m_24970_() { return f_24941_; }
    public double m_24971_() { return f_24942_; }
    public void m_8128_() {
        if (f_186068_ <= 0) return; f_186068_--;
        double dx = f_24940_ - f_24937_.m_20185_(), dy = f_24941_ - f_24937_.m_20188_(), dz = f_24942_ - f_24937_.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f, pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        f_24937_.f_20885_ = yaw; f_24937_.m_146926_(pitch);
    }
}
