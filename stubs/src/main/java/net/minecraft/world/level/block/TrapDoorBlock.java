// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.TrapDoorBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_57514_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<Half> f_57515_ = BlockStateProperties.f_61402_;
    /**
     * The block set type is ignored and use passes; Minecraft's trapdoor uses the type for sounds
     * and opening by hand.
     */
    public TrapDoorBlock(BlockBehaviour.Properties p, BlockSetType type) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false).m_61124_(f_57515_, Half.BOTTOM).m_61124_(BlockStateProperties.f_61448_, false).m_61124_(BlockStateProperties.f_61362_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54117_, f_57514_, f_57515_, BlockStateProperties.f_61448_, BlockStateProperties.f_61362_); }
}
