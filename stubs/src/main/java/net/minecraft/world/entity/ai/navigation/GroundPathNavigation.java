// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.GroundPathNavigation (not the real class): only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean passDoors = true, openDoors;
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }
    public void m_148214_(boolean pass) { passDoors = pass; }
    public void m_26477_(boolean open) { openDoors = open; }
}
