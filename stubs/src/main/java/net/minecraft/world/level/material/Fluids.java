// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids (not the real class): only the members the mod calls.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid f_76191_ = new Fluid("empty", false), f_76192_ = new Fluid("flowing_water", false), f_76193_ = new Fluid("water", true),
        f_76194_ = new Fluid("flowing_lava", false), f_76195_ = new Fluid("lava", true);
    private Fluids() {}
}
