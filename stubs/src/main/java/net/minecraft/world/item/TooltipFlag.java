// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag (not the real class): only the members the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;
    TooltipFlag f_256730_ = () -> true;
    /** isAdvanced */
    boolean m_7050_();
}
