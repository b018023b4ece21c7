// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureSet (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** The structures of a set, with weights, and the placement they share. */
public record StructureSet(List<StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {}
}
