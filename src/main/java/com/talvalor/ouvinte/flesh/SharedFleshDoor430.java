/*
 * Sends an overworld player into RedWorld through a wandering door with a return cooldown, and
 * decides on each scheduled tick whether a door block stays or is erased. enter and afterLeave
 * write a cooldown deadline, and the dimension it was set in, to the player's persistent data.
 * cooling then refuses another entry from that same dimension until the deadline passes.
 * expireOrKeep reads door expiry times from WanderingDoor's lifetime storage, which it reaches
 * through a lifetimes method found by reflection and cached on first use.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.Map;

public final class SharedFleshDoor430 {
    private static final String DOOR =
            "com.talvalor.ouvinte.expansion.WanderingDoor";
    private static final String RED =
            "com.talvalor.ouvinte.expansion.RedWorld";
    /**
     * Persistent-data key for the game time at which the return cooldown ends.
     */
    private static final String UNTIL = "fleshDoor430Until";
    /**
     * Persistent-data key for the dimension in which the cooldown was set.
     */
    private static final String DIM = "fleshDoor430Dimension";
    /**
     * Cooldown length in game ticks.
     */
    static final int RETURN_COOLDOWN = 100;

    /**
     * Cached handle to WanderingDoor's one-parameter lifetimes method; null until the first lookup
     * succeeds.
     */
    private static Method lifetimeAccessor;

    public static boolean enter(Object player) {
        // Entry is refused when WorldPeace452 suppresses the player, on the client, for dead or
        // spectating players, and outside the overworld.
        if (WorldPeace452.suppress(player)) return false;
        Object level = Reflect.call(player, "m_9236_|level");
        if (client(level) || !Boolean.TRUE.equals(Reflect.call(player,
                "m_6084_|isAlive"))
                || Boolean.TRUE.equals(Reflect.call(player,
                        "m_5833_|isSpectator"))) return false;
        String dimension = dimension(level);
        if (!"minecraft:overworld".equals(dimension)) return false;
        Object persistent = Reflect.call(player, "getPersistentData");
        long now = time(level);
        long until = ((Number) Reflect.call(persistent, "m_128454_|getLong",
                UNTIL)).longValue();
        String recordedDimension = (String) Reflect.call(persistent,
                "m_128461_|getString", DIM);
        if (cooling(now, until, dimension, recordedDimension)) return false;
        // Entry itself is done by RedWorld.enter; only a result of Boolean.TRUE counts as entered.
        Object entered = Reflect.staticCall(RED, "enter", player);
        boolean result = Boolean.TRUE.equals(entered);
        // The cooldown is written only after a successful entry.
        if (result) cooldown(persistent, dimension, now);
        return result;
    }

    public static boolean afterLeave(boolean entered, Object player) {
        if (!entered) return false;
        Object level = Reflect.call(player, "m_9236_|level");
        // When the player had entered, this restarts the cooldown for the dimension of the
        // player's current level, so the player cannot re-enter there at once.
        if (!client(level)) {
            cooldown(Reflect.call(player, "getPersistentData"),
                    dimension(level), time(level));
        }
        return true;
    }

    static boolean cooling(long now, long until, String dimension,
                           String recorded) {
        // With now 500, until 560 and the same dimension, 60 ticks remain, which is at most 100,
        // so entry is refused. A different dimension, a passed deadline or a deadline over 100
        // ticks ahead lets the player through.
        return dimension.equals(recorded)
                && until > now
                && until - now <= RETURN_COOLDOWN;
    }

    private static void cooldown(Object persistent, String dimension,
                                 long now) {
        Reflect.call(persistent, "m_128356_|putLong", UNTIL,
                now + RETURN_COOLDOWN);
        Reflect.call(persistent, "m_128359_|putString", DIM, dimension);
    }

    public static void expireOrKeep(Object level, Object position) {
        if (client(level)) return;
        Object lifetimes = lifetimes(level);
        Map<Long, Long> expiry = (Map<Long, Long>)
                Reflect.field(lifetimes, "expiry");
        // The expiry map is keyed by the block position packed into a long.
        long key = ((Number) Reflect.call(position, "m_121878_|asLong"))
                .longValue();
        // A position with no recorded expiry gets deadline 0, so its door is erased at once.
        long deadline = expiry.getOrDefault(key, 0L);
        if (time(level) >= deadline) {
            Reflect.staticCall(DOOR, "erase", level, position);
            return;
        }
        Object content = Reflect.stat(
                "com.talvalor.ouvinte.expansion.ExpansionContent", "DOOR");
        Object block = Reflect.call(content, "get");
        Object state = Reflect.call(level, "m_8055_|getBlockState", position);
        // While the block is still the door, a re-check is scheduled in 10 ticks so the door's
        // scheduled tick reaches this method again. Otherwise the stale expiry entry is dropped,
        // and the storage is marked dirty only when an entry was actually removed.
        if (Boolean.TRUE.equals(Reflect.call(state, "m_60713_|is", block))) {
            Reflect.call(level, "m_186460_|scheduleTick", position, block, 10);
        } else if (expiry.remove(key) != null) {
            Reflect.call(lifetimes, "m_77762_|setDirty");
        }
    }

    private static Object lifetimes(Object level) {
        try {
            if (lifetimeAccessor == null) {
                // Matches declared methods by name and parameter count so a non-public method can
                // be used; the first match wins.
                for (Method method : Reflect.type(DOOR).getDeclaredMethods()) {
                    if (method.getName().equals("lifetimes")
                            && method.getParameterCount() == 1) {
                        method.setAccessible(true);
                        lifetimeAccessor = method;
                        break;
                    }
                }
                // With no match, an IllegalStateException propagates, and the lookup is attempted
                // again on the next call.
                if (lifetimeAccessor == null) {
                    throw new IllegalStateException(
                            "Missing wandering-door lifetime accessor");
                }
            }
            // Invoked with a null receiver, so the matched method has to be static.
            return lifetimeAccessor.invoke(null, level);
        } catch (ReflectiveOperationException exception) {
            throw Reflect.fail("Shared flesh doorway lifetime", exception);
        }
    }

    private static long time(Object level) {
        return ((Number) Reflect.call(level, "m_46467_|getGameTime"))
                .longValue();
    }

    private static boolean client(Object level) {
        return Boolean.TRUE.equals(Reflect.field(level,
                "f_46443_|isClientSide"));
    }

    private static String dimension(Object level) {
        Object key = Reflect.call(level, "m_46472_|dimension");
        Object resource = Reflect.call(key, "m_135782_|location");
        return resource.toString();
    }

    private SharedFleshDoor430() {}
}
