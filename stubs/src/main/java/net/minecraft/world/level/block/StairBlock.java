// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.StairBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = BlockStateProperties.f_61374_;
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.f_61402_;
    public static final EnumProperty<StairsShape> f_56843_ = BlockStateProperties.f_61398_;
    public static final BooleanProperty f_56844_ = BlockStateProperties.f_61362_;
    /**
     * The base-state supplier is ignored and the shape never changes from neighbours, unlike
     * Minecraft's stairs, which keep the base and recompute shape.
     */
    public StairBlock(java.util.function.Supplier<BlockState> base, BlockBehaviour.Properties p) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(f_56843_, StairsShape.STRAIGHT).m_61124_(f_56844_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_56841_, f_56842_, f_56843_, f_56844_); }
    @Override public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61124_(f_56841_, r.m_55954_(s.m_61143_(f_56841_))); }
}
