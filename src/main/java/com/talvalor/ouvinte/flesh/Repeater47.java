/*
 * Runs a server-side creature that lies dormant until it hears a recorded noise or a player comes
 * within biting reach, then emerges, hunts and bites, using only reflective calls on the entity,
 * level and tag objects. noise() appends sound events to a deque kept per level, and tick() reads
 * that deque each game tick. tick() takes the last audible sound or the nearest vulnerable player,
 * passes them to nextAction to advance a four-state machine, and then moves, freezes or bites
 * accordingly. Per-entity counters, the chase point and the timers live in the entity's persistent
 * data under keys prefixed with TAG, and the action and age are mirrored to synced entity data.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Repeater47 {
    /**
     * Ticks an entity may live; tick discards it once its Life counter passes 1800.
     */
    public static final int LIFETIME = 20 * 90;
    public static final int EMERGE_TICKS = 40;
    private static final String TAG = "ouvinteRepeater47";
    /**
     * Weak keys let a level's sound deque be dropped along with the level; access is wrapped in a
     * synchronized map.
     */
    private static final Map<Object, Deque<Sound>> SOUNDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Names of failures already printed, so tick reports each kind only once.
     */
    private static final Set<String> LOGGED = new HashSet<>();

    private record Sound(double x, double y, double z, double range, long at) { }

    private static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static double callDouble(Object target, String name) { return ((Number) Reflect.call(target, name)).doubleValue(); }
    private static double posX(Object entity) { return callDouble(entity, "m_20185_|getX"); }
    private static double posY(Object entity) { return callDouble(entity, "m_20186_|getY"); }
    private static double posZ(Object entity) { return callDouble(entity, "m_20189_|getZ"); }
    private static long gameTime(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    private static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
    /**
     * Every tag accessor prefixes the key with TAG, so "Life" is stored as
     * "ouvinteRepeater47Life".
     */
    private static int getInt(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", TAG + key)).intValue(); }
    private static long getLong(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128454_|getLong", TAG + key)).longValue(); }
    private static double getDouble(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128459_|getDouble", TAG + key)).doubleValue(); }
    private static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", TAG + key, value); }
    private static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", TAG + key, value); }
    private static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", TAG + key, value); }
    // Squared distance between two points.
    private static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        // Callers compare the result with squared radii, e.g. a 2.6-block reach becomes 6.76.
        double dx = ax - bx, dy = ay - by, dz = az - bz; return dx * dx + dy * dy + dz * dz;
    }
    @SuppressWarnings("unchecked") private static List<Object> players(Object level) { return (List<Object>) Reflect.call(level, "m_6907_|players"); }
    /**
     * A player counts as prey only if alive and neither creative nor spectator.
     */
    private static boolean victim(Object entity) { return (boolean) Reflect.call(entity, "m_6084_|isAlive") && !(boolean) Reflect.call(entity, "m_7500_|isCreative") && !(boolean) Reflect.call(entity, "m_5833_|isSpectator"); }
    private static void sync(Object entity, int action, int age) {
        Object data = Reflect.field(entity, "f_19804_|entityData");
        Reflect.call(data, "m_135381_|set", Reflect.field(entity, "QUEEN_ACTION46"), action);
        Reflect.call(data, "m_135381_|set", Reflect.field(entity, "QUEEN_AGE46"), age);
    }
    private static void stop(Object entity) {
        Reflect.call(Reflect.call(entity, "m_21573_|getNavigation"), "m_26573_|stop");
        Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
    }
    private static void sound(Object entity, String id, float volume, float pitch) {
        Reflect.call(entity, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id), volume, pitch);
    }

    public static void noise(Object level, Object pos, double range) {
        // Client-side calls, non-finite ranges and ranges of zero or less record nothing.
        if ((boolean) Reflect.field(level, "f_46443_|isClientSide") || !Double.isFinite(range) || range <= 0) return;
        double x = ((Number) Reflect.field(pos, "f_82479_|x")).doubleValue();
        double y = ((Number) Reflect.field(pos, "f_82480_|y")).doubleValue();
        double z = ((Number) Reflect.field(pos, "f_82481_|z")).doubleValue();
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return;
        Deque<Sound> sounds = SOUNDS.computeIfAbsent(level, ignored -> new ArrayDeque<>());
        long now = gameTime(level);
        while (!sounds.isEmpty() && (sounds.size() >= 32 || now - sounds.peekFirst().at > 180L)) sounds.removeFirst();
        // Range is capped at 64, so a noise of range 100 is heard only within 64 blocks.
        sounds.addLast(new Sound(x, y, z, Math.min(64, range), now));
    }

    // Actions: 0 dormant, 1 emerging, 2 hunting, 3 biting.
    public static int nextAction(int action, int age, boolean hearing, boolean biteReady) {
        if (action == 0) return hearing || biteReady ? 1 : 0;
        if (action == 1) return age >= EMERGE_TICKS ? 2 : 1;
        if (action == 3) return age >= 24 ? 2 : 3;
        return biteReady ? 3 : 2;
    }

    public static void tick(Object entity) {
        try {
            Object level = level(entity);
            if ((boolean) Reflect.field(level, "f_46443_|isClientSide") || !(boolean) Reflect.call(entity, "m_6084_|isAlive")) return;
            // On peaceful difficulty the entity removes itself instead of acting.
            if (Reflect.call(level, "m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful")) { Reflect.call(entity, "m_146870_|discard"); return; }

            Object data = data(entity);
            int life = getInt(data, "Life") + 1; put(data, "Life", life);
            if (life > LIFETIME) { Reflect.call(entity, "m_146870_|discard"); return; }
            long now = gameTime(level);
            int action = getInt(data, "Action");
            int age = getInt(data, "Age") + 1;

            Sound heard = null;
            Deque<Sound> sounds = SOUNDS.get(level);
            if (sounds != null) for (Sound sound : sounds) {
                // A sound qualifies if it is no older than the last one acted on, at most 4 ticks
                // old, and within its range; the last qualifying sound in the deque wins.
                if (sound.at >= getLong(data, "HeardAt") && now - sound.at <= 4
                        && distance(posX(entity), posY(entity), posZ(entity), sound.x, sound.y, sound.z) <= sound.range * sound.range) heard = sound;
            }
            // Only players strictly within 2.6 blocks are considered, and the nearest one becomes
            // the target.
            Object target = null; double best = 2.6 * 2.6;
            for (Object player : players(level)) {
                if (!victim(player)) continue;
                double dist = distance(posX(entity), posY(entity), posZ(entity), posX(player), posY(player), posZ(player));
                if (dist < best) { best = dist; target = player; }
            }
            // A heard sound outranks a nearby player and gives a 140-tick chase window, against 65
            // ticks for a player.
            if (heard != null) {
                put(data, "X", heard.x); put(data, "Y", heard.y); put(data, "Z", heard.z);
                put(data, "HeardAt", heard.at); put(data, "Until", now + 140L);
            }
            if (target != null && heard == null) { put(data, "X", posX(target)); put(data, "Y", posY(target)); put(data, "Z", posZ(target)); put(data, "Until", now + 65L); }
            // A bite is ready only with a target in reach and the BiteAfter cooldown expired.
            int nextAction = nextAction(action, age, heard != null, target != null && now >= getLong(data, "BiteAfter"));
            if (nextAction != action) { action = nextAction; age = 0;
                if (action == 1) sound(entity, "bone_break47", .75f, .68f);
                // The cooldown runs 48 ticks from the bite's start, which is twice the 24-tick
                // bite, so the creature hunts at least 24 ticks between bites.
                if (action == 3) put(data, "BiteAfter", now + 48L);
            }
            // Any entity target is cleared every tick, so movement comes only from the stored
            // point.
            put(data, "Action", action); put(data, "Age", age); sync(entity, action, age); Reflect.call(entity, "m_6710_|setTarget", (Object) null);

            if (action == 0 || action == 1 || action == 3) {
                stop(entity);
                // Damage is dealt once per bite, at age 12, and only if a target is in reach this
                // tick and visible.
                if (action == 3 && age == 12 && target != null && (boolean) Reflect.call(entity, "m_142582_|hasLineOfSight", target)) {
                    Object source = Reflect.call(Reflect.call(entity, "m_269291_|damageSources"), "m_269333_|mobAttack", entity);
                    Reflect.call(target, "m_6469_|hurt", source, 6f);
                    sound(entity, "flesh_shift", .7f, .58f);
                }
            } else if (now < getLong(data, "Until")) {
                double x = getDouble(data, "X"), y = getDouble(data, "Y"), z = getDouble(data, "Z");
                Reflect.call(Reflect.call(entity, "m_21563_|getLookControl"), "m_24950_|setLookAt", x, y + .9, z, 25f, 25f);
                if (life % 5 == 0) Reflect.call(Reflect.call(entity, "m_21573_|getNavigation"), "m_26519_|moveTo", x, y, z, 1.22);
            } else stop(entity);

            // While dormant or emerging, at life 30, 180, 330 and so on, nearby players within 28
            // blocks that HorrorDirector47 accepts get a caption and a sound one block above the
            // creature.
            if (life % 150 == 30 && action < 2) for (Object player : players(level)) if (victim(player) && distance(posX(entity), posY(entity), posZ(entity), posX(player), posY(player), posZ(player)) < 28 * 28 && HorrorDirector47.heard(player)) {
                HorrorDirector47.caption(player, "repeater"); HorrorDirector47.soundAt(player, "ouvinte:repeater47", posX(entity), posY(entity) + 1, posZ(entity), .62f, .86f);
            }
        } catch (RuntimeException error) { if (LOGGED.add("tick")) System.err.println("[Ouvinte 4.7] Repeater: " + error); }
    }
    /**
     * No instances; all behaviour is static.
     */
    private Repeater47() { }
}
