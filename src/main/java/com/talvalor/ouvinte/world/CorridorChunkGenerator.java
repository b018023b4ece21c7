/*
 * Fills chunks with parallel enclosed corridors that run along z, one lane every 48 blocks of x,
 * on a flat floor at y 64. A single per-position rule, state, decides every block. The chunk fill
 * and the column query both call it, and the height query returns its fixed ceiling plus one, so
 * all three agree. The class keeps the parent's other behaviour but replaces its terrain and
 * scatter. Its codec stores only the biome source, so the seed is always the constant passed to
 * the parent.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.Content;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Corredores paralelos de piso plano, com lanternas nas paredes e um portão no fim. */
public final class CorridorChunkGenerator extends EchoChunkGenerator {
    public static final int FLOOR = 64;
    public static final int END = 560;
    public static final int LANE_SPACING = 48;
    public static final Codec<CorridorChunkGenerator> CODEC = RecordCodecBuilder.create(i -> i.group(BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_)).apply(i, CorridorChunkGenerator::new));

    public CorridorChunkGenerator(BiomeSource source) { super(source, 8617341L); }
    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return CODEC; }
    /**
     * Flat ground keeps inherited callers of ground, such as the parent's debug line, consistent
     * with the floor.
     */
    @Override public int ground(int x, int z) { return FLOOR; }

    private BlockState state(int x, int y, int z) {
        // Maps x to an offset from the nearest lane centre, in -24..23, with centres at multiples
        // of 48; e.g. x = 50 gives floorMod(74, 48) - 24 = 2, and x = -3 gives floorMod(21, 48) -
        // 24 = -3.
        int local = Math.floorMod(x + LANE_SPACING / 2, LANE_SPACING) - LANE_SPACING / 2;
        // Checks run in order and the first match wins, so the layers at y 0 and 63 and the floor
        // at 64 also run under the walls; y 1 to 62 and anything above 73 get the fallback state.
        if (y == 0 || y == FLOOR - 1) return Blocks.f_50752_.m_49966_();
        if (y == FLOOR) return Content.ECHO_STONE.get().m_49966_();
        if (y < FLOOR || y > FLOOR + 9) return Blocks.f_50016_.m_49966_();
        // Walls start at |local| 5, leaving a nine-block interior from -4 to 4; lanes are closed
        // beyond z -64 and END + 6, and y 73 is the ceiling.
        if (Math.abs(local) >= 5 || z < -64 || z > END + 6 || y == FLOOR + 9) return Blocks.f_152559_.m_49966_();
        // Every 16 blocks of z, the innermost wall-side columns at |local| 4 get a block three
        // above the floor.
        if (Math.abs(local) == 4 && y == FLOOR + 3 && Math.floorMod(z, 16) == 0) return Blocks.f_50386_.m_49966_();
        // The gate is three wide and fills y 65 to 67 at z = END, because y 64 was already taken
        // by the floor check.
        if (z == END && Math.abs(local) <= 1 && y <= FLOOR + 3) return Content.GATE.get().m_49966_();
        // Full-width rows at z 100, 200, ..., 500; the bounds exclude 0 and END.
        if (y == FLOOR + 1 && z > 0 && z < END && z % 100 == 0) return Content.DEAD_WOOD.get().m_49966_();
        // Multiples of 37 from 37 to 555, only in the two interior columns nearest each wall
        // (|local| 3 or 4).
        if (y == FLOOR + 1 && Math.abs(local) >= 3 && z > 0 && z < END && z % 37 == 0) return Blocks.f_50033_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    @Override public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Only y 0 to 73 are visited because state yields nothing else there. States for which
            // m_60795_ holds are skipped, and each placed block updates both worldgen heightmaps
            // with chunk-local x & 15 and z & 15.
            for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) for (int y = 0; y <= FLOOR + 9; y++) { BlockState b = state(x, y, z); if (!b.m_60795_()) { chunk.m_6978_(pos.m_122178_(x, y, z), b, false); chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(x & 15, y, z & 15, b); chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(x & 15, y, z & 15, b); } }
            return chunk;
        }, executor);
    }

    /**
     * Constant 74, one above the ceiling at y 73, for every column and heightmap type.
     */
    @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return FLOOR + 10; }
    /**
     * Calls state for each y up to the inherited m_6331_ height, so the column matches the chunk
     * fill.
     */
    @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) { BlockState[] s = new BlockState[m_6331_()]; for (int y = 0; y < s.length; y++) s[y] = state(x, y, z); return new NoiseColumn(0, s); }
}
