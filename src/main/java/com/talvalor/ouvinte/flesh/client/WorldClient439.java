/*
 * Registers this mod's layer definition and entity renderers by calling reflective methods on
 * event objects. Renderers are supplied as dynamic proxies of EntityRendererProvider that
 * construct the actual renderer class from the call's first argument.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.Worlds439;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public final class WorldClient439 {

  public static void layers(Object event) {
    // The layer key is read reflectively from WorldModel439.LAYER, so it matches the key that
    // WorldRenderer439 bakes from.
    Reflect.call(event, "registerLayerDefinition", Reflect.stat(
        "com.talvalor.ouvinte.flesh.client.WorldModel439",
        "LAYER"), (Supplier<Object>) WorldModels439::layer);
  }

  public static void renderers(Object event) {
    Class<?> provider = Reflect.type(
        "net.minecraft.client.renderer.entity.EntityRendererProvider");
    Object normal = Proxy.newProxyInstance(provider.getClassLoader(),
        new Class<?>[] { provider }, (proxy, method, args) -> {
          // Object methods are answered here because toString and hashCode arrive with null args,
          // and falling through would index args[0].
          if (method.getName().equals("toString"))
            return "WorldRenderer439";
          if (method.getName().equals("hashCode"))
            return System.identityHashCode(proxy);
          if (method.getName().equals("equals"))
            return proxy == args[0];
          // Any other call is treated as the factory call, and its first argument is passed to the
          // renderer's constructor.
          return Reflect.make(
              "com.talvalor.ouvinte.flesh.client.WorldRenderer439",
              args[0]);
        });
    for (int i = 0; i < Worlds439.IDS.length; i++) {
      // The first two IDs each get their own silhouette proxy, and all later IDs share the single
      // normal proxy.
      Object renderer = i < 2
          ? Proxy.newProxyInstance(provider.getClassLoader(),
              new Class<?>[] { provider }, (proxy, method, args) -> {
                if (method.getName().equals("toString"))
                  return "SilhouetteRenderer440";
                if (method.getName().equals("hashCode"))
                  return System.identityHashCode(proxy);
                if (method.getName().equals("equals"))
                  return proxy == args[0];
                return Reflect.make(
                    "com.talvalor.ouvinte.flesh.client.SilhouetteRenderer440",
                    args[0]);
              })
          : normal;
      Reflect.call(event, "registerEntityRenderer",
          Worlds439.type(Worlds439.IDS[i]),
          renderer);
    }
  }
}
