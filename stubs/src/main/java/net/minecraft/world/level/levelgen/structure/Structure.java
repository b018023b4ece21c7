// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.Structure (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {}
