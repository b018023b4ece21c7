// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.FurnaceBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * No block entity or menu here, unlike the game's furnace.
 */
public class FurnaceBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty f_48683_ = f_54117_;
    public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;
    public FurnaceBlock(BlockBehaviour.Properties p) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_48683_, Direction.NORTH).m_61124_(f_48684_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_48683_, f_48684_); }
}
