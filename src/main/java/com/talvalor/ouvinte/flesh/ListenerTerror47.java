/*
 * Holds the Listener still for 50 ticks before its phase 1 and 2 pursuit, and routes each server
 * AI tick to the right stage. The remaining ticks and a ready flag live in the mob's persistent
 * data. begin starts the count; beforeAi decrements it while stopping the mob and calling
 * ListenerDread50.warning, sets ready at the end, and from then on hands ticks to
 * ListenerPursuit55.tick. Other phases go to ListenerPursuit55.watch. allowAttack refuses until
 * ready and otherwise calls begin.
 */
package com.talvalor.ouvinte.flesh;

/**
 * Warning freeze for Listener before its Phase II/III pursuit.
 */
public final class ListenerTerror47 {
    public static final int WARNING_TICKS = 50;
    private static final String LEFT = "ouvinteListener47Warning";
    private static final String READY = "ouvinteListener47Ready";

    private ListenerTerror47() {}

    private static Object data(Object mob) { return Reflect.call(mob, "getPersistentData"); }
    private static boolean client(Object mob) {
        return Boolean.TRUE.equals(Reflect.field(Reflect.call(mob, "m_9236_|level"), "f_46443_|isClientSide"));
    }
    private static int integer(Object mob, String method) {
        return ((Number) Reflect.call(mob, method)).intValue();
    }
    private static boolean flag(Object mob, String method) {
        return Boolean.TRUE.equals(Reflect.call(mob, method));
    }
    private static int left(Object tag) {
        // Clamps the stored count to 0..50, so an out-of-range value still counts down.
        return Math.max(0, Math.min(WARNING_TICKS, ((Number) Reflect.call(tag, "m_128451_|getInt", LEFT)).intValue()));
    }
    /**
     * Writes the count to persistent data and mirrors it to the mob through terrorTicks47.
     */
    private static void set(Object mob, Object tag, int value) {
        Reflect.call(tag, "m_128405_|putInt", LEFT, value);
        Reflect.call(mob, "terrorTicks47", value);
    }
    private static boolean ready(Object tag) {
        return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", READY));
    }

    private static boolean excluded(Object mob) {
        return !flag(mob, "m_6084_|isAlive") || flag(mob, "banishing") ||
            integer(mob, "mode") == 3 || flag(mob, "ceiling") ||
            Boolean.TRUE.equals(Reflect.field(mob, "hideRound"));
    }

    private static void sound(Object mob, float pitch) {
        Reflect.call(mob, "m_5496_|playSound",
            Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", "bone_break47"), 0.8F, pitch);
    }

    private static void stop(Object mob) {
        Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26573_|stop");
        double y = ((Number) Reflect.field(Reflect.call(mob, "m_20184_|getDeltaMovement"), "f_82480_|y")).doubleValue();
        Reflect.call(mob, "m_20334_|setDeltaMovement", 0D, y, 0D);
        Reflect.call(mob, "m_7910_|setSpeed", 0F);
    }

    /** Starts the warning freeze unless it is already running or finished. */
    public static void begin(Object mob) {
        if (client(mob) || excluded(mob)) return;
        // No start while emerging, or while a true form is below full transformation; && binds
        // tighter than ||.
        if (integer(mob, "emergeTicks") > 0 || flag(mob, "trueForm") &&
            ((Number) Reflect.call(mob, "transformProgress")).floatValue() < 1F) return;
        Object tag = data(mob);
        // Once ready is set, this data never starts the warning again.
        if (ready(tag)) return;
        int current = left(tag);
        // A running count is only shown again, not reset.
        if (current > 0) {
            Reflect.call(mob, "terrorTicks47", current);
            return;
        }
        set(mob, tag, WARNING_TICKS);
        stop(mob);
        sound(mob, 1F);
    }

    /** Counts down the warning; movement and AI stay paused while it runs. */
    public static boolean beforeAi(Object mob) {
        if (client(mob)) return false;
        Object tag = data(mob);
        if (excluded(mob)) {
            // An excluded mob cancels a running count, but ready keeps its value.
            if (left(tag) > 0) set(mob, tag, 0);
            return false;
        }
        int phase = integer(mob, "phase");
        // Phases other than 1 and 2 use the listening stage.
        if (phase != 1 && phase != 2) return ListenerPursuit55.watch(mob);
        if (ready(tag)) {
            if (integer(mob, "terrorTicks47") != 0) Reflect.call(mob, "terrorTicks47", 0);
            return ListenerPursuit55.tick(mob);
        }
        begin(mob);
        int current = left(tag);
        // Returns false when begin did not start a count, for example during emergence.
        if (current <= 0) return false;
        stop(mob);
        ListenerDread50.warning(mob, current);
        set(mob, tag, current - 1);
        if (current == 1) Reflect.call(tag, "m_128379_|putBoolean", READY, true);
        return true;
    }

    /** Allows attacking a player only after the warning has finished; otherwise starts it. */
    public static boolean allowAttack(Object mob, Object target) {
        if (client(mob) || excluded(mob) || target == null ||
            !Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(target) ||
            !flag(target, "m_6084_|isAlive") || flag(target, "m_7500_|isCreative") ||
            flag(target, "m_5833_|isSpectator")) return false;
        Object tag = data(mob);
        // Attacks need ready set and no ticks left.
        if (ready(tag) && left(tag) == 0) return true;
        begin(mob);
        return false;
    }

    /** Sends a horror signal to a survival player after a successful Listener hit. */
    public static void afterHit(Object mob, Object target, boolean success) {
        if (!success || target == null || client(mob)) return;
        if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(target)) return;
        if (flag(target, "m_7500_|isCreative") || flag(target, "m_5833_|isSpectator")) return;
        Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorSignals47", "send", target, 4, 100,
            integer(mob, "m_19879_|getId"));
    }
}
