// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;
    public ChunkGenerator(BiomeSource biomeSource) { this.f_62137_ = biomeSource; }
    protected abstract Codec<? extends ChunkGenerator> m_6909_();
    public BiomeSource m_62218_() { return f_62137_; }
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);
    public abstract void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk);
    public abstract void m_6929_(WorldGenRegion region);
    public abstract int m_6331_();
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk);
    public abstract int m_6337_();
    public abstract int m_142062_();
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);
    public abstract void m_213600_(List<String> info, RandomState random, BlockPos pos);
    /** Features are run by the host's biome-modifier pass, not here. */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {}
    /**
     * Fills the chunk's biomes on the calling thread and returns an already completed future;
     * Minecraft runs the same fill as a background task.
     */
    public CompletableFuture<ChunkAccess> m_213908_(Executor executor, RandomState random, Blender blender, StructureManager structures, ChunkAccess chunk) {
        chunk.m_183442_(f_62137_, random.m_224579_()); return CompletableFuture.completedFuture(chunk);
    }
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return m_214096_(x, z, type, level, random); }
    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return m_214096_(x, z, type, level, random) - 1; }
    /**
     * Ignores the sets lookup: the state reads its structure sets from the built-in registry,
     * while Minecraft builds the state from this lookup.
     */
    public ChunkGeneratorStructureState m_255169_(net.minecraft.core.HolderLookup<net.minecraft.world.level.levelgen.structure.StructureSet> sets, RandomState random, long seed) { return new ChunkGeneratorStructureState(this, random, seed); }
}
