/*
 * Offers an opt-in client resource pack, stored in the mod file under
 * resourcepacks/ouvinte_classic47, and keeps its selection in step with the saved CLASSIC client
 * option. Game types are reached only through reflection and java.lang.reflect.Proxy adapters, and
 * methods are matched by signature or by pipe-separated name lists. findPacks adds a source that
 * builds the pack through createPack. tick applies the saved option once, and toggle flips it from
 * a config-screen button made by addButton. Both go through apply and then refresh. The static
 * flags are shared by tick, toggle and the reload callback: busy blocks both entry points while a
 * reload is in flight.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/** Adds an opt-in client resource pack of classic textures. */
public final class ClassicVisuals47 {
    public static final String ID = "ouvinte:classic47";
    /**
     * initialized means the option has been applied; busy is true from the start of a reload until
     * its future finishes; logged limits warnings to one per run.
     */
    private static boolean initialized, busy, logged;
    /**
     * retry counts end-phase ticks still to skip after a failure; failures counts the failed
     * attempts in tick.
     */
    private static int retry, failures;

    private static Object mc() {
        return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
    }

    private static Object option() {
        return Reflect.stat("com.talvalor.ouvinte.ClientOptions", "CLASSIC");
    }

    /**
     * Any RuntimeException while reading the option, such as a missing class or field, reads as
     * disabled.
     */
    public static boolean enabled() {
        try { return (Boolean) Reflect.call(option(), "get"); }
        catch (RuntimeException ignored) { return false; }
    }

    private static Object text(String key, Object... args) {
        return Reflect.staticCall("com.talvalor.ouvinte.Text", "client", key, args);
    }

