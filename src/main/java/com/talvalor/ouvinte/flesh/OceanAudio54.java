/*
 * Registers nine ocean sound ids once and plays them either to one receiver or at a world
 * position. register wraps the creation of each SoundEvent in a supplier, passes it to the SOUNDS
 * registry in Content, and stores the result in the AUDIO map under its id. play and at fetch the
 * event through Content.sound, pick a category from the id, and clamp volume and pitch.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

/** Registro reflexivo dos sons do oceano; cada SoundEvent é criado pelo fornecedor entregue ao registro. */
public final class OceanAudio54 {
    public static final String[] IDS = {
        "abyss_ambient54", "ocean_distant54", "ocean_vegetation54", "ocean_worm54",
        "leviath_awaken54", "leviath_charge54", "leviath_hurt54", "leviath_death54", "leviath_battle54"
    };
    private static boolean registered;
    public static synchronized void register() {
        // The method is synchronized and the flag is set only after the loop, so repeated calls
        // add no entries.
        if (registered) return;
        Object registry = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) Reflect.stat("com.talvalor.ouvinte.Content", "AUDIO");
        for (String id : IDS) map.put(id, Reflect.call(registry, "register", id, (Supplier<Object>) () -> Reflect.staticCall("net.minecraft.sounds.SoundEvent", "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + id))));
        registered = true;
    }
    private static Object event(String id) { return Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id); }
    private static Object source(String id) {
        if (id.equals("leviath_battle54")) return Reflect.stat("net.minecraft.sounds.SoundSource", "MUSIC");
        // "leviath_battle54" goes to MUSIC, any other "leviath_" id or "ocean_worm54" goes to
        // HOSTILE, and everything else goes to AMBIENT.
        return Reflect.stat("net.minecraft.sounds.SoundSource", id.startsWith("leviath_") || id.equals("ocean_worm54") ? "HOSTILE" : "AMBIENT");
    }
    /** Toca o som apenas para o receptor. */
    public static void play(Object target, String id, float volume, float pitch) {
        // Volume is held to 0–1.5 and pitch to 0.7–1.3, except that the battle track always plays
        // at pitch 1; a volume of 2 becomes 1.5.
        Reflect.call(target, "m_6330_|playNotifySound", event(id), source(id), Math.max(0, Math.min(1.5f, volume)), id.equals("leviath_battle54") ? 1f : Math.max(.7f, Math.min(1.3f, pitch)));
    }
    /** Toca o som no mundo, na posição dada, sem excluir nenhum jogador. */
    public static void at(Object level, double x, double y, double z, String id, float volume, float pitch) {
        // Coordinates are floored to the block, so x = -0.5 becomes -1, and volume here may reach
        // 2.5.
        Object pos = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        Reflect.call(level, "m_5594_|playSound", null, pos, event(id), source(id), Math.max(0, Math.min(2.5f, volume)), Math.max(.7f, Math.min(1.3f, pitch)));
    }
    private OceanAudio54() {}
}
