/*
 * Drives a hearing-based hunter entity through reflection and turns player activity into noise
 * events. tick runs once per server tick for each entity: it counts down cooldowns and handles
 * stun. It then finds close players without sound and plays out roar and strike countdowns through
 * synced values. Otherwise it pursues the entity's "heard" position while its "memory" is
 * positive, or wanders when it is not. Per-entity state lives in HUNTS and per-player footstep
 * state in STEPS, both weakly keyed, and each public handler catches runtime failures and logs
 * only the first one for its source.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hearing-based AI for the blind flesh entity.
 *
 * It hunts the position held in its "heard" field while its memory lasts, senses any valid
 * player within CONTACT_RANGE without sound, and turns player footsteps, landings, jumps,
 * attacks, hurts, block placing and breaking, and projectile impacts into noise.
 */
public final class BlindFleshHearing {
    /**
     * Compared against squared distances in contact(), so a player counts when within 3.8 units
     * (14.44 squared).
     */
    public static final double CONTACT_RANGE = 3.8;

    /** Footstep noise ranges for walking and sprinting. */
    public static final double WALK_RANGE = 22.0;
    /**
     * Footsteps pass these as the detection value to Noise.player; landings and the other event
     * handlers use their own fixed values.
     */
    public static final double RUN_RANGE = 46.0;

    /**
     * Per-entity hunt state, weakly keyed and wrapped in a synchronized map so computeIfAbsent
     * runs under the map's lock.
     */
    private static final Map<Object, Hunt> HUNTS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-player footstep tracking used by playerTick, also weakly keyed.
     */
    private static final Map<Object, Steps> STEPS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Cache of resolved writable fields, keyed by runtime class name, '#', and field name; filled
     * by set().
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
    /**
     * Sources that have already logged a failure; log() prints only the first failure for each
     * source.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Mutable AI state for one entity: ticks counts ticks since the entry was made, burst counts
     * the fast-pursuit ticks left after a roar, chargeCooldown blocks the next roar charge, and
     * striking holds the UUID the current strike will hit.
     */
    private static final class Hunt {
        boolean initialized;
        boolean pursuing;
        int ticks;
        int burst;
        int chargeCooldown;
        java.util.UUID striking;
    }

    /**
     * Last observed position, level and ground state of one player, plus the game time from which
     * the next footstep may sound; known stays false until the first tick records a position.
     */
    private static final class Steps {
        Object level;
        double x, y, z;
        boolean known;
        boolean ground;
        long nextStep;
    }

    private static Object level(Object entity) {
        return Reflect.call(entity, "m_9236_|level");
    }

    private static double x(Object entity) {
        return ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue();
    }

    private static double y(Object entity) {
        return ((Number) Reflect.call(entity, "m_20186_|getY")).doubleValue();
    }

    private static double z(Object entity) {
        return ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue();
    }

    private static double vx(Object vec) {
        return ((Number) Reflect.field(vec, "f_82479_|x")).doubleValue();
    }

    private static double vy(Object vec) {
        return ((Number) Reflect.field(vec, "f_82480_|y")).doubleValue();
    }

    private static double vz(Object vec) {
        return ((Number) Reflect.field(vec, "f_82481_|z")).doubleValue();
    }

    private static int integer(Object entity, String field) {
        return ((Number) Reflect.field(entity, field)).intValue();
    }

    private static boolean alive(Object entity) {
        return (boolean) Reflect.call(entity, "m_6084_|isAlive");
    }

    private static boolean server(Object level) {
        return !(boolean) Reflect.field(level, "f_46443_|isClientSide");
    }

    private static boolean peaceful(Object level) {
        return Reflect.call(level, "m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful");
    }

    /**
     * Returns the squared distance, so callers compare it with squared ranges.
     */
    private static double distance(Object first, Object second) {
        double dx = x(first) - x(second), dy = y(first) - y(second), dz = z(first) - z(second);
        return dx * dx + dy * dy + dz * dz;
    }

