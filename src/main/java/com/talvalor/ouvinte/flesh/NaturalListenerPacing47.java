/*
 * Paces the natural Listener events. Each call first needs scene permission, an expired per-player
 * rest stored in FleshJourney data and a 40% roll. It then invokes the named static method
 * reflectively and, if that reports success, stores a new rest end.
 */
package com.talvalor.ouvinte.flesh;

public final class NaturalListenerPacing47 {
    public static final double ADMISSION = .4;
    /**
     * Rest bounds in ticks at 20 per second: 60 to 300 seconds.
     */
    public static final long MIN_REST = 1200, MAX_REST = 6000;
    private static final String KEY = "naturalListenerRest47";
    private static boolean reported;

    /**
     * NaN and infinite rolls fail; a roll in [0, .4) passes.
     */
    public static boolean passes(double roll) { return Double.isFinite(roll) && roll >= 0 && roll < ADMISSION; }
    /**
     * Seconds become ticks and are clamped: 30 s gives 600, raised to 1200; 600 s gives 12000, cut
     * to 6000; negative values count as 0.
     */
    public static long rest(int configuredSeconds) {
        return Math.max(MIN_REST, Math.min(MAX_REST, Math.max(0, configuredSeconds) * 20L));
    }
    public static boolean ready(long now, long until) {
        // A rest end far beyond the longest possible rest is treated as stale.
        return until <= now || until - now > MAX_REST * 2L;
    }

    private static boolean admit(Object player) {
        if (!SceneIsolation49.spawnAllowed(player)) return false;
        Object data = FleshJourney.data(player);
        long now = ((Number) Reflect.call(Reflect.call(player, "m_9236_|level"), "m_46467_|getGameTime")).longValue();
        long until = ((Number) Reflect.call(data, "m_128454_|getLong", KEY)).longValue();
        // Because of short-circuiting, the random roll is drawn only once the rest has ended.
        return ready(now, until)
                && passes(((Number) Reflect.call(Reflect.call(player, "m_217043_|getRandom"), "m_188500_|nextDouble")).doubleValue());
    }

    private static void succeeded(Object player) {
        int seconds = ((Number) Reflect.call(Reflect.stat("com.talvalor.ouvinte.Settings", "INTERVAL"), "get")).intValue();
        long now = ((Number) Reflect.call(Reflect.call(player, "m_9236_|level"), "m_46467_|getGameTime")).longValue();
        Reflect.call(FleshJourney.data(player), "m_128356_|putLong", KEY, now + rest(seconds));
    }

    private static Object invoke(Object player, String type, String method, Object... args) {
        try {
            if (!admit(player)) return null;
            Object result = Reflect.staticCall("com.talvalor.ouvinte." + type, method, args);
            // Null or Boolean false means the event did not happen. Any other result, including a
            // non-Boolean object, starts a new rest.
            if (result != null && !(result instanceof Boolean accepted && !accepted)) succeeded(player);
            return result;
        } catch (RuntimeException ex) {
            // The flag is static, so only the first failure across all players is printed; later
            // failures just return null.
            if (!reported) { reported = true; System.err.println("[Ouvinte 4.7] Natural Listener pacing: " + ex); }
            return null;
        }
    }
    public static Object spawn(Object player, boolean pressure) {
        // Suppression returns before admit, so it uses neither the roll nor the rest.
        if (WorldPeace452.suppress(player)) return null;
        return invoke(player, "Director", "spawn", player, pressure);
    }
    public static boolean hide(Object player) { return Boolean.TRUE.equals(invoke(player, "DreadEvents", "hide", player)); }
    public static boolean ceiling(Object player) { return Boolean.TRUE.equals(invoke(player, "PossessionEvents", "spawnCeiling", player)); }
    public static boolean approach(Object player) { return Boolean.TRUE.equals(invoke(player, "UncannyEvents", "beginApproach", player)); }
    public static boolean window(Object player) { return Boolean.TRUE.equals(invoke(player, "UncannyEvents", "window", player)); }
    public static boolean copy(Object player, Object monster) { return Boolean.TRUE.equals(invoke(player, "UncannyEvents", "copy", player, monster)); }
    private NaturalListenerPacing47() {}
}
