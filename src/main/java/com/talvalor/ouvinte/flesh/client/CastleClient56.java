/*
 * Registers the castle model layer and a renderer for each castle entity kind, calling the event
 * objects through reflection. layers hands the event the CastleModel56.LAYER key with
 * CastleModels56::layer as the definition supplier. renderers builds one proxy that implements the
 * renderer provider interface and registers that same proxy for every entry in
 * CastleModels56.KINDS.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public final class CastleClient56 {

    private CastleClient56() {
    }

    public static void layers(Object event) {
        Reflect.call(event, "registerLayerDefinition",
                Reflect.stat("com.talvalor.ouvinte.flesh.client.CastleModel56", "LAYER"),
                (Supplier<Object>) CastleModels56::layer);
    }

    public static void renderers(Object event) {
        // The provider interface is found by name, and the proxy below implements it with a
        // handler.
        Class<?> provider = Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
        // single provider proxy that builds a CastleRenderer56 from the context argument
        Object renderer = Proxy.newProxyInstance(provider.getClassLoader(),
                new Class<?>[]{provider},
                (proxy, method, args) -> {
                    // A proxy also sends toString, hashCode and equals to the handler, so they are
                    // answered here with identity semantics.
                    if (method.getName().equals("toString")) {
                        return "CastleRenderer56";
                    }
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    // Any other one-argument call is taken as the factory call: the context
                    // argument goes to the CastleRenderer56 constructor, so each call builds a new
                    // renderer.
                    if (args != null && args.length == 1) {
                        return Reflect.make("com.talvalor.ouvinte.flesh.client.CastleRenderer56", args[0]);
                    }
                    throw new UnsupportedOperationException(method.toString());
                });
        // Each kind is turned into its entity type through CastleEntities56.type, and all kinds
        // share the one provider.
        for (var kind : CastleModels56.KINDS) {
            Reflect.call(event, "registerEntityRenderer",
                    Reflect.staticCall("com.talvalor.ouvinte.flesh.CastleEntities56", "type", kind),
                    renderer);
        }
    }
}
