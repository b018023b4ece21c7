// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkSource (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource implements AutoCloseable {
    public abstract ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create);
    public abstract LevelChunk m_7131_(int x, int z);
    public LevelChunk m_62227_(int x, int z, boolean create) { return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, create); }
    public boolean m_5563_(int x, int z) { return m_7131_(x, z) != null; }
    public abstract net.minecraft.world.level.BlockGetter m_7653_();
    @Override public void close() {}
}
