/*
 * Generates terrain whose blocks all come from SkyRealms52 with its first argument set to true.
 * Chunk filling asks tissueAt for every position in a fixed 0–255 band and writes each state that
 * passes the check, and the height and column queries read the same source, so they report the
 * terrain that filling places. The class is serialized through CODEC, which stores only the biome
 * source and rebuilds the generator through the one-argument constructor.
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

public final class HeavenChunkGenerator52 extends EchoChunkGenerator {
  /**
   * Only the biome source is encoded; the other constructor argument is a fixed constant, so a
   * decoded generator gets the same value back.
   */
  public static final Codec<HeavenChunkGenerator52> CODEC = RecordCodecBuilder.create(instance -> instance.group(
      BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_))
    .apply(instance, HeavenChunkGenerator52::new));

  public HeavenChunkGenerator52(BiomeSource biomeSource) {
    super(biomeSource, 31_008_617L);
  }

  @Override protected Codec<? extends ChunkGenerator> m_6909_() {
    return CODEC;
  }

  /**
   * One below the height that m_214096_ returns for the same column, so a column of height 80
   * gives 79.
   */
  @Override public int ground(int x, int z) {
    return SkyRealms52.height(true, x, z) - 1;
  }

  public BlockState tissueAt(int x, int y, int z) {
    return (BlockState) SkyRealms52.state(true, x, y, z);
  }

  @Override public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random,
                                                            StructureManager structures, ChunkAccess chunk) {
    // Runs on the supplied executor, writes blocks into the given chunk in place and completes
    // with that same chunk object.
    return CompletableFuture.supplyAsync(() -> {
      BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
      int originX = chunk.m_7697_().m_45604_();
      int originZ = chunk.m_7697_().m_45605_();
      // Walks the chunk's 16×16 columns in local coordinates and forms world coordinates by adding
      // the chunk origin; the y range covers the 256 rows that m_6331_ reports.
      for (int x = 0; x < 16; x++)
        for (int z = 0; z < 16; z++)
          for (int y = 0; y <= 255; y++) {
            BlockState state = tissueAt(originX + x, y, originZ + z);
            // States that pass this check are neither written nor counted in the heightmaps.
            if (state.m_60795_()) continue;
            cursor.m_122178_(originX + x, y, originZ + z);
            chunk.m_6978_(cursor, state, false);
            // Both worldgen heightmaps take local x and z and are updated for every placed block,
            // so they reflect exactly the blocks written here.
            chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x, y, z, state);
            chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x, y, z, state);
          }
      return chunk;
    }, executor);
  }

  @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
    return SkyRealms52.height(true, x, z);
  }

  @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
    // Holds one state per y from 0 upward and gives the column a base of 0, so index y is world
    // height y.
    BlockState[] column = new BlockState[this.m_6331_()];
    for (int y = 0; y < column.length; y++) column[y] = this.tissueAt(x, y, z);
    return new NoiseColumn(0, column);
  }

  @Override public int m_6331_() {
    return 256;
  }
}
