/*
 * Calls static methods of classes in this package by name through reflection, caching each
 * resolved method, and wraps reads and writes on tags, players and levels in one-line helpers.
 * Each helper passes Reflect.call a target and a string holding two method names separated by a
 * bar, then casts or unboxes the result.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

final class EventAccess430 {
    private static final ConcurrentHashMap<String, Method> METHODS = new ConcurrentHashMap<>();

    /**
     * The cache key joins the class name, the method name and the runtime class of each argument,
     * with null written as null, so differently typed calls resolve separately. For example,
     * call("Battle451", "sfx", fight, "hit", 0.45F) keys on
     * Battle451#sfx:com.talvalor.ouvinte.flesh.FinalBoss448$Fight:java.lang.String:java.lang.Float,
     * since the float arrives boxed.
     */
    static Object call(String name, String method, Object... arguments) {
        var key = new StringBuilder(name).append('#').append(method);
        for (var argument : arguments) key.append(':').append(argument == null ? "null" : argument.getClass().getName());
        var found = METHODS.get(key.toString());
        if (found == null) {
            // Only static methods with the right name whose parameters Reflect.fits accepts
            // qualify. The first match is made accessible and cached, but a failed search is not
            // cached and runs again on every call.
            for (var candidate : Reflect.type("com.talvalor.ouvinte.flesh." + name).getDeclaredMethods()) {
                if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())
                        && Reflect.fits(candidate.getParameterTypes(), arguments)) {
                    candidate.setAccessible(true);
                    found = candidate;
                    METHODS.put(key.toString(), found);
                    break;
                }
            }
        }
        if (found == null) throw new IllegalStateException("Missing event method " + name + "." + method);
        try {
            return found.invoke(null, arguments);
        } catch (InvocationTargetException error) {
            var cause = error.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error bug) throw bug;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    static boolean flag(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", key)); }
    static int integer(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue(); }
    static long number(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128454_|getLong", key)).longValue(); }
    static String string(Object tag, String key) { return (String) Reflect.call(tag, "m_128461_|getString", key); }
    static Object compound(Object tag, String key) { return Reflect.call(tag, "m_128469_|getCompound", key); }
    static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", key, value); }
    static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", key, value); }
    static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", key, value); }
    static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", key, value); }
    static void put(Object tag, String key, String value) { Reflect.call(tag, "m_128359_|putString", key, value); }
    static void child(Object tag, String key, Object value) { Reflect.call(tag, "m_128365_|put", key, value); }
    static void remove(Object tag, String key) { Reflect.call(tag, "m_128473_|remove", key); }
    static Object level(Object player) { return Reflect.call(player, "m_9236_|level"); }
    /**
     * Only alive checks for a null player first; the other player helpers pass the player straight
     * to Reflect.call.
     */
    static boolean alive(Object player) { return player != null && Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive")); }
    static boolean spectator(Object player) { return Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator")); }
    static boolean creative(Object player) { return Boolean.TRUE.equals(Reflect.call(player, "m_7500_|isCreative")); }
    static Object data(Object player) { return FleshJourney.data(player); }
    static String id(Object player) { return Reflect.call(player, "m_20148_|getUUID").toString(); }
    /**
     * Index 0 reads X, 1 reads Y, and any other value reads Z.
     */
    static double axis(Object entity, int index) { return ((Number) Reflect.call(entity, index == 0 ? "m_20185_|getX" : index == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
    static long now(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    static boolean client(Object level) { return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide")); }

    /**
     * Resolves the level's dimension key and returns the string form of its location.
     */
    static String dimension(Object level) {
        var key = Reflect.call(level, "m_46472_|dimension");
        return Reflect.call(key, "m_135782_|location").toString();
    }

    private EventAccess430() {
    }
}
