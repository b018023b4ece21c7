// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.TargetGoal (not the real class): keeps a target while it stays alive and in range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_; protected LivingEntity f_26137_; protected final boolean f_26136_;
    public TargetGoal(Mob mob, boolean mustSee) { f_26135_ = mob; f_26136_ = mustSee; }
    protected double m_7623_() { return f_26135_.m_21051_(Attributes.f_22277_) == null ? 16 : f_26135_.m_21133_(Attributes.f_22277_); }
    /**
     * Vanilla also drops a teammate target and, with mustSee, a target that stays unseen too long;
     * neither is checked here.
     */
    @Override public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_(); if (t == null) t = f_26137_;
        if (t == null || !t.m_6084_() || t.m_9236_() != f_26135_.m_9236_() || f_26135_.m_20280_(t) > m_7623_() * m_7623_()) return false;
        if (t instanceof net.minecraft.world.entity.player.Player p && (p.m_7500_() || p.m_5833_())) return false;
        f_26135_.m_6710_(t); return true;
    }
    @Override public void m_8056_() { f_26135_.m_6710_(f_26137_); }
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
}
