/*
 * Clamped arithmetic for chase pressure, from 0 to 600, which scales the pursuit and corridor
 * speeds.
 */
package com.talvalor.ouvinte;

public final class HuntRules {
    public static final int MAX_PRESSURE = 600;
    public static final int NORMAL_HEALTH = 110;
    public static final int TRUE_HEALTH = 210;
    public static final int BOSS_HEALTH = 440;

    private HuntRules(){}

    /** Running raises pressure by one per call; otherwise it drops by two. */
    public static int pressure(int previous, boolean running) {
        // Input is clamped first, so 700 while running stays at 600, and 1 while not running drops
        // to 0.
        int clamped = Math.max(0, Math.min(MAX_PRESSURE, previous));
        return Math.max(0, Math.min(MAX_PRESSURE, clamped + (running ? 1 : -2)));
    }

    public static double pursuitMultiplier(int pressure) {
        double clamped = Math.max(0, Math.min(MAX_PRESSURE, pressure));
        // Pressure 300 gives 1.16; the multiplier spans 1.0 to 1.32 and corridorSpeed spans 0.36
        // to 0.43.
        return 1.0D + 0.32D * clamped / MAX_PRESSURE;
    }

    public static double corridorSpeed(int pressure) {
        double clamped = Math.max(0, Math.min(MAX_PRESSURE, pressure));
        return 0.36D + 0.07D * clamped / MAX_PRESSURE;
    }
}
