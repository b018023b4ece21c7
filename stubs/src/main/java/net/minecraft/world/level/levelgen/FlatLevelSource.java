// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.FlatLevelSource (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The host's flat overworld: bedrock at the bottom, stone, dirt, grass on top at floorY. */
public class FlatLevelSource extends ChunkGenerator {
    private final int minY, floorY;
    public FlatLevelSource(BiomeSource biomes, int minY, int floorY) { super(biomes); this.minY = minY; this.floorY = floorY; }
    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return Codec.unit(this); }
    private BlockState at(int y) { return y == minY ? Blocks.f_50752_.m_49966_() : y == floorY ? Blocks.f_50440_.m_49966_() : y >= floorY - 3 ? Blocks.f_50493_.m_49966_() : Blocks.f_50069_.m_49966_(); }
    @Override public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int y = minY; y <= floorY; y++) { BlockState s = at(y); for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) chunk.m_6978_(pos.m_122178_(x0 + x, y, z0 + z), s, false); }
        return CompletableFuture.completedFuture(chunk);
    }
    @Override public void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {}
    @Override public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {}
    @Override public void m_6929_(WorldGenRegion region) {}
    @Override public int m_6331_() { return 384; }
    /**
     * Sea level is the grass layer here; Minecraft's flat generator gives -63.
     */
    @Override public int m_6337_() { return floorY; }
    /**
     * Minecraft's flat generator gives 0 here, not the bottom layer.
     */
    @Override public int m_142062_() { return minY; }
    /**
     * Ignores the heightmap type and level, giving one above the grass; Minecraft checks each
     * layer against the type's predicate.
     */
    @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return floorY + 1; }
    @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] c = new BlockState[level.m_141928_()]; Arrays.fill(c, Blocks.f_50016_.m_49966_());
        for (int y = minY; y <= floorY; y++) if (y - level.m_141937_() >= 0 && y - level.m_141937_() < c.length) c[y - level.m_141937_()] = at(y);
        return new NoiseColumn(level.m_141937_(), c);
    }
    /**
     * Minecraft's flat generator adds no debug line.
     */
    @Override public void m_213600_(List<String> info, RandomState random, BlockPos pos) { info.add("flat " + floorY); }
}