    private static java.util.UUID uuid(Object entity) {
        return (java.util.UUID) Reflect.call(entity, "m_20148_|getUUID");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> players(Object level) {
        return (List<Object>) Reflect.call(level, "m_6907_|players");
    }

    /**
     * Writes a possibly non-public field by walking from the runtime class up the superclass chain
     * and caching the first declaration found; a field absent from every class ends as an
     * IllegalStateException whose message is the field name.
     */
    private static void set(Object entity, String field, Object value) {
        try {
            String key = entity.getClass().getName() + '#' + field;
            Field resolved = FIELDS.get(key);
            if (resolved == null) {
                for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
                    try {
                        resolved = type.getDeclaredField(field);
                        resolved.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException ignored) {
                    }
                }
                if (resolved == null)
                    throw new NoSuchFieldException(key);
                FIELDS.put(key, resolved);
            }
            resolved.set(entity, value);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(field, failure);
        }
    }

    /**
     * The named field holds the data accessor, which is handed with the value to the entity data's
     * set call.
     */
    private static void synced(Object entity, String field, Object value) {
        Object data = Reflect.field(entity, "f_19804_|entityData");
        Object accessor = Reflect.field(entity, field);
        Reflect.call(data, "m_135381_|set", accessor, value);
    }

    /**
     * Counts an integer field down by one but never below zero; a value of zero or less is left
     * unchanged.
     */
    private static void decrement(Object entity, String field) {
        int value = integer(entity, field);
        if (value > 0)
            set(entity, field, value - 1);
    }

