/*
 * Runs shared sky rifts in the overworld. A rift cracks for a while, then opens, sends players who
 * touch it through, and is finally closed and restored. portal spawns the portal entity. In the
 * overworld it tags the entity as shared with an expiry and links its id into the player's rift
 * record; elsewhere it only stores a lifetime. service, given the server, processes every rift at
 * most once per game tick and saves the SkyPassage52 store when anything changed. portalEntityTick
 * holds shared portal entities still until their expiry and discards them afterwards.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class SharedSkyPassage430 {
    /**
     * Ticks a rift spends cracking before it may open.
     */
    public static final int OPEN_TICKS = 40;
    /**
     * Total life in ticks of a shared rift and of its portal entity.
     */
    public static final int SHARED_TICKS = 1800;
    private static final String ENTITY = "sharedRift430";
    private static final String EXPIRES = "sharedRift430Expires";
    /**
     * Last game time serviced for each level; the weak keys let an unloaded level be collected.
     */
    private static final Map<Object, Long> TICKS = new WeakHashMap<>();

    private static Object sky(String name, Object... values) {
        return EventAccess430.call("SkyPassage52", name, values);
    }

    private static Object state(Object store) {
        return Reflect.field(store, "data");
    }

    private static List<Object> players(Object level) {
        return new ArrayList<>((List<?>) Reflect.call(level, "m_6907_|players"));
    }

    private static Set<String> keys(Object rifts) {
        return (Set<String>) sky("keys", rifts);
    }

    static boolean expired(long now, long created) {
        // A creation time in the future, or an age of 1800 or more, counts as expired: with
        // created 100, now 1900 gives age 1800 and is expired, and now 50 is expired too.
        return now < created || now - created >= SHARED_TICKS;
    }

    static boolean touches(double x, double y, double z, int centreX,
                           int floorY, int centreZ) {
        // Horizontally the player must be within 1.45 of the block centre on X and Z, so centre 10
        // allows x in (9.05, 11.95). Vertically the player may be up to 0.65 above the floor and
        // less than 5 below it.
        return Math.abs(x - centreX - 0.5) < 1.45
                && Math.abs(z - centreZ - 0.5) < 1.45
                && y <= floorY + 0.65
                && y > floorY - 5;
    }

    static boolean available(boolean opened, boolean closing, boolean owned,
                             long now, long created) {
        // A rift stays available unless it is closing or expired, and only if it has opened or
        // still has an owner.
        return !closing && !expired(now, created) && (opened || owned);
    }

    public static boolean portal(Object level, double x, double y, double z,
                                 boolean heaven, Object player,
                                 int lifetime) {
        if (WorldPeace452.suppress(level)) return false;
        // The player is passed on only outside the overworld, so overworld portals are created
        // without one.
        Object portal = Reflect.staticCall(
                "com.talvalor.ouvinte.flesh.RealmEntities52", "portal", level, x, y, z,
                heaven, "minecraft:overworld".equals(EventAccess430.dimension(level))
                        ? null : player);
        if (portal == null) return false;
        Object tag = Reflect.call(portal, "getPersistentData");
        if (!"minecraft:overworld".equals(EventAccess430.dimension(level))) {
            EventAccess430.put(tag, "realm52Lifetime", lifetime);
            return true;
        }
        EventAccess430.put(tag, ENTITY, true);
        // The expiry is stored on the entity so that portalEntityTick can discard it without the
        // rift record.
        EventAccess430.put(tag, EXPIRES, EventAccess430.now(level) + SHARED_TICKS);
        if (player != null) {
            Object store = sky("store", level);
            Object data = state(store);
            Object rifts = EventAccess430.compound(data, "rifts");
            Object record = EventAccess430.compound(rifts, EventAccess430.id(player));
            EventAccess430.put(record, "portalEntity430", EventAccess430.id(portal));
            // The updated record is written back into rifts, and rifts back into data, before the
            // store is saved.
            EventAccess430.child(rifts, EventAccess430.id(player), record);
            EventAccess430.child(data, "rifts", rifts);
            sky("save", store);
        }
        return true;
    }

    public static boolean portalEntityTick(Object portal) {
        if (WorldPeace452.suppress(portal)) return false;
        Object tag = Reflect.call(portal, "getPersistentData");
        if (!EventAccess430.flag(tag, ENTITY)) return false;
        Object level = EventAccess430.level(portal);
        // Client-side copies report as handled without any expiry check.
        if (EventAccess430.client(level)) return true;
        long expires = EventAccess430.number(tag, EXPIRES);
        long remaining = expires - EventAccess430.now(level);
        // Discards the portal when the remaining time is outside (0, 1800], which includes an
        // expiry more than SHARED_TICKS ahead; otherwise its motion is zeroed on every tick.
        if (remaining <= 0L || remaining > SHARED_TICKS) {
            Reflect.call(portal, "m_146870_|discard");
        } else {
            Reflect.call(portal, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        }
        return true;
    }

    private static void removeVisual(Object level, Object rift) {
        String id = EventAccess430.string(rift, "portalEntity430");
        // With no recorded portal id nothing happens, and a malformed id is ignored.
        if (id.isEmpty()) return;
        try {
            Object portal = Reflect.call(level, "m_8791_|getEntity", UUID.fromString(id));
            if (portal != null) Reflect.call(portal, "m_146870_|discard");
        } catch (IllegalArgumentException ignored) {}
    }

    private static boolean legacyVisual(Object level, Object rift) {
        // Only rifts without a recorded portal entity get one, and only once the floor position is
        // loaded. The expiry comes from the rift's own creation time, so the new portal does not
        // outlive the rift.
        if (!EventAccess430.string(rift, "portalEntity430").isEmpty()) return false;
        Object position = sky("pos", EventAccess430.integer(rift, "cx"),
                EventAccess430.integer(rift, "fy"), EventAccess430.integer(rift, "cz"));
        if (!Boolean.TRUE.equals(sky("loaded", level, position))) return false;
        Object portal = Reflect.staticCall("com.talvalor.ouvinte.flesh.RealmEntities52",
                "portal", level, EventAccess430.integer(rift, "cx") + 0.5,
                EventAccess430.integer(rift, "fy") + 0.06,
                EventAccess430.integer(rift, "cz") + 0.5,
                EventAccess430.flag(rift, "heaven"), null);
        if (portal == null) return false;
        Object tag = Reflect.call(portal, "getPersistentData");
        EventAccess430.put(tag, ENTITY, true);
        EventAccess430.put(tag, EXPIRES, EventAccess430.number(rift, "created") + SHARED_TICKS);
        EventAccess430.put(rift, "portalEntity430", EventAccess430.id(portal));
        return true;
    }

    private static boolean ready(Object level, Object rift, Object owner) {
        // A rift is ready only if no bystander stands at it and every cell is loaded, has no block
        // entity, is not marked touched and still holds its saved "before" block state; any
        // failure returns false, and service then closes the rift.
        if (Boolean.TRUE.equals(sky("bystanderAtRift", level, owner, rift))) {
            return false;
        }
        Object lookup = Reflect.call(level, "m_246945_|holderLookup",
                Reflect.stat("net.minecraft.core.registries.Registries",
                        "f_256747_|BLOCK"));
        for (Object cell : (Iterable<?>) sky("cells", rift)) {
            Object position = sky("cellPos", cell);
            if (!Boolean.TRUE.equals(sky("loaded", level, position))) return false;
            if (Reflect.call(level, "m_7702_|getBlockEntity", position) != null) {
                return false;
            }
            if (EventAccess430.flag(cell, "touched")) return false;
            Object expected = Reflect.staticCall(
                    "net.minecraft.nbt.NbtUtils", "m_247651_|readBlockState", lookup,
                    EventAccess430.compound(cell, "before"));
            if (!sky("block", level, position).equals(expected)) return false;
        }
        return true;
    }

    private static boolean visit(Object player, Object level, Object rift) {
        if (WorldPeace452.suppress(player)) return false;
        if (EventAccess430.level(player) != level || !EventAccess430.alive(player)
                || EventAccess430.spectator(player)
                || Boolean.TRUE.equals(Reflect.call(player, "m_5803_|isSleeping"))
                || SceneIsolation49.protectedPlayer(player)) return false;
        Object visitors = EventAccess430.compound(rift, "visitors430");
        // Each player passes through a given rift at most once, tracked in visitors430.
        if (EventAccess430.flag(visitors, EventAccess430.id(player))) return false;
        Object visit = sky("visit", player);
        if (EventAccess430.flag(visit, "active")) return false;
        if (!touches(EventAccess430.axis(player, 0), EventAccess430.axis(player, 1),
                EventAccess430.axis(player, 2), EventAccess430.integer(rift, "cx"),
                EventAccess430.integer(rift, "fy"),
                EventAccess430.integer(rift, "cz"))) return false;
        Object snapshot = sky("snapshot", player);
        // The return height is set to one block above the rift floor.
        EventAccess430.put(snapshot, "return1", EventAccess430.integer(rift, "fy") + 1.0D);
        if (!Boolean.TRUE.equals(sky("enter", player, EventAccess430.flag(rift, "heaven"),
                snapshot))) return false;
        // The player is recorded as a visitor only after entry succeeded.
        EventAccess430.put(visitors, EventAccess430.id(player), true);
        EventAccess430.child(rift, "visitors430", visitors);
        return true;
    }

    public static void service(Object server) {
        if (WorldPeace452.suppress(server)) return;
        Object level = sky("overworld", server);
        if (level == null || EventAccess430.client(level)) return;
        long now = EventAccess430.now(level);
        // Repeated calls within the same game tick are skipped.
        if (Objects.equals(TICKS.get(level), now)) return;
        TICKS.put(level, now);
        Object store = sky("store", level);
        Object data = state(store);
        Object rifts = EventAccess430.compound(data, "rifts");
        boolean changed = false;
        for (String key : keys(rifts)) {
            Object rift = EventAccess430.compound(rifts, key);
            Object owner = sky("owner", level, key);
            long created = EventAccess430.number(rift, "created");
            long age = now - created;
            boolean close = !available(EventAccess430.flag(rift, "opened"),
                    EventAccess430.flag(rift, "closing"), owner != null,
                    now, created);
            // During the first 40 ticks the cracks are redrawn every 5 ticks at stage min(9, age *
            // 10 / 40): age 20 gives 5 and age 35 gives 8.
            if (!close && age < OPEN_TICKS) {
                if (age % 5L == 0L) {
                    sky("cracks", level, rift,
                            (int) Math.min(9L, age * 10L / OPEN_TICKS));
                }
                continue;
            }
            if (!close && !EventAccess430.flag(rift, "opened")) {
                // A ready rift is marked opened and saved first; then every cell is set to air and
                // the cracks are cleared. A rift that is not ready is closed instead.
                if (ready(level, rift, owner)) {
                    EventAccess430.put(rift, "opened", true);
                    EventAccess430.child(rifts, key, rift);
                    EventAccess430.child(data, "rifts", rifts);
                    sky("save", store);
                    for (Object cell : (Iterable<?>) sky("cells", rift)) {
                        Reflect.call(level, "m_7731_|setBlock", sky("cellPos", cell),
                                NaturalCave48.state("minecraft:air"), 3);
                    }
                    sky("cracks", level, rift, -1);
                    changed = true;
                } else {
                    close = true;
                }
            }
            // An open rift gets any missing portal entity and checks each player for a visit.
            if (!close) {
                changed |= legacyVisual(level, rift);
                for (Object player : players(level)) {
                    if (visit(player, level, rift)) changed = true;
                }
                EventAccess430.child(rifts, key, rift);
                continue;
            }
            sky("cracks", level, rift, -1);
            removeVisual(level, rift);
            // The closing flag makes the rift unavailable on later ticks, so it comes back to this
            // branch.
            EventAccess430.put(rift, "closing", true);
            // An opened rift whose restore does not return TRUE stays in storage and is tried
            // again on the next service; any other closed rift is removed.
            if (EventAccess430.flag(rift, "opened")
                    && !Boolean.TRUE.equals(sky("restore", level, rift))) {
                EventAccess430.child(rifts, key, rift);
            } else {
                EventAccess430.remove(rifts, key);
            }
            changed = true;
        }
        // All changes from this tick are written back and saved once.
        if (changed) {
            EventAccess430.child(data, "rifts", rifts);
            sky("save", store);
        }
    }

    private SharedSkyPassage430() {}
}
