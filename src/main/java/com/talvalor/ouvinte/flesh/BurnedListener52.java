/*
 * Runs a hostile entity confined to the ashen_hell dimension for at most LIFETIME ticks. All of
 * its state lives in the entity's persistent data as game-time longs: spawn tick, next speech
 * tick, line counter, pending strike tick and the tick a new strike may start. Each server tick it
 * picks a target, speaks timed lines to it, and runs a melee cycle. The cycle closes in, announces
 * a strike with a sound, waits WARNING ticks, hits if the target is still close, then waits
 * COOLDOWN ticks.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

/** Dialogue, pursuit and melee logic for the burned listener in the {@code ouvinte:ashen_hell} dimension. */
public final class BurnedListener52 {
    public static final int LIFETIME = 6000, WARNING = 16, COOLDOWN = 32;
    private static final String START = "burned52Start";
    private static final String NEXT = "burned52Speech";
    private static final String LINE = "burned52Line";
    private static final String STRIKE = "burned52Strike";
    private static final String READY = "burned52Ready";

    /** Enables gravity and damage, silences the entity, keeps it from despawning and tags it. */
    public static void construct(Object listener) {
        Reflect.call(listener, "m_20242_|setNoGravity", false);
        Reflect.call(listener, "m_20331_|setInvulnerable", false);
        Reflect.call(listener, "m_20225_|setSilent", true);
        Reflect.call(listener, "m_21530_|setPersistenceRequired");
        Reflect.call(listener, "m_20049_|addTag", "burned_listener52");
    }

    /** Adds a float goal so the listener stays afloat in liquids. */
    public static void goals(Object listener) {
        Reflect.call(Reflect.field(listener, "f_21345_|goalSelector"), "m_25352_|addGoal", 0, Reflect.make("net.minecraft.world.entity.ai.goal.FloatGoal", listener));
    }

