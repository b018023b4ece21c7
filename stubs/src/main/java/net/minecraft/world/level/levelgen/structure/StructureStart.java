// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureStart (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** A structure started in a chunk: its pieces (here the placed templates' boxes) and the box around them. */
public class StructureStart {
    private final Structure structure; private final ChunkPos chunkPos; private final List<BoundingBox> pieces;
    public StructureStart(Structure structure, ChunkPos chunkPos, List<BoundingBox> pieces) { this.structure = structure; this.chunkPos = chunkPos; this.pieces = List.copyOf(pieces); }
    /** isValid: a start with at least one piece. */
    public boolean m_73603_() { return !pieces.isEmpty(); }
    /** getBoundingBox: the box around every piece. */
    public BoundingBox m_73601_() {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BoundingBox p : pieces) { b[0] = Math.min(b[0], p.m_162395_()); b[1] = Math.min(b[1], p.m_162396_()); b[2] = Math.min(b[2], p.m_162398_()); b[3] = Math.max(b[3], p.m_162399_()); b[4] = Math.max(b[4], p.m_162400_()); b[5] = Math.max(b[5], p.m_162401_()); }
        return new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
    public Structure structure() { return structure; }
    public ChunkPos chunkPos() { return chunkPos; }
    public List<BoundingBox> pieces() { return pieces; }
}
