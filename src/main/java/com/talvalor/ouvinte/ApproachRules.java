/*
 * Maps elapsed ticks to a closing distance and a footstep interval. The distance holds at 10000
 * for 20 ticks, then falls as 1 − progress² to no less than 1, and is 0 from tick 200.
 */
package com.talvalor.ouvinte;

public final class ApproachRules {
    public static final int START_DISTANCE = 10000;
    public static final int DURATION = 200; // 10 seconds
    public static final int HOLD_TICKS = 20; // 1 second

    private ApproachRules() {}

    public static int distance(int elapsed) {
        // Example: elapsed 110 gives progress 90/180 = 0.5, so the distance is 7500.
        double progress = Math.max(0, Math.min(DURATION - HOLD_TICKS, elapsed - HOLD_TICKS))
                / (double) (DURATION - HOLD_TICKS);
        if (elapsed >= DURATION) return 0;
        // Eases in slowly, then closes the final distance quickly.
        return Math.max(1, (int) Math.ceil(START_DISTANCE * (1.0 - progress * progress)));
    }

    public static int footstepInterval(int elapsed) {
        return Math.max(4, 20 - Math.max(0, elapsed) / 12);
    }
}
