/*
 * A block that, once charged, pulses noise on scheduled ticks until its charge runs out. A normal
 * use sets CHARGE to 12 and schedules the first tick 20 later. Each tick emits noise with radius
 * 48, plays a sound, lowers the charge by one and, while charge remains, schedules the next tick
 * 40 later. So one use gives 12 pulses, the last at 20 + 11 * 40 = 460 ticks. Sneak-use removes
 * the block and hands back a BOX item.
 */
package com.talvalor.ouvinte.expansion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A noise decoy: once charged it sounds off repeatedly, drawing attention; sneak-use picks it back up. */
public final class DecoyBlock extends Block {
    public static final IntegerProperty CHARGE = IntegerProperty.m_61631_("charge", 0, 12);
    public DecoyBlock() { super(Properties.m_60926_(Blocks.f_50065_).m_60978_(.5f)); m_49959_(f_49792_.m_61090_().m_61124_(CHARGE, 0)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(CHARGE); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                           InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; every state change happens on the server.
        if (level.f_46443_) return InteractionResult.m_19078_(true);
        if (player.m_6144_()) {
            level.m_7471_(pos, false);
            ItemStack item = new ItemStack(ExpansionContent.BOX.get());
            // If the inventory cannot take the item, it is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(item)) player.m_36176_(item, false);
        } else {
            level.m_7731_(pos, state.m_61124_(CHARGE, 12), 3);
            level.m_186460_(pos, this, 20);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick at charge 0 does nothing, so a stray tick cannot restart the cycle.
        int charge = state.m_61143_(CHARGE); if (charge <= 0) return;
        Noise.emit(level, Vec3.m_82512_(pos), 48);
        SoundEvent sound = SoundEvents.f_12216_.m_203334_();
        // Pitch cycles with charge mod 3: charge 12 gives .65, 11 gives .95 and 10 gives .80.
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, .8f, .65f + (charge % 3) * .15f);
        level.m_7731_(pos, state.m_61124_(CHARGE, charge - 1), 3);
        // At charge 1 the value drops to 0 and nothing more is scheduled.
        if (charge > 1) level.m_186460_(pos, this, 40);
    }
}
