/*
 * Holds the block class shared by the five red interaction blocks. Each instance carries a kind
 * number and passes every main-hand use by a server player to RedWorld.interact, together with the
 * position.
 */
package com.talvalor.ouvinte.expansion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class RedBlocks {
    public static class Interaction extends Block {
        private final int kind;
        /**
         * All kinds copy the same base properties; the m_60953_ lambda gives kind 0 the value 7
         * and every other kind 4.
         */
        public Interaction(int kind) { super(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_).m_60913_(-1f,3_600_000f).m_222994_().m_60953_(state -> kind == 0 ? 7 : 4)); this.kind = kind; }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp) RedWorld.interact(sp, pos, kind);
            // Off-hand and client-side uses return the same result without calling interact.
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }
}
