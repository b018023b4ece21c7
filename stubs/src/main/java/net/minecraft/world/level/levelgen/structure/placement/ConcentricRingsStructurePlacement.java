// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** count starts on rings around the origin (distance in chunks, spread per ring); their chunks are worked out by the state (ringPositions). */
public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance, spread, count;
    public ConcentricRingsStructurePlacement(int distance, int spread, int count, int salt) { super(salt); this.distance = distance; this.spread = spread; this.count = count; }
    public int distance() { return distance; }
    public int spread() { return spread; }
    public int count() { return count; }
    @Override public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) { List<ChunkPos> ring = state.ringPositionsFor(this); return ring != null && ring.contains(new ChunkPos(x, z)); }
}
