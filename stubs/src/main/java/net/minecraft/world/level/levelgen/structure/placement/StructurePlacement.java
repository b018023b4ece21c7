// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** Where a structure set may start: each placement type decides which chunks are start chunks. */
public abstract class StructurePlacement {
    protected final int salt;
    protected StructurePlacement(int salt) { this.salt = salt; }
    /** isStructureChunk: true when a start of the set may sit in chunk (x, z) of the state's level. */
    public abstract boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z);
}
