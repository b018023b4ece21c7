/*
 * Registers the five boss music sound events under the mod namespace and records each registration
 * in the shared AUDIO map by key.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

public final class BossMusicContent {
    private static boolean registered;
    public static void register() {
        if (registered) return;
        Object registry=Reflect.stat("com.talvalor.ouvinte.Content","SOUNDS"); Map<String,Object> map=(Map<String,Object>)Reflect.stat("com.talvalor.ouvinte.Content","AUDIO");
        // Each key is used both as the registry name and as the path of its ouvinte: resource
        // location.
        for (String key:new String[]{"mother_combat_1","mother_combat_2","mother_combat_3","queen_combat","mother_dying"}) map.put(key,Reflect.call(registry,"register",key,(Supplier<Object>)()->Reflect.staticCall("net.minecraft.sounds.SoundEvent","m_262824_|createVariableRangeEvent",Reflect.resource("ouvinte:"+key))));
        registered=true;
    }
    private BossMusicContent() {}
}
