/*
 * Reflection helpers that find classes, constructors, methods and fields by name at runtime and
 * match them to the runtime types of the given arguments through fits. Method and field lookups
 * take pipe-separated alternative names, tried in order. Their results are cached in concurrent
 * maps keyed by owner class and names. Passing a Class as the target makes the access static, with
 * a null receiver. Failures become IllegalStateException, with exceptions from the invoked code
 * unwrapped by fail.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Reflect {
    /**
     * Key is owner#names plus one /argType per argument, e.g. calling add with "x" on an ArrayList
     * gives java.util.ArrayList#add/java.lang.String.
     */
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
    /**
     * Keyed only by owner#names, since a field lookup takes no arguments.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    public static Class<?> type(String name) {
        try { return Class.forName(name); } catch (ReflectiveOperationException e) { throw new IllegalStateException(name, e); }
    }

    /**
     * A null argument fits any reference parameter but no primitive one. A primitive parameter is
     * compared to its wrapper, so Integer 5 fits int, but there is no widening: Integer does not
     * fit long.
     */
    public static boolean fits(Class<?>[] expected, Object[] actual) {
        if (expected.length != actual.length) return false;
        for (int i = 0; i < expected.length; i++) {
            if (actual[i] == null) { if (expected[i].isPrimitive()) return false; continue; }
            Class<?> type = expected[i].isPrimitive() ? boxed(expected[i]) : expected[i];
            if (!type.isInstance(actual[i])) return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        // void.class is the only primitive left unmatched above, so it maps to Void.
        if (!type.isPrimitive()) return type; if (type == int.class) return Integer.class; if (type == long.class) return Long.class;
        if (type == double.class) return Double.class; if (type == float.class) return Float.class; if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class; if (type == short.class) return Short.class; if (type == char.class) return Character.class; return Void.class;
    }

    public static Object make(String typeName, Object... args) {
        // The first public constructor whose parameters fit wins. Its order in getConstructors is
        // unspecified, so overlapping signatures may pick either one.
        for (Constructor<?> constructor : type(typeName).getConstructors()) if (fits(constructor.getParameterTypes(), args))
            try { return constructor.newInstance(args); } catch (ReflectiveOperationException e) { throw fail(typeName, e); }
        throw new IllegalStateException("No constructor: " + typeName + Arrays.toString(args));
    }

    /** methods is "obfuscatedName|readableName"; the alternatives are tried in order and the first match wins. */
    public static Object call(Object target, String methods, Object... args) {
        Class<?> owner = target instanceof Class<?> c ? c : target.getClass();
        StringBuilder key = new StringBuilder(owner.getName()).append('#').append(methods);
        // Argument types are part of the key, so the same names called with different argument
        // types resolve and cache separately. A null argument is keyed as "null".
        for (Object arg : args) key.append('/').append(arg == null ? "null" : arg.getClass().getName());
        Method found = METHODS.get(key.toString());
        if (found == null) {
            search:
            for (String name : methods.split("\\|")) for (Method m : owner.getMethods())
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) { found = m; m.trySetAccessible(); break search; }
            if (found == null) throw new IllegalStateException("Missing method " + key);
            // The cache is only written after a successful search. Misses throw each time.
            METHODS.put(key.toString(), found);
        }
        try { return found.invoke(target instanceof Class<?> ? null : target, args); }
        catch (ReflectiveOperationException e) { throw fail(key.toString(), e); }
    }

    public static Object staticCall(String typeName, String methods, Object... args) { return call(type(typeName), methods, args); }

    /**
     * Unlike call, this searches declared fields up the superclass chain, so private inherited
     * fields are found. Each name is tried against the whole hierarchy before the next name.
     */
    public static Object field(Object target, String fields) {
        Class<?> owner = target instanceof Class<?> c ? c : target.getClass();
        String key = owner.getName() + "#" + fields;
        Field found = FIELDS.get(key);
        if (found == null) {
            search:
            for (String name : fields.split("\\|")) for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                try { found = c.getDeclaredField(name); found.trySetAccessible(); break search; } catch (NoSuchFieldException ignored) {}
            }
            if (found == null) throw new IllegalStateException("Missing field " + key);
            FIELDS.put(key, found);
        }
        try { return found.get(target instanceof Class<?> ? null : target); }
        catch (ReflectiveOperationException e) { throw fail(key, e); }
    }

    public static Object stat(String typeName, String fields) {
        return field(type(typeName), fields);
    }

    /**
     * Relies on ResourceLocation having a public constructor that fits a single String.
     */
    public static Object resource(String resource) { return make("net.minecraft.resources.ResourceLocation", resource); }
    /**
     * Unwrapping InvocationTargetException makes the cause the exception thrown by the invoked
     * code itself.
     */
    public static RuntimeException fail(String where, Exception cause) { return new IllegalStateException("Ouvinte 4.2: " + where, cause instanceof InvocationTargetException ite ? ite.getTargetException() : cause); }
    private Reflect() {}
}
