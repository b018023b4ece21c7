/*
 * Pure functions that turn world time into a day number and a 0 to 1 intensity that scales animal,
 * deformation, hiding and sound pacing.
 */
package com.talvalor.ouvinte;

public final class HorrorProgression {
    public static int day(long worldTime, int recorded) {
        // Whole 24000 spans plus one, capped at 36500 and never below recorded or 1: time 50000
        // gives 3, but recorded 5 returns 5.
        long calculated = Math.max(0, worldTime) / 24_000L + 1L;
        return Math.max(Math.max(1, recorded), (int)Math.min(36_500L, calculated));
    }

    public static double intensity(int day) {
        // Rises linearly from 0 on day 1 to 1 on day 15; day 8 gives 0.5, which yields a roll of
        // 60, a cooldown of 270 and a sound minimum of 90.
        return Math.min(1D, Math.max(0, day - 1) / 14D);
    }

    public static double animalChance(double configured, int day) {
        double requested = Math.max(0D, configured);
        return Math.min(0.55D, requested * (1.75D + 3.25D * intensity(day)));
    }

    public static int animalRollSeconds(int day) {
        return (int)Math.round(75D - 30D * intensity(day));
    }

    public static int animalCooldownSeconds(int day) {
        return (int)Math.round(360D - 180D * intensity(day));
    }

    public static double deformationChance(int day) {
        return 0.025D + 0.025D * intensity(day);
    }

    public static double hideChance(int day) {
        return day < 3 ? 0D : 0.065D + 0.055D * intensity(day);
    }

    public static int soundMinimumSeconds(int day) {
        return (int)Math.round(120D - 60D * intensity(day));
    }

    private HorrorProgression() {}
}
