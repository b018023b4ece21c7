/*
 * Registers a permission-gated command tree under "ouvinte", built entirely through reflection.
 * Both "castelo" and "castle" get the same children: "boss", "novo"/"new" and
 * "localizar"/"locate". node builds each literal with a permission requirement, and wraps its
 * ToIntFunction in a dynamic proxy that implements the command interface. The bare command and the
 * "novo"/"new" child both call CastleWorld56.request with false.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class CastleCommands56 {
    private static Object literal(String name) {
        return Reflect.staticCall(
                "com.mojang.brigadier.builder.LiteralArgumentBuilder",
                "literal",
                name);
    }

    /**
     * Each action gets the player from the command source, not the source itself.
     */
    private static Object player(Object source) {
        return Reflect.call(
                source,
                "m_81375_|getPlayerOrException");
    }

    private static Object node(
            String name,
            ToIntFunction<Object> action) {
        Object node = literal(name);
        // Only a result of Boolean.TRUE grants access: null or any other value denies the node,
        // and the required level is 2.
        Reflect.call(
                node,
                "requires",
                (Predicate<Object>) source -> Boolean.TRUE.equals(
                        Reflect.call(
                                source,
                                "m_6761_|hasPermission",
                                2)));

        Class<?> commandType = Reflect.type(
                "com.mojang.brigadier.Command");
        // A proxy stands in for the command interface. run passes the source from the context
        // (arguments[0]) to the action, and its int becomes the command result. toString, hashCode
        // and equals are answered by identity so the proxy works as an ordinary object. Any other
        // method throws.
        Object command = Proxy.newProxyInstance(
                commandType.getClassLoader(),
                new Class<?>[] {commandType},
                (proxy, method, arguments) -> {
                    if (method.getName().equals("run")) {
                        Object context = arguments[0];
                        return action.applyAsInt(
                                Reflect.call(context, "getSource"));
                    }
                    if (method.getName().equals("toString")) {
                        return "Castle command";
                    }
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getName().equals("equals")) {
                        return proxy == arguments[0];
                    }
                    throw new UnsupportedOperationException(
                            method.toString());
                });
        Reflect.call(node, "executes", command);
        return node;
    }

    public static void registerCommands(Object dispatcher) {
        Object root = literal("ouvinte");
        // Each pass of this loop builds a separate but identical subtree, so the two aliases share
        // no node objects.
        for (String name : new String[] {"castelo", "castle"}) {
            Object castle = node(
                    name,
                    context -> CastleWorld56.request(
                            player(context),
                            false));
            Reflect.call(
                    castle,
                    "then",
                    node(
                            "boss",
                            context -> CastleRevision416.boss(
                                    player(context))));
            for (String child : new String[] {"novo", "new"}) {
                Reflect.call(
                        castle,
                        "then",
                        node(
                                child,
                                context -> CastleWorld56.request(
                                        player(context),
                                        false)));
            }
            for (String child : new String[] {
                    "localizar",
                    "locate"}) {
                Reflect.call(
                        castle,
                        "then",
                        node(
                                child,
                                context -> CastleWorld56.locate(
                                        player(context))));
            }
            Reflect.call(root, "then", castle);
        }
        // The argument is first unwrapped through getDispatcher, and the root is registered on
        // that object.
        Reflect.call(
                Reflect.call(dispatcher, "getDispatcher"),
                "register",
                root);
    }
}
