// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.WorldGenRegion (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** The level as seen while one chunk is being generated: reads and writes go straight to the level. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level; private final ChunkAccess center; private final RandomSource random;
    /**
     * Seeded from the world seed XOR the center chunk's position, whereas the game's region takes
     * its random from the level's world-gen random state.
     */
    public WorldGenRegion(ServerLevel level, ChunkAccess center) { this.level = level; this.center = center; this.random = RandomSource.m_216335_(level.m_7328_() ^ center.m_7697_().m_45588_()); }
    public ChunkAccess center() { return center; }
    @Override public ServerLevel m_6018_() { return level; }
    @Override public long m_7328_() { return level.m_7328_(); }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
    /**
     * Reads and writes reach any chunk of the level, whereas the game's region covers only chunks
     * around the center and refuses writes outside them.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return level.m_6522_(x, z, status, create); }
    @Override public boolean m_7232_(int x, int z) { return level.m_7232_(x, z); }
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return level.m_204166_(pos); }
    @Override public boolean m_5776_() { return false; }
    @Override public RegistryAccess m_9598_() { return level.m_9598_(); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return level.m_7731_(pos, state, flags); }
    @Override public boolean m_7471_(BlockPos pos, boolean moved) { return level.m_7471_(pos, moved); }
    @Override public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion) { return level.m_7740_(pos, drop, breaker, recursion); }
    @Override public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }
    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }
    @Override public RandomSource m_213780_() { return random; }
    @Override public ChunkSource m_7726_() { return level.m_7726_(); }
    @Override public Difficulty m_46791_() { return level.m_46791_(); }
    @Override public void m_186460_(BlockPos pos, Block block, int delay) { level.m_186460_(pos, block, delay); }
    @Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    /**
     * The game's region answers these entity lookups and the player list with empty lists, whereas
     * this stub asks the level.
     */
    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return level.m_6249_(except, box, filter); }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { return level.m_6443_(type, box, filter); }
    @Override public List<? extends Player> m_6907_() { return level.m_6907_(); }
    @Override public long m_46468_() { return level.m_46468_(); }
}
