// Stand-in for Forge 47's net.minecraftforge.event.level.BlockEvent (not the real class) and the inner events the mod listens to; cancelling stops the change.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level; private final BlockPos pos; private final BlockState state;
    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) { this.level = level; this.pos = pos; this.state = state; }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    @Cancelable public static class BreakEvent extends BlockEvent {
        private final Player player; private int exp;
        /**
         * Forge's constructor works out the experience to drop from the block and the player's
         * tool; this stub leaves it at 0 until setExpToDrop is called.
         */
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }
        public Player getPlayer() { return player; }
        public int getExpToDrop() { return exp; } public void setExpToDrop(int exp) { this.exp = exp; }
    }
    @Cancelable public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity; private final BlockSnapshot blockSnapshot; private final BlockState placedBlock, placedAgainst;
        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getCurrentBlock());
            this.entity = entity; this.blockSnapshot = blockSnapshot; this.placedBlock = blockSnapshot.getCurrentBlock(); this.placedAgainst = placedAgainst;
        }
        public Entity getEntity() { return entity; }
        public BlockSnapshot getBlockSnapshot() { return blockSnapshot; }
        public BlockState getPlacedBlock() { return placedBlock; }
        public BlockState getPlacedAgainst() { return placedAgainst; }
    }
    @Cancelable public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;
        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst, Entity entity) { super(blockSnapshots.get(0), placedAgainst, entity); this.blockSnapshots = List.copyOf(blockSnapshots); }
        public List<BlockSnapshot> getReplacedBlockSnapshots() { return blockSnapshots; }
    }
    @Cancelable public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos; private BlockState newState; private final BlockState origState;
        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) { super(level, pos, state); this.liquidPos = liquidPos; this.newState = state; this.origState = level.m_8055_(pos); }
        public BlockPos getLiquidPos() { return liquidPos; }
        public BlockState getNewState() { return newState; } public void setNewState(BlockState state) { newState = state; }
        public BlockState getOriginalState() { return origState; }
    }
    @Cancelable public static class PortalSpawnEvent extends BlockEvent {
        public PortalSpawnEvent(LevelAccessor level, BlockPos pos, BlockState state) { super(level, pos, state); }
    }
}
