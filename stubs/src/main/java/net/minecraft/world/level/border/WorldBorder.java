// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder (not the real class): only the members the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7, centerX, centerZ;
    public boolean m_61937_(BlockPos pos) { return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_() && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_(); }
    /**
     * The bounds are not clamped here, while Minecraft clamps each one to the absolute maximum
     * border size.
     */
    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }
    public double m_61959_() { return size; }
    public void m_61917_(double s) { size = s; }
    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
}
