// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.MeleeAttackGoal (not the real class): walks straight at the target and hits it in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_; private final double speed; private final boolean followUnseen; private int cooldown, repath;
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) { f_25540_ = mob; this.speed = speed; this.followUnseen = followUnseen; m_7989_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    /**
     * Only needs a live target; Minecraft's also wants a path to it or the target in reach.
     */
    @Override public boolean m_8036_() { LivingEntity t = f_25540_.m_5448_(); return t != null && t.m_6084_(); }
    /**
     * Minecraft's version also stops for creative or spectator player targets.
     */
    @Override public boolean m_8045_() { LivingEntity t = f_25540_.m_5448_(); return t != null && t.m_6084_() && (followUnseen || !f_25540_.m_21573_().m_26571_()); }
    @Override public void m_8056_() { f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speed); f_25540_.m_21561_(true); cooldown = 0; repath = 0; }
    @Override public void m_8041_() { f_25540_.m_21573_().m_26573_(); f_25540_.m_21561_(false); }
    @Override public boolean m_183429_() { return true; }
    @Override public void m_8037_() {
        LivingEntity t = f_25540_.m_5448_(); if (t == null) return;
        f_25540_.m_21563_().m_24960_(t, 30f, 30f);
        if (--repath <= 0) { repath = 4 + f_25540_.m_217043_().m_188503_(7); f_25540_.m_21573_().m_5624_(t, speed); }
        cooldown = Math.max(cooldown - 1, 0);
        if (cooldown <= 0 && f_25540_.m_20280_(t) <= m_6639_(t)) { cooldown = 20; f_25540_.m_6674_(InteractionHand.MAIN_HAND); f_25540_.m_7327_(t); }
    }
    protected double m_6639_(LivingEntity target) { return f_25540_.m_20205_() * 2f * f_25540_.m_20205_() * 2f + target.m_20205_(); }
}
