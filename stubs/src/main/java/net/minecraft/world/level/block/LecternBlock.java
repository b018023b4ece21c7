// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LecternBlock (not the real class): only the members the mod calls.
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

public class LecternBlock extends Block
implements EntityBlock {
    public static final DirectionProperty f_54465_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_54466_ = BlockStateProperties.f_61448_;
    public static final BooleanProperty f_54467_ = BlockStateProperties.f_61440_;
    public LecternBlock(BlockBehaviour.Properties p) { super(p); m_49959_(f_49792_.m_61090_().m_61124_(f_54465_, Direction.NORTH).m_61124_(f_54466_, false).m_61124_(f_54467_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54465_, f_54466_, f_54467_); }
    /** use: a lectern holding a book opens its menu on the server. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a book this always passes, while Minecraft's lectern returns CONSUME when the
        // hand holds an item that is not a lectern book.
        if (!state.m_61143_(f_54467_)) return InteractionResult.PASS;
        if (!level.f_46443_ && level.m_7702_(pos) instanceof MenuProvider lectern) player.m_5893_(lectern);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.LecternBlockEntity(pos, state); }
}
