// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState (not the real class): only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;
    FluidState(Fluid fluid) { this.fluid = fluid; }
    public Fluid m_76152_() { return fluid; }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public boolean m_76170_() { return fluid.m_7444_(this); }
    public int m_76186_() { return m_76178_() ? 0 : 8; }
    public boolean m_192917_(Fluid f) { return fluid == f; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tag.contains(fluid); }
    @Override public String toString() { return fluid.toString(); }
}