    /**
     * Halts the current path and horizontal motion; used whenever the entity must stand still this
     * tick.
     */
    private static void stop(Object entity) {
        Object navigation = Reflect.call(entity, "m_21573_|getNavigation");
        Reflect.call(navigation, "m_26573_|stop");
        Object velocity = Reflect.call(entity, "m_20184_|getDeltaMovement");
        // Keep the vertical velocity; cancel only horizontal movement.
        Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0, vy(velocity), 0.0);
    }

    private static void lookAtSound(Object entity, Object heard) {
        Object look = Reflect.call(entity, "m_21563_|getLookControl");
        // Aims one unit above the heard point, with 18 and 20 as the look call's two float
        // arguments.
        Reflect.call(look, "m_24950_|setLookAt", vx(heard), vy(heard) + 1.0, vz(heard), 18.0F, 20.0F);
    }

    private static void sound(Object entity, String id, float volume, float pitch) {
        // Plays only when RED_VOCALS is true, with the volume scaled by RED_VOLUME: 0.85 with a
        // setting of 0.5 plays at 0.425.
        if ((boolean) Reflect.call(Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig", "RED_VOCALS"), "get")) {
            float configured = ((Number) Reflect.call(Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig", "RED_VOLUME"), "get")).floatValue();
            Reflect.call(entity, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id), volume * configured, pitch);
        }
    }

    /** A player the hunter may strike: alive, in the same level, not creative or spectator, and not on peaceful. */
    public static boolean validVictim(Object hunter, Object player) {
        // Peaceful is checked on the hunter's level, and the level identity check keeps players in
        // other levels out.
        return player != null && alive(player) && level(hunter) == level(player)
                && !(boolean) Reflect.call(player, "m_7500_|isCreative") && !(boolean) Reflect.call(player, "m_5833_|isSpectator")
                && !peaceful(level(hunter));
    }

    /** Nearest valid player within contact range, found without any sound. */
    private static Object contact(Object entity, Object level) {
        Object best = null;
        // Starts at the squared range, so only players inside it can win; with <= a later player
        // at an equal distance replaces an earlier one.
        double bestDistance = CONTACT_RANGE * CONTACT_RANGE;
        for (Object candidate : players(level))
            if (validVictim(entity, candidate)) {
                double distance = distance(entity, candidate);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
        return best;
    }

    public static void tick(Object entity) {
        try {
            Object level = level(entity);
            // Runs only on the server side and only for living entities.
            if (!server(level) || !alive(entity))
                return;
            Hunt hunt = HUNTS.computeIfAbsent(entity, ignored -> new Hunt());
            hunt.ticks++;
            // One-time setup: base movement speed 0.34 when the attribute exists, and a step
            // height of 1.1.
            if (!hunt.initialized) {
                Object speed = Reflect.call(entity, "m_21051_|getAttribute", Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", "f_22279_|MOVEMENT_SPEED"));
                if (speed != null)
                    Reflect.call(speed, "m_22100_|setBaseValue", 0.34D);
                Reflect.call(entity, "m_274367_|setMaxUpStep", 1.1F);
                hunt.initialized = true;
            }
            // A removed entity or peaceful difficulty clears memory and every synced animation
            // value, so nothing carries over.
            if ((boolean) Reflect.call(entity, "m_213877_|isRemoved") || peaceful(level)) {
                stop(entity);
                hunt.burst = 0;
                hunt.striking = null;
                set(entity, "memory", 0);
                synced(entity, "ALERT", false);
                synced(entity, "ROAR", 0);
                synced(entity, "STRIKE", 0);
                return;
            }

            // Cooldowns tick down before any early return below, so they keep running during stun,
            // roar and strike.
            for (String cooldown : new String[]{"attack", "stunCooldown", "voiceCooldown", "growlCooldown"})
                decrement(entity, cooldown);
            if (hunt.chargeCooldown > 0)
                hunt.chargeCooldown--;
            // While stunned the entity only counts down stun and memory, drops any pending strike
            // target and stands still.
            if (integer(entity, "stunned") > 0) {
                decrement(entity, "stunned");
                decrement(entity, "memory");
                hunt.burst = 0;
                hunt.striking = null;
                stop(entity);
                synced(entity, "ALERT", false);
                return;
            }

            // A player in contact range refreshes the alert at that player's position; memory
            // fades by one per tick only when nobody is in contact.
            Object contact = contact(entity, level);
            if (contact != null)
                Reflect.call(entity, "alert", Reflect.call(contact, "m_20182_|position"), 70);
            else
                decrement(entity, "memory");
            int memory = integer(entity, "memory");
            Object heard = Reflect.field(entity, "heard");
            // ALERT mirrors whether memory is still positive after this tick's update.
            synced(entity, "ALERT", memory > 0);

            int roar = ((Number) Reflect.call(entity, "roarTicks")).intValue();
            // While roarTicks is positive, ROAR is counted down and the entity stands facing the
            // sound; no movement or new strike is considered.
            if (roar > 0) {
                synced(entity, "ROAR", roar - 1);
                stop(entity);
                lookAtSound(entity, heard);
                return;
            }
            int strike = ((Number) Reflect.call(entity, "strikeTicks")).intValue();
            // A running strike counts STRIKE down the same way and blocks everything after it.
            if (strike > 0) {
                int remaining = strike - 1;
                synced(entity, "STRIKE", remaining);
                stop(entity);
                lookAtSound(entity, heard);
                // The blow lands only on the tick where the countdown reaches 14. The target is
                // found by UUID, so it is the player chosen when the strike began, and only if
                // that player is still a valid victim; the slam sound plays even when nobody is
                // hit.
                if (remaining == 14) {
                    Object victim = null;
                    for (Object candidate : players(level))
                        if (uuid(candidate).equals(hunt.striking) && validVictim(entity, candidate)) {
                            victim = candidate;
                            break;
                        }
                    if (victim != null)
                        Reflect.call(entity, "m_7327_|doHurtTarget", victim);
                    sound(entity, "unmade_slam", 0.85F, 0.89F);
                }
                // Clearing at zero lets the next strike record a new target.
                if (remaining == 0)
                    hunt.striking = null;
                return;
            }
            // A strike starts only when beginStrike accepts the contact player; its UUID is kept
            // for the hit tick and any roar burst is dropped.
            if (contact != null && (boolean) Reflect.call(entity, "beginStrike", contact)) {
                hunt.striking = uuid(contact);
                hunt.burst = 0;
                return;
            }

            if (memory > 0) {
                hunt.pursuing = true;
                lookAtSound(entity, heard);
                // Stop at the heard spot; charge with a roar when memory is high, the spot is mid-range and the cooldown is over.
                double dxHeard = x(entity) - vx(heard), dyHeard = y(entity) - vy(heard), dzHeard = z(entity) - vz(heard);
                // Squared distance to the heard point; the thresholds below are also squared, for
                // 1.5, 6 and 46 units.
                double distanceToHeard = dxHeard * dxHeard + dyHeard * dyHeard + dzHeard * dzHeard;
                if (distanceToHeard < 1.5 * 1.5) {
                    stop(entity);
                    hunt.burst = 0;
                    set(entity, "memory", Math.min(memory, 35));
                    return;
                }
                // Example: memory 90, heard point 20 units away (400 squared, between 36 and 2116)
                // and no cooldown give a roar, then 26 burst ticks and 125 ticks before the next
                // charge.
                if (hunt.chargeCooldown == 0 && memory >= 80 && distanceToHeard >= 6.0 * 6.0 && distanceToHeard <= 46.0 * 46.0) {
                    Reflect.call(entity, "roar");
                    hunt.burst = 26;
                    hunt.chargeCooldown = 125;
                    return;
                }
                // Burst pursuit uses speed 1.94 instead of 1.4, and burst counts down only on
                // pursuing ticks.
                double speed = hunt.burst > 0 ? 1.94 : 1.4;
                if (hunt.burst > 0)
                    hunt.burst--;
                // The path is re-issued on every fourth tick in normal pursuit but on every tick
                // during a burst.
                if (hunt.ticks % 4 == 0 || hunt.burst > 0) {
                    Object navigation = Reflect.call(entity, "m_21573_|getNavigation");
                    Reflect.call(navigation, "m_26519_|moveTo", vx(heard), vy(heard), vz(heard), speed);
                }
                // Growls at most once per 160-tick growlCooldown, which the cooldown loop above
                // counts down.
                if (integer(entity, "growlCooldown") == 0) {
                    sound(entity, "unmade_growl", 0.50F, 0.82F);
                    set(entity, "growlCooldown", 160);
                }
            } else {
                hunt.burst = 0;
                // Stops once when memory runs out, so the entity does not keep walking to a stale
                // point.
                if (hunt.pursuing) {
                    stop(entity);
                    hunt.pursuing = false;
                }
                // Every 160 ticks it wanders 9 units at speed 0.60. The angle starts from the
                // UUID's low bits modulo 360, read as degrees; Java's remainder can be negative,
                // which only mirrors the angle. It then turns 0.024 radians per tick, so wanders
                // 160 ticks apart differ by 3.84 radians.
                if (hunt.ticks % 160 == 0) {
                    double angle = (uuid(entity).getLeastSignificantBits() % 360L) * Math.PI / 180.0 + hunt.ticks * 0.024;
                    Object navigation = Reflect.call(entity, "m_21573_|getNavigation");
                    Reflect.call(navigation, "m_26519_|moveTo",
                            x(entity) + Math.cos(angle) * 9.0, y(entity), z(entity) + Math.sin(angle) * 9.0, 0.60);
                }
            }
        } catch (RuntimeException failure) {
            // Any runtime failure ends this tick quietly after the first "AI" log.
            log("AI", failure);
        }
    }

    /**
     * Noise sources must be server-side players that are alive and neither creative nor spectator.
     */
    private static boolean player(Object entity) {
        return entity != null && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(entity)
                && server(level(entity)) && alive(entity) && !(boolean) Reflect.call(entity, "m_7500_|isCreative")
                && !(boolean) Reflect.call(entity, "m_5833_|isSpectator");
    }

    /**
     * Forwards the radius and detection values to Noise.player only for such players.
     */
    private static void noise(Object player, int radius, double detection) {
        if (player(player))
            Reflect.staticCall("com.talvalor.ouvinte.expansion.Noise", "player", player, radius, detection);
    }

    public static void playerTick(Object event) {
        try {
            // Only the END phase is handled, so each player tick is counted once.
            if (!Reflect.field(event, "phase").toString().equals("END"))
                return;
            Object player = Reflect.field(event, "player");
            if (!player(player))
                return;
            Object level = level(player);
            long now = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
            Steps steps = STEPS.computeIfAbsent(player, ignored -> new Steps());
            double nx = x(player), ny = y(player), nz = z(player);
            boolean ground = (boolean) Reflect.call(player, "m_20096_|onGround");
            // Movement is judged only against a position recorded in the same level; the first
            // tick or a level change only records it and lets a step sound at once.
            if (steps.known && steps.level == level) {
                double dx = nx - steps.x, dy = ny - steps.y, dz = nz - steps.z;
                double horizontal = dx * dx + dz * dz;
                boolean crouch = (boolean) Reflect.call(player, "m_6144_|isShiftKeyDown");
                // Landing means airborne last tick, on the ground now, and moved down more than
                // 0.08; it postpones footsteps by 5 ticks so a step does not sound right after the
                // landing.
                if (!steps.ground && ground && dy < -0.08) {
                    noise(player, 18, 34.0);
                    steps.nextStep = now + 5;
                } else if (ground && !crouch && horizontal > 0.001 && horizontal < 16.0 && now >= steps.nextStep) {
                    boolean run = (boolean) Reflect.call(player, "m_20142_|isSprinting");
                    noise(player, 12, run ? RUN_RANGE : WALK_RANGE);
                    // Sprinting steps can sound every 5 game ticks and walking steps every 10.
                    steps.nextStep = now + (run ? 5 : 10);
                }
            } else {
                steps.nextStep = now;
            }
            // Position and ground state are recorded on every tick, sounding or not, so the next
            // tick compares against this one.
            steps.x = nx;
            steps.y = ny;
            steps.z = nz;
            steps.ground = ground;
            steps.level = level;
            steps.known = true;
        } catch (RuntimeException failure) {
            log("footsteps", failure);
        }
    }

    /**
     * Jumps, attacks, hurts, placing and breaking all go through noise(), which ignores entities
     * that are not eligible players.
     */
    public static void jump(Object event) {
        try {
            noise(Reflect.call(event, "getEntity"), 18, 32.0);
        } catch (RuntimeException failure) {
            log("jump", failure);
        }
    }

    public static void attack(Object event) {
        try {
            noise(Reflect.call(event, "getEntity"), 18, 36.0);
        } catch (RuntimeException failure) {
            log("attack", failure);
        }
    }

    public static void hurt(Object event) {
        try {
            noise(Reflect.call(event, "getEntity"), 24, 40.0);
        } catch (RuntimeException failure) {
            log("hurt", failure);
        }
    }

    public static void place(Object event) {
        try {
            noise(Reflect.call(event, "getEntity"), 20, 32.0);
        } catch (RuntimeException failure) {
            log("place", failure);
        }
    }

    public static void breakBlock(Object event) {
        try {
            // A cancelled break makes no noise.
            if ((boolean) Reflect.call(event, "isCanceled"))
                return;
            noise(Reflect.call(event, "getPlayer"), 24, 40.0);
        } catch (RuntimeException failure) {
            log("break", failure);
        }
    }

    public static void projectile(Object event) {
        try {
            Object projectile = Reflect.call(event, "getEntity");
            Object level = level(projectile);
            // Projectile impacts need no player: noise with value 40.0 is emitted at the hit
            // location, on the server side only.
            if (server(level))
                Reflect.staticCall("com.talvalor.ouvinte.expansion.Noise", "emit", level, Reflect.call(Reflect.call(event, "getRayTraceResult"), "m_82450_|getLocation"), 40.0);
        } catch (RuntimeException failure) {
            log("projectile", failure);
        }
    }

    private static void log(String source, Throwable failure) {
        // Set.add returns false for a source already seen, so each source prints at most once.
        if (LOGGED.add(source))
            System.err.println("[Ouvinte 4.4] Blind flesh " + source + ": " + failure);
    }

    private BlindFleshHearing() {
    }
}
