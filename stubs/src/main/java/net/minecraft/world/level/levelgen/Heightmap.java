// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Heights read from the chunk's blocks when asked; update() only reports whether the block counts. */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()), WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280296_), OCEAN_FLOOR(BlockState::m_280296_),
        MOTION_BLOCKING(s -> s.m_280296_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.m_280296_() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));
        private final Predicate<BlockState> opaque;
        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }
        public Predicate<BlockState> m_64299_() { return opaque; }
        public String m_64294_() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
    private final ChunkAccess chunk; private final Types type;
    public Heightmap(ChunkAccess chunk, Types type) { this.chunk = chunk; this.type = type; }
    public boolean m_64249_(int x, int y, int z, BlockState state) { return type.opaque.test(state); }
    /** One above the highest counted block of the local column, or the bottom of the world. */
    public int m_64242_(int x, int z) { return chunk.m_5885_(type, x, z) + 1; }
    public int m_158368_(int x, int z) { return chunk.m_5885_(type, x, z); }
}
