// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.dimension.DimensionType (not the real class): only the members the mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63835_, boolean f_63836_, boolean f_63837_, int f_156647_, int f_156648_) {
    public boolean m_63935_() { return f_63835_; }
    public boolean m_63946_() { return f_63836_; }
    public int m_156742_() { return f_156647_; }
    public int m_156743_() { return f_156648_; }
}
