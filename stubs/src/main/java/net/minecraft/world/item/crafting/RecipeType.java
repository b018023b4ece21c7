// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeType (not the real class): only what the mod names.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {}
