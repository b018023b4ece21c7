/*
 * Runs the overworld ambient dread for server players once every 20 ticks at the end of each
 * player tick. After a chain of gates (settings, player state, dimension, possession, wards and
 * per-player cooldowns), it may play a positioned cave sound and may roll for a hide-and-seek
 * spawn through NaturalListenerPacing47. Per-player schedules live in the tag from Director.data
 * under keys such as nextDreadSound, nextHide, quietUntil and graceUntil. The time of the last
 * sound is kept per level, so a sound for any player in a level holds back sounds for everyone
 * there for 160 ticks.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.flesh.NaturalListenerPacing47;
import com.talvalor.ouvinte.flesh.SceneIsolation49;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Ambient dread in the overworld: cave sounds and hide-and-seek encounters. */
public final class DreadEvents {
	/**
	 * Keys are weakly held, so an entry disappears once its level is no longer referenced
	 * elsewhere. Each value is the m_46467_ time at which sound() last ran in that level.
	 */
	private static final Map<ServerLevel, Long> LAST_SOUND = new WeakHashMap<>();
	/**
	 * Each call hands the overworld's m_46468_ value and the stored dreadDay to
	 * HorrorProgression.day, then writes the result back. Every call therefore both reads and
	 * updates the persisted day.
	 */
	public static int day(ServerPlayer player) {
		CompoundTag data = Director.data(player);
		int day = HorrorProgression.day(player.f_8924_.m_129783_().m_46468_(), data.m_128451_("dreadDay"));
		data.m_128405_("dreadDay", day);
		return day;
	}

