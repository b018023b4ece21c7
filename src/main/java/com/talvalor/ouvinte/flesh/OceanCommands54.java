/*
 * Builds the /ouvinte command tree: "abismo" locates the abyss entrance, and "oceano" plus its
 * subcommands drive the ocean journey. Each node requires permission level 2. Each node executes
 * through a dynamic proxy that implements brigadier's Command interface, which is loaded by name.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class OceanCommands54 {
    private static Object literal(String name) {
        return Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", name);
    }

    /**
     * Adds the permission check and attaches the proxy that runs the action. The action receives
     * the command source, and its int result becomes the command's result.
     */
    private static Object node(String name, ToIntFunction<Object> action) {
        Object builder = literal(name);
        Reflect.call(builder, "requires", (Predicate<Object>) source ->
                Boolean.TRUE.equals(Reflect.call(source, "m_6761_|hasPermission", 2)));
        Class<?> command = Reflect.type("com.mojang.brigadier.Command");
        Object object = Proxy.newProxyInstance(command.getClassLoader(), new Class<?>[]{command},
                (proxy, method, args) -> {
                    // args[0] is the command context; the action is given its source rather than
                    // the context itself.
                    if (method.getName().equals("run"))
                        return action.applyAsInt(Reflect.call(args[0], "getSource"));
                    if (method.getName().equals("toString")) return "Ocean command54";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    // Any other interface method fails loudly instead of returning a default.
                    throw new UnsupportedOperationException(method.toString());
                });
        Reflect.call(builder, "executes", object);
        return builder;
    }

    public static void registerCommands(Object event) {
        Object root = literal("ouvinte");
        Reflect.call(root, "then", node("abismo", AbyssEntrance54::locate));
        // A bare "oceano" behaves the same as "oceano enter".
        Object oceano = node("oceano", context -> OceanJourney54.command(context, "enter"));
        // Each lambda captures its own part, so "temple" runs OceanJourney54.command(context,
        // "temple").
        for (String part : new String[]{"enter", "temple", "ritual", "boss", "exit"})
            Reflect.call(oceano, "then", node(part, context -> OceanJourney54.command(context, part)));
        Reflect.call(root, "then", oceano);
        Reflect.call(Reflect.call(event, "getDispatcher"), "register", root);
    }
    private OceanCommands54() {}
}
