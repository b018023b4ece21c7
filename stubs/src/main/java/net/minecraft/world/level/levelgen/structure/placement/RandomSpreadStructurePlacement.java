// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** One start per spacing x spacing cell of chunks, at a seeded spot that keeps separation chunks from the next cell (linear spread). */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation;
    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) { super(salt); this.spacing = spacing; this.separation = separation; }
    public int m_205003_() { return spacing; }
    public int separation() { return separation; }
    /** getPotentialStructureChunk: the cell holding chunk (x, z) gets its start from a random seeded by the world seed, the cell and the salt. */
    public ChunkPos m_227008_(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, spacing), cellZ = Math.floorDiv(z, spacing);
        Random random = new Random((long) cellX * 341873128712L + (long) cellZ * 132897987541L + seed + (long) salt);
        int range = spacing - separation;
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
    @Override public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) { return m_227008_(state.m_254887_(), x, z).equals(new ChunkPos(x, z)); }
}
