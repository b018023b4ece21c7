// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BucketItem (not the real class): only what the mod names.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluid;
    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties) { super(properties); this.fluid = fluid; }
    public Fluid getFluid() { return fluid.get(); }
}
