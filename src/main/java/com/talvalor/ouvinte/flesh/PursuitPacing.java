/*
 * Pure decision functions with no game access; PursuitLogic supplies squared distances and flags,
 * and uses the results to gate bursts and targets and to choose a navigation speed.
 */
package com.talvalor.ouvinte.flesh;

/**
 * Windup, burst, cooldown and speed tuning for pursuing mobs.
 */
public final class PursuitPacing {
    public static final int RED_WINDUP = 18;
    public static final int RED_BURST = 38;
    public static final int RED_COOLDOWN = 112;
    public static final int MOTHER_WINDUP = 24;
    public static final int MOTHER_BURST = 42;
    public static final int MOTHER_COOLDOWN = 136;

    public static final double RED_SPEED = 1.38;
    public static final double RED_BURST_SPEED = 1.95;
    public static final double MOTHER_SPEED = 1.32;
    public static final double MOTHER_BURST_SPEED = 1.86;

    /**
     * Squared distance must lie within a band: 18 to 76 blocks for the mother, 7 to 42 otherwise.
     * For example, a mother at squared distance 400 (20 blocks) passes, since 324 <= 400 <= 5776.
     * NaN and infinite distances always fail.
     */
    public static boolean shouldBurst(boolean mother, double squaredDistance, boolean sight,
            boolean suppressed, int cooldown) {
        double close = mother ? 18.0 : 7.0;
        double far = mother ? 76.0 : 42.0;
        return !suppressed && cooldown == 0 && sight
            && Double.isFinite(squaredDistance) && squaredDistance >= close * close
            && squaredDistance <= far * far;
    }

    /**
     * range is squared before the comparison; range 128 allows squared distances up to 16384, and
     * negative or non-finite values are rejected.
     */
    public static boolean validTarget(boolean alive, boolean creative, boolean spectator,
            boolean sameDimension, boolean peaceful, double squaredDistance, double range) {
        return alive && !creative && !spectator && sameDimension && !peaceful
            && Double.isFinite(squaredDistance) && squaredDistance >= 0.0
            && squaredDistance <= range * range;
    }

    /**
     * Any windup gives speed 0, and any remaining burst picks the faster speed for that mob kind.
     */
    public static double speed(boolean mother, int windup, int burst) {
        if (windup > 0) return 0.0;
        if (mother) return burst > 0 ? MOTHER_BURST_SPEED : MOTHER_SPEED;
        return burst > 0 ? RED_BURST_SPEED : RED_SPEED;
    }

    private PursuitPacing() {}
}
