// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Blocks live in LevelChunks made on first touch (makeChunk fills them; ServerLevel asks its ChunkGenerator);
 * entities in a list; game and day time, rules, border and random are plain fields.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final ResourceKey<Level> dimension;
    protected final int minY, height;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** The level's live player list, as m_6907_ hands it out (the game tests add to it directly). */
    protected final List<Player> players = new ArrayList<>();
    protected long gameTime, dayTime;
    protected final GameRules gameRules = new GameRules();
    protected final WorldBorder border = new WorldBorder();
    protected Difficulty difficulty = Difficulty.NORMAL;
    private final DamageSources damageSources = new DamageSources(RegistryAccess.INSTANCE);
    /** Block changes since the host last read this (stand-in only: the launcher prints the count per tick). */
    public int blockChanges;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        this.dimension = dimension; this.f_46443_ = clientSide; this.minY = minY; this.height = height;
    }
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public int m_141937_() { return minY; }
    @Override public int m_141928_() { return height; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    @Override public RegistryAccess m_9598_() { return RegistryAccess.INSTANCE; }
    public DamageSources m_269111_() { return damageSources; }
    public GameRules m_46469_() { return gameRules; }
    public WorldBorder m_6857_() { return border; }
    @Override public Difficulty m_46791_() { return difficulty; }
    public long m_46467_() { return gameTime; }
    @Override public long m_46468_() { return dayTime; }
    public boolean m_46462_() { long t = dayTime % 24000L; return t >= 13000 && t < 23000; }
    public boolean m_46461_() { return !m_46462_(); }
    public boolean m_46471_() { return false; }
    public boolean m_46470_() { return false; }
    @Override public void close() {}

    // Chunks and blocks.
    /** Makes the chunk at pos; the server fills it from its generator. */
    protected LevelChunk makeChunk(net.minecraft.world.level.ChunkPos pos) { return new LevelChunk(this, pos); }
    public synchronized LevelChunk m_6325_(int x, int z) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        LevelChunk c = chunks.get(key);
        if (c == null) { c = makeChunk(new net.minecraft.world.level.ChunkPos(x, z)); }
        return c;
    }
    /** Called by makeChunk before the chunk is filled, so that writes into it while filling land in it. */
    protected synchronized void putChunk(LevelChunk c) { chunks.put(c.m_7697_().m_45588_(), c); }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return create || chunks.containsKey(net.minecraft.world.level.ChunkPos.m_45589_(x, z)) ? m_6325_(x, z) : null; }
    public synchronized LevelChunk chunkNow(int x, int z) { return chunks.get(net.minecraft.world.level.ChunkPos.m_45589_(x, z)); }
    /** A chunk counts as loaded once made, or when it lies within 10 chunks of a player (made when first touched or asked for). */
    @Override public boolean m_7232_(int x, int z) {
        if (chunkNow(x, z) != null) return true;
        for (Player p : m_6907_()) if (Math.abs((p.m_146903_() >> 4) - x) <= 10 && Math.abs((p.m_146907_() >> 4) - z) <= 10) return true;
        return false;
    }
    @Override public BlockState m_8055_(BlockPos pos) { return m_151570_(pos) ? Blocks.f_50016_.m_49966_() : m_46745_(pos).m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return m_151570_(pos) ? null : m_46745_(pos).m_7702_(pos); }
    public void m_151523_(BlockEntity be) { m_46745_(be.m_58899_()).m_142169_(be); }
    public void m_46747_(BlockPos pos) { m_46745_(pos).m_8114_(pos); }
    /**
     * This always makes the chunk. The game instead answers the minimum build height for a chunk
     * not yet loaded, and sea level plus one outside the world's horizontal bounds.
     */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1; }
    /**
     * Of the flags, only bit 64 is read, and only to pass the moved state to the chunk. The game's
     * bits 1 and 2, which update neighbours and send the change to clients, have no effect here.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        blockChanges++;
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Where a fluid is present, the current state is written back, so the block stays as it was;
     * the game puts the fluid's own block in its place.
     */
    @Override public boolean m_7471_(BlockPos pos, boolean moved) { return m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : m_8055_(pos), 3 | (moved ? 64 : 0)); }
    /**
     * The drop flag, breaker and recursion are ignored, and air always replaces the block. The
     * game drops the block's items when asked, plays the break effect, and leaves the fluid's
     * block where a fluid was.
     */
    @Override public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = m_8055_(pos); if (state.m_60795_()) return false;
        host.Log.print("block", "destroyed " + state + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_7696_(BlockPos pos, Block block, int type, int data) {}
    public void m_6801_(int id, BlockPos pos, int progress) {}
    public void m_46672_(BlockPos pos, Block block) {}
    public void m_5898_(Player except, int type, BlockPos pos, int data) {}
    /**
     * Every position reports plains, where the game looks up the biome stored for that position.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return Biome.plains(); }

    // Maps: kept as saved data named map_<id>.
    private final net.minecraft.world.level.storage.DimensionDataStorage maps = new net.minecraft.world.level.storage.DimensionDataStorage();
    protected net.minecraft.world.level.storage.DimensionDataStorage mapStorage() { return maps; }
    public net.minecraft.world.level.saveddata.maps.MapItemSavedData m_7489_(String id) { return mapStorage().m_164858_(net.minecraft.world.level.saveddata.maps.MapItemSavedData::m_164807_, id); }
    public void m_142325_(String id, net.minecraft.world.level.saveddata.maps.MapItemSavedData data) { mapStorage().m_164855_(id, data); }
    /**
     * Ids and map data both live in mapStorage(), which is per level unless a subclass overrides
     * it. The game keeps one id counter and all map data in the overworld, so ids never repeat
     * across dimensions.
     */
    public int m_7354_() { var ids = mapStorage().m_164861_(MapIndex::new, MapIndex::new, "idcounts"); ids.m_77762_(); return ids.next++; }
    static final class MapIndex extends net.minecraft.world.level.saveddata.SavedData {
        int next; MapIndex() {} MapIndex(net.minecraft.nbt.CompoundTag t) { next = t.m_128451_("map") + 1; }
        @Override public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag t) { t.m_128405_("map", next - 1); return t; }
    }

    // Entities.
    @Override public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity); if (entity instanceof Player p) players.add(p);
        host.Log.print("entity", "added " + describe(entity) + " in " + dimension.m_135782_());
        return true;
    }
    /** Takes an entity out of this level at once, posting EntityLeaveLevelEvent (Entity.m_142687_ and dimension changes call it). */
    public void removeEntity(Entity entity) {
        if (!entities.remove(entity)) return; players.remove(entity);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(entity, this));
        host.Log.print("entity", "removed " + describe(entity) + " from " + dimension.m_135782_());
    }
    protected static String describe(Entity e) {
        Object id = e.m_6095_() == null ? null : net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        return (id == null ? e.getClass().getSimpleName() : id.toString()) + " \"" + e.m_7755_().getString() + "\" #" + e.m_19879_() + String.format(Locale.ROOT, " at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }
    public List<Entity> allEntities() { return List.copyOf(entities); }
    public Entity m_6815_(int id) { for (Entity e : entities) if (e.m_19879_() == id) return e; return null; }
    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        // Only entities in the list are tested, while the game also returns the parts of multipart
        // entities such as the ender dragon.
        for (Entity e : List.copyOf(entities)) if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
    }
    @Override public List<? extends Player> m_6907_() { return players; }
    public void m_7605_(Entity entity, byte event) {}
    /** The block shapes (moved to their positions) that touch the box. */
    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> m_186434_(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> out = new ArrayList<>();
        // Only blocks whose cells the box overlaps are checked, so a taller-than-one shape from
        // below, such as a fence's 1.5, is missed. The game scans one block further out and keeps
        // such large shapes; the entity is also unused here, where the game asks each block with
        // the entity's collision context.
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_), (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1)) {
            net.minecraft.world.phys.shapes.VoxelShape s = m_8055_(p).m_60812_(this, p).m_83216_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            for (AABB b : s.m_83299_()) if (b.m_82381_(box)) { out.add(s); break; }
        }
        return out;
    }

    // Sounds and particles: printed.
    @Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(except, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, sound, source, volume, pitch); }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        host.Log.print("sound", sound + " " + source + String.format(Locale.ROOT, " at %.1f %.1f %.1f vol %.2f pitch %.2f", x, y, z, volume, pitch) + " in " + dimension.m_135782_());
    }
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(except, at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, source, volume, pitch); }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delay) { m_6263_(null, x, y, z, sound, source, volume, pitch); }
    @Override public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (f_46443_) host.Log.print("particle", particle.m_5942_() + String.format(Locale.ROOT, " at %.1f %.1f %.1f", x, y, z));
    }
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { m_7106_(particle, x, y, z, dx, dy, dz); }
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {}
}
