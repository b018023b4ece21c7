/*
 * Registers a second "ouvinte" root, which adds boss and cavern scenes under "oceano" and an
 * "incubacao" test command. Brigadier's dispatcher merges literal nodes that share a name, so
 * these children join the same-named tree rather than replacing it. Each scene first runs the
 * journey's "enter" step and stops if that returns 0. Every leaf node needs permission level 2 and
 * runs through a proxied Command.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class OceanCommands55 {
    private static Object literal(String name) {
        return Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", name);
    }

    /**
     * Works the same way as the node builder for the first command set, differing only in the
     * proxy's toString text.
     */
    private static Object node(String name, ToIntFunction<Object> action) {
        Object builder = literal(name);
        Reflect.call(builder, "requires", (Predicate<Object>) source ->
                Boolean.TRUE.equals(Reflect.call(source, "m_6761_|hasPermission", 2)));
        Class<?> command = Reflect.type("com.mojang.brigadier.Command");
        Reflect.call(builder, "executes", Proxy.newProxyInstance(command.getClassLoader(), new Class<?>[]{command},
                (proxy, method, args) -> {
                    if (method.getName().equals("run"))
                        return action.applyAsInt(Reflect.call(args[0], "getSource"));
                    if (method.getName().equals("toString")) return "Ocean expansion55 command";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    throw new UnsupportedOperationException(method.toString());
                }));
        return builder;
    }

    /**
     * Fails when the command source is not a player.
     */
    private static Object player(Object context) { return Reflect.call(context, "m_81375_|getPlayerOrException"); }
    private static int scene(Object context, String command) {
        // Entering the ocean comes first, and a zero result ends the command with 0 before any
        // scene starts.
        if (OceanJourney54.command(context, "enter") == 0) return 0;
        Object player = player(context);
        // "cave" goes to the cavern request, and every other name is passed on to the boss command
        // unchanged.
        return command.equals("cave") ? OceanCaverns55.request(player) : OceanBosses55.command(player, command);
    }

    public static void registerCommands(Object event) {
        Object root = literal("ouvinte");
        // This "oceano" literal gets no permission check or action of its own; only its children
        // do.
        Object ocean = literal("oceano");
        for (String command : new String[]{"mosasaurus", "megalodon"})
            Reflect.call(ocean, "then", node(command, context -> scene(context, command)));
        // The misspelled alias "mossaurus" runs the same scene as "mosasaurus".
        Reflect.call(ocean, "then", node("mossaurus", context -> scene(context, "mosasaurus")));
        // "caverna" and "cave" both lead to the cavern scene.
        for (String command : new String[]{"caverna", "cave"})
            Reflect.call(ocean, "then", node(command, context -> scene(context, "cave")));
        Reflect.call(root, "then", ocean);
        // The bare command tests with 60 and "fast" tests with 6; a true result maps to 1 and
        // false maps to 0.
        Object infection = node("incubacao", context -> InfectionBirth55.test(player(context), 60) ? 1 : 0);
        Reflect.call(infection, "then", node("fast", context -> InfectionBirth55.test(player(context), 6) ? 1 : 0));
        Reflect.call(root, "then", infection);
        Reflect.call(Reflect.call(event, "getDispatcher"), "register", root);
    }
    private OceanCommands55() {}
}
