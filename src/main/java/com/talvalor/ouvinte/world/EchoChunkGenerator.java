/*
 * Generates deterministic, shallow terrain from a seeded value-noise height function, then
 * scatters small structures in each chunk. ground turns the seed and a column's x and z into a
 * surface height. The chunk fill, column query, height query and debug line all call it, so they
 * report the same terrain, and a subclass can override it. Each chunk's scatter uses a Random
 * seeded from the generator seed and the chunk position, so regenerating a chunk gives the same
 * blocks. The three void overrides near the end do nothing.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.Content;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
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
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Gerador determinístico e raso, sem cavernas nem decoração vanilla. */
public class EchoChunkGenerator extends ChunkGenerator {
    /**
     * The seed is optional and defaults to the value the corridor subclass hard-codes.
     */
    public static final Codec<EchoChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_),
            Codec.LONG.optionalFieldOf("seed", 8617341L).forGetter(g -> g.seed)
    ).apply(instance, EchoChunkGenerator::new));

    private final long seed;

    public EchoChunkGenerator(BiomeSource source, long seed) {
        super(source);
        this.seed = seed;
    }

    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return CODEC; }

    /**
     * Xor-shift and multiply rounds spread every input bit across the output, so neighbouring
     * coordinates give unrelated values.
     */
    private static long mix(long v) {
        v = (v ^ (v >>> 30)) * 0xbf58476d1ce4e5b9L;
        v = (v ^ (v >>> 27)) * 0x94d049bb133111ebL;
        return v ^ (v >>> 31);
    }

    private double sample(int x, int z) {
        // Combines seed, x and z through two large multipliers and mixes them. It keeps the top 53
        // bits and scales by 2^-53, giving a fixed value in [0, 1) for each lattice point.
        return (mix(seed ^ x * 341873128712L ^ z * 132897987541L) >>> 11) * 0x1.0p-53D;
    }

    /**
     * Value noise: blends the four surrounding lattice samples, so the result stays in [0, 1).
     */
    private double noise(double x, double z) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double u = x - ix, v = z - iz;
        // Smoothstep easing flattens the slope at lattice points; u = 0.5 stays 0.5, and u = 0.25
        // becomes 0.15625.
        u = u * u * (3 - 2 * u); v = v * v * (3 - 2 * v);
        double a = sample(ix, iz) * (1 - u) + sample(ix + 1, iz) * u;
        double b = sample(ix, iz + 1) * (1 - u) + sample(ix + 1, iz + 1) * u;
        return a * (1 - v) + b * v;
    }

    /**
     * Adds a broad layer (frequency 1/72, amplitude 18) to a finer one (1/19, amplitude 7) and
     * truncates, so heights fall in 43..67; e.g. both noises at 0.5 give 43 + (int) 12.5 = 55.
     */
    public int ground(int x, int z) { return 43 + (int) (noise(x / 72D, z / 72D) * 18 + noise(x / 19D, z / 19D) * 7); }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int h = ground(x0 + x, z0 + z);
                    for (int y = 0; y <= h; y++) {
                        // The bottom layer is one block, the top four layers h-3..h are echo
                        // stone, and a filler block is used between them.
                        BlockState state = y == 0 ? Blocks.f_50752_.m_49966_() : y >= h - 3 ? Content.ECHO_STONE.get().m_49966_() : Blocks.f_152550_.m_49966_();
                        put(chunk, pos.m_122178_(x0 + x, y, z0 + z), state);
                    }
                }
            }
            // The same seed and chunk position always give the same scatter.
            Random rng = new Random(mix(seed ^ chunk.m_7697_().m_45588_()));
            // About one chunk in 96 gets the hamlet and returns early, skipping the scatter.
            if (rng.nextInt(96) == 0) { ruinedHamlet(chunk, x0, z0); return chunk; }
            int count = 1 + rng.nextInt(3);
            for (int n = 0; n < count; n++) {
                // Anchors fall in chunk-local 3..12, and every shape reaches at most 2 blocks out,
                // so all placements stay within this chunk's columns. y is the first block above
                // that column's surface.
                int x = x0 + 3 + rng.nextInt(10), z = z0 + 3 + rng.nextInt(10), y = ground(x, z) + 1;
                switch (rng.nextInt(6)) {
                    // Cases 0 and 1 share this branch, so dead trees come up twice as often as any
                    // other single shape.
                    case 0, 1 -> {
                        int h = 5 + rng.nextInt(7);
                        for (int j = 0; j < h; j++) put(chunk, new BlockPos(x, y + j, z), Content.DEAD_WOOD.get().m_49966_());
                        // k / 2 is 0 and then 1, so each branch rises one block outward;
                        // x-branches sit at h-3 and h-2 above y, and z-branches sit two lower.
                        for (int sign : new int[]{-1, 1}) for (int k = 1; k <= 2; k++) {
                            put(chunk, new BlockPos(x + sign * k, y + h - 3 + k / 2, z), Content.DEAD_WOOD.get().m_49966_());
                            put(chunk, new BlockPos(x, y + h - 5 + k / 2, z + sign * k), Content.DEAD_WOOD.get().m_49966_());
                        }
                    }
                    case 2 -> {
                        int h = 8 + rng.nextInt(12);
                        for (int j = 0; j < h; j++) for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++) {
                            // A 2x2 pillar 8 to 19 high, with crystal layers where j % 6 == 4 (j =
                            // 4, 10, 16).
                            put(chunk, new BlockPos(x + dx, y + j, z + dz), j % 6 == 4 ? Content.CRYSTAL.get().m_49966_() : Blocks.f_50138_.m_49966_());
                        }
                    }
                    case 3 -> {
                        for (int dx = -2; dx <= 2; dx++) for (int j = 0; j < 2 + rng.nextInt(4); j++) put(chunk, new BlockPos(x + dx, y + j, z), Blocks.f_152589_.m_49966_());
                        put(chunk, new BlockPos(x, y, z + 1), Content.SPEAKER.get().m_49966_());
                    }
                    case 4 -> {
                        for (int dz = -1; dz <= 2; dz++) put(chunk, new BlockPos(x, y, z + dz), Blocks.f_152555_.m_49966_());
                        put(chunk, new BlockPos(x, y + 1, z - 1), Blocks.f_152562_.m_49966_());
                        put(chunk, new BlockPos(x, y + 2, z - 1), Blocks.f_50682_.m_49966_());
                    }
                    default -> { put(chunk, new BlockPos(x, y, z), Content.CRYSTAL.get().m_49966_()); put(chunk, new BlockPos(x, y + 1, z), Blocks.f_220856_.m_49966_()); }
                }
            }
            return chunk;
        }, executor);
    }

    /**
     * Writes the block and updates both worldgen heightmaps; & 15 gives the chunk-local coordinate
     * even for negative x and z, e.g. -1 & 15 = 15.
     */
    private static void put(ChunkAccess c, BlockPos p, BlockState state) { c.m_6978_(p, state, false); c.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(p.m_123341_() & 15, p.m_123342_(), p.m_123343_() & 15, state); c.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(p.m_123341_() & 15, p.m_123342_(), p.m_123343_() & 15, state); }

    private void ruinedHamlet(ChunkAccess chunk, int x0, int z0) {
        // Four 5x5 huts centred at chunk-local (3,3), (3,11), (11,3) and (11,11), each resting on
        // its own centre column's ground.
        for (int ox : new int[]{3, 11}) for (int oz : new int[]{3, 11}) {
            int x = x0 + ox, z = z0 + oz, y = ground(x, z) + 1;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                put(chunk, new BlockPos(x + dx, y - 1, z + dz), Blocks.f_50224_.m_49966_());
                for (int h = 0; h < 5; h++) {
                    boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    // Walls form the edge ring up to h 2, with a doorway at dz 2, dx 0. Because dx
                    // * 5 is a multiple of 5, gaps depend only on dz * 3 + h: dz = -2, h = 1 gives
                    // -5, a gap, while dz = -2, h = 0 gives 4 and stays wall.
                    boolean wall = edge && h < 3 && (dz != 2 || dx != 0) && Math.floorMod(dx * 5 + dz * 3 + h, 5) != 0;
                    // Everything else up to h 4 gets the fallback state, hollowing the hut.
                    put(chunk, new BlockPos(x + dx, y + h, z + dz), wall ? Content.DEAD_WOOD.get().m_49966_() : Blocks.f_50016_.m_49966_());
                }
            }
            put(chunk, new BlockPos(x - 1, y, z - 1), Content.SPEAKER.get().m_49966_());
            put(chunk, new BlockPos(x + 1, y, z - 1), Blocks.f_50033_.m_49966_());
        }
    }

    @Override public void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) { }
    @Override public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) { }
    @Override public void m_6929_(WorldGenRegion region) { }
    /**
     * 192 sizes the column array in m_214184_, which y indexes directly from 0.
     */
    @Override public int m_6331_() { return 192; }
    @Override public int m_6337_() { return 0; }
    @Override public int m_142062_() { return 0; }
    /**
     * The first y above the generated ground; scattered structures are not counted.
     */
    @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return ground(x, z) + 1; }
    /**
     * Rebuilds the column fill from ground alone, with the fallback state above; scatter and
     * hamlets are not included.
     */
    @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) { BlockState[] states = new BlockState[m_6331_()]; int h = ground(x, z); Arrays.fill(states, Blocks.f_50016_.m_49966_()); for (int y = 0; y <= h; y++) states[y] = y == 0 ? Blocks.f_50752_.m_49966_() : y >= h - 3 ? Content.ECHO_STONE.get().m_49966_() : Blocks.f_152550_.m_49966_(); return new NoiseColumn(0, states); }
    /**
     * Appends the ground height at the given x and z.
     */
    @Override public void m_213600_(List<String> info, RandomState random, BlockPos pos) { info.add("Vazio do Eco | frequência 86.17 | terreno " + ground(pos.m_123341_(), pos.m_123343_())); }
}
