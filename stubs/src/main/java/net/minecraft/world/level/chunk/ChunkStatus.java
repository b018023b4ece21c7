// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkStatus (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62314_ = new ChunkStatus("empty", 0), f_62315_ = new ChunkStatus("structure_starts", 1), f_62316_ = new ChunkStatus("structure_references", 2),
        f_62317_ = new ChunkStatus("biomes", 3), f_62318_ = new ChunkStatus("noise", 4), f_62319_ = new ChunkStatus("surface", 5), f_62322_ = new ChunkStatus("features", 8),
        f_62326_ = new ChunkStatus("full", 11);
    private final String name; private final int index;
    private ChunkStatus(String name, int index) { this.name = name; this.index = index; }
    public int m_62445_() { return index; }
    public boolean m_62427_(ChunkStatus o) { return index >= o.index; }
    /** How many chunks around a chunk must reach this status before it can (0 for full, 8 before structure starts). */
    public static int m_62370_(ChunkStatus s) { return s.index >= f_62326_.index ? 0 : 8; }
    @Override public String toString() { return name; }
}
