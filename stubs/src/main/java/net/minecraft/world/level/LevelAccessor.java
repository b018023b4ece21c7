// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

public interface LevelAccessor extends LevelReader, EntityGetter {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean moved);
    boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion);
    boolean m_7967_(Entity entity);
    MinecraftServer m_7654_();
    RandomSource m_213780_();
    ChunkSource m_7726_();
    Difficulty m_46791_();
    void m_186460_(BlockPos pos, Block block, int delay);
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void m_7106_(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
    /**
     * The recursion limit is ignored and the state goes through the three-argument call, whereas
     * the game's level passes that limit on to neighbour shape updates.
     */
    default boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) { return m_7731_(pos, state, flags); }
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }
    default boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return m_7740_(pos, drop, breaker, 512); }
    default void m_6289_(BlockPos pos, Block block) {}
    default long m_46468_() { return 0; }
}
