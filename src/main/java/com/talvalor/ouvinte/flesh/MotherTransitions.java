/*
 * Scripts two long boss states for the mother entity and keeps their progress in its persistent
 * data under KEY-prefixed keys. beginDeath starts the death sequence and deathTick advances it,
 * returning true after 240 ticks once the final death call is made. burrowTick runs an idle,
 * burrow (motion 6) and emerge (motion 7) cycle that chases a distant player underground, and
 * returns true while it controls the mother. sync copies action and age into entity data at each
 * step, so the client-side branches can follow through action and actionAge. Before moving the
 * mother or sending particles, helpers check that the chunks involved are loaded.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MotherTransitions {
    /**
     * Durations in ticks. Death lasts 240. A burrow warns and sinks until age 60, then travels 80
     * more and arrives at age 140. Emergence takes 60.
     */
    public static final int DEATH_TICKS = 240;
    public static final int BURROW_START = 60;
    public static final int BURROW_TRAVEL = 80;
    public static final int EMERGE_TICKS = 60;
    /**
     * Minimum horizontal distance to the nearest player before a chase begins.
     */
    public static final double CHASE_DISTANCE = 28.0D;
    private static final String KEY = "ouvinteMother46";
    private static final String ROOT = "ouvinteMotherRoot44";
    /**
     * Damage source passed to beginDeath, held until the final death call. It is not saved, so
     * after a reload deathTick falls back to a generic source.
     */
    private static final Map<Object, Object> DEATH_SOURCES = new WeakHashMap<>();
    private MotherTransitions() {}

    private static Object data(Object mother) { return Reflect.call(mother, "getPersistentData"); }
    private static Object level(Object mother) { return Reflect.call(mother, "m_9236_|level"); }
    private static int integer(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue();
    }
    private static void integer(Object tag, String key, int value) {
        Reflect.call(tag, "m_128405_|putInt", key, value);
    }
    private static boolean flag(Object tag, String key) {
        return (Boolean) Reflect.call(tag, "m_128471_|getBoolean", key);
    }
    private static double number(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue();
    }
    private static double callNumber(Object target, String method) {
        return ((Number) Reflect.call(target, method)).doubleValue();
    }
    private static Point point(Object entity) {
        return new Point(callNumber(entity, "m_20185_|getX"), callNumber(entity, "m_20186_|getY"), callNumber(entity, "m_20189_|getZ"));
    }
    private static Point saved(Object tag, String prefix) {
        return new Point(number(tag, prefix + "X"), number(tag, prefix + "Y"), number(tag, prefix + "Z"));
    }
    private static void save(Object tag, String prefix, Point p) {
        Reflect.call(tag, "m_128347_|putDouble", prefix + "X", p.x());
        Reflect.call(tag, "m_128347_|putDouble", prefix + "Y", p.y());
        Reflect.call(tag, "m_128347_|putDouble", prefix + "Z", p.z());
    }
    /**
     * Floors each coordinate so negative values round down: -0.5 maps to block -1, not 0.
     */
    private static Object pos(Point p) { return Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(p.x()), (int) Math.floor(p.y()), (int) Math.floor(p.z())); }
    private static double horizontal(Point a, Point b) { return Math.hypot(a.x() - b.x(), a.z() - b.z()); }
    /**
     * Pushes action and age into the entity's synced data, and sets OPEN to false on every call.
     */
    private static void sync(Object mother, int action, int age) {
        Object data = Reflect.field(mother, "f_19804_|entityData");
        Reflect.call(data, "m_135381_|set", Reflect.field(mother, "ACTION"), action);
        Reflect.call(data, "m_135381_|set", Reflect.field(mother, "AGE"), age);
        Reflect.call(data, "m_135381_|set", Reflect.field(mother, "OPEN"), false);
    }
    /**
     * Tries each pipe-separated field name on the class and then on its superclasses, and sets the
     * first one found. Throws if no name matches.
     */
    private static void field(Object mother, String names, Object value) {
        for (String name : names.split("\\|")) for (Class<?> c = mother.getClass(); c != null; c = c.getSuperclass()) {
            try { Field f = c.getDeclaredField(name); f.trySetAccessible(); f.set(mother, value); return; } catch (NoSuchFieldException ignored) {} catch (IllegalAccessException ex) { throw new IllegalStateException(names, ex); }
        }
        throw new IllegalStateException("Missing transition field " + names);
    }
    private static int action(Object mother) { return ((Number) Reflect.call(mother, "action")).intValue(); }

    /**
     * Checks both the synced action and the saved Motion, so the synced action alone is enough
     * when the tag holds no motion.
     */
    public static boolean burrowing(Object mother) {
        int action = action(mother);
        return action == 6 || action == 7 || integer(data(mother), KEY + "Motion") != 0;
    }
    public static boolean dying(Object mother) {
        return action(mother) == 8 || flag(data(mother), KEY + "Dying");
    }
    /**
     * Takes the larger of the saved death counter and, while the synced action is 8, actionAge.
     */
    public static int deathAge(Object mother) {
        return Math.max(integer(data(mother), KEY + "DeathAge"), action(mother) == 8 ? ((Number) Reflect.call(mother, "actionAge")).intValue() : 0);
    }

    /**
     * Does nothing on the client or when already dying, so a repeated call keeps the first source.
     * Resets the death counter, cancels any burrow motion and clears noPhysics before setting
     * action 8.
     */
    public static void beginDeath(Object mother, Object source) {
        if ((Boolean) Reflect.field(level(mother), "f_46443_|isClientSide")) {
            return;
        }
        Object tag = data(mother);
        if (flag(tag, KEY + "Dying")) {
            return;
        }
        Reflect.call(tag, "m_128379_|putBoolean", KEY + "Dying", true);
        integer(tag, KEY + "DeathAge", 0);
        integer(tag, KEY + "Motion", 0);
        if (source != null) {
            DEATH_SOURCES.put(mother, source);
        }
        RootedMother.clear(mother);
        RootedMother.immobilize(mother);
        field(mother, "f_19794_|noPhysics", false);
        sync(mother, 8, 0);
        field(mother, "f_20919_|deathTime", 0);
        BossCueSession.observeDying(mother, 0);
    }

    /**
     * On the client, only reports completion from the synced action and age. On the server,
     * advances DeathAge by one per call up to 240. DeathDone makes every later call return true at
     * once without repeating the final death.
     */
    public static boolean deathTick(Object mother) {
        Object level = level(mother);
        Object tag = data(mother);
        if ((Boolean) Reflect.field(level, "f_46443_|isClientSide")) {
            if (action(mother) == 8 && ((Number) Reflect.call(mother, "actionAge")).intValue() >= DEATH_TICKS) {
                return true;
            }
            field(mother, "f_20919_|deathTime", 0);
            return false;
        }
        if (!flag(tag, KEY + "Dying")) {
            // Starts the sequence with no source if deathTick is reached before beginDeath.
            beginDeath(mother, null);
        }
        if (flag(tag, KEY + "DeathDone")) {
            return true;
        }
        RootedMother.immobilize(mother);
        field(mother, "f_20919_|deathTime", 0);
        // Capped at DEATH_TICKS, so the counter never passes 240.
        int age = Math.min(DEATH_TICKS, integer(tag, KEY + "DeathAge") + 1);
        integer(tag, KEY + "DeathAge", age);
        sync(mother, 8, age);
        BossCueSession.observeDying(mother, age);
        // Smoke every 10 ticks before age 200, starting lower as age grows: at age 100 it is 5.5
        // blocks above the mother, at 190 it is 3.25.
        if (age % 10 == 0 && age < 200) {
            Point p = point(mother);
            particles(level, p.x(), p.y() + Math.max(1.0D, 8.0D - age * 0.025D), p.z(), "f_123744_|SMOKE", 12, 3.0D, 2.0D, 3.0D, 0.03D);
        }
        // Two larger dust bursts, at ages 120 and 210.
        if (age == 120 || age == 210) {
            Point p = point(mother);
            particles(level, p.x(), p.y() + 0.6D, p.z(), "f_123784_|POOF", 72, 5.0D, 1.0D, 5.0D, 0.1D);
        }
        if (age < DEATH_TICKS) {
            return false;
        }
        Reflect.call(tag, "m_128379_|putBoolean", KEY + "DeathDone", true);
        // Removes the stored source from the map, and uses the generic damage source when none was
        // kept.
        Object source = DEATH_SOURCES.remove(mother);
        if (source == null) {
            source = Reflect.call(Reflect.call(mother, "m_269291_|damageSources"), "m_269264_|generic");
        }
        BossCueSession.finished(mother);
        Reflect.call(mother, "motherFinalDeath46", source);
        return true;
    }

    /**
     * Returns false while idle or after resetting an unknown motion, and true while a burrow or
     * emergence is in progress. Saved progress advances only when ambientReady is true.
     */
    public static boolean burrowTick(Object mother, Object level, Object random, List<?> players, boolean ambientReady) {
        Object tag = data(mother);
        int motion = integer(tag, KEY + "Motion");
        int cooldown = integer(tag, KEY + "ChaseCooldown");
        if (motion == 0) {
            // While cooling down, only the cooldown counts down, by one per call.
            if (cooldown > 0) {
                integer(tag, KEY + "ChaseCooldown", cooldown - 1);
                return false;
            }
            if (!ambientReady || players.isEmpty()) {
                return false;
            }
            Object target = null;
            double best = Double.POSITIVE_INFINITY;
            Point origin = point(mother);
            // Picks the player nearest horizontally. On a tie the earlier player in the list is
            // kept.
            for (Object player : players) {
                double d = horizontal(origin, point(player));
                if (d < best) {
                    best = d;
                    target = player;
                }
            }
            // Chases only a player at least 28 blocks away and no more than 32 blocks off
            // vertically. A nearest player at 20 blocks means no chase; one at 30 blocks with 10
            // blocks of height difference starts one.
            if (target == null || best < CHASE_DISTANCE || Math.abs(point(target).y() - origin.y()) > 32.0D) {
                return false;
            }
            // With no flesh floor under the mother, the next check is put off for 80 calls.
            if (!ContainmentProgression.isFleshFloor(level, mother)) {
                integer(tag, KEY + "ChaseCooldown", 80);
                return false;
            }
            // Stores the start point and target UUID and enters motion 6 at age 0. Travel 0 means
            // no destination has been chosen yet.
            save(tag, KEY + "From", origin);
            integer(tag, KEY + "Motion", 6);
            integer(tag, KEY + "MotionAge", 0);
            Reflect.call(tag, "m_128359_|putString", KEY + "Target", Reflect.call(target, "m_20148_|getUUID").toString());
            integer(tag, KEY + "Travel", 0);
            sync(mother, 6, 0);
            return true;
        }
        int age = integer(tag, KEY + "MotionAge");
        // Re-syncs on each call, with noPhysics on once sinking reaches age 60 and during
        // emergence, even when progress is held.
        sync(mother, motion, age);
        field(mother, "f_19794_|noPhysics", motion == 7 || age >= BURROW_START);
        if (!ambientReady) {
            return true;
        }
        age++;
        integer(tag, KEY + "MotionAge", age);
        sync(mother, motion, age);
        if (motion == 6) {
            // Ring warnings at ages 5 through 35, in steps of 5.
            if (age < 40 && age % 5 == 0) {
                warning(level, point(mother), 5.8D);
            }
            // The destination is chosen once, at age 60. If the target has left, no site is found
            // or the path crosses unloaded chunks, Travel stays 0 and the mother emerges where it
            // is.
            if (age == BURROW_START) {
                Object target = null;
                String uuid = (String) Reflect.call(tag, "m_128461_|getString", KEY + "Target");
                for (Object player : players) {
                    if (Reflect.call(player, "m_20148_|getUUID").toString().equals(uuid)) {
                        target = player;
                        break;
                    }
                }
                Object hole = target == null ? null : ContainmentProgression.findMotherBurrowSite(level, random, mother, target);
                if (hole != null) {
                    Point to = new Point(callNumber(hole, "m_123341_|getX") + 0.5D, callNumber(hole, "m_123342_|getY"), callNumber(hole, "m_123343_|getZ") + 0.5D);
                    if (loadedPath(level, saved(tag, KEY + "From"), to)) {
                        save(tag, KEY + "To", to);
                        integer(tag, KEY + "Travel", 1);
                    }
                }
                if (integer(tag, KEY + "Travel") == 0) {
                    integer(tag, KEY + "Motion", 7);
                    integer(tag, KEY + "MotionAge", 0);
                    sync(mother, 7, 0);
                    return true;
                }
                field(mother, "f_19794_|noPhysics", true);
            }
            if (age < BURROW_START || integer(tag, KEY + "Travel") != 1) {
                return true;
            }
            Point from = saved(tag, KEY + "From");
            Point to = saved(tag, KEY + "To");
            // Share of the travel time used: age 80 gives 0.25, eased to 0.15625, and age 100
            // gives 0.5, eased to 0.5.
            double progress = Math.max(0.0D, Math.min(1.0D, (age - BURROW_START) / (double) BURROW_TRAVEL));
            // smoothstep easing of the underground travel
            double eased = progress * progress * (3.0D - 2.0D * progress);
            Point sample = new Point(from.x() + (to.x() - from.x()) * eased, from.y() + (to.y() - from.y()) * eased, from.z() + (to.z() - from.z()) * eased);
            // Holds this tick if the step to the sample crosses an unloaded chunk. Age has already
            // advanced, so the next attempt samples further along the path.
            if (!loadedPath(level, point(mother), sample)) {
                return true;
            }
            anchor(mother, tag, sample);
            if (age % 4 == 0) {
                warning(level, sample, 3.8D);
            }
            // Arrived at age 140 or later. If the mother cannot emerge it stays at the end point.
            // Every 80 ticks (ages 160, 240, ...) it looks for a new site more than 1 block away
            // and, if found, restarts travel from here by setting age back to 60.
            if (age >= BURROW_START + BURROW_TRAVEL) {
                if (!ContainmentProgression.canMotherEmerge(level, mother)) {
                    if (age % 80 == 0) {
                        Object target = targetById(players, (String) Reflect.call(tag, "m_128461_|getString", KEY + "Target"));
                        Object hole = target == null ? null : ContainmentProgression.findMotherBurrowSite(level, random, mother, target);
                        if (hole != null) {
                            Point repair = new Point(callNumber(hole, "m_123341_|getX") + 0.5D, callNumber(hole, "m_123342_|getY"), callNumber(hole, "m_123343_|getZ") + 0.5D);
                            if (horizontal(sample, repair) > 1.0D && loadedPath(level, sample, repair)) {
                                save(tag, KEY + "From", sample);
                                save(tag, KEY + "To", repair);
                                integer(tag, KEY + "MotionAge", BURROW_START);
                            }
                        }
                    }
                    return true;
                }
                integer(tag, KEY + "Motion", 7);
                integer(tag, KEY + "MotionAge", 0);
                sync(mother, 7, 0);
            }
            return true;
        }
        if (motion == 7) {
            // During the first 8 ticks, a blocked exit holds emergence at age 0 until it clears.
            if (age < 8 && !ContainmentProgression.canMotherEmerge(level, mother)) {
                integer(tag, KEY + "MotionAge", 0);
                sync(mother, 7, 0);
                return true;
            }
            if (age % 5 == 0) {
                warning(level, point(mother), 5.8D);
            }
            // After 60 ticks the mother returns to idle with a 160-call chase cooldown and
            // noPhysics cleared.
            if (age >= EMERGE_TICKS) {
                integer(tag, KEY + "Motion", 0);
                integer(tag, KEY + "MotionAge", 0);
                integer(tag, KEY + "ChaseCooldown", 160);
                field(mother, "f_19794_|noPhysics", false);
                sync(mother, 0, 0);
            }
            return true;
        }
        // Any other Motion value is reset to idle.
        integer(tag, KEY + "Motion", 0);
        field(mother, "f_19794_|noPhysics", false);
        return false;
    }

    /**
     * Returns the first player whose UUID text matches, or null if that player is gone.
     */
    private static Object targetById(List<?> players, String uuid) {
        for (Object player : players) {
            if (Reflect.call(player, "m_20148_|getUUID").toString().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Saves the point as the ROOT position with the ROOT flag set, then calls
     * RootedMother.immobilize.
     */
    private static void anchor(Object mother, Object tag, Point p) {
        save(tag, ROOT, p);
        Reflect.call(tag, "m_128379_|putBoolean", ROOT, true);
        RootedMother.immobilize(mother);
    }

    /**
     * Checks points along the straight line at least every 4 horizontal blocks, both ends
     * included, and fails on the first unloaded chunk. A 10-block path gives ceil(2.5)=3 steps and
     * 4 checked points. Zero distance still checks the start twice.
     */
    private static boolean loadedPath(Object level, Point from, Point to) {
        int total = Math.max(1, (int) Math.ceil(horizontal(from, to) / 4.0D));
        for (int i = 0; i <= total; i++) {
            double p = i / (double) total;
            Point q = new Point(from.x() + (to.x() - from.x()) * p, from.y() + (to.y() - from.y()) * p, from.z() + (to.z() - from.z()) * p);
            if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(q))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Twenty single puffs spaced π/10 (18 degrees) apart on a circle of the given radius, 0.2
     * blocks above the center.
     */
    private static void warning(Object level, Point center, double radius) {
        for (int i = 0; i < 20; i++) {
            double angle = i * Math.PI / 10.0D;
            particles(level, center.x() + Math.cos(angle) * radius, center.y() + 0.2D, center.z() + Math.sin(angle) * radius, "f_123784_|POOF", 1, 0.2D, 0.1D, 0.2D, 0.015D);
        }
    }

    /**
     * Skips particles whose position lies in an unloaded chunk.
     */
    private static void particles(Object level, double x, double y, double z, String particle, int count, double dx, double dy, double dz, double speed) {
        if ((Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(new Point(x, y, z)))) {
            Reflect.call(level, "m_8767_|sendParticles", Reflect.stat("net.minecraft.core.particles.ParticleTypes", particle), x, y, z, count, dx, dy, dz, speed);
        }
    }

    private record Point(double x, double y, double z) {}
}