    public static void tick(Object listener) {
        Object level = Reflect.call(listener, "m_9236_|level");
        if (Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))) return;
        if (!Boolean.TRUE.equals(Reflect.call(listener, "m_6084_|isAlive"))) return;
        // Outside ashen_hell the entity is removed instead of acting.
        if (!"ouvinte:ashen_hell".equals(dimension(level))) {
            Reflect.call(listener, "m_146870_|discard");
            return;
        }
        Object data = Reflect.call(listener, "getPersistentData");
        long time = ((Number)Reflect.call(level, "m_46467_|getGameTime")).longValue();
        if (!has(data, START)) {
            put(data, START, time);
            // The first line is spoken 40 ticks after the entity first ticks.
            put(data, NEXT, time + 40L);
        }
        long age = time - get(data, START);
        // If game time has gone back before START, the lifetime restarts from now.
        if (age < 0L) { put(data, START, time); age = 0L; }
        if (age >= LIFETIME) {
            Reflect.call(listener, "m_146870_|discard");
            return;
        }
        Object target = target(listener, level, data);
        // With no target, the entity stops and returns early. Speech, smoke and any pending strike
        // wait until a target returns.
        if (target == null) {
            // The array passes one null argument through the varargs call instead of an empty
            // argument list.
            Reflect.call(listener, "m_6710_|setTarget", new Object[] { null });
            Reflect.call(Reflect.call(listener, "m_21573_|getNavigation"), "m_26573_|stop");
            return;
        }
        Reflect.call(listener, "m_6710_|setTarget", target);
        if (time % 4L == 0L) Reflect.call(Reflect.call(listener, "m_21563_|getLookControl"), "m_24960_|setLookAt", target, 35.0f, 35.0f);
        if (time >= get(data, NEXT)) {
            int line = (int)get(data, LINE);
            speak(target, line);
            put(data, LINE, line + 1);
            put(data, NEXT, time + speechDelay(line));
        }
        if (age % 36L == 0L) Reflect.call(level, "m_8767_|sendParticles", Reflect.stat("net.minecraft.core.particles.ParticleTypes", "f_123762_|SMOKE"), xyz(listener, 0), xyz(listener, 1) + 2.2, xyz(listener, 2), 3, 0.22, 0.45, 0.22, 0.012);
        double distance = ((Number)Reflect.call(listener, "m_20280_|distanceToSqr", target)).doubleValue();
        long strike = get(data, STRIKE);
        // A nonzero STRIKE marks a wind-up in progress. The entity stands still until the strike
        // tick arrives.
        if (strike > 0L) {
            Reflect.call(Reflect.call(listener, "m_21573_|getNavigation"), "m_26573_|stop");
            if (time >= strike) {
                // The hit needs the target within 2.5 blocks (6.25 squared), while a wind-up
                // starts within 3 blocks. A target that steps back during the WARNING ticks
                // escapes the hit.
                if (distance < 6.25 && bool(Reflect.call(listener, "m_142582_|hasLineOfSight", target)) && !bool(Reflect.call(target, "m_7500_|isCreative"))) {
                    Object hand = Reflect.stat("net.minecraft.world.InteractionHand", "MAIN_HAND");
                    Reflect.call(listener, "m_21011_|swing", hand, true);
                    Reflect.call(listener, "m_7327_|doHurtTarget", target);
                }
                // The strike is cleared even when it misses, so every wind-up leads to the
                // COOLDOWN pause.
                put(data, STRIKE, 0L);
                put(data, READY, time + COOLDOWN);
            }
        } else if (age >= 60L && time >= get(data, READY) && distance < 9.0 && bool(Reflect.call(listener, "m_142582_|hasLineOfSight", target)) && !bool(Reflect.call(target, "m_7500_|isCreative"))) {
            put(data, STRIKE, time + WARNING);
            HorrorAudio47.play(target, "bone_break47", 0.65f, 0.65f);
            Reflect.call(Reflect.call(listener, "m_21573_|getNavigation"), "m_26573_|stop");
        } else if (age >= 60L && time % 8L == 0L) {
            // Navigation is re-issued every 8 ticks, faster (1.2) when the target is over 24
            // blocks away.
            Reflect.call(Reflect.call(listener, "m_21573_|getNavigation"), "m_5624_|moveTo", target, distance > 24.0 * 24.0 ? 1.2 : 1.05);
        }
    }

    private static Object target(Object listener, Object level, Object data) {
        String owner = (String)Reflect.call(data, "m_128461_|getString", "realm52Owner");
        Object chosen = null;
        // With no owner, the nearest live non-spectator player strictly within 64 blocks is
        // chosen.
        double nearest = 64.0 * 64.0;
        for (Object player : (List<?>)Reflect.call(level, "m_6907_|players")) {
            if (!bool(Reflect.call(player, "m_6084_|isAlive")) || bool(Reflect.call(player, "m_5833_|isSpectator"))) continue;
            // When realm52Owner is set, only that player can be the target, at any distance; if
            // the owner is dead, a spectator or absent, the result is null.
            if (!owner.isEmpty()) {
                if (Reflect.call(player, "m_20148_|getUUID").toString().equals(owner)) return player;
                continue;
            }
            double distance = ((Number)Reflect.call(listener, "m_20280_|distanceToSqr", player)).doubleValue();
            if (distance < nearest) { nearest = distance; chosen = player; }
        }
        return chosen;
    }

    /** Ticks until the next line is spoken: between 400 and 700, varying per line. */
    public static int speechDelay(int line) { return 400 + Math.floorMod(line * 97 + 83, 301); }

    private static void speak(Object target, int line) {
        String key = "dialogue.ouvinte.burned52." + Math.floorMod(line, 9);
        Object actor = Reflect.call(target, "m_7755_|getName");
        Object message = Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", target, key, new Object[] { Reflect.call(actor, "getString") });
        Reflect.call(target, "m_5661_|displayClientMessage", message, false);
        HorrorAudio47.play(target, "breath47", 0.55f, line % 2 == 0 ? 0.55f : 0.69f);
        if (line % 3 == 1) HorrorAudio47.play(target, "three_knocks47", 0.38f, 0.62f);
    }

    private static String dimension(Object level) { return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString(); }
    private static boolean has(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", key)); }
    private static long get(Object tag, String key) { return ((Number)Reflect.call(tag, "m_128454_|getLong", key)).longValue(); }
    private static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", key, value); }
    /**
     * Null or any non-Boolean value counts as false.
     */
    private static boolean bool(Object value) { return Boolean.TRUE.equals(value); }
    /**
     * Axis 0 reads X, 1 reads Y, and any other value reads Z.
     */
    private static double xyz(Object entity, int axis) { return ((Number)Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }

    private BurnedListener52() {}
}
