/*
 * Sets up the lunar content: entities, fauna, weapons, a command and three sound events. It also
 * answers whether a level is the lunar realm.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

public final class LunarIntegration428{
    private static boolean registered;
    @SuppressWarnings({"unchecked","rawtypes"})
    public static void register(){
        // This call runs every time, before the once-only guard; everything after the guard runs
        // on the first call only.
        LunarEntities428.register();
        if(registered)return;registered=true;
        CelestialLife429.registerFauna();
        WeaponCombat429.register();
        Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent", LunarPassage428::register);
        Object sounds=Reflect.stat("com.talvalor.ouvinte.Content","SOUNDS");
        Map audio=(Map)Reflect.stat("com.talvalor.ouvinte.Content","AUDIO");
        // Each id is registered as a variable-range sound under the ouvinte namespace, and the
        // registry result is stored in AUDIO under the bare id.
        for(String id:new String[]{"lunar_ambience428","lunar_battle428","lunar_farewell428"})
            audio.put(id,Reflect.call(sounds,"register",id,(Supplier<Object>)()->Reflect.staticCall("net.minecraft.sounds.SoundEvent","m_262824_|createVariableRangeEvent",
                    Reflect.resource("ouvinte:"+id))));
    }
    /**
     * A null level counts as not lunar; otherwise the dimension's location string must equal
     * "ouvinte:lunar_realm".
     */
    public static boolean isLunar(Object level){if(level==null)return false;Object key=Reflect.call(level,"m_46472_|dimension");return "ouvinte:lunar_realm".equals(Reflect.call(key,"m_135782_|location").toString());}
    /**
     * Isolation applies when the config asks for it or when the level is the lunar realm.
     */
    public static boolean isolated(boolean configured,Object level){return configured||isLunar(level);}
    private LunarIntegration428(){}
}