	/**
	 * Returns true only if the level accepted the new entity and the hide-and-seek round started.
	 * Every earlier false return leaves nextHide unchanged.
	 */
	public static boolean hide(ServerPlayer player) {
		if (!SceneIsolation49.spawnAllowed(player)) return false;
		if (player.m_7500_() || player.m_5833_() || !player.m_6084_() || player.m_5803_()
				|| player.m_9236_().m_46791_() == Difficulty.PEACEFUL || !OuvintePresence.available(player.f_8924_)
				|| PossessionEvents.active(player)) return false;
		if (Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) return false;
		// The first search uses the larger set of arguments. Only if it finds nothing is the
		// smaller set tried, and if both fail there is no spawn.
		Vec3 spawn = Director.findSpawn(player, 16, 25, 2.95);
		if (spawn == null) spawn = Director.findSpawn(player, 10, 18, 0.95);
		if (spawn == null) return false;
		ListenerEntity listener = Content.LISTENER.get().m_20615_(player.m_284548_());
		if (listener == null) return false;
		// Position, binding, mode and room fitting are all set before the entity is added to the
		// level. The hide-and-seek round begins only after the add succeeds.
		listener.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), 0);
		listener.bind(player, false);
		listener.setMode(0);
		listener.fitInRoom();
		if (!player.m_284548_().m_7967_(listener)) return false;
		listener.beginHideAndSeek(player);
		// Overwrites nextHide with a time 18,000 past now, a much longer gap than the 1,800 that
		// tick sets before each roll.
		Director.data(player).m_128356_("nextHide", player.m_9236_().m_46467_() + 18_000);
		return true;
	}

	/**
	 * Any kind that is not listed, including "passos", falls through to cave_steps. Both spellings
	 * of the scrape kind are accepted.
	 */
	public static void sound(ServerPlayer player, String kind) {
		String sound = switch (kind) {
			case "sussurro" -> "cave_whisper";
			case "arranhao", "arranhão" -> "cave_scrape";
			case "pedras" -> "cave_stones";
			case "monstro" -> "listener_breath";
			default -> "cave_steps";
		};
		// Play the sound behind the player with a random sideways offset.
		Vec3 pos = player.m_20182_().m_82546_(UncannyEvents.forward(player).m_82490_(6 + player.m_217043_().m_188503_(5)));
		// With an m_188500_ draw of 0.75, side is 2, so the sound moves +2 on x and -2 on z,
		// placing the offset along a diagonal.
		double side = (player.m_217043_().m_188500_() - 0.5) * 8;
		player.m_284548_().m_6263_(null, pos.f_82479_ + side, pos.f_82480_ + 1, pos.f_82481_ - side, Content.sound(sound),
			SoundSource.AMBIENT, 0.58f, 0.9f + player.m_217043_().m_188501_() * 0.17f);
		// Stores the time in the per-level map that tick checks to keep sounds at least 160 ticks
		// apart.
		LAST_SOUND.put(player.m_284548_(), player.m_9236_().m_46467_());
	}

	@SubscribeEvent
	public void tick(TickEvent.PlayerTickEvent event) {
		// The `% 20` check limits work to one pass per 20 ticks. Non-server players, non-overworld
		// dimensions and players with active possession are all skipped.
		if (Horror47Hooks.skipLegacy(event)) return; if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0
			|| !Settings.EVENTS.get() || !player.m_6084_() || player.m_7500_() || player.m_5833_()
			|| player.m_5803_() || player.m_9236_().m_46791_() == Difficulty.PEACEFUL
			|| !player.m_9236_().m_46472_().equals(Level.f_46428_)
			|| PossessionEvents.active(player)) return;
		CompoundTag data = Director.data(player); long now = player.m_9236_().m_46467_(); int day = day(player);
		// Sounds and hides are both suppressed until quietUntil and graceUntil have passed, and
		// for as long as an approachAge key exists.
		if (now < data.m_128454_("quietUntil") || now < data.m_128454_("graceUntil")
				|| data.m_128441_("approachAge")) return;
		if (Protection.nearestWard(player.m_284548_(), player.m_20183_()) != null) return;
		boolean dark = player.m_9236_().m_46803_(player.m_20183_()) <= 7;
		// Counts as a cave only when m_45527_ is false and the heightmap top is more than 8 above
		// the player. For example, a top of 70 with the player at y 60 gives 10, which counts as a
		// cave.
		boolean cave = !player.m_9236_().m_45527_(player.m_20183_()) && player.m_9236_().m_6924_(
			Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_146903_(), player.m_146907_()) - player.m_20186_() > 8;
		if (Settings.RANDOM_SOUNDS.get() && now >= data.m_128454_("nextDreadSound")) {
			// Next sound comes after the day's minimum plus up to 90 random seconds.
			int minimum = HorrorProgression.soundMinimumSeconds(day);
			// The next sound time is rescheduled every time this slot comes due, even when no
			// sound plays. With a minimum of 120 seconds, the gap is 20 × (120 + roll) ticks.
			data.m_128356_("nextDreadSound", now + 20L * (minimum + player.m_217043_().m_188503_(91)));
			// A missing map entry defaults to -10,000, so the first sound in a level always passes
			// the 160-tick spacing. The chance threshold is 0.65 in caves and 0.30 elsewhere, plus
			// intensity × 0.20; an intensity of 0.5 in a cave gives 0.75.
			if ((cave || dark || player.m_284548_().m_46462_())
				&& now - LAST_SOUND.getOrDefault(player.m_284548_(), -10_000L) > 160
				&& player.m_217043_().m_188500_() < (cave ? 0.65 : 0.30) + HorrorProgression.intensity(day) * 0.20) {
				// "passos" is listed twice, which gives step sounds two of the five picks.
				String[] sounds = {"passos", "passos", "arranhao", "sussurro", "pedras"};
				sound(player, sounds[player.m_217043_().m_188503_(sounds.length)]);
			}
		}
		if (Settings.HIDE_AND_SEEK.get() && now >= data.m_128454_("nextHide") && (dark || player.m_284548_().m_46462_())) {
			// nextHide is advanced 1,800 ticks before the roll, so a failed roll still waits the
			// full gap.
			data.m_128356_("nextHide", now + 1_800);
			if (player.m_217043_().m_188500_() < HorrorProgression.hideChance(day)) NaturalListenerPacing47.hide(player);
		}
	}
}
