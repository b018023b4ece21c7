/*
 * Client presentation for an ocean dimension. It registers a model layer and renderers for six
 * entity types, plays a looping track the server requests, and recolours biome water once the
 * stage reaches 2. signal() stores the stage and track with a 200-update lease. update(), run at
 * the END phase of each tick, counts the lease down and starts or stops the track based on it, the
 * player and the volume, then applies or restores the water colours. reset() restores the colours
 * and clears everything on a world change, an error or a disconnect.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.OceanClientSync54;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public final class OceanClient54 {
	private static Object world;
	private static Object music;
	private static Object effects;
	private static int stage;
	/**
	 * Updates left before the requested track lapses without a fresh signal.
	 */
	private static int lease;
	/**
	 * Updates to wait before the playing sound is checked or replaced; 40 after a start.
	 */
	private static int retry;
	/**
	 * Original colours, captured once per effects object so reset() can restore them.
	 */
	private static int waterBefore;
	private static int fogBefore;
	/**
	 * Whether the tint is applied; tint() writes only when this differs from the wanted state.
	 */
	private static boolean red;
	private static boolean reported;
	/**
	 * Empty means no track is requested.
	 */
	private static String requestedMusic = "";
	private static String playingMusic = "";

	private static Object mc() {
		return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
	}

	private static String dimension(Object level) {
		return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
	}

	private static Object manager() {
		return Reflect.call(mc(), "m_91106_|getSoundManager");
	}

	public static void layers(Object event) {
		Reflect.call(event, "registerLayerDefinition",
				Reflect.stat("com.talvalor.ouvinte.flesh.client.OceanModel54", "LAYER"),
				(Supplier<Object>) () -> Reflect.staticCall("com.talvalor.ouvinte.flesh.client.OceanModels54", "layer"));
	}

	public static void renderers(Object event) {
		for (String registry : List.of("ocean_worm", "abyssal_ray", "distant_titan", "leviath",
				"mosasaurus", "megalodon")) {
			Class<?> providerType = Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
			// Provider proxy: toString, hashCode and equals are answered directly, any other
			// one-argument call builds a new OceanRenderer54 from that argument, and anything else
			// throws.
			Object provider = Proxy.newProxyInstance(providerType.getClassLoader(),
					new Class[] {providerType}, (instance, method, args) -> {
						if (method.getName().equals("toString")) return "OceanRenderer54";
						if (method.getName().equals("hashCode")) return System.identityHashCode(instance);
						if (method.getName().equals("equals")) return instance == args[0];
						if (args == null || args.length != 1) throw new UnsupportedOperationException(method.toString());
						return Reflect.make("com.talvalor.ouvinte.flesh.client.OceanRenderer54", args[0]);
					});
			Reflect.call(event, "registerEntityRenderer",
					Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanEntities54", "type", registry), provider);
		}
	}

	public static void signal(OceanClientSync54.Signal status) {
		if (WorldPeace452.clientQuiet453()) return;
		Object level = Reflect.field(mc(), "f_91073_|level");
		if (level == null || !status.dimension().equals(dimension(level))) return;
		// A signal from a new level clears the old presentation first.
		if (world != level) {
			reset();
			world = level;
		}
		stage = status.stage();
		requestedMusic = status.music();
		// Each signal refreshes the lease, so music lasts only while signals keep arriving within
		// 200 unpaused updates.
		lease = 200;
	}

	public static boolean blood() {
		if (WorldPeace452.clientQuiet453()) return false;
		return world != null && stage >= 2;
	}

	/**
	 * True anywhere in drowned_expanse, or in the overworld where the player's block lies in
	 * abysmal_ocean; false without a level or player.
	 */
	public static boolean quietSpace() {
		Object minecraft = mc();
		Object level = Reflect.field(minecraft, "f_91073_|level");
		Object player = Reflect.field(minecraft, "f_91074_|player");
		if (level == null || player == null) return false;
		if ("ouvinte:drowned_expanse".equals(dimension(level))) return true;
		if (!"minecraft:overworld".equals(dimension(level))) return false;
		Optional<?> biome = (Optional<?>) Reflect.call(
				Reflect.call(level, "m_204166_|getBiome", Reflect.call(player, "m_20183_|blockPosition")),
				"m_203543_|unwrapKey");
		return biome.isPresent() && "ouvinte:abysmal_ocean".equals(
				Reflect.call(biome.get(), "m_135782_|location").toString());
	}

	public static void tick(Object event) {
		if (WorldPeace452.clientQuiet453()) return;
		if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
		try {
			update();
		} catch (RuntimeException failure) {
			if (!reported) {
				reported = true;
				System.err.println("[Ouvinte ocean presentation] " + failure);
			}
			reset();
		}
	}

	public static void update() {
		if (WorldPeace452.clientQuiet453()) return;
		Object minecraft = mc();
		Object level = Reflect.field(minecraft, "f_91073_|level");
		Object player = Reflect.field(minecraft, "f_91074_|player");
		if (level != world) {
			reset();
			world = level;
		}
		// Outside the dimension only the music stops; colours are restored by reset() when the
		// level changes.
		if (level == null || player == null || !"ouvinte:drowned_expanse".equals(dimension(level))) {
			if (music != null) stopMusic();
			return;
		}
		// Paused ticks leave the lease untouched.
		if (Boolean.TRUE.equals(Reflect.call(minecraft, "m_91104_|isPaused"))) return;
		if (lease > 0) lease--;
		boolean alive = Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))
				&& !Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
		// The lease is read after its decrement, so a lease of 1 reaches 0 and the music stops on
		// that update.
		boolean wanted = !requestedMusic.isEmpty() && lease > 0 && alive;
		Object options = Reflect.field(minecraft, "f_91066_|options");
		for (String channel : List.of("MUSIC", "MASTER"))
			if (((Number) Reflect.call(options, "m_92147_|getSoundSourceVolume",
					Reflect.stat("net.minecraft.sounds.SoundSource", channel))).floatValue() == 0F)
				wanted = false;
		// A changed track stops the old sound, and stopMusic() zeroes retry, so the new track can
		// start in the same update.
		if (music != null && !playingMusic.equals(requestedMusic)) stopMusic();
		if (!wanted) {
			stopMusic();
		} else {
			if (retry > 0) retry--;
			// After retry expires, a sound the manager no longer reports active is dropped and
			// recreated in the same update.
			if (music != null && retry == 0
					&& !Boolean.TRUE.equals(Reflect.call(manager(), "m_120403_|isActive", music)))
				stopMusic();
			if (music == null && retry == 0) {
				music = Reflect.make("com.talvalor.ouvinte.flesh.client.EncounterMusicSound",
						requestedMusic, true);
				playingMusic = requestedMusic;
				Reflect.call(music, "gain", 0.78F);
				Reflect.call(manager(), "m_120367_|play", music);
				retry = 40;
			}
		}
		// Runs whether or not music is wanted.
		tint(level, player, stage >= 2);
	}

	/**
	 * Looks only at fields declared directly on the object's runtime class.
	 */
	private static Field field(Object target, String names) {
		for (String name : names.split("\\|"))
			try {
				Field field = target.getClass().getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
			}
		throw new IllegalStateException("Missing ocean biome field " + names);
	}

	private static void set(Object object, String names, int value) {
		try {
			field(object, names).setInt(object, value);
		} catch (IllegalAccessException error) {
			throw new IllegalStateException(error);
		}
	}

	/**
	 * Effects are captured the first time the player stands in the drowned_expanse biome; until
	 * then nothing is tinted. Each colour switch clears tint caches and marks the level renderer
	 * changed so the new colours show.
	 */
	private static void tint(Object level, Object player, boolean active) {
		if (effects == null) {
			Object biome = Reflect.call(level, "m_204166_|getBiome", Reflect.call(player, "m_20183_|blockPosition"));
			Optional<?> key = (Optional<?>) Reflect.call(biome, "m_203543_|unwrapKey");
			if (key.isEmpty() || !"ouvinte:drowned_expanse".equals(
					Reflect.call(key.get(), "m_135782_|location").toString())) return;
			effects = Reflect.call(Reflect.call(biome, "m_203334_|value"), "m_47557_|getSpecialEffects");
			waterBefore = ((Number) Reflect.field(effects, "f_47928_|waterColor")).intValue();
			fogBefore = ((Number) Reflect.field(effects, "f_47929_|waterFogColor")).intValue();
		}
		if (red == active) return;
		set(effects, "f_47928_|waterColor", active ? 0x7A1022 : waterBefore);
		set(effects, "f_47929_|waterFogColor", active ? 0x270408 : fogBefore);
		red = active;
		Reflect.call(level, "m_104810_|clearTintCaches");
		Reflect.call(Reflect.field(mc(), "f_91060_|levelRenderer"), "m_109818_|allChanged");
	}

	private static void stopMusic() {
		if (music != null) {
			Reflect.call(music, "finish");
			Reflect.call(manager(), "m_120399_|stop", music);
			music = null;
		}
		playingMusic = "";
		retry = 0;
	}

	/**
	 * Colours are written back only if the tint is on; reported survives, so errors still print
	 * once.
	 */
	private static void reset() {
		stopMusic();
		if (effects != null && red) {
			set(effects, "f_47928_|waterColor", waterBefore);
			set(effects, "f_47929_|waterFogColor", fogBefore);
		}
		effects = null;
		red = false;
		lease = stage = 0;
		requestedMusic = "";
		world = null;
	}

	public static void disconnect(Object event) {
		reset();
	}

	private OceanClient54() {
	}
}
