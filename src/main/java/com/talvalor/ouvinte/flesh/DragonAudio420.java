/*
 * Registers four sound events through reflection and streams them to players near a castle. Each
 * castle maps, in a weakly keyed map, to the players currently hearing it, and pulse and stop both
 * update that set and signal the players.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class DragonAudio420 {
    static final Map<Object, Set<Object>> listeners = new WeakHashMap<>();
    public static void register() {
        Object sounds = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        for (String id : new String[]{"vesper_battle420", "vesper_phase2_422", "vesper_phase3_422", "vesper_death422"}) {
            Object event = Reflect.call(sounds, "register", id, (Supplier<Object>) () -> Reflect.staticCall("net.minecraft.sounds.SoundEvent", "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + id)));
            ((Map<String, Object>) Reflect.stat("com.talvalor.ouvinte.Content", "AUDIO")).put(id, event);
        }
    }

    static int id(Object e) {
        return ((Number) Reflect.call(e, "m_19879_|getId")).intValue();
    }

    public static void pulse(Object castle) {
        // The set is created on a castle's first pulse, so a later pulse after stop starts fresh.
        Set<Object> listening = listeners.computeIfAbsent(castle, c -> new HashSet<>());
        List<Object> result = (List<Object>) CastleExpansion419.players(CastleExpansion419.w(castle));
        for (Object player : result)
            if (Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive")) && CastleEntities56.squared(castle, player) < 25600)
                listening.add(player);
        // Removing through the iterator avoids a ConcurrentModificationException while pruning.
        Iterator<Object> iterator = listening.iterator();
        while (iterator.hasNext()) {
            Object player = iterator.next();
            // Example: phase 2 gives 160 + 200 * 2 = 560; state 8 forces the multiplier 4, giving
            // 960.
            if (result.contains(player) && Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive")))
                HorrorSignals47.send(player, 12, 160 + 200 * (((Number) Reflect.call(castle, "getCastleState56")).intValue() == 8 ? 4 : Math.max(1, ((Number) Reflect.call(castle, "getCastlePhase56")).intValue())), id(castle));
            else {
                HorrorSignals47.send(player, 13, 1, id(castle));
                iterator.remove();
            }
        }
    }

    public static void stop(Object castle) {
        // Removing the entry first means a repeated stop signals nobody.
        Set<Object> old = listeners.remove(castle);
        if (old != null)
            for (Object player : old) HorrorSignals47.send(player, 13, 1, id(castle));
    }
}
