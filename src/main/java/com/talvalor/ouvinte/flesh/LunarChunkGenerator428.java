/*
 * Generates the lunar realm's terrain from LunarWorld428, with a fixed seed and a 256-block-tall
 * world starting at y 0. Chunk filling, height queries and noise columns all read the same
 * LunarWorld428.state and height functions, so placed blocks, heightmaps and structure probes
 * agree.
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

public final class LunarChunkGenerator428 extends EchoChunkGenerator{
    /**
     * Only the biome source is serialised; the seed is always the constant passed in the
     * constructor.
     */
    public static final Codec<LunarChunkGenerator428> CODEC=RecordCodecBuilder.create(i->i.group(BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_)).apply(i,LunarChunkGenerator428::new));
    public LunarChunkGenerator428(BiomeSource biomes){super(biomes,31008617L);}
    @Override protected Codec<? extends ChunkGenerator> m_6909_(){return CODEC;}
    /**
     * The ground is reported one block below the height that m_214096_ returns for heightmap
     * queries.
     */
    @Override public int ground(int x,int z){return LunarWorld428.height(true,x,z)-1;}
    public BlockState tissueAt(int x,int y,int z){return (BlockState)LunarWorld428.state(true,x,y,z);}
    @Override public CompletableFuture<ChunkAccess> m_213974_(Executor executor,Blender blender,RandomState random,StructureManager structures,ChunkAccess chunk){
        return CompletableFuture.supplyAsync(()->{
            BlockPos.MutableBlockPos pos=new BlockPos.MutableBlockPos();
            int baseX=chunk.m_7697_().m_45604_(),baseZ=chunk.m_7697_().m_45605_();
            // y runs 0 to 255, which matches the 256 that m_6331_ reports.
            for(int lx=0;lx<16;lx++)for(int lz=0;lz<16;lz++)for(int y=0;y<=255;y++){
                BlockState state=tissueAt(baseX+lx,y,baseZ+lz);
                // States that this check accepts are not written, so the chunk keeps whatever it
                // already holds at that spot.
                if(state.m_60795_())continue;
                pos.m_122178_(baseX+lx,y,baseZ+lz);
                chunk.m_6978_(pos,state,false);
                // Both worldgen heightmaps are updated for each placed block, so later generation
                // steps see the new surface.
                chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG).m_64249_(lx,y,lz,state);
                chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG).m_64249_(lx,y,lz,state);
            }
            return chunk;
        },executor);
    }
    @Override public int m_214096_(int x,int z,Heightmap.Types types,LevelHeightAccessor levels,RandomState random){return LunarWorld428.height(true,x,z);}
    @Override public NoiseColumn m_214184_(int x,int z,LevelHeightAccessor levels,RandomState random){
        // The column array is sized from m_6331_, so it covers the same 256 levels as the chunk
        // fill, and the column starts at y 0.
        BlockState[] states=new BlockState[m_6331_()];
        for(int y=0;y<states.length;y++)states[y]=tissueAt(x,y,z);
        return new NoiseColumn(0,states);
    }
    @Override public int m_6331_(){return 256;}
}
