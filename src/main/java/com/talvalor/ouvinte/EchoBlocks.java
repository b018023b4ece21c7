/*
 * Three block types react to the m_6227_ use call on the server player's side. The seal passes the
 * player and position to EchoWorld.activate, the gate calls EchoWorld.leave, and the speaker sends
 * a lore line with a sound. Each one returns m_19078_ based on level.f_46443_.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.world.EchoWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class EchoBlocks {
	public static class Seal extends Block {
		public Seal(BlockBehaviour.Properties p) { super(p); }
		@Override
		public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player instanceof ServerPlayer sp) EchoWorld.activate(sp, pos);
			return InteractionResult.m_19078_(level.f_46443_);
		}
	}

	public static class Gate extends Block {
		public Gate(BlockBehaviour.Properties p) { super(p); }
		@Override
		public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player instanceof ServerPlayer sp) EchoWorld.leave(sp);
			return InteractionResult.m_19078_(level.f_46443_);
		}
	}

	public static class Speaker extends Block {
		public Speaker(BlockBehaviour.Properties p) { super(p); }
		@Override
		public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player instanceof ServerPlayer sp) {
				long time = level.m_46467_();
				CompoundTag data = Director.data(sp);
				// A click within 60 ticks of the stored lastSpeaker returns CONSUME without
				// updating the stored time, so repeated clicks do not extend the wait.
				if (time - data.m_128454_("lastSpeaker") < 60) return InteractionResult.CONSUME;
				data.m_128356_("lastSpeaker", time);
				// floorMod maps the value from m_121878_ to one of keys 0 to 5, and stays
				// non-negative even when that value is negative. The same block therefore always
				// shows the same line.
				sp.m_213846_(Text.tr(sp, "lore.ouvinte." + Math.floorMod(pos.m_121878_(), 6)));
				sp.m_6330_(Content.sound("ambient"), SoundSource.BLOCKS, 0.5f, 0.8f);
			}
			return InteractionResult.m_19078_(level.f_46443_);
		}
	}
}
