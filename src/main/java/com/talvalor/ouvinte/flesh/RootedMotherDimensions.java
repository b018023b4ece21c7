/*
 * Sizes the boss's collision box by phase: scale 1.0, 1.18 or 1.38, so phase 3 is 7.4 * 1.38 ≈
 * 10.21 wide and 17.94 tall.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;

/** Phase-dependent collision size for the Flesh Mother. */
public final class RootedMotherDimensions {
    public static final float BASE_WIDTH = 7.4F, BASE_HEIGHT = 13.0F;
    public static float scale(int phase) { return phase >= 3 ? 1.38F : phase == 2 ? 1.18F : 1.0F; }
    public static Object dimensions(int phase) {
        float s = scale(phase);
        return Reflect.staticCall("net.minecraft.world.entity.EntityDimensions",
                "m_20395_|scalable", BASE_WIDTH * s, BASE_HEIGHT * s);
    }
    public static void changed(Object boss,Object e){
        // Only changes to the PHASE data key matter; sizePhase44 holds the last sized phase, so
        // dimensions refresh once per actual phase change.
        if(e!=Reflect.field(boss,"PHASE"))return;
        int p=((Number)Reflect.call(boss,"phase")).intValue();
        try{Field last=boss.getClass().getField("sizePhase44");
            if(last.getInt(boss)==p)return; last.setInt(boss,p);
        }catch(ReflectiveOperationException reflectiveException){throw new IllegalStateException("Mother collision phase",reflectiveException);}
        Reflect.call(boss,"m_6210_|refreshDimensions");
    }
    private RootedMotherDimensions() {}
}
