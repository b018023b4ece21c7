/*
 * Runs the Listener's server-side hunt: hearing checks, a remembered sound position, a lunge
 * windup and burst, a search circle, melee contact and an optional boss bar. watch covers the
 * standing listen stage and calls hunt on the mob once the prey is heard; tick advances the full
 * cycle once per game tick. Per-mob State lives in a weak map keyed by the mob. The remembered
 * position and its expiry are also written to the mob's persistent data, so state() can reload
 * them. Private members of the mob are reached by reflection, and each member found is cached by
 * runtime class and name.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenerPursuit55 {
    /**
     * How long a heard sound is remembered; it also caps the expiry that state() reloads.
     */
    public static final int MEMORY_TICKS = 360;
    /**
     * Windup length, burst length, and the cooldown set when a burst begins, all in game ticks.
     */
    public static final int LUNGE_WARNING = 24;
    public static final int LUNGE_TICKS = 16;
    public static final int LUNGE_COOLDOWN = 100;

    private static final String KEY = "listenerPursuit55";
    /**
     * Weak keys mean this map holds no strong reference to a mob; all access goes through the
     * synchronized wrapper.
     */
    private static final Map<Object, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Caches keyed by runtime class name plus "#" plus member name; set and nativePrivate fill
     * them.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

    private static final class State {
        /**
         * Set once the persistent data has been read into this State.
         */
        boolean loaded;
        /**
         * Game time at which the remembered position expires; once now reaches it, tick stops
         * pursuing.
         */
        long until;
        /**
         * Game time of the last remember call, used to derive lostTicks.
         */
        long lastSound;
        double x;
        double y;
        double z;
        /**
         * windup counts still ticks before a lunge and burst counts lunge ticks. cooldown starts
         * at 50, so a fresh State cannot wind up during its first 50 processed ticks.
         */
        int windup;
        int burst;
        int cooldown = 50;
        double lungeX;
        double lungeY;
        double lungeZ;
        /**
         * Melee cooldown, set to 22 after a hit.
         */
        int attack;
        /**
         * Consecutive ticks spent with expired memory.
         */
        int quiet;
        /**
         * Hearing pressure in 0..240, which raises pursuit speed.
         */
        int pressure;
        /**
         * Game time of the last processed tick; it blocks a second run within the same tick.
         */
        long lastTick = -1L;
        /**
         * Last position sample of the player, which listen uses to detect movement from a change
         * in position.
         */
        long sampleTick = -1L;
        UUID samplePlayer;
        double sampleX;
        double sampleY;
        double sampleZ;
    }

    private ListenerPursuit55() {}

    /** Implements the 112-block sprint, 64-block noise, 48-block exposed-sound, and silenced-zero policy. */
    public static double hearingRange(boolean sprinting, boolean sneaking, boolean moving, boolean noise,
                                      boolean silenced) {
        // Silence beats noise and noise beats sprinting, so a silenced sprinter gets range 0 and a
        // noisy sneaker gets 64.
        if (silenced) return 0D;
        if (noise) return 64D;
        if (sprinting && moving) return 112D;
        // Walking without sneaking gives 48; sneaking or standing still gives 0, so a sneaking
        // player 30 blocks away is not heard.
        return moving && !sneaking ? 48D : 0D;
    }

    public static boolean audible(double distance, boolean sprinting, boolean sneaking, boolean moving,
                                  boolean noise, boolean silenced) {
        if (!Double.isFinite(distance) || distance < 0D) return false;
        // Within 3.6 blocks the prey is always heard, even when silenced or standing still.
        return distance <= 3.6D || distance <= hearingRange(sprinting, sneaking, moving, noise, silenced);
    }

    public static double speed(int pressure, boolean lunge) {
        // Pressure is clamped to 0..240, so normal speed runs from 1.48 up to 1.48 + 240 × 0.0014
        // = 1.816. A lunge ignores pressure and uses 2.12.
        return lunge ? 2.12D : 1.48D + Math.min(240, Math.max(0, pressure)) * 0.0014D;
    }

    private static Object level(Object mob) {
        return Reflect.call(mob, "m_9236_|level");
    }

    private static Object data(Object mob) {
        return Reflect.call(mob, "getPersistentData");
    }

    private static long now(Object mob) {
        return ((Number) Reflect.call(level(mob), "m_46467_|getGameTime")).longValue();
    }

    private static boolean flag(Object object, String method) {
        return Boolean.TRUE.equals(Reflect.call(object, method));
    }

    private static int integer(Object object, String method) {
        return ((Number) Reflect.call(object, method)).intValue();
    }

    private static long number(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128454_|getLong", key)).longValue();
    }

    private static double decimal(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue();
    }

    private static double coord(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue();
    }

    private static double vector(Object vec, int axis) {
        return ((Number) Reflect.field(vec, axis == 0 ? "f_82479_|x" : axis == 1 ? "f_82480_|y" : "f_82481_|z")).doubleValue();
    }

    private static double distance(Object a, Object b) {
        return Math.sqrt(((Number) Reflect.call(a, "m_20280_|distanceToSqr", b)).doubleValue());
    }

    private static Object point(double x, double y, double z) {
        return Reflect.make("net.minecraft.world.phys.Vec3", x, y, z);
    }

    /**
     * Sets a possibly private field. It looks for the first declared field with that name,
     * searching up the superclass chain, and throws IllegalStateException if none is found.
     */
    private static void set(Object object, String name, Object value) {
        String key = object.getClass().getName() + "#" + name;
        Field field = FIELDS.get(key);
        if (field == null) {
            Class<?> type = object.getClass();
            while (type != null) {
                try {
                    field = type.getDeclaredField(name);
                    field.trySetAccessible();
                    break;
                } catch (NoSuchFieldException ignored) {
                    type = type.getSuperclass();
                }
            }
            if (field == null) throw new IllegalStateException("Missing Listener field " + name);
            FIELDS.put(key, field);
        }
        try {
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw Reflect.fail(name, e);
        }
    }

    /**
     * Invokes the first declared method with that name whose parameters Reflect.fits accepts,
     * searching up the hierarchy. The cache key leaves out argument types, so later calls reuse
     * that first match for the same class and name.
     */
    private static Object nativePrivate(Object target, String name, Object... arguments) {
        String key = target.getClass().getName() + "#" + name;
        Method method = METHODS.get(key);
        if (method == null) {
            Class<?> type = target.getClass();
            while (type != null && method == null) {
                for (Method candidate : type.getDeclaredMethods()) {
                    if (candidate.getName().equals(name) &&
                        Reflect.fits(candidate.getParameterTypes(), arguments)) {
                        method = candidate;
                        method.trySetAccessible();
                        break;
                    }
                }
                type = type.getSuperclass();
            }
            if (method == null) throw new IllegalStateException("Missing Listener route " + name);
            METHODS.put(key, method);
        }
        try {
            return method.invoke(target, arguments);
        } catch (ReflectiveOperationException e) {
            throw Reflect.fail(name, e);
        }
    }

    /**
     * Pursuit runs only on the server, in mode 0, and while the mob is not banishing, not on the
     * ceiling and not in a hide round; otherwise watch and tick return false.
     */
    private static boolean handles(Object mob) {
        return integer(mob, "mode") == 0 && !flag(mob, "banishing") && !flag(mob, "ceiling") &&
               !Boolean.TRUE.equals(Reflect.field(mob, "hideRound")) &&
               !Boolean.TRUE.equals(Reflect.field(level(mob), "f_46443_|isClientSide"));
    }

    private static State state(Object mob) {
        // The State is created lazily; the first call for a mob restores its memory from
        // persistent data.
        State state = STATES.computeIfAbsent(mob, key -> new State());
        if (!state.loaded) {
            Object tag = data(mob);
            // A stored expiry further ahead than MEMORY_TICKS from now is capped to that.
            state.until = Math.min(now(mob) + MEMORY_TICKS, number(tag, KEY + "Until"));
            state.x = decimal(tag, KEY + "X");
            state.y = decimal(tag, KEY + "Y");
            state.z = decimal(tag, KEY + "Z");
            state.loaded = true;
        }
        return state;
    }

    /**
     * Updates position, expiry and lastSound, copies the position into the mob's lastHeard field,
     * and writes position and expiry to persistent data for a later reload.
     */
    private static void remember(Object mob, State state, double x, double y, double z, long until) {
        state.x = x;
        state.y = y;
        state.z = z;
        state.until = until;
        state.lastSound = now(mob);
        set(mob, "lastHeard", point(x, y, z));
        Object tag = data(mob);
        Reflect.call(tag, "m_128356_|putLong", KEY + "Until", until);
        Reflect.call(tag, "m_128347_|putDouble", KEY + "X", x);
        Reflect.call(tag, "m_128347_|putDouble", KEY + "Y", y);
        Reflect.call(tag, "m_128347_|putDouble", KEY + "Z", z);
    }

    /**
     * Returns targetPlayer47 only when that player is alive, not creative or spectator, in the
     * same level object, and not protected by SceneIsolation49; otherwise returns null.
     */
    private static Object prey(Object mob) {
        Object player = Reflect.call(mob, "targetPlayer47");
        if (player == null || !flag(player, "m_6084_|isAlive") || flag(player, "m_7500_|isCreative") ||
            flag(player, "m_5833_|isSpectator") || level(mob) != level(player) ||
            SceneIsolation49.protectedPlayer(player)) return null;
        return player;
    }

    /** Decides whether the prey is heard this tick and remembers where the sound came from. */
    private static boolean listen(Object mob, Object player, State state) {
        long now = now(mob);
        // The Director tag supplies the player's silencedUntil and noiseUntil game times.
        Object tag = Reflect.staticCall("com.talvalor.ouvinte.Director", "data", player);
        Object motion = Reflect.call(player, "m_20184_|getDeltaMovement");
        double motionX = vector(motion, 0);
        double motionZ = vector(motion, 2);
        // Position change since a recent sample also counts as moving, within a plausible speed bound.
        UUID playerId = (UUID) Reflect.call(player, "m_20148_|getUUID");
        // On the first call samplePlayer is null and sampleTick is -1, so jump is false.
        long dt = now - state.sampleTick;
        double dx = coord(player, 0) - state.sampleX;
        double dy = coord(player, 1) - state.sampleY;
        double dz = coord(player, 2) - state.sampleZ;
        // Counts only for the same player sampled 1 to 4 ticks ago, moving at most 1.5 blocks per
        // tick overall and more than 0.04 horizontally or 0.08 vertically per tick. For example,
        // with dt 2 a 0.1-block horizontal step passes, since 0.01 > 0.0064.
        boolean jump = playerId.equals(state.samplePlayer) && dt > 0L && dt <= 4L &&
            dx * dx + dy * dy + dz * dz <= 2.25D * dt * dt &&
            (dx * dx + dz * dz > 0.0016D * dt * dt || Math.abs(dy) > 0.08D * dt);
        // The sample is replaced on every call, whether or not it counted as movement.
        state.samplePlayer = playerId;
        state.sampleTick = now;
        state.sampleX = coord(player, 0);
        state.sampleY = coord(player, 1);
        state.sampleZ = coord(player, 2);
        // Horizontal velocity above 0.04 blocks per tick also counts as moving.
        boolean moving = jump || motionX * motionX + motionZ * motionZ > 0.0016D;
        boolean sprinting = flag(player, "m_20142_|isSprinting");
        boolean sneaking = flag(player, "m_6144_|isShiftKeyDown");
        boolean silenced = number(tag, "silencedUntil") > now;
        boolean loud = number(tag, "noiseUntil") > now;
        boolean distanceHeard = audible(distance(mob, player), sprinting, sneaking, moving, loud, silenced);
        Object decoy = Reflect.field(mob, "decoy");
        long decoyUntil = ((Number) Reflect.field(mob, "decoyUntil")).longValue();
        boolean heard = distanceHeard;
        // An active decoy overrides hearing while the prey is more than 3.6 blocks away. The decoy
        // spot is remembered until 120 ticks past decoyUntil, but no more than MEMORY_TICKS from
        // now, and pressure stays unchanged.
        if (decoy != null && decoyUntil > now && distance(mob, player) > 3.6D) {
            heard = false;
            remember(mob, state, vector(decoy, 0), vector(decoy, 1), vector(decoy, 2),
                Math.min(now + MEMORY_TICKS, decoyUntil + 120L));
        } else if (heard) {
            remember(mob, state, coord(player, 0), coord(player, 1), coord(player, 2), now + MEMORY_TICKS);
            // Pressure rises by 3 on each heard sprinting tick and by 1 otherwise, up to 240, and
            // falls by 1 on each unheard tick.
            state.pressure = Math.min(240, state.pressure + (sprinting ? 3 : 1));
        } else {
            state.pressure = Math.max(0, state.pressure - 1);
        }
        return heard;
    }

    /**
     * Stops navigation and zeroes horizontal velocity while keeping the vertical component.
     */
    private static void stop(Object mob) {
        Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26573_|stop");
        Object motion = Reflect.call(mob, "m_20184_|getDeltaMovement");
        Reflect.call(mob, "m_20334_|setDeltaMovement", 0D, vector(motion, 1), 0D);
    }

    private static void sound(Object mob, String key, float volume, float pitch) {
        Reflect.call(mob, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", key), volume, pitch);
    }

    /**
     * Increments huntTicks on every call. A non-boss vanishes once the count exceeds HUNT_SECONDS
     * × 20, plus 200 ticks per QuestRules.count of the player's seals in an echo world; for
     * example, 60 seconds outside an echo world allows 1200 ticks.
     */
    private static boolean lifetimeEnded(Object mob, Object player) {
        int age = ((Number) Reflect.field(mob, "huntTicks")).intValue() + 1;
        set(mob, "huntTicks", age);
        // Bosses still count huntTicks but never expire here.
        if (flag(mob, "isBoss")) return false;
        int limit = ((Number) Reflect.call(Reflect.stat("com.talvalor.ouvinte.Settings", "HUNT_SECONDS"), "get")).intValue();
        int echo = Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "isEcho", level(mob))) ?
            ((Number) Reflect.staticCall("com.talvalor.ouvinte.QuestRules", "count",
                ((Number) Reflect.call(Reflect.staticCall("com.talvalor.ouvinte.Director", "data", player), "m_128451_|getInt", "seals")).intValue())).intValue() * 200 : 0;
        // A setting of zero or less is treated as one second.
        if (age > Math.max(1, limit) * 20L + echo) {
            nativePrivate(mob, "vanish", player);
            return true;
        }
        return false;
    }

    /** Listens while standing still and starts the hunt once the prey is heard close by or after 35 ticks of age. */
    public static boolean watch(Object mob) {
        if (!handles(mob)) return false;
        // A tick claimed by SceneIsolation49 still counts as handled.
        if (SceneIsolation49.listenerTick(mob)) return true;
        Object player = prey(mob);
        if (player == null) {
            stop(mob);
            return true;
        }
        boolean heard = listen(mob, player, state(mob));
        // The mob is halted whether or not it heard anything, so it stays in place while
        // listening.
        stop(mob);
        // The hunt starts when the prey is heard within 3.6 blocks, or heard at any range once age
        // passes 35.
        if (heard && (distance(mob, player) < 3.6D || ((Number) Reflect.field(mob, "age")).intValue() > 35))
            Reflect.call(mob, "hunt");
        return true;
    }

    /** Advances the listen/investigate/windup/lunge/search cycle. */
    public static boolean tick(Object mob) {
        if (!handles(mob)) return false;
        if (SceneIsolation49.listenerTick(mob)) return true;
        Object player = prey(mob);
        if (player == null) {
            stop(mob);
            return true;
        }
        State state = state(mob);
        long now = now(mob);
        // Runs at most once per game tick.
        if (state.lastTick == now) return true;
        state.lastTick = now;
        // Lifetime is checked before listening, so an expired mob vanishes without another hearing
        // check.
        if (lifetimeEnded(mob, player)) return true;
        if (integer(mob, "phase") == 2) Reflect.call(mob, "hunt");
        boolean heard = listen(mob, player, state);
        // These cooldowns count down only on processed ticks, which means once per game tick.
        if (state.cooldown > 0) state.cooldown--;
        if (state.attack > 0) state.attack--;
        // With memory expired, the target is dropped and quiet ticks are counted. After 80, a
        // non-boss vanishes, while a boss resets the count and keeps waiting.
        if (state.until <= now) {
            stop(mob);
            Reflect.call(mob, "m_6710_|setTarget", new Object[] {null});
            state.quiet++;
            if (state.quiet > 80 && !flag(mob, "isBoss")) nativePrivate(mob, "vanish", player);
            else if (state.quiet > 80) state.quiet = 0;
            return true;
        }
        state.quiet = 0;
        set(mob, "lastHeard", point(state.x, state.y, state.z));
        set(mob, "lostTicks", heard ? 0 : Math.min(MEMORY_TICKS, (int) Math.max(0L, now - state.lastSound)));
        Reflect.call(Reflect.call(mob, "m_21563_|getLookControl"), "m_24950_|setLookAt",
            state.x, state.y + 1D, state.z, 30F, 25F);
        Reflect.call(mob, "m_6710_|setTarget", heard ? player : null);
        updateBar(mob, player);

        // During the lunge windup the mob stands still; when it ends the burst starts.
        if (state.windup > 0) {
            stop(mob);
            // terrorTicks47 receives the remaining windup, from 24 down to 1.
            Reflect.call(mob, "terrorTicks47", state.windup);
            state.windup--;
            // When the windup ends, the 16-tick burst and the 100-tick cooldown start together, so
            // the next windup comes at least 100 ticks later.
            if (state.windup == 0) {
                state.burst = LUNGE_TICKS;
                state.cooldown = LUNGE_COOLDOWN;
                sound(mob, "listener_lunge", 0.95F, 0.85F);
            }
            return true;
        }
        double distance = distance(mob, player);
        boolean sees = Boolean.TRUE.equals(Reflect.call(mob, "m_142582_|hasLineOfSight", player));
        // A lunge needs the prey heard and in sight at 4 to 12 blocks, with no cooldown and no
        // burst running.
        if (heard && sees && distance >= 4D && distance <= 12D && state.cooldown == 0 &&
            state.burst == 0) {
            state.windup = LUNGE_WARNING;
            // The lunge aims at the position remembered when the windup starts, not where the prey
            // moves during the burst.
            state.lungeX = state.x;
            state.lungeY = state.y;
            state.lungeZ = state.z;
            stop(mob);
            sound(mob, "bone_break47", 0.85F, 0.9F);
            Reflect.call(mob, "terrorTicks47", state.windup);
            return true;
        }
        // Outside the windup, the terror display is cleared on every tick.
        Reflect.call(mob, "terrorTicks47", 0);
        Object target = state.burst > 0 ? point(state.lungeX, state.lungeY, state.lungeZ) : point(state.x, state.y, state.z);
        // When nothing is heard, no burst is running and the mob is within 2.3 blocks of the
        // remembered spot horizontally, it circles that spot instead.
        if (!heard && state.burst == 0 && Math.hypot(coord(mob, 0) - state.x, coord(mob, 2) - state.z) < 2.3D) {
            // The angle steps by about 2.4 radians every 32 ticks, and the radius cycles through
            // 3, 4, 5, 6 every 80 ticks. For example, at now 160 the angle is 5 × 2.399963 and the
            // radius is 3 + 2 = 5.
            double angle = (now / 32L) * 2.399963D;
            double radius = 3D + (now / 80L % 4L);
            target = point(state.x + Math.cos(angle) * radius, state.y, state.z + Math.sin(angle) * radius);
        }
        nativePrivate(mob, "moveThroughObstacles", target);
        if (flag(mob, "m_20069_|isInWater")) nativePrivate(mob, "swimToward", target);
        else if (now % 4L == 0L || state.burst > 0) Reflect.call(mob, "pursuePosition", target,
            speed(state.pressure, state.burst > 0));
        // The burst counts down after the move, so a 16-tick burst gives 16 lunge moves.
        if (state.burst > 0) state.burst--;
        if (heard && sees && state.attack == 0) {
            // Contact means the mob's box, grown by 0.7 on each side, touches the player's box; a
            // hit then blocks the next one for 22 ticks.
            Object box = Reflect.call(Reflect.call(mob, "m_20191_|getBoundingBox"), "m_82400_|inflate", 0.7D);
            if (Boolean.TRUE.equals(Reflect.call(box, "m_82381_|intersects", Reflect.call(player, "m_20191_|getBoundingBox")))) {
                Reflect.call(mob, "m_7327_|doHurtTarget", player);
                state.attack = 22;
            }
        }
        // The chase sound follows absolute game time, playing every 140 ticks.
        if (now % 140L == 0L) sound(mob, "chase", 0.48F, 0.82F);
        return true;
    }

    /**
     * Boss only: adds the target as a viewer, removes other viewers who are dead, in another level
     * or beyond 112 blocks, and sets progress to health over max health, clamped to 0..1.
     */
    private static void updateBar(Object mob, Object target) {
        if (!flag(mob, "isBoss")) return;
        Object bar = Reflect.field(mob, "bar");
        Reflect.call(bar, "m_6543_|addPlayer", target);
        // Iterates over a copy so that players can be removed during the loop.
        for (Object online : new ArrayList<>((Collection<?>) Reflect.call(bar, "m_8324_|getPlayers"))) {
            if (online != target && (!flag(online, "m_6084_|isAlive") || level(online) != level(mob) ||
                distance(mob, online) > 112D)) Reflect.call(bar, "m_6539_|removePlayer", online);
        }
        float health = ((Number) Reflect.call(mob, "m_21223_|getHealth")).floatValue();
        float max = ((Number) Reflect.call(mob, "m_21233_|getMaxHealth")).floatValue();
        // Max health below 1 is treated as 1 in the division.
        Reflect.call(bar, "m_142711_|setProgress", Math.max(0F, Math.min(1F, health / Math.max(1F, max))));
    }
}
