// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.OpenDoorGoal (not the real class): doors are not on the stand-in's straight paths, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    protected final Mob f_25189_; private final boolean closeDoor;
    public OpenDoorGoal(Mob mob, boolean closeDoor) { f_25189_ = mob; this.closeDoor = closeDoor; }
    @Override public boolean m_8036_() { return false; }
}
