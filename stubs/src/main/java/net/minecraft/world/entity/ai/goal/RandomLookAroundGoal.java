// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal (not the real class): now and then looks a random way.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob; private double relX, relZ; private int time;
    public RandomLookAroundGoal(Mob mob) { this.mob = mob; m_7989_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean m_8036_() { return mob.m_217043_().m_188501_() < .02f; }
    @Override public boolean m_8045_() { return time >= 0; }
    @Override public void m_8056_() { double a = Math.PI * 2 * mob.m_217043_().m_188500_(); relX = Math.cos(a); relZ = Math.sin(a); time = 20 + mob.m_217043_().m_188503_(20); }
    @Override public void m_8037_() { time--; mob.m_21563_().m_24950_(mob.m_20185_() + relX, mob.m_20188_(), mob.m_20189_() + relZ, 10f, 40f); }
}
