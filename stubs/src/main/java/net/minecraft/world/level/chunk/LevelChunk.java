// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    /** Set once the chunk has been generated; until then the blocks' place/remove hooks do not run. */
    public boolean loaded;
    public LevelChunk(Level level, ChunkPos pos) { super(pos, level); this.level = level; this.loaded = !(level instanceof net.minecraft.server.level.ServerLevel); }
    public Level m_62953_() { return level; }
    public Map<BlockPos, BlockEntity> m_62954_() { return f_187610_; }
    /** Also keeps block entities in step and runs the blocks' place/remove hooks on the server. */
    @Override public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = super.m_6978_(pos, state, moved);
        if (old == null) return null;
        BlockPos at = pos.m_7949_();
        if (loaded && !level.f_46443_) old.m_60753_(level, at, state, moved);
        if (old.m_60734_() != state.m_60734_() && f_187610_.containsKey(at) && !(state.m_60734_() instanceof EntityBlock)) m_8114_(at);
        BlockEntity be = f_187610_.get(at);
        if (be != null) be.m_155250_(state);
        else if (state.m_60734_() instanceof EntityBlock eb) { BlockEntity made = eb.m_142194_(at, state); if (made != null) { made.m_142339_(level); f_187610_.put(at, made); } }
        if (loaded && !level.f_46443_) state.m_60696_(level, at, old, moved);
        return old;
    }
    @Override public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }
    @Override public void m_142169_(BlockEntity be) { be.m_142339_(level); super.m_142169_(be); }
}
