/*
 * Generates the ocean realm's chunks from OceanRealm54.state and answers height queries from
 * OceanHeight54. The codec stores only the biome source, and a fixed seed value is passed to
 * EchoChunkGenerator. The world is a fixed 256 blocks tall starting at y 0.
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

public final class OceanChunkGenerator54 extends EchoChunkGenerator {
    public static final Codec<OceanChunkGenerator54> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_))
                    .apply(instance, OceanChunkGenerator54::new));

    public OceanChunkGenerator54(BiomeSource source) {
        super(source, 31008617L);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public int ground(int x, int z) {
        return OceanRealm54.height(x, z) - 1;
    }

    public BlockState tissueAt(int x, int y, int z) {
        return (BlockState) OceanRealm54.state(x, y, z);
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random,
            StructureManager manager, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int originX = chunk.m_7697_().m_45604_(), originZ = chunk.m_7697_().m_45605_();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y <= 255; y++) {
                BlockState state = tissueAt(originX + x, y, originZ + z);
                // States for which m_60795_ is true are skipped, so only those blocks are written
                // and fed to the heightmaps.
                if (state.m_60795_()) continue;
                pos.m_122178_(originX + x, y, originZ + z);
                chunk.m_6978_(pos, state, false);
                // Both heightmaps are updated per placed block so they match the generated
                // columns.
                chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x, y, z, state);
                chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x, y, z, state);
            }
            return chunk;
        }, executor);
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types types, LevelHeightAccessor accessor, RandomState state) {
        return OceanHeight54.baseHeight(x, z, types);
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // One entry per y from 0 up to the 256 reported by m_6331_, matching the fill loop's
        // range.
        BlockState[] column = new BlockState[m_6331_()];
        for (int y = 0; y < column.length; y++) column[y] = tissueAt(x, y, z);
        return new NoiseColumn(0, column);
    }

    @Override
    public int m_6337_() {
        return 180;
    }

    @Override
    public int m_6331_() {
        return 256;
    }
}
