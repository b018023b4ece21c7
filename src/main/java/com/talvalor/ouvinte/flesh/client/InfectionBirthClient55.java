/*
 * Registers client rendering for the InfectionBirth55 entity type by calling methods on event
 * objects through reflection. layers registers the BloodEchoModel55 LAYER with
 * BloodEchoModels55::layer as its supplier. renderers builds a dynamic proxy in place of
 * EntityRendererProvider and registers it.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.InfectionBirth55;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

/** Client registration for the blood echo entity. */
@SuppressWarnings("unused") public final class InfectionBirthClient55 {
    private InfectionBirthClient55(){}

    public static void layers(Object event){
        Reflect.call(event,"registerLayerDefinition",Reflect.stat("com.talvalor.ouvinte.flesh.client.BloodEchoModel55","LAYER"),(Supplier<Object>)BloodEchoModels55::layer);
    }

    public static void renderers(Object event){
        var providerType=Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
        // The proxy answers the Object methods itself: hashCode is the identity hash and equals
        // compares by reference.
        var provider=Proxy.newProxyInstance(providerType.getClassLoader(),new Class<?>[]{providerType},(object,method,args)->{
            if(method.getName().equals("toString"))return "BloodEchoRenderer55";
            if(method.getName().equals("hashCode"))return System.identityHashCode(object);
            if(method.getName().equals("equals"))return object==args[0];
            // Checked after equals, because equals also takes one argument. Every other
            // one-argument call gets a new BloodEchoRenderer55 built from that argument, and all
            // remaining calls throw.
            if(args!=null&&args.length==1)return Reflect.make("com.talvalor.ouvinte.flesh.client.BloodEchoRenderer55",args[0]);
            throw new UnsupportedOperationException(method.toString());
        });
        Reflect.call(event,"registerEntityRenderer",InfectionBirth55.type(),provider);
    }
}
