/*
 * Runs the mother mob's server-side pursuit of the nearest valid player. The red entry point hands
 * off to BlindFleshHearing. Each mob's pacing lives in a State object held in a synchronized weak
 * map keyed by the mob. mother checks infection gating, chooses and tracks a target, and raises
 * the mob's recovery field. advance then cycles through windup, burst and cooldown using
 * PursuitPacing's thresholds, and sends navigation orders. Reflected private fields are cached in
 * FIELDS, and errors are logged once per key.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PursuitLogic {
    /**
     * Weak keys let a mob's State be dropped once nothing else refers to the mob; the map is
     * synchronized on every access.
     */
    private static final Map<Object, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    private static final class State {
        /**
         * cooldown starts at 60 and drops by one on every advance call, so a new mob waits at
         * least 60 calls before its first burst.
         */
        int windup, burst, cooldown = 60, ticks;
        /**
         * NaN means no move order is outstanding. Double.compare treats NaN as differing from any
         * real speed, which forces a fresh moveTo.
         */
        double requestedSpeed = Double.NaN;
        boolean initialized;
        UUID target;
    }

    private static Object level(Object entity) {
        return Reflect.call(entity, "m_9236_|level");
    }

    private static double coordinate(Object entity, String name) {
        return ((Number) Reflect.call(entity, name)).doubleValue();
    }

    private static double distance(Object source, Object target) {
        return ((Number) Reflect.call(source, "m_20280_|distanceToSqr", target)).doubleValue();
    }

    private static int integer(Object instance, String name) {
        return ((Number) Reflect.field(instance, name)).intValue();
    }

    /**
     * Climbs from the concrete class through its superclasses to find the declared field, makes it
     * accessible, and caches it under a key such as "ClassName#recovery". A missing field or a
     * refused write becomes an IllegalStateException that carries the field name.
     */
    private static void set(Object instance, String fieldName, Object value) {
        Class<?> type = instance.getClass();
        try {
            String key = type.getName() + '#' + fieldName;
            Field field = FIELDS.get(key);
            if (field == null) {
                while (type != null) {
                    try { field = type.getDeclaredField(fieldName); field.setAccessible(true); break; }
                    catch (NoSuchFieldException ignored) { type = type.getSuperclass(); }
                }
                if (field == null) throw new NoSuchFieldException(key);
                FIELDS.put(key, field);
            }
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(fieldName, e);
        }
    }

    private static void attribute(Object mob, String name, double value) {
        Object attribute = Reflect.call(mob, "m_21051_|getAttribute",
            Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", name));
        // Mobs that lack the attribute are left unchanged.
        if (attribute != null) Reflect.call(attribute, "m_22100_|setBaseValue", value);
    }

    private static boolean serverAlive(Object mob, Object level) {
        return !(Boolean) Reflect.field(level, "f_46443_|isClientSide")
            && (Boolean) Reflect.call(mob, "m_6084_|isAlive");
    }

    private static boolean peaceful(Object level) {
        return Reflect.call(level, "m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> players(Object level) {
        return (List<Object>) Reflect.call(level, "m_6907_|players");
    }

    private static UUID uuid(Object entity) {
        return (UUID) Reflect.call(entity, "m_20148_|getUUID");
    }

    /**
     * Collects the target's flags and forwards them to PursuitPacing.validTarget; "same dimension"
     * here means the target's level is the very same object.
     */
    private static boolean valid(Object mob, Object target, Object level, double range) {
        return PursuitPacing.validTarget((Boolean) Reflect.call(target, "m_6084_|isAlive"),
            (Boolean) Reflect.call(target, "m_7500_|isCreative"),
            (Boolean) Reflect.call(target, "m_5833_|isSpectator"), level(target) == level,
            peaceful(level), distance(mob, target), range);
    }

    /**
     * Stops navigation and zeroes horizontal motion while keeping the vertical speed, so a stopped
     * mob still falls.
     */
    private static void stop(Object mob) {
        Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26573_|stop");
        Object movement = Reflect.call(mob, "m_20184_|getDeltaMovement");
        Reflect.call(mob, "m_20334_|setDeltaMovement", 0.0,
            ((Number) Reflect.field(movement, "f_82480_|y")).doubleValue(), 0.0);
    }

    /**
     * Clearing requestedSpeed makes the next moving tick send a new moveTo; cooldown is left as it
     * is.
     */
    private static void cancel(Object mob, State state) {
        state.windup = 0;
        state.burst = 0;
        state.requestedSpeed = Double.NaN;
        stop(mob);
    }

    /**
     * Runs once per State: base speed 0.34, follow range 384 for the mother and 128 otherwise, a
     * step height, and gravity switched back on for the mother.
     */
    private static void init(Object mob, State state, boolean mother) {
        if (state.initialized) return;
        attribute(mob, "f_22279_|MOVEMENT_SPEED", 0.34);
        attribute(mob, "f_22277_|FOLLOW_RANGE", mother ? 384.0 : 128.0);
        Reflect.call(mob, "m_274367_|setMaxUpStep", mother ? 1.25F : 1.1F);
        if (mother) Reflect.call(mob, "m_20242_|setNoGravity", false);
        state.initialized = true;
    }

    private static void sound(Object mob, String id, float pitch) {
        try {
            Reflect.call(mob, "m_5496_|playSound",
                Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id), 0.95F, pitch);
        } catch (RuntimeException e) {
            log("sound", e);
        }
    }

    private static void warn(Object mob, Object target, boolean mother) {
        sound(mob, mother ? "mother_scream" : "unmade_scream", mother ? 0.62F : 0.71F);
    }

    private static void advance(Object mob, Object target, State state, boolean mother, boolean blocked) {
        // ticks and cooldown advance even on blocked ticks, so a blocked mob still counts down its
        // cooldown.
        state.ticks++;
        if (state.cooldown > 0) state.cooldown--;
        if (blocked) {
            cancel(mob, state);
            return;
        }
        boolean sight = (Boolean) Reflect.call(mob, "m_142582_|hasLineOfSight", target);
        // A burst can start only when no windup or burst is already running. cooldown is set to
        // cover the whole cycle plus its rest: 136 + 24 + 42 = 202 ticks for the mother, and 112 +
        // 18 + 38 = 168 otherwise.
        if (PursuitPacing.shouldBurst(mother, distance(mob, target), sight, false, state.cooldown)
                && state.windup == 0 && state.burst == 0) {
            state.windup = mother ? PursuitPacing.MOTHER_WINDUP : PursuitPacing.RED_WINDUP;
            state.cooldown = (mother ? PursuitPacing.MOTHER_COOLDOWN : PursuitPacing.RED_COOLDOWN)
                + state.windup + (mother ? PursuitPacing.MOTHER_BURST : PursuitPacing.RED_BURST);
            warn(mob, target, mother);
        }
        Reflect.call(Reflect.call(mob, "m_21563_|getLookControl"), "m_24960_|setLookAt", target, 25.0F, 22.0F);
        // During windup the mob stands still. The tick on which windup reaches 0 loads the burst
        // counter, and movement resumes on the next call.
        if (state.windup > 0) {
            state.requestedSpeed = Double.NaN;
            stop(mob);
            if (--state.windup == 0) {
                state.burst = mother ? PursuitPacing.MOTHER_BURST : PursuitPacing.RED_BURST;
            }
            return;
        }
        // Losing sight of the target ends any burst in progress.
        if (!sight) state.burst = 0;
        // speed is read before burst is decremented, so the last burst tick still moves at burst
        // speed. Windup is passed as 0 because a running windup has already returned above.
        double speed = PursuitPacing.speed(mother, 0, state.burst);
        if (state.burst > 0) state.burst--;
        // Squared distances: the mother stops within 10 blocks (100), other mobs within 2.9 blocks
        // (8.41).
        double stopDistance = mother ? 100.0 : 2.9 * 2.9;
        if (distance(mob, target) < stopDistance) {
            state.requestedSpeed = Double.NaN;
            stop(mob);
            return;
        }
        // The move order is re-sent every fourth call, on every burst tick, for non-mothers every
        // tenth tickCount, and whenever the speed differs from the last order. For example, when a
        // mother's burst ends, 1.86 changes to 1.32 and a new order goes out at once.
        if (state.ticks % 4 == 0 || state.burst > 0
                || (!mother && integer(mob, "f_19797_|tickCount") % 10 == 0)
                || Double.compare(state.requestedSpeed, speed) != 0) {
            Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26519_|moveTo",
                coordinate(target, "m_20185_|getX"), coordinate(target, "m_20186_|getY"),
                coordinate(target, "m_20189_|getZ"), speed);
            state.requestedSpeed = speed;
        }
    }

    public static void red(Object mob) {
        BlindFleshHearing.tick(mob);
    }

    public static void mother(Object mob) {
        try {
            Object level = level(mob);
            if (!serverAlive(mob, level)) return;
            State state = STATES.computeIfAbsent(mob, ignored -> new State());
            init(mob, state, true);
            Object infection = Reflect.staticCall("com.talvalor.ouvinte.infection.InfectionState", "get", level);
            Object outbreak = Reflect.field(mob, "outbreak");
            // Pursuit pauses when the INFECTION config is off, on peaceful, when infection is
            // inactive or paused, or when this mob's outbreak is missing or differs from the
            // current one.
            boolean blocked = !(Boolean) Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.expansion.ExpansionConfig", "INFECTION"), "get")
                || peaceful(level) || !(Boolean) Reflect.field(infection, "active")
                || (Boolean) Reflect.field(infection, "paused") || outbreak == null
                || !outbreak.equals(Reflect.field(infection, "outbreak"));
            if (blocked) {
                cancel(mob, state);
                return;
            }

            Object nearest = null;
            // Starting the bound at 384 squared admits only players within 384 blocks. Because the
            // test uses <=, a later candidate at an equal distance replaces an earlier one.
            double nearestSquared = 384.0 * 384.0;
            for (Object candidate : players(level)) {
                double candidateDistance = distance(mob, candidate);
                if (candidateDistance <= nearestSquared && valid(mob, candidate, level, 384.0)) {
                    nearestSquared = candidateDistance;
                    nearest = candidate;
                }
            }
            if (nearest == null) {
                cancel(mob, state);
                return;
            }
            UUID nextTarget = uuid(nearest);
            // Switching to a different player drops any windup or burst and makes sure at least 35
            // ticks of cooldown remain.
            if (state.target != null && !state.target.equals(nextTarget)) {
                state.windup = 0;
                state.burst = 0;
                state.cooldown = Math.max(state.cooldown, 35);
            }
            state.target = nextTarget;

            // A nonzero action value is passed to advance as blocked, which cancels any pursuit
            // movement for that tick.
            boolean attacking = ((Number) Reflect.call(mob, "action")).intValue() != 0;
            // recovery is raised to at least 6 when the mob is not in an action and is either more
            // than 34 blocks from its target or in a windup or burst.
            if (!attacking && (nearestSquared > 34.0 * 34.0 || state.windup > 0 || state.burst > 0)) {
                set(mob, "recovery", Math.max(integer(mob, "recovery"), 6));
            }
            advance(mob, nearest, state, true, attacking);
        } catch (RuntimeException e) {
            log("mother", e);
        }
    }

    /**
     * Returns true only on the server, for a living mob, against a valid target within 128 blocks
     * that the mob can see; any runtime error gives false.
     */
    public static boolean motherCanHit(Object mob, Object target) {
        try {
            Object level = level(mob);
            return serverAlive(mob, level) && valid(mob, target, level, 128.0)
                && (Boolean) Reflect.call(mob, "m_142582_|hasLineOfSight", target);
        } catch (RuntimeException e) {
            log("mother hit guard", e);
            return false;
        }
    }

    private static void log(String key, Throwable throwable) {
        // Each key is printed only the first time it fails.
        if (LOGGED.add(key)) System.err.println("[Ouvinte 4.2] Pursuit " + key + ": " + throwable);
    }

    private PursuitLogic() {}
}