    /**
     * Proxies answer Object methods by identity, so an adapter equals only itself; any other
     * Object method yields null.
     */
    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        return switch (method.getName()) {
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "Ouvinte classic texture pack adapter";
            default -> null;
        };
    }

    private static Object proxy(String type, InvocationHandler handler) {
        Class<?> interfaceType = Reflect.type(type);
        return Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class<?>[]{interfaceType}, handler);
    }

    private static Object enumeration(String type, String name) {
        for (Object value : Reflect.type(type).getEnumConstants())
            if (((Enum<?>) value).name().equals(name)) return value;
        throw new IllegalStateException(type + "." + name);
    }

    /**
     * Reflective failures, including exceptions thrown by the target, become
     * IllegalStateException, so callers need to catch only RuntimeException.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            method.trySetAccessible();
            return method.invoke(target, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Classic texture adapter " + method, exception);
        }
    }

    /**
     * Selects the first public method whose return type and exact parameter list match, ignoring
     * its name; a Class target means a static call with a null receiver. When several methods
     * match, the order of getMethods decides.
     */
    private static Object typed(Object target, Class<?> output, Class<?>[] parameters, Object... args) {
        Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
        for (Method method : owner.getMethods()) {
            if (method.getDeclaringClass() == Object.class || method.getReturnType() != output
                    || !Arrays.equals(method.getParameterTypes(), parameters)) continue;
            return invoke(method, target instanceof Class<?> ? null : target, args);
        }
        throw new IllegalStateException("No classic texture adapter signature in " + owner.getName());
    }

    public static void findPacks(Object repository) {
        Object wanted = Reflect.call(repository, "getPackType");
        // Server data repositories are left untouched.
        if (!((Enum<?>) wanted).name().equals("CLIENT_RESOURCES")) return;
        // Each time the source is asked for packs, it builds a fresh pack and hands it to the
        // consumer in args[0].
        Object source = proxy("net.minecraft.server.packs.repository.RepositorySource", (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
            Object pack = createPack();
            if (pack != null) {
                @SuppressWarnings("unchecked")
                Consumer<Object> consumer = (Consumer<Object>) args[0];
                consumer.accept(pack);
            }
            return null;
        });
        Reflect.call(repository, "addRepositorySource", source);
    }

    private static Object createPack() {
        Object modList = Reflect.staticCall("net.minecraftforge.fml.ModList", "get");
        Object modFileInfo = Reflect.call(modList, "getModFileById", "ouvinte");
        Object container = Reflect.call(modFileInfo, "getFile");
        // The root folder is resolved once per pack creation, and the resources supplier reuses it
        // on every call.
        Path root = (Path) Reflect.call(container, "findResource", (Object) new String[]{"resourcepacks", "ouvinte_classic47"});

        Object resources = proxy("net.minecraft.server.packs.repository.Pack$ResourcesSupplier",
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
                    return Reflect.make("net.minecraft.server.packs.PathPackResources", ID, root, false);
                });
        Object source = proxy("net.minecraft.server.packs.repository.PackSource",
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
                    // Any PackSource method returning boolean answers false, and every other
                    // method echoes its first argument unchanged.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : args[0];
                });
        Object title = Reflect.staticCall("net.minecraft.network.chat.Component",
                "m_237113_|literal", "Ouvinte — Classic textures");
        Class<?> pack = Reflect.type("net.minecraft.server.packs.repository.Pack");
        // The arguments are, in order: id, title, a false flag, resources supplier, pack type, TOP
        // position, and source. The static factory on Pack that returns Pack and fits these
        // arguments through Reflect.fits is invoked.
        Object[] arguments = {ID, title, false, resources, enumeration("net.minecraft.server.packs.PackType", "CLIENT_RESOURCES"),
                enumeration("net.minecraft.server.packs.repository.Pack$Position", "TOP"), source};
        for (Method method : pack.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == pack
                    && Reflect.fits(method.getParameterTypes(), arguments))
                return invoke(method, null, arguments);
        }
        throw new IllegalStateException("Missing resource pack metadata factory");
    }

    private static Object repository() {
        return typed(mc(), Reflect.type("net.minecraft.server.packs.repository.PackRepository"), new Class<?>[0]);
    }

    /**
     * Reads the first List-typed field found from the concrete class upward and treats each
     * element as a pack. The id is taken from its first public no-argument String method, so the
     * result is a detached copy.
     */
    @SuppressWarnings("unchecked")
    private static List<String> selected(Object repository) {
        for (Class<?> type = repository.getClass(); type != null; type = type.getSuperclass())
            for (Field field : type.getDeclaredFields())
                if (field.getType() == List.class) {
                    try {
                        field.trySetAccessible();
                        List<String> ids = new ArrayList<>();
                        for (Object pack : (List<?>) field.get(repository))
                            ids.add((String) typed(pack, String.class, new Class<?>[0]));
                        return ids;
                    } catch (IllegalAccessException exception) {
                        throw new IllegalStateException(exception);
                    }
                }
        throw new IllegalStateException("Missing selected pack list");
    }

    /**
     * Returns false when the selection already matches. Otherwise it re-reads the list after the
     * no-argument void call, removes the id so it can never appear twice, and appends it if
     * enabled. For example, [vanilla, ID] with enabled false becomes [vanilla] and returns true.
     */
    private static boolean apply(boolean enabled) {
        Object repository = repository();
        List<String> ids = selected(repository);
        if (ids.contains(ID) == enabled) return false;
        typed(repository, void.class, new Class<?>[0]);
        ids = selected(repository);
        ids.remove(ID);
        if (enabled) ids.add(ID);
        typed(repository, void.class, new Class<?>[]{Collection.class}, ids);
        // The check runs after the list has been handed back, so a pack that is absent from the
        // repository surfaces as a failure.
        if (selected(repository).contains(ID) != enabled)
            throw new IllegalStateException("Classic resource pack not available after reload");
        return true;
    }

    private static void refresh() {
        Object future = Reflect.call(mc(), "m_91391_|reloadResourcePacks");
        // busy is cleared when the reload future completes, or at once if no CompletableFuture is
        // returned.
        if (future instanceof CompletableFuture<?> completable)
            completable.whenComplete((value, failure) -> {
                busy = false;
                if (failure != null) warn(failure);
            });
        else busy = false;
    }

    /** Applies the saved option once at the end of a client tick, retrying after failures. */
    public static void tick(Object event) {
        if (!Reflect.field(event, "phase").toString().equals("END") || initialized || busy) return;
        if (retry > 0) { retry--; return; }
        try {
            boolean enabled = (Boolean) Reflect.call(option(), "get");
            // Set before apply, so a throw in apply is undone by the catch block and retried
            // later.
            initialized = true;
            if (apply(enabled)) { busy = true; refresh(); }
        } catch (RuntimeException problem) {
            // After a failure, the next 100 end-phase ticks are skipped. A warning is printed only
            // from the fourth failure on, and only once.
            initialized = false; retry = 100;
            if (++failures > 3) warn(problem);
        }
    }

    private static void warn(Throwable problem) {
        if (!logged) { logged = true; System.err.println("Ouvinte: classic textures unavailable: " + problem); }
    }

    /**
     * Tries each pipe-separated name in order, searching declared methods including non-public
     * ones up the class chain, and invokes the first method whose parameters fit.
     */
    private static void protectedCall(Object target, String names, Object... args) {
        for (String name : names.split("\\|"))
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
                for (Method method : type.getDeclaredMethods())
                    if (method.getName().equals(name) && Reflect.fits(method.getParameterTypes(), args)) {
                        invoke(method, target, args);
                        return;
                    }
        throw new IllegalStateException("Missing config-screen method " + names);
    }

    /**
     * Does nothing while a reload is pending. The flipped value is saved before the packs are
     * changed, and on any RuntimeException the old value is saved back and busy is cleared. The
     * widgets are rebuilt on both paths.
     */
    public static void toggle(Object screen) {
        if (busy) return;
        boolean old = enabled();
        Object config = option();
        try {
            Reflect.call(config, "set", !old);
            Reflect.call(config, "save");
            if (apply(!old)) { busy = true; refresh(); }
            initialized = true;
            protectedCall(screen, "m_232761_|rebuildWidgets");
        } catch (RuntimeException problem) {
            Reflect.call(config, "set", old);
            Reflect.call(config, "save");
            busy = false;
            warn(problem);
            protectedCall(screen, "m_232761_|rebuildWidgets");
        }
    }

    public static void addButton(Object screen) {
        // The width and height are read from the screen's fields under either name.
        int width = ((Number) Reflect.field(screen, "f_96543_|width")).intValue();
        int height = ((Number) Reflect.field(screen, "f_96544_|height")).intValue();
        Object action = proxy("net.minecraft.client.gui.components.Button$OnPress", (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
            toggle(screen); return null;
        });
        // The on/off label is fixed when the button is built.
        Object label = text("config.ouvinte.classic", text(enabled() ? "config.ouvinte.on" : "config.ouvinte.off"));
        Object builder = Reflect.staticCall("net.minecraft.client.gui.components.Button",
                "m_253074_|builder", label, action);
        // Draws a 260 by 22 button centred horizontally and 50 pixels below the vertical middle; a
        // width of 400 puts it at x 70.
        Reflect.call(builder, "m_252987_|bounds", width / 2 - 130, height / 2 + 50, 260, 22);
        Object button = Reflect.call(builder, "m_253136_|build");
        protectedCall(screen, "m_142416_|addRenderableWidget", button);
    }

    private ClassicVisuals47() {}
}
