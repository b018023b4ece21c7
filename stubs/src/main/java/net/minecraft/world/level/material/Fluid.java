// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid (not the real class): only the members the mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name; private final boolean source; private final FluidState state;
    Fluid(String name, boolean source) { this.name = name; this.source = source; this.state = new FluidState(this); }
    public FluidState m_76145_() { return state; }
    public boolean m_7444_(FluidState s) { return source; }
    @Override public String toString() { return "minecraft:" + name; }
}
