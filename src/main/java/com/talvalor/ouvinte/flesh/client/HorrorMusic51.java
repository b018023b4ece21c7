/*
 * Keeps vanilla background music silent on the client while a mod quiet condition holds: one of
 * the listed mod dimensions, a DragonMusic420, CastlePresentation56 or OceanClient54 quiet state,
 * or an overworld garden window opened by garden. blocked combines these conditions and passes the
 * result through LunarClient428. tick stops a playing vanilla track and counts the garden window
 * down, and playSound blanks a vanilla track that is about to start. The garden fields are shared
 * static state, cleared when the level changes and by disconnect.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.util.Set;

public final class HorrorMusic51 {
    private static final Set<String> DIMENSIONS = Set.of("ouvinte:consumed_world", "ouvinte:house_loop", "ouvinte:drowned_expanse",
            "ouvinte:high_heaven", "ouvinte:ashen_hell", "ouvinte:ashen_garden", "ouvinte:echo_void", "ouvinte:interstice",
            "ouvinte:nightmare", "ouvinte:eye_village", "ouvinte:eye_village_awake");

    /**
     * The garden window belongs to this level instance; tick clears both fields once the client's
     * level is a different object or is not the overworld.
     */
    private static Object gardenWorld;
    private static int gardenTicks;

    private static Object mc() {
        return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
    }

    private static String dimension(Object level) {
        return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
    }

    public static void garden(int ticks) {
        if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        Object minecraft = mc();
        Object level = Reflect.field(minecraft, "f_91073_|level");
        if (level == null || !"minecraft:overworld".equals(dimension(level))) return;
        gardenWorld = level;
        // Clamped to 0..80, so garden(200) opens an 80-tick window and a negative value closes the
        // window without stopping music.
        gardenTicks = Math.max(0, Math.min(80, ticks));
        if (gardenTicks > 0) stopVanillaTrack(minecraft);
    }

    public static boolean blocked() {
        Object level = Reflect.field(mc(), "f_91073_|level");
        // With no level loaded, only LunarClient428 decides, and it is given false in place of the
        // local conditions.
        if (level == null) return LunarClient428.blocked(false);
        String dim = dimension(level);
        return LunarClient428.blocked(DragonMusic420.active() || CastlePresentation56.quietSpace() || OceanClient54.quietSpace()
                || DIMENSIONS.contains(dim) || ("minecraft:overworld".equals(dim) && level == gardenWorld && gardenTicks > 0));
    }

    public static void tick(Object minecraft, Object level) {
        if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        DragonMusic420.tick(minecraft, level);
        String dim = level == null ? "" : dimension(level);
        if (level != gardenWorld || !"minecraft:overworld".equals(dim)) { gardenWorld = null; gardenTicks = 0; }
        if (level == null) { LunarClient428.tick(minecraft, level); return; }

        if (DragonMusic420.active() || CastlePresentation56.quietSpace() || OceanClient54.quietSpace() || DIMENSIONS.contains(dim)
                || (level == gardenWorld && gardenTicks > 0)) stopVanillaTrack(minecraft);
        // The window counts down only on unpaused ticks, so a pause menu does not use it up.
        if (gardenTicks > 0 && !(Boolean) Reflect.call(minecraft, "m_91104_|isPaused")) gardenTicks--;
        LunarClient428.tick(minecraft, level);
    }

    /** Reconhece apenas faixas de música vanilla (fonte MUSIC e local "minecraft:music.*"). */
    public static boolean vanillaTrack(Object sound) {
        if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return false;
        // The source is compared by identity with the MUSIC enum constant. The location prefix
        // then excludes non-vanilla music that uses the same source.
        return sound != null && Reflect.call(sound, "m_8070_|getSource")
                == Reflect.stat("net.minecraft.sounds.SoundSource", "MUSIC")
                && Reflect.call(sound, "m_7904_|getLocation").toString().startsWith("minecraft:music.");
    }

    private static void stopVanillaTrack(Object minecraft) {
        Object musicManager = Reflect.call(minecraft, "m_91397_|getMusicManager");
        if (vanillaTrack(Reflect.field(musicManager, "f_120179_|currentMusic"))) Reflect.call(musicManager, "m_120186_|stopPlaying");
    }

    public static void playSound(Object sound) {
        if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        // Only a vanilla track that would start while blocked is replaced with null; other sounds
        // pass through unchanged.
        if (vanillaTrack(Reflect.call(sound, "getSound")) && blocked())
            Reflect.call(sound, "setSound", new Object[]{null});
    }

    public static void disconnect() {
        DragonMusic420.reset();
        gardenWorld = null;
        gardenTicks = 0;
        LunarClient428.reset();
    }

    private HorrorMusic51() {
    }
}
