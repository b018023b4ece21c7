/*
 * Client registration for realm entities, each method taking a registration event as a plain
 * Object. layers() registers model layer definitions and renderers() a renderer per
 * RealmEntities52 spec, and both also forward the event to LunarClient428.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.RealmEntities52;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public final class RealmClient52 {
    public static void layers(Object event) {
        Reflect.call(event, "registerLayerDefinition", Reflect.stat(
                "com.talvalor.ouvinte.flesh.client.RealmModel52", "LAYER"), (Supplier<Object>) CelestialModels52::layer);
        Reflect.call(event, "registerLayerDefinition", Reflect.stat(
                "com.talvalor.ouvinte.flesh.client.BurnedModel52", "LAYER"), (Supplier<Object>) BurnedListenerModel52::layer);
        LunarClient428.layers(event);
    }

    public static void renderers(Object event) {
        for (RealmEntities52.Spec spec : RealmEntities52.SPECS) {
            // burned_listener gets BurnedRenderer52, and every other spec gets RealmRenderer52.
            String renderer = "com.talvalor.ouvinte.flesh.client." + (spec.id().equals("burned_listener")
                    ? "BurnedRenderer52" : "RealmRenderer52");
            var provider = Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
            // The proxy stands in for EntityRendererProvider: any one-argument call except equals
            // builds the renderer reflectively from that argument. Object's toString, hashCode and
            // equals are answered here because a proxy routes them to this handler too, and any
            // other call throws.
            var proxy = Proxy.newProxyInstance(provider.getClassLoader(),
                    new Class<?>[] {provider}, (instance, method, args) -> {
                if (args != null && args.length == 1 && !method.getName().equals("equals")) {
                    return Reflect.make(renderer, args[0]);
                }
                if (method.getName().equals("toString")) return renderer;
                if (method.getName().equals("hashCode")) return System.identityHashCode(instance);
                if (method.getName().equals("equals")) return instance == args[0];
                throw new UnsupportedOperationException(method.toString());
            });
            Reflect.call(event, "registerEntityRenderer", RealmEntities52.type(spec.id()), proxy);
        }
        LunarClient428.renderers(event);
    }

    private RealmClient52() {}
}
