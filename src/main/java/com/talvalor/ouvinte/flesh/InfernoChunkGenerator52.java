/*
 * Generates a world 256 blocks tall by asking SkyRealms52 for the block at each position, with the
 * first argument false. The chunk fill, the column sample and the height queries all use
 * SkyRealms52, so they agree with each other. The codec stores only the biome source, and the seed
 * passed to the parent is fixed.
 */
package com.talvalor.ouvinte.flesh;

import com.talvalor.ouvinte.world.EchoChunkGenerator;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Chunk generator that fills chunks with inferno tissue. */
public final class InfernoChunkGenerator52 extends EchoChunkGenerator {
    public static final Codec<InfernoChunkGenerator52> CODEC = RecordCodecBuilder.create(i -> i.group(
            BiomeSource.f_47888_.fieldOf("biome_source")
                    .forGetter(ChunkGenerator::m_62218_)).apply(i, InfernoChunkGenerator52::new));

    public InfernoChunkGenerator52(BiomeSource source) { super(source, 31_008_617L); }
    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return CODEC; }
    /**
     * One less than the value m_214096_ reports for the same column.
     */
    @Override public int ground(int x, int z) { return SkyRealms52.height(false, x, z) - 1; }

    /** Inferno tissue block at the given position. */
    public BlockState tissueAt(int x, int y, int z) { return (BlockState) SkyRealms52.state(false, x, y, z); }

    /**
     * Fills each chunk asynchronously on the given executor. Every column from y 0 to 255 is
     * sampled, and only states failing the m_60795_ check are written and fed to both worldgen
     * heightmaps; other positions keep the chunk's existing content.
     */
    @Override public CompletableFuture<ChunkAccess> m_213974_(Executor ex, Blender b,
                                                             RandomState r, StructureManager sm, ChunkAccess c) {
        return CompletableFuture.supplyAsync(() -> {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // World coordinates of the chunk's minimum corner; the loops add local offsets 0..15.
            int x0 = c.m_7697_().m_45604_(), z0 = c.m_7697_().m_45605_();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                for (int y = 0; y <= 255; y++) {
                    BlockState state = tissueAt(x0 + x, y, z0 + z);
                    if (!state.m_60795_()) {
                        pos.m_122178_(x0 + x, y, z0 + z);
                        c.m_6978_(pos, state, false);
                        // Heightmaps receive the local x and z, while the block write uses the
                        // world position.
                        c.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x, y, z, state);
                        c.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x, y, z, state);
                    }
                }
            return c;
        }, ex);
    }

    @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
                                   RandomState random) { return SkyRealms52.height(false, x, z); }

    @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        // One state per y from 0 up to m_6331_, which is 256, and the column starts at y 0.
        BlockState[] states = new BlockState[m_6331_()];
        for (int y = 0; y < states.length; y++) states[y] = tissueAt(x, y, z);
        return new NoiseColumn(0, states);
    }

    /**
     * Fixed height of 256, matching the fill loop's top of 255.
     */
    @Override public int m_6331_() { return 256; }
}
