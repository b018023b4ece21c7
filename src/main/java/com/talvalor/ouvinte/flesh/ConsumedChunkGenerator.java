/*
 * A chunk generator that fills every column from y=0 to y=191 with the block states FleshContent
 * returns for each coordinate. The same lookup serves block filling, the height query and the
 * noise column, so all three report the same terrain. The ground height comes from FleshShape
 * instead. A serialized instance stores only the biome source, and the seed is the fixed constant
 * passed in the constructor.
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

/**
 * Gerador que preenche cada chunk com o tecido de FleshContent, de y=0 até
 * y=191, usando FleshShape para a superfície.
 */
public final class ConsumedChunkGenerator extends EchoChunkGenerator {
    /**
     * Only the biome source is encoded, so decoding always rebuilds the generator with the
     * constructor's fixed seed.
     */
    public static final Codec<ConsumedChunkGenerator> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(BiomeSource.f_47888_.fieldOf("biome_source")
                    .forGetter(ChunkGenerator::m_62218_)).apply(instance,
                    ConsumedChunkGenerator::new));

    public ConsumedChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource, 31008617L);
    }

    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return CODEC; }

    @Override public int ground(int x, int z) { return FleshShape.surface(x, z); }

    public BlockState tissueAt(int x, int y, int z) { return (BlockState) FleshContent.state(x, y, z); }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender,
                                                 RandomState noise, StructureManager structures,
                                                 ChunkAccess chunk) {
        // The fill runs on the supplied executor, and the returned future completes with the same
        // chunk object after it has been written.
        return CompletableFuture.supplyAsync(() -> {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // These are the chunk's minimum block coordinates; the loop offsets x and z from 0 to
            // 15 are local, and the heightmap update takes those local values.
            int startX = chunk.m_7697_().m_45604_();
            int startZ = chunk.m_7697_().m_45605_();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // 192 layers, y=0 through y=191 inclusive. m_214096_ scans the same range.
                    for (int y = 0; y <= 191; y++) {
                        BlockState state = tissueAt(startX + x, y, startZ + z);
                        // States for which m_60795_ is true are skipped, so those cells are
                        // neither written nor counted in the heightmaps.
                        if (state.m_60795_()) continue;
                        pos.m_122178_(startX + x, y, startZ + z);
                        chunk.m_6978_(pos, state, false);
                        // Both world-generation heightmaps are updated for each placed block, so
                        // later generation steps see the surface.
                        chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x, y, z, state);
                        chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x, y, z, state);
                    }
                }
            }
            return chunk;
        }, executor);
    }

    @Override public int m_214096_(int x, int z, Heightmap.Types types, LevelHeightAccessor heightAccessor,
                                   RandomState noise) {
        // One above the highest cell in y=0..191 that the heightmap type counts, as generation writes.
        for (int y = 191; y >= 0; y--) {
            if (types.m_64299_().test(tissueAt(x, y, z))) return y + 1;
        }
        return 0;
    }

    @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heightAccessor, RandomState noise) {
        // The column is m_6331_ cells long and starts at y=0, so the array index equals the world
        // y, and it reads past y=191 if m_6331_ is larger.
        BlockState[] states = new BlockState[m_6331_()];
        for (int y = 0; y < states.length; y++) states[y] = tissueAt(x, y, z);
        return new NoiseColumn(0, states);
    }

    @Override public int m_6337_() { return 43; }
}
