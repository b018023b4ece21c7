// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {}
