// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureSet (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(java.util.List<Object> f_210003_, StructurePlacement f_210004_) {
    public StructurePlacement m_210010_() { return f_210004_; }
}
