// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.DimensionSpecialEffects (not the real class): a dimension's fog colour and fogginess.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    public enum SkyType { NONE, NORMAL, END }
    /** Sky and cloud settings are taken and dropped: no sky is drawn here. */
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {}
    /** getBrightnessDependentFogColor */
    public abstract Vec3 m_5927_(Vec3 color, float light);
    /** isFoggyAt */
    public abstract boolean m_5781_(int x, int z);
}
