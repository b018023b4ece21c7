/*
 * Registers eleven castle sound events through a deferred register and plays them either to one
 * player or at a position in the world. register must run before play or at, which look each event
 * up by id; the battle track plays as music at a fixed pitch.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

public final class CastleAudio56 {
    /**
     * Each id becomes the resource ouvinte:<id> and a key in the AUDIO map.
     */
    public static final String[] IDS = {"knight_battle56","castle_ambience56","knight_lance56",
        "knight_mount56","knight_wings56","knight_death56","mimic_wake56","mimic_bite56",
        "ghost_breath56","castle_knock56","oath_crystal56"};

    private static boolean registered;
    private CastleAudio56() {}

    /**
     * synchronized with the registered flag so repeated calls register nothing twice; each
     * supplier builds its event only when the register invokes it.
     */
    public static synchronized void register() {
        if (registered) return;
        Object deferred = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        @SuppressWarnings("unchecked") Map<String, Object> content =
            (Map<String, Object>) Reflect.stat("com.talvalor.ouvinte.Content", "AUDIO");
        for (String id : IDS) content.put(id, Reflect.call(deferred, "register", id,
            (Supplier<Object>) () -> Reflect.staticCall(
                "net.minecraft.sounds.SoundEvent", "m_262824_|createVariableRangeEvent",
                Reflect.resource("ouvinte:" + id))));
        registered = true;
    }

    private static boolean music(String id) { return id.equals("knight_battle56"); }
    private static Object event(String id) { return Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id); }
    private static Object source(String id) {
        // The battle track uses MUSIC, the ambience AMBIENT, and every other id HOSTILE.
        return Reflect.stat("net.minecraft.sounds.SoundSource",
            music(id) ? "MUSIC" : id.equals("castle_ambience56") ? "AMBIENT" : "HOSTILE");
    }

    /**
     * Volume is clamped to 0–1.5 and pitch to 0.7–1.3, so pitch 2 plays at 1.3; music always plays
     * at pitch 1.
     */
    public static void play(Object player, String id, float volume, float pitch) {
        Reflect.call(player, "m_6330_|playNotifySound", event(id), source(id),
            Math.max(0f, Math.min(1.5f, volume)),
            music(id) ? 1f : Math.max(0.7f, Math.min(1.3f, pitch)));
    }

    /**
     * The position is floored to a block, and volume may reach 2.5 here.
     */
    public static void at(
        Object level, double x, double y, double z, String id, float volume, float pitch
    ) {
        Object pos = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x),
            (int) Math.floor(y), (int) Math.floor(z));
        Reflect.call(level, "m_5594_|playSound", null, pos, event(id), source(id),
            Math.max(0f, Math.min(2.5f, volume)), music(id) ? 1f : Math.max(0.7f, Math.min(1.3f, pitch)));
    }
}
