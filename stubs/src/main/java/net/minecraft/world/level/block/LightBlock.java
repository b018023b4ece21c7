// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LightBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = BlockStateProperties.f_153476_;
    public static final BooleanProperty f_153658_ = BlockStateProperties.f_61362_;
    public LightBlock(BlockBehaviour.Properties p) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_153657_, 15).m_61124_(f_153658_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_153657_, f_153658_); }
    /**
     * The shape is always empty here; Minecraft's light block gives a full cube to a player
     * holding a light item.
     */
    @Override public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return net.minecraft.world.phys.shapes.Shapes.m_83040_(); }
}
