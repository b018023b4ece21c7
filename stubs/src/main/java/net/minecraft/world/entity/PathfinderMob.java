// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.PathfinderMob (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter = BlockPos.f_121853_; private float restrictRadius = -1;
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
    public float m_21692_(BlockPos pos) { return 0; }
    public boolean m_21536_() { return restrictRadius != -1; }
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public BlockPos m_21534_() { return restrictCenter; }
    public float m_21535_() { return restrictRadius; }
    public boolean m_21444_(BlockPos pos) { return restrictRadius == -1 || restrictCenter.m_123331_(pos) < restrictRadius * restrictRadius; }
}
