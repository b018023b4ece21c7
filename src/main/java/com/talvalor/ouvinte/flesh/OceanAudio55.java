/*
 * Registers thirteen sea-creature and infection sound ids once, in the same way as the other ocean
 * audio set, and plays them to one receiver or at a block position. The two battle ids go to the
 * MUSIC category with pitch fixed at 1, and every other id goes to HOSTILE with pitch held to
 * 0.7–1.3. play caps volume at 1.5 and at caps it at 2.5.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

public final class OceanAudio55 {
    public static final String[] IDS = {
        "mosasaurus_battle55", "mosasaurus_roar55", "mosasaurus_charge55", "mosasaurus_hurt55", "mosasaurus_death55",
        "megalodon_battle55", "megalodon_roar55", "megalodon_charge55", "megalodon_hurt55", "megalodon_death55",
        "infection_pulse55", "infection_birth55", "blood_echo55"
    };
    private static boolean registered;
    public static synchronized void register() {
        // The guard and synchronized method keep a second call from registering the ids again.
        if (registered) return;
        Object registry = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) Reflect.stat("com.talvalor.ouvinte.Content", "AUDIO");
        // Each supplier builds a variable-range SoundEvent named "ouvinte:" plus the id, and the
        // registry's return value is stored in AUDIO.
        for (String id : IDS) map.put(id, Reflect.call(registry, "register", id, (Supplier<Object>) () -> Reflect.staticCall("net.minecraft.sounds.SoundEvent", "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + id))));
        registered = true;
    }
    /**
     * Only these two ids count as music, which decides both the category and the fixed pitch.
     */
    private static boolean music(String id) { return id.equals("mosasaurus_battle55") || id.equals("megalodon_battle55"); }
    private static Object event(String id) { return Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id); }
    private static Object source(String id) {
        return Reflect.stat("net.minecraft.sounds.SoundSource", music(id) ? "MUSIC" : "HOSTILE");
    }
    public static void play(Object target, String id, float volume, float pitch) {
        Reflect.call(target, "m_6330_|playNotifySound", event(id), source(id), Math.max(0, Math.min(1.5f, volume)), music(id) ? 1f : Math.max(.7f, Math.min(1.3f, pitch)));
    }
    public static void at(Object level, double x, double y, double z, String id, float volume, float pitch) {
        // Position is floored to whole blocks, so 10.9 becomes 10 and -0.1 becomes -1.
        Object pos = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        Reflect.call(level, "m_5594_|playSound", null, pos, event(id), source(id), Math.max(0, Math.min(2.5f, volume)), music(id) ? 1f : Math.max(.7f, Math.min(1.3f, pitch)));
    }
    private OceanAudio55() {}
}
