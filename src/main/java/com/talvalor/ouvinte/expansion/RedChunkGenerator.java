/*
 * Builds a fixed, repeating world of fleshy rooms: tissueAt maps any world coordinate to a block
 * state, and the chunk filler, the height query and the column query all read from it. The x axis
 * repeats every 256 blocks, and both axes are split into 16-block cells whose hashed index picks
 * the ceiling height and which features appear. Solid blocks only occur from y 0 to 90, so chunk
 * filling stops there and the reported height is a fixed 91.
 */
package com.talvalor.ouvinte.expansion;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class RedChunkGenerator extends EchoChunkGenerator {
  /**
   * Serializes only the biome source; the other constructor argument is a fixed constant, so
   * nothing else needs storing.
   */
  public static final Codec<RedChunkGenerator> CODEC =
    RecordCodecBuilder.create(i -> i.group(
      BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_)
    ).apply(i, RedChunkGenerator::new));

  public RedChunkGenerator(BiomeSource source) {
    super(source, 31008617L);
  }

  @Override
  protected Codec<? extends ChunkGenerator> m_6909_() {
    return CODEC;
  }

  /**
   * Constant ground level, matching the floor layer that tissueAt places at y 64.
   */
  @Override
  public int ground(int x, int z) {
    return 64;
  }

  /**
   * Pure function of position, checked in a fixed order where the first match wins: outer shell
   * layers, underground, floor, empty sky, ceiling slab, walls, then per-cell furnishings, and
   * Blocks.f_50016_ for everything else.
   */
  public BlockState tissueAt(int worldX, int y, int z) {
    // Wraps x into -128..127 so the layout repeats every 256 blocks. For example, worldX 300 gives
    // 428 mod 256 = 172, minus 128 = 44. z is not wrapped.
    int x = Math.floorMod(worldX + 128, 256) - 128;
    int cx = Math.floorDiv(x + 8, 16), cz = Math.floorDiv(z + 8, 16);
    // Hashes the cell into 0..10. For cx 3 and cz 0 this is 111 mod 11 = 1. Later checks read it
    // mod 4 and mod 3.
    int cell = Math.floorMod(cx * 37 + cz * 67 + cx * cz * 7, 11);
    int rx = Math.floorMod(x + 8, 16) - 8, rz = Math.floorMod(z + 8, 16) - 8;
    // The ceiling is 80, 82, 84 or 86. Cell 1 gives 82.
    int ceiling = 80 + cell % 4 * 2;
    // A pit needs a room cell with cell mod 4 equal to 1, and a position in the ring where both
    // |rx| and |rz| are between 3 and 5. The pit removes the y 63 layer and replaces the floor.
    boolean pit = RedRules.room(x, z) && cell % 4 == 1 && Math.abs(rx) >= 3 && Math.abs(rx) <= 5 && Math.abs(rz) >= 3 && Math.abs(rz) <= 5;
    if (y == 0 || y == 90 || (y == 63 && !pit)) return Blocks.f_50752_.m_49966_();
    // Inside a pit, y 29..63 is hollow with ORGAN at the bottom, y 28. Everything else below the
    // floor is solid.
    if (y < 64) return pit && y >= 28 ? (y == 28 ? ((Block) ExpansionContent.ORGAN.get()).m_49966_() : Blocks.f_50016_.m_49966_()) : Blocks.f_152550_.m_49966_();
    if (y == 64) return pit ? Blocks.f_50214_.m_49966_() : ((Block) ExpansionContent.SINEW.get()).m_49966_();
    if (y > 90) return Blocks.f_50016_.m_49966_();
    // Solid slab from the ceiling up to 89, with one ORGAN block at the cell centre on the
    // ceiling's lowest layer.
    if (y >= ceiling) return y == ceiling && rx == 0 && rz == 0 ? ((Block) ExpansionContent.ORGAN.get()).m_49966_() : ((Block) ExpansionContent.FLESH.get()).m_49966_();
    if (RedRules.wall(x, z)) {
      // Doorways 5 wide (|offset| up to 2) and 4 high (y 75..78) cut through the cell's -8 edges.
      // A MEMBRANE block sits in the centre column at y 76.
      if (RedRules.room(x, z) && y >= 75 && y <= 78 && (rx == -8 && Math.abs(rz) <= 2 || rz == -8 && Math.abs(rx) <= 2)) {
        return y == 76 && (rx == 0 || rz == 0) ? ((Block) ExpansionContent.MEMBRANE.get()).m_49966_() : Blocks.f_50016_.m_49966_();
      }
      // Mixes PITTED and FLESH: 5 of the 9 residues, shifted by y/2, select PITTED.
      return Math.floorMod(x * 7 + z * 11 + y / 2, 9) < 5 ? ((Block) ExpansionContent.PITTED.get()).m_49966_() : ((Block) ExpansionContent.FLESH.get()).m_49966_();
    }
    // Room interiors are empty from the floor up to y 70. Furnishings only start at y 71.
    if (y < 71) return Blocks.f_50016_.m_49966_();
    // Thickens the outer corners of the ceiling by 3 blocks. Java % can be negative, but any
    // multiple of 4 still yields 0.
    if (y >= ceiling - 3 && Math.abs(rx) > 3 && Math.abs(rz) > 3) {
      return (rx + rz + y) % 4 == 0 ? ((Block) ExpansionContent.PITTED.get()).m_49966_() : ((Block) ExpansionContent.FLESH.get()).m_49966_();
    }
    // In cells where cell mod 3 is 0, two columns at rx ±5, rz 4 stop 3 below the ceiling, with
    // ORGAN every fourth y.
    if (cell % 3 == 0 && Math.abs(rx) == 5 && rz == 4 && y < ceiling - 2) {
      return y % 4 == 0 ? ((Block) ExpansionContent.ORGAN.get()).m_49966_() : ((Block) ExpansionContent.PITTED.get()).m_49966_();
    }
    // In cells where cell mod 3 is 1, a 3-wide fixture sits at rz -4. At rx 3, only the ceiling-4
    // block is set, and other heights fall through to the default.
    if (cell % 3 == 1 && rz == -4 && rx >= 2 && rx <= 4) {
      if (y == ceiling - 4) return Blocks.f_50745_.m_49966_();
      if (y == ceiling - 5 && rx != 3) return Blocks.f_50373_.m_49966_().m_61124_(StairBlock.f_56842_, Half.TOP);
      if (y > ceiling - 4 && rx != 3) return Blocks.f_50198_.m_49966_();
    }
    // In cells where cell mod 3 is 2, a FLESH frame at rz 3 spans rx -3..3 and y 73..77. Its 3x3
    // opening holds MEMBRANE at the centre, y 75.
    if (cell % 3 == 2 && rz == 3 && Math.abs(rx) <= 3 && y >= 73 && y <= 77) {
      if (Math.abs(rx) < 2 && y >= 74 && y <= 76) {
        return y == 75 && rx == 0 ? ((Block) ExpansionContent.MEMBRANE.get()).m_49966_() : Blocks.f_50016_.m_49966_();
      }
      return ((Block) ExpansionContent.FLESH.get()).m_49966_();
    }
    return Blocks.f_50016_.m_49966_();
  }

  @Override
  public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
    // Walks every column of the chunk from y 0 to 90 on the given executor. Only non-empty states
    // are written, and each write updates both worldgen heightmaps.
    return CompletableFuture.supplyAsync(() -> {
      BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
      int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
      for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y <= 90; y++) {
        BlockState state = tissueAt(x0 + x, y, z0 + z);
        if (!state.m_60795_()) {
          pos.m_122178_(x0 + x, y, z0 + z);
          chunk.m_6978_(pos, state, false);
          chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x, y, z, state);
          chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x, y, z, state);
        }
      }
      return chunk;
    }, executor);
  }

  /**
   * Always 91, one above the topmost shell layer at y 90.
   */
  @Override
  public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
    return 91;
  }

  @Override
  public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
    // Column starting at y 0, filled straight from tissueAt, so it matches what chunk filling
    // places.
    BlockState[] states = new BlockState[m_6331_()];
    for (int y = 0; y < states.length; y++) states[y] = tissueAt(x, y, z);
    return new NoiseColumn(0, states);
  }
}
