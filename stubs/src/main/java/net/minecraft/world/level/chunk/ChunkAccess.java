// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** 16x16 columns kept as 16-high sections of states (a section is made on its first non-air write). */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelHeightAccessor f_187611_;
    private final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> f_187610_ = new HashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private Holder<Biome> biome;
    private boolean unsaved;
    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) { f_187604_ = pos; f_187611_ = height; sections = new LevelChunkSection[Math.max(1, (height.m_141928_() + 15) >> 4)]; for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(); }
    public ChunkPos m_7697_() { return f_187604_; }
    @Override public int m_141937_() { return f_187611_.m_141937_(); }
    @Override public int m_141928_() { return f_187611_.m_141928_(); }
    public LevelChunkSection[] m_7103_() { return sections; }
    @Override public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_(); if (m_151562_(y)) return Blocks.f_50016_.m_49966_();
        return sections[(y - m_141937_()) >> 4].m_62982_(pos.m_123341_(), y - m_141937_(), pos.m_123343_());
    }
    /** Writes the state; returns the old one, or null when nothing changed. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int y = pos.m_123342_(); if (m_151562_(y)) return null;
        LevelChunkSection s = sections[(y - m_141937_()) >> 4];
        BlockState old = s.m_62982_(pos.m_123341_(), y - m_141937_(), pos.m_123343_());
        if (old == state) return null;
        // Only the section and the unsaved flag change here, while Minecraft's level chunk also
        // updates heightmaps, block entities and the block's place and remove hooks.
        s.m_62986_(pos.m_123341_(), y - m_141937_(), pos.m_123343_(), state); unsaved = true;
        return old;
    }
    /** Highest y in the local column whose state counts for the heightmap type, or one below the bottom. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        for (int si = sections.length - 1; si >= 0; si--) {
            LevelChunkSection s = sections[si]; if (s.m_188008_()) continue;
            for (int ly = 15; ly >= 0; ly--) { BlockState st = s.raw(x, ly, z); if (st != null && type.m_64299_().test(st)) return m_141937_() + (si << 4) + ly; }
        }
        return m_141937_() - 1;
    }
    public Heightmap m_6005_(Heightmap.Types type) { return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t)); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }
    /**
     * A block entity already at that position is replaced without being marked removed, as
     * Minecraft's level chunk does.
     */
    public void m_142169_(BlockEntity be) { f_187610_.put(be.m_58899_(), be); }
    public void m_8114_(BlockPos pos) { BlockEntity be = f_187610_.remove(pos); if (be != null) be.m_7651_(); }
    public Set<BlockPos> m_5928_() { return new HashSet<>(f_187610_.keySet()); }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    public boolean m_6344_() { return unsaved; }
    public ChunkStatus m_6415_() { return ChunkStatus.f_62326_; }
    public Holder<Biome> m_203495_(int x, int y, int z) { return biome == null ? Biome.plains() : biome; }
    /**
     * The resolver is sampled once, at the chunk's corner at quart y 0, and that one biome serves
     * every position, while Minecraft resolves each 4x4x4 cell of every section.
     */
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) { biome = resolver.m_203407_(f_187604_.f_45578_ << 2, 0, f_187604_.f_45579_ << 2, sampler); }
    /** The structure starts whose start chunk this is (ChunkGeneratorStructureState.createStarts records them). */
    private final Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> starts = new HashMap<>();
    public net.minecraft.world.level.levelgen.structure.StructureStart m_213652_(net.minecraft.world.level.levelgen.structure.Structure structure) { return starts.get(structure); }
    public void m_213792_(net.minecraft.world.level.levelgen.structure.Structure structure, net.minecraft.world.level.levelgen.structure.StructureStart start) { starts.put(structure, start); unsaved = true; }
}
