/*
 * A block with a boolean "sealed" state, which defaults to false, and a heart flag fixed at
 * construction. A main-hand use by a server player is forwarded to Infection.interact with the
 * position and the heart flag. The returned result depends only on the level's side flag.
 */
package com.talvalor.ouvinte.infection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Unbreakable infection node; the heart variant glows brighter. */
public final class InfectionNode extends Block {
    /**
     * Registered in the state builder below, and set to false in the default state chosen in the
     * constructor.
     */
    public static final BooleanProperty SEALED = BooleanProperty.m_61465_("sealed");
    private final boolean heart;
    public InfectionNode(boolean heart) {
        // The per-state function returns 11 for heart nodes and 8 for the others. It captures the
        // constructor argument because the heart field cannot be read before super returns.
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_).m_60913_(-1, 3_600_000).m_222994_().m_60953_(state -> heart ? 11 : 8).m_60918_(SoundType.f_56750_));
        this.heart = heart; m_49959_(f_49792_.m_61090_().m_61124_(SEALED, false));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(SEALED); }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled, so a single click is not processed once per hand.
        // Client-side players and any Player that is not a ServerPlayer skip interact.
        if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) Infection.interact(serverPlayer, pos, heart);
        // The result is chosen from the level's side flag alone, so it is the same whether or not
        // interact ran.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
