// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LiquidBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LiquidBlock extends Block {
    public static final IntegerProperty f_54688_ = BlockStateProperties.f_61422_;
    private final net.minecraft.world.level.material.Fluid fluid;
    public LiquidBlock(net.minecraft.world.level.material.Fluid fluid, BlockBehaviour.Properties p) { super(p); this.fluid = fluid; m_49959_(f_49792_.m_61090_().m_61124_(f_54688_, 0)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54688_); }
    /**
     * Every level gives the fluid's default state here, while Minecraft's liquid block picks a
     * flowing state from the block's level.
     */
    @Override public net.minecraft.world.level.material.FluidState m_5888_(BlockState s) { return fluid.m_76145_(); }
    @Override public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return net.minecraft.world.phys.shapes.Shapes.m_83040_(); }
}
