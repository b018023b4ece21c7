// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.MoveControl (not the real class): steps the mob straight toward its wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_; protected double f_24975_, f_24976_, f_24977_, f_24978_; protected boolean wanted;
    public MoveControl(Mob mob) { f_24974_ = mob; }
    public boolean m_24995_() { return wanted; }
    public double m_24999_() { return f_24978_; }
    public double m_25000_() { return f_24975_; }
    public double m_25001_() { return f_24976_; }
    public double m_25002_() { return f_24977_; }
    public void m_6849_(double x, double y, double z, double speed) { f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed; wanted = true; }
    public void m_24988_(float forward, float strafe) {}
    public void m_8126_() {
        if (!wanted) return;
        double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_(), d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = f_24978_ * (f_24974_.m_21051_(Attributes.f_22279_) == null ? .25 : f_24974_.m_21133_(Attributes.f_22279_));
        if (d <= Math.max(step, 1e-3)) { f_24974_.m_6034_(f_24975_, f_24976_, f_24977_); wanted = false; return; }
        f_24974_.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f); f_24974_.f_20883_ = f_24974_.m_146908_();
        // Places the mob straight along the line, vertical included, ignoring collision and
        // gravity; Minecraft's MoveControl only sets speed and lets physics move it.
        f_24974_.m_6034_(f_24974_.m_20185_() + dx / d * step, f_24974_.m_20186_() + dy / d * step, f_24974_.m_20189_() + dz / d * step);
    }
}
