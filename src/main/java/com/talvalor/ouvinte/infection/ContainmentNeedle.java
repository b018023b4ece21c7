/*
 * Item that routes two uses to the infection code: used on an infection node block with the main
 * hand, it passes the player, the position and whether the block is the heart to
 * Infection.interact; used in the air, it asks Infection.status for a report.
 */
package com.talvalor.ouvinte.infection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ContainmentNeedle extends Item {
    public ContainmentNeedle(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos position = context.m_8083_();
        BlockState state = level.m_8055_(position);
        // Off-hand use or any non-node block returns PASS, leaving the use to other handlers.
        if (context.m_43724_() != InteractionHand.MAIN_HAND || !(state.m_60734_() instanceof InfectionNode)) {
            return InteractionResult.PASS;
        }
        // Only server players reach Infection.interact; either way, the returned result is chosen
        // from the level's f_46443_ flag.
        if (context.m_43723_() instanceof ServerPlayer player) {
            Infection.interact(player, position, state.m_60713_((Block) InfectionContent.HEART.get()));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The status call and the follow-up call with this item and 20 run only for server
        // players; the held stack is handed back in the result.
        if (player instanceof ServerPlayer server) {
            Infection.status(server, true);
            player.m_36335_().m_41524_(this, 20);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
