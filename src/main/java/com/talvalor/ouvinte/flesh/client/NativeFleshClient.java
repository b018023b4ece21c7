/*
 * Sets up client rendering for the native flesh entities through reflection. layers registers the
 * FleshModel layer. renderers registers one proxy-based provider for each spec. scale picks a size
 * factor for the entity's kind and applies it to the poses object on all three axes.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.QueenPhases47;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

/** Client registration and scaling for the native flesh entities. */
@SuppressWarnings("unused") public final class NativeFleshClient {
    private NativeFleshClient(){}

    public static void layers(Object event){
        Reflect.call(event,"registerLayerDefinition",Reflect.stat("com.talvalor.ouvinte.flesh.client.FleshModel","LAYER"),(Supplier<Object>)FleshModels::layer);
    }

    public static void renderers(Object event){
        var providerType=Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
        var provider=Proxy.newProxyInstance(providerType.getClassLoader(),new Class<?>[]{providerType},(object,method,args)->{
            if("create".equals(method.getName())&&args!=null&&args.length==1)return Reflect.make("com.talvalor.ouvinte.flesh.client.FleshRenderer",args[0]);
            // A fallback for a call with a different method name: any single argument whose class
            // name ends in EntityRendererProvider$Context still yields a FleshRenderer. This check
            // comes before the Object methods.
            if(args!=null&&args.length==1&&args[0]!=null&&args[0].getClass().getName().endsWith("EntityRendererProvider$Context"))
                return Reflect.make("com.talvalor.ouvinte.flesh.client.FleshRenderer",args[0]);
            if("toString".equals(method.getName()))return "Ouvinte native flesh renderer";
            if("hashCode".equals(method.getName()))return System.identityHashCode(object);
            if("equals".equals(method.getName()))return object==args[0];
            throw new UnsupportedOperationException(method.toString());
        });
        // The same provider instance is shared, so every type listed in SPECS is drawn by
        // FleshRenderer.
        for(var spec:NativeFlesh.SPECS)Reflect.call(event,"registerEntityRenderer",NativeFlesh.type(spec.id()),provider);
    }

    public static void scale(Object entity,Object poses){
        // The queen's factor is twice QueenPhases47.scale of its current phase, so a phase scale
        // of 1.5 gives 3.0. The other kinds have fixed factors, and unknown kinds keep 1.
        float scale=switch(NativeFlesh.kind(entity)){case "flesh_worm_queen"->2F*QueenPhases47.scale(QueenPhases47.phase(entity));case "flesh_worm_giant"->5.4F;case "flesh_worm"->0.95F;case "flesh_worm_larva"->0.55F;default->1F;};
        Reflect.call(poses,"m_85841_|scale",scale,scale,scale);
    }
}
