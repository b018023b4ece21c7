/*
 * Registers the haunt model layer, and one shared renderer provider for every haunt entity type
 * plus the castle ghost, all through Reflect calls on the passed event object.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CastleEntities56;
import com.talvalor.ouvinte.flesh.HauntEntities435;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public final class HauntClient435 {
    public static void layers(Object e) { Reflect.call(e, "registerLayerDefinition", Reflect.stat("com.talvalor.ouvinte.flesh.client.HauntModel435", "LAYER"), (Supplier<Object>) HauntModels435::layer); }
    public static void renderers(Object e) { Class<?> p = Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
        // provider proxy that builds a HauntRenderer435 from the renderer context
        Object prov = Proxy.newProxyInstance(p.getClassLoader(), new Class[] { p }, (px, m, args) -> m.getName().equals("toString") ? "HauntRenderer435" : m.getName().equals("hashCode") ? System.identityHashCode(px) : m.getName().equals("equals") ? px == args[0] : Reflect.make("com.talvalor.ouvinte.flesh.client.HauntRenderer435", args[0]));
        for (String id : HauntEntities435.IDS) Reflect.call(e, "registerEntityRenderer", HauntEntities435.type(id), prov); Reflect.call(e, "registerEntityRenderer", CastleEntities56.type("castle_ghost56"), prov); }
}
