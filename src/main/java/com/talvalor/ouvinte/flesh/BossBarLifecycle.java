/*
 * Keeps one server boss bar per Flesh Mother entity, created lazily in ENTRIES. Tracking, logout,
 * dimension-change, leave and unload events are routed into start, stop and clear. update is
 * called with the nearby players: it shows the bar only to those who are both nearby and tracked,
 * then refreshes the name and health. Players are stored by UUID together with the exact player
 * object, and identity comparisons let a newer object for the same UUID replace an older one.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Server boss bar of the Flesh Mother.
 *
 * Keeps, per mother, the players that track it and the players the bar is shown to. A player
 * only sees the bar while tracking the mother and being passed to update(); tracking stops,
 * logouts and dimension changes remove the player, and clear() drops the bar when the mother
 * leaves or its level unloads.
 */
public final class BossBarLifecycle {
    /**
     * Weakly keyed by mother entity, so an entry does not keep a discarded mother reachable.
     */
    private static final Map<Object, Entry> ENTRIES = new WeakHashMap<>();

    private static final class Entry {
        final Object bar;
        final Map<UUID, Object> tracked = new HashMap<>();
        final Map<UUID, Object> shown = new HashMap<>();

        Entry() {
            // Each bar starts red with ten notches and the mother's translatable name.
            this.bar = Reflect.make("net.minecraft.server.level.ServerBossEvent",
                    Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable",
                            "entity.ouvinte.flesh_mother"),
                    Reflect.stat("net.minecraft.world.BossEvent$BossBarColor", "RED"),
                    Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay", "NOTCHED_10"));
        }
    }

    private static UUID id(Object player) {
        return (UUID) Reflect.call(player, "m_20148_|getUUID");
    }

    private static boolean mother(Object entity) {
        // Matches by exact class name, so subclasses are not treated as mothers.
        return entity != null && entity.getClass().getName().equals("com.talvalor.ouvinte.infection.FleshColossus");
    }

    private static Entry entry(Object mother) {
        return ENTRIES.computeIfAbsent(mother, unused -> new Entry());
    }

    public static void start(Object mother, Object player) {
        Entry entry = entry(mother);
        UUID uuid = id(player);
        // If a different object already held this UUID, that older object is removed from the bar
        // first.
        Object old = entry.tracked.put(uuid, player);
        if (old != null && old != player)
            hide(entry, uuid);
    }

    public static void stop(Object mother, Object player) {
        Entry entry = ENTRIES.get(mother);
        if (entry == null)
            return;
        UUID uuid = id(player);
        // Identity checks mean a stop for an outdated player object leaves a newer object for the
        // same UUID tracked and shown.
        if (entry.tracked.get(uuid) == player)
            entry.tracked.remove(uuid);
        if (entry.shown.get(uuid) == player)
            hide(entry, uuid);
    }

    private static void hide(Entry entry, UUID uuid) {
        Object previous = entry.shown.remove(uuid);
        if (previous != null)
            Reflect.call(entry.bar, "m_6539_|removePlayer", previous);
    }

    public static void update(Object mother, List<?> nearbyPlayers, Object level) {
        Entry entry = entry(mother);
        Set<UUID> visible = new HashSet<>();
        for (Object object : nearbyPlayers) {
            Object player = (Object) object;
            UUID uuid = id(player);

            // Only players that are passed in and currently tracked as this exact object can see
            // the bar.
            if (entry.tracked.get(uuid) != player)
                continue;

            visible.add(uuid);
            Object previous = entry.shown.get(uuid);
            if (previous != null && previous != player)
                hide(entry, uuid);
            // addPlayer runs only when the object is newly stored, so repeated updates do not add
            // a player again.
            if (entry.shown.put(uuid, player) != player)
                Reflect.call(entry.bar, "m_6543_|addPlayer", player);
        }
        // Iterates over a copy because hide removes from shown; anyone shown but not visible in
        // this call is removed.
        for (UUID uuid : new ArrayList<>(entry.shown.keySet()))
            if (!visible.contains(uuid))
                hide(entry, uuid);

        // Refresh the localized name and the health progress.
        Reflect.call(entry.bar, "m_6456_|setName",
                Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable",
                "entity.ouvinte.flesh_mother"));
        float health = ((Number) Reflect.call(mother, "m_21223_|getHealth")).floatValue();
        float max = ((Number) Reflect.call(mother, "m_21233_|getMaxHealth")).floatValue();
        // Progress is health over max health, with max floored at 1 and the result clamped to
        // 0..1: 150 of 300 gives 0.5.
        Reflect.call(entry.bar, "m_142711_|setProgress", Math.max( 0.0F, Math.min(1.0F, health / Math.max(1.0F, max))));
    }

    public static void clear(Object mother) {
        Entry entry = ENTRIES.remove(mother);
        if (entry != null) {
            Reflect.call(entry.bar, "m_7706_|removeAllPlayers");
            entry.shown.clear();
            entry.tracked.clear(); }

        try { // Also empty the bars held in the entity's own "bars" map.
            // Each bar in the entity's own map loses all its players before the map is emptied.
            Map<?, ?> old = (Map<?, ?>) Reflect.field((Object) mother, "bars");
            for (Object natural : old.values())
                Reflect.call(natural, "m_7706_|removeAllPlayers");
            old.clear();
        } catch (IllegalStateException failure) {
            // Only a missing "bars" field is tolerated.
            if (!failure.getMessage().startsWith("Missing field"))
                throw failure;
        }
    }

    private static void playerLeft(Object player) {
        // Stops the player on every mother's entry, iterating over a copy of the entries.
        for (Map.Entry<Object, Entry> entry : new ArrayList<>(ENTRIES.entrySet()))
            stop(entry.getKey(), player);
    }

    public static void playerEvent(Object event) {
        // Dispatch is by the event's simple class name; tracking events act only when the target
        // is a mother.
        String type = event.getClass().getSimpleName();
        Object subject = Reflect.call(event, "getEntity");
        if (type.equals("StartTracking") || type.equals("StopTracking")) {
            Object target = Reflect.call(event, "getTarget");
            if (mother(target))
                if (type.equals("StartTracking"))
                    start(target, subject);
                else
                    stop(target, subject);
        } else if (type.equals("PlayerLoggedOutEvent") || type.equals("PlayerChangedDimensionEvent")) {
            playerLeft(subject); }
    }

    public static void entityLeave(Object event) {
        Object entity = Reflect.call(event, "getEntity");
        if (mother(entity))
            clear(entity);
    }

    public static void levelUnload(Object event) {
        Object level = Reflect.call(event, "getLevel");
        // Clears every mother whose level is the unloading one; the key copy is needed because
        // clear removes entries.
        for (Object mother : new ArrayList<>(ENTRIES.keySet()))
            if (Reflect.call(mother, "m_9236_|level") == level)
                clear(mother);
    }
    private BossBarLifecycle() {
    }
}
