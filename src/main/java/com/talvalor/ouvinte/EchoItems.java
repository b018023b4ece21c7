/*
 * Holds four item classes. Recording plays a narrated line chosen by how many times it has been
 * replayed. Resonator enters the echo world from two specific block types; inside that world, a
 * sneaking use leaves, and any other use points toward the nearest unsealed shrine using the seals
 * bitmask. SilenceCharm sets silencedUntil in the player tag, and Crucifix calls
 * Protection.useCrucifix both on inventory ticks and on use. Each item's cooldown is tracked per
 * item through m_36335_.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.expansion.Noise;
import com.talvalor.ouvinte.world.EchoWorld;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class EchoItems {
	public static class Recording extends Item {
		public Recording(Properties properties) { super(properties); }
		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// While this item's cooldown is active the effect is skipped, but the same holder is
			// still returned.
			if (player instanceof ServerPlayer sp && !sp.m_36335_().m_41519_(this)) {
				int record = stack.m_41784_().m_128451_("Recording");
				// Values outside 1 to 5 do nothing and leave Replays untouched.
				if (record < 1 || record > 5) return InteractionResultHolder.m_19092_(stack, level.f_46443_);
				int replays = stack.m_41784_().m_128451_("Replays") + 1;
				// The stored count is capped at 100, but the line is chosen from the uncapped
				// local value. For recording 3, the first use says record3, the second
				// record_altered, and every later use record_return.
				stack.m_41784_().m_128405_("Replays", Math.min(100, replays));
				Speech.say(sp, replays == 1 ? "record" + record : replays == 2 ? "record_altered" : "record_return");
				Noise.player(sp, 40, 32.0);
				sp.m_36335_().m_41524_(this, 160);
			}
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}
	}

	public static class Resonator extends Item {
		public Resonator(Properties properties) { super(properties); }

		@Override
		public InteractionResult m_6225_(UseOnContext context) {
			Player player = context.m_43723_();
			// With no player on the context, the use passes without any effect.
			if (player == null) return InteractionResult.PASS;
			if (player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;
			// Inside the echo world, using the item on a block behaves exactly like using it in
			// the air, with the holder converted to a plain result.
			if (EchoWorld.isEcho(context.m_43725_())) return m_7203_(context.m_43725_(), player, context.m_43724_()).m_19089_();
			BlockState target = context.m_43725_().m_8055_(context.m_8083_());
			if (!target.m_60713_(Blocks.f_50080_) && !target.m_60713_(Blocks.f_50723_)) {
				if (player instanceof ServerPlayer sp) sp.m_5661_(Text.tr(sp, "message.ouvinte.use_obsidian"), true);
				return InteractionResult.PASS;
			}
			// The 80-tick cooldown starts only when EchoWorld.enter reports success.
			if (player instanceof ServerPlayer sp && EchoWorld.enter(sp)) player.m_36335_().m_41524_(this, 80);
			return InteractionResult.m_19078_(context.m_43725_().f_46443_);
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			if (player instanceof ServerPlayer sp) {
				if (EchoWorld.isEcho(level)) {
					if (player.m_6144_()) {
						// The cooldown is applied only when leaving actually succeeds.
						if (EchoWorld.leave(sp)) player.m_36335_().m_41524_(this, 80);
					} else {
						// Bit i set in seals means shrine i is already sealed and is skipped. With
						// seals = 5, shrines 0 and 2 are ignored. Distances are compared squared,
						// and the square root is taken only for display.
						int seals = Director.data(sp).m_128451_("seals");
						int best = -1; double distance = Double.MAX_VALUE;
						for (int i = 0; i < EchoWorld.SHRINES.length; i++) {
							if ((seals & 1 << i) != 0) continue;
							double d = EchoWorld.SHRINES[i].m_123331_(player.m_20183_());
							if (d < distance) { distance = d; best = i; }
						}
						// If every shrine is sealed, best stays -1 and the compass points to HUB
						// with the return label. Seal labels use best + 1, so shrines are numbered
						// from 1.
						BlockPos target = best < 0 ? EchoWorld.HUB : EchoWorld.SHRINES[best];
						sp.m_5661_(Text.tr(sp, "message.ouvinte.compass",
							best < 0 ? Component.m_237115_("label.ouvinte.return")
								: Component.m_237110_("label.ouvinte.seal", best + 1),
							target.m_123341_(), target.m_123343_(), (int) Math.sqrt(target.m_123331_(player.m_20183_()))), true);
						sp.m_6330_(Content.sound("seal"), SoundSource.PLAYERS, 0.3f, 1.4f);
						player.m_36335_().m_41524_(this, 20);
					}
				} else sp.m_5661_(Text.tr(sp, "message.ouvinte.use_obsidian"), true);
			}
			return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tips, TooltipFlag flag) {
			tips.add(Text.client("tooltip.ouvinte.resonator.1").m_130940_(ChatFormatting.AQUA));
			tips.add(Text.client("tooltip.ouvinte.resonator.2").m_130940_(ChatFormatting.GRAY));
			tips.add(Text.client("tooltip.ouvinte.resonator.3").m_130940_(ChatFormatting.GRAY));
		}
	}

	public static class SilenceCharm extends Item {
		public SilenceCharm(Properties properties) { super(properties); }
		@Override public boolean m_5812_(ItemStack stack) { return true; }
		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			// During the cooldown, use returns at once and never touches silencedUntil.
			if (player.m_36335_().m_41519_(this)) {
				return InteractionResultHolder.m_19100_(player.m_21120_(hand));
			}
			if (player instanceof ServerPlayer sp) {
				// Silence lasts 400 ticks against a 1,200-tick cooldown, so at most a third of any
				// stretch can be silenced.
				Director.data(sp).m_128356_("silencedUntil", level.m_46467_() + 400);
				player.m_36335_().m_41524_(this, 1_200);
				sp.m_5661_(Text.tr(sp, "message.ouvinte.silenced"), true);
				sp.m_6330_(Content.sound("seal"), SoundSource.PLAYERS, 0.4f, 0.65f);
			}
			return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
		}
		@Override public void m_7373_(ItemStack s, @Nullable Level l, List<Component> c, TooltipFlag f) {
			c.add(Text.client("tooltip.ouvinte.silence").m_130940_(ChatFormatting.AQUA));
		}
	}

	public static class Crucifix extends Item {
		public Crucifix(Properties properties) { super(properties); }
		@Override public boolean m_5812_(ItemStack stack) { return true; }
		@Override
		public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
			// Acts only for server players, only while the item is the selected one or is the
			// m_21206_ stack, and only on every fourth tick count.
			if (!(entity instanceof ServerPlayer player) || (!selected && player.m_21206_() != stack) || player.f_19797_ % 4 != 0) return;
			Protection.useCrucifix(player, stack);
		}
		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// The ready message shows only when useCrucifix returns false.
			if (player instanceof ServerPlayer sp && !Protection.useCrucifix(sp, stack)) {
				sp.m_5661_(Text.tr(sp, "message.ouvinte.crucifix_ready"), true);
			}
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}
		@Override public void m_7373_(ItemStack s, @Nullable Level l, List<Component> c, TooltipFlag f) {
			c.add(Text.client("tooltip.ouvinte.crucifix.1").m_6881_().m_130940_(ChatFormatting.GOLD));
			c.add(Text.client("tooltip.ouvinte.crucifix.2").m_6881_().m_130940_(ChatFormatting.GRAY));
		}
	}
}
