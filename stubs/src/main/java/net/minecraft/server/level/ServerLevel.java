// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * One dimension of the running server: new ServerLevel(server, key, generator, minY, height, seed). Chunks are made
 * by the generator on first touch (biomes, fillFromNoise, buildSurface, carvers, the structures starting there,
 * applyBiomeDecoration, then the host's
 * decorators, then spawnOriginalMobs); m_8793_ ticks time, scheduled block ticks and entities.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server; private final ChunkGenerator generator; private final long seed;
    private final RandomState randomState; private final ServerChunkCache chunkSource; private final StructureManager structures;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<Object[]> scheduled = new ArrayList<>();
    private BlockPos spawn;
    /** Run on every new chunk after the generator (stand-in only: the host's biome-modifier features). */
    public final List<BiConsumer<WorldGenRegion, ChunkAccess>> decorators = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY, int height, long seed) {
        super(dimension, false, minY, height);
        this.server = server; this.generator = generator; this.seed = seed;
        this.randomState = new RandomState(seed); this.structures = new StructureManager(this);
        this.chunkSource = new ServerChunkCache(this, generator, randomState, seed);
    }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerChunkCache m_7726_() { return chunkSource; }
    public StructureManager m_215010_() { return structures; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ChunkGenerator generator() { return generator; }
    int chunkCount() { return chunks.size(); }
    @Override protected DimensionDataStorage mapStorage() { ServerLevel o = server == null ? null : server.m_129783_(); return o == null || o == this ? dataStorage : o.m_8895_(); }

    @Override protected LevelChunk makeChunk(ChunkPos pos) {
        LevelChunk c = new LevelChunk(this, pos); putChunk(c);
        int changes = blockChanges;
        generator.m_213908_(Runnable::run, randomState, Blender.m_190153_(), structures, c).join();
        generator.m_213974_(Runnable::run, Blender.m_190153_(), randomState, structures, c).join();
        WorldGenRegion region = new WorldGenRegion(this, c);
        generator.m_214194_(region, structures, randomState, c);
        generator.m_213679_(region, seed, randomState, new BiomeManager(generator.m_62218_()), structures, c, GenerationStep.Carving.AIR);
        chunkSource.m_255415_().createStarts(this, c);
        generator.m_213609_(region, c, structures);
        for (BiConsumer<WorldGenRegion, ChunkAccess> d : List.copyOf(decorators)) d.accept(region, c);
        generator.m_6929_(region);
        c.loaded = true;
        blockChanges = changes;
        return c;
    }
    @Override public boolean m_7232_(int x, int z) { return super.m_7232_(x, z) || chunkSource.ticketed(x, z); }
    public boolean m_143340_(BlockPos pos) { return m_46805_(pos); }
    /**
     * The biome is read straight from the biome source at the quarter-block cell, whereas
     * Minecraft's BiomeManager first shifts the position by a seeded offset.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return generator.m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, randomState.m_224579_()); }
    /**
     * The spawn here is the top of column 0,0, found on first call; Minecraft keeps the spawn
     * chosen at world creation in the level data.
     */
    public BlockPos m_220360_() { if (spawn == null) spawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0); return spawn; }
    /**
     * The angle is ignored here, whereas Minecraft stores it with the spawn.
     */
    public void m_8733_(BlockPos pos, float angle) { spawn = pos.m_7949_(); }
    public void m_8615_(long time) { dayTime = time; }

    // Entities.
    @Override @SuppressWarnings("unchecked") public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) (List<?>) super.m_6907_(); }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) { List<ServerPlayer> out = new ArrayList<>(); for (ServerPlayer p : m_6907_()) if (filter.test(p)) out.add(p); return out; }
    public Iterable<Entity> m_8583_() { return allEntities(); }
    public Entity m_8791_(UUID id) { for (Entity e : entities) if (id.equals(e.m_20148_())) return e; return null; }
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    public void m_8622_(ServerPlayer player) { m_7967_(player); }
    public void m_8817_(ServerPlayer player) { m_7967_(player); }
    public void m_8845_(ServerPlayer player) { m_7967_(player); }
    public boolean m_8860_(Entity entity) { return m_7967_(entity); }

    // Particles: printed.
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        host.Log.print("particle", particle.m_5942_() + " x" + count + String.format(Locale.ROOT, " at %.1f %.1f %.1f", x, y, z) + " in " + dimension.m_135782_());
        // This returns the particle count, whereas Minecraft returns how many players the
        // particles were sent to.
        return count;
    }
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        host.Log.print("particle", particle.m_5942_() + " x" + count + String.format(Locale.ROOT, " at %.1f %.1f %.1f", x, y, z) + " for " + player.m_7755_().getString());
        // This is always true here; Minecraft returns false and sends nothing when the player is
        // in another level or beyond range (32 blocks, or 512 when forced).
        return true;
    }

    // Ticking.
    @Override public void m_186460_(BlockPos pos, Block block, int delay) { synchronized (scheduled) { scheduled.add(new Object[]{pos.m_7949_(), block, gameTime + Math.max(1, delay)}); } }
    public void m_8793_(BooleanSupplier hasTime) {
        gameTime++;
        if (gameRules.m_46207_(net.minecraft.world.level.GameRules.f_46140_)) dayTime++;
        List<Object[]> due = new ArrayList<>();
        synchronized (scheduled) { for (Iterator<Object[]> it = scheduled.iterator(); it.hasNext(); ) { Object[] t = it.next(); if ((long) t[2] <= gameTime) { due.add(t); it.remove(); } } }
        for (Object[] t : due) { BlockPos pos = (BlockPos) t[0]; var state = m_8055_(pos); if (state.m_60713_((Block) t[1])) state.m_222963_(this, pos, f_46441_); }
        // A removed entity has left the list already (Entity.m_142687_); the copy skips those removed or moved away mid-tick.
        for (Entity e : List.copyOf(entities)) if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        track();
    }
    /** As the chunk map does: StartTracking/StopTracking when an entity comes within its type's tracking range (chunks x 16) of a player here, or leaves it. */
    private final Map<ServerPlayer, Set<Entity>> tracking = new HashMap<>();
    private void track() {
        for (ServerPlayer p : List.copyOf(tracking.keySet())) if (p.m_9236_() != this || p.m_213877_()) for (Entity e : tracking.remove(p)) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.StopTracking(p, e));
        for (ServerPlayer p : m_6907_()) {
            Set<Entity> seen = tracking.computeIfAbsent(p, k -> new HashSet<>()), now = new HashSet<>();
            // Range is a square on x and z here; Minecraft compares the horizontal straight-line
            // distance and also caps the range by the view distance.
            for (Entity e : entities) { double r = e.m_6095_().m_20681_() * 16; if (e != p && !e.m_213877_() && Math.abs(e.m_20185_() - p.m_20185_()) <= r && Math.abs(e.m_20189_() - p.m_20189_()) <= r) now.add(e); }
            for (Entity e : now) if (!seen.contains(e)) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.StartTracking(p, e));
            for (Entity e : seen) if (!now.contains(e)) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.StopTracking(p, e));
            tracking.put(p, now);
        }
    }
}
