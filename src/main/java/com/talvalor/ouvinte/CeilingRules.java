package com.talvalor.ouvinte;

public final class CeilingRules {
    private CeilingRules() {}
    /**
     * Unsupported always drops. Otherwise base reach is 3.2, widened to 9 when watched, or 6 after
     * 70 ticks.
     */
    public static boolean drops(int ticks,double horizontal,double vertical,boolean watched,boolean visible,boolean supported){
        if(!supported) return true;
        // Only drop after a short delay, with the target visible and not far below.
        if(ticks<16 || !visible || vertical<-.5) return false;
        return horizontal<3.2 || watched&&horizontal<9 || ticks>=70&&horizontal<6;
    }
}
