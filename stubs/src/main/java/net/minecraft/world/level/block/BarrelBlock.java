// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BarrelBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class BarrelBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_49046_ = BlockStateProperties.f_61372_;
    public static final BooleanProperty f_49047_ = BlockStateProperties.f_61446_;
    public BarrelBlock(BlockBehaviour.Properties p) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_49046_, Direction.NORTH).m_61124_(f_49047_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_49046_, f_49047_); }
    /** use: opens the container's menu on the server. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only opens the menu; the game's barrel also awards its open statistic and angers nearby
        // piglins.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof MenuProvider container) player.m_5893_(container);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.BarrelBlockEntity(pos, state); }
}
