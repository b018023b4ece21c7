/*
 * Plays client-side boss music as three looping voices, one per phase, fading toward whichever
 * phase the last server signal asked for. signal() stores the encounter, outbreak, dimension and
 * wanted phase in static fields. update() runs once per client tick through tick(). It clears that
 * state when the world changes, the player dies or spectates, or the dimension differs, then
 * restarts the three loops as needed and steps each voice's gain. A runtime error logs once and
 * calls end(), which wipes the state.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.MotherMusicSession;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class MotherBossMusic {
	/**
	 * Target gain for the voice whose key equals desired; every other voice fades toward zero.
	 */
	private static final float LEVEL = 0.72F;
	/**
	 * Gain change per update, so a full fade from 0 to 0.72 takes 30 updates (0.72 / 0.024).
	 */
	private static final float STEP = 0.024F;
	/**
	 * Keyed by phase 1 to 3; insertion order makes iteration run 1, 2, 3.
	 */
	private static final Map<Integer, Voice> voices = new LinkedHashMap<>();
	private static Object lastWorld;
	/**
	 * Zero means no music is wanted; otherwise a phase clamped to 1..3.
	 */
	private static int desired;
	/**
	 * Updates left before the voice set may be rebuilt; set to 20 after a rebuild or after a voice
	 * is dropped.
	 */
	private static int retry;
	/**
	 * Together with outbreak and dimension this identifies the scored encounter; a stop signal is
	 * obeyed only when all three match.
	 */
	private static UUID encounter;
	private static UUID outbreak;
	private static String dimension;
	/**
	 * end() never resets this, so the error message prints at most once.
	 */
	private static boolean logged;

	private static final class Voice {
		final Object sound;
		float gain;
		/**
		 * Updates since creation; the isActive check is skipped until this passes 20.
		 */
		int age;

		Voice(Object sound) {
			this.sound = sound;
		}
	}

	public static void tick(Object event) {
		if (WorldPeace452.clientQuiet453()) return;
		// Ticks in any other phase are ignored, so update() runs once per tick.
		if (!Reflect.field(event, "phase").toString().equals("END")) return;
		try {
			update();
		} catch (RuntimeException error) {
			if (!logged) {
				logged = true;
				System.err.println("Ouvinte: boss music stopped after an audio error: " + error);
			}
			// end() also forgets the encounter, so music stays off until a fresh playing signal
			// arrives.
			end();
		}
	}

	private static String dimension(Object level) {
		return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
	}

	public static void signal(MotherMusicSession.Signal status) {
		if (WorldPeace452.clientQuiet453()) return;
		Object minecraft = Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
		Object level = Reflect.field(minecraft, "f_91073_|level");
		Object player = Reflect.field(minecraft, "f_91074_|player");
		// Signals are ignored without a level or living player, or when they name another
		// dimension.
		if (level == null || player == null || !(boolean) Reflect.call(player, "m_6084_|isAlive")
				|| !status.dimension().equals(dimension(level))) return;
		if (status.playing()) {
			// A new world, boss or outbreak stops the old loops before the new encounter is
			// recorded.
			if (level != lastWorld || !status.boss().equals(encounter)
					|| !status.outbreak().equals(outbreak)) stopVoices();
			encounter = status.boss();
			outbreak = status.outbreak();
			dimension = status.dimension();
			// Clamped to 1..3, e.g. phase 5 gives 3 and phase 0 gives 1.
			desired = Math.max(1, Math.min(3, status.phase()));
			lastWorld = level;
		} else if (status.boss().equals(encounter) && status.outbreak().equals(outbreak)
				&& status.dimension().equals(dimension)) {
			// Reached only for a stop that matches the current encounter, so a stale stop for
			// another boss changes nothing; the voices then fade out in update().
			desired = 0;
			encounter = null;
			outbreak = null;
			dimension = null;
			lastWorld = level;
		}
	}

	public static void update() {
		if (WorldPeace452.clientQuiet453()) return;
		BossCueMusic.update();
		Object minecraft = Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
		Object level = Reflect.field(minecraft, "f_91073_|level");
		Object player = Reflect.field(minecraft, "f_91074_|player");
		// A world change drops the encounter as well as the voices.
		if (level != lastWorld) {
			end();
			lastWorld = level;
		}
		if (level == null || player == null || !(boolean) Reflect.call(player, "m_6084_|isAlive")
				|| (boolean) Reflect.call(player, "m_5833_|isSpectator")) {
			end();
			return;
		}
		if (dimension != null && !dimension.equals(dimension(level))) {
			end();
			lastWorld = level;
		}
		// While paused, neither gains nor retry advance, so fades freeze.
		if ((boolean) Reflect.call(minecraft, "m_91104_|isPaused")) return;
		// Voices stop, but desired is kept and stopVoices() zeroes retry, so the loops restart as
		// soon as the other music ends.
		if (CastlePresentation56.encounterActive()) {
			stopVoices();
			return;
		}
		if (BossCueMusic.active()) {
			stopVoices();
			return;
		}
		Object music = Reflect.stat("net.minecraft.sounds.SoundSource", "MUSIC");
		Object settings = Reflect.field(minecraft, "f_91066_|options");
		// A muted MUSIC or MASTER channel stops the voices; desired stays, so they return once
		// volume is raised.
		if (((Number) Reflect.call(settings, "m_92147_|getSoundSourceVolume", music)).floatValue() == 0
				|| ((Number) Reflect.call(settings, "m_92147_|getSoundSourceVolume",
				Reflect.stat("net.minecraft.sounds.SoundSource", "MASTER"))).floatValue() == 0) {
			stopVoices();
			return;
		}
		Object manager = Reflect.call(minecraft, "m_91106_|getSoundManager");
		if (retry > 0) retry--;
		if (desired > 0) {
			// Runs on every update while a phase is wanted, so normal background music cannot
			// start alongside.
			Reflect.call(Reflect.call(minecraft, "m_91397_|getMusicManager"), "m_120186_|stopPlaying");
			// All three loops are rebuilt whenever any one is missing, so layers start together;
			// retry limits this to once per 20 updates.
			if (voices.size() != 3 && retry == 0) {
				for (Voice old : voices.values()) stop(manager, old);
				voices.clear();
				for (int i = 1; i <= 3; i++) {
					Object loop = Reflect.make("com.talvalor.ouvinte.flesh.client.MotherMusicLoop", i);
					Reflect.call(manager, "m_120367_|play", loop);
					voices.put(i, new Voice(loop));
				}
				retry = 20;
			}
		}
		Iterator<Map.Entry<Integer, Voice>> iterator = voices.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Voice> entry = iterator.next();
			Voice voice = entry.getValue();
			voice.age++;
			// Only the matching voice rises, e.g. on a move from phase 1 to 2 voice 1 falls and
			// voice 2 rises over the same 30 updates.
			voice.gain = approach(voice.gain, entry.getKey() == desired ? LEVEL : 0);
			// While a phase is wanted, gain is sent as at least 0.0001; once desired is 0, the
			// real value goes out so voices reach zero.
			Reflect.call(voice.sound, "gain", desired > 0 ? Math.max(0.0001F, voice.gain) : voice.gain);
			// A voice is dropped when it has faded out after a stop, or when it is older than 20
			// updates and the manager no longer reports it active. The map then holds fewer than
			// three voices, so a rebuild follows once retry expires.
			if (desired == 0 && voice.gain <= 0
					|| voice.age > 20 && !(boolean) Reflect.call(manager, "m_120403_|isActive", voice.sound)) {
				stop(manager, voice);
				iterator.remove();
				retry = Math.max(retry, 20);
			}
		}
	}

	/**
	 * Moves by at most STEP without overshooting, e.g. (0.71, 0.72) gives 0.72 and (0.01, 0) gives
	 * 0.
	 */
	public static float approach(float current, float target) {
		return current < target ? Math.min(target, current + STEP) : Math.max(target, current - STEP);
	}

	private static void stop(Object manager, Voice voice) {
		Reflect.call(voice.sound, "finish");
		Reflect.call(manager, "m_120399_|stop", voice.sound);
	}

	/**
	 * retry is zeroed even with no voices, so the next update may start loops at once.
	 */
	private static void stopVoices() {
		if (!voices.isEmpty()) {
			Object manager = Reflect.call(
					Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance"),
					"m_91106_|getSoundManager");
			for (Voice voice : voices.values()) stop(manager, voice);
			voices.clear();
		}
		retry = 0;
	}

	public static void end() {
		stopVoices();
		lastWorld = null;
		desired = 0;
		encounter = null;
		outbreak = null;
		dimension = null;
	}

	private MotherBossMusic() {
	}
}
