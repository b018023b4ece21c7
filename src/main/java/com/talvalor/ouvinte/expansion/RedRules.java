/*
 * Pure rules for the sealed rooms: a seed-driven order for the five seals, step checks against
 * that order, clamped progress and chance formulas, and a grid test for walls inside a square
 * room. Nothing here holds state; callers pass every input.
 */
package com.talvalor.ouvinte.expansion;

import java.util.Random;

public final class RedRules {
    public static final int SPACING = 256;
    public static final int RADIUS = 56;
    public static final int FLOOR = 64;
    public static final int SEALS = 5;
    public static final int[][] NODES = {{-48,-48},{48,-48},{48,48},{-48,48},{0,48}};

    private RedRules() {}

    /**
     * Fisher–Yates shuffle of 0..4 seeded by the world seed, so one seed always yields the same
     * permutation.
     */
    public static int[] order(long worldSeed) {
        int[] out = {0,1,2,3,4};
        Random random = new Random(worldSeed);
        for (int index = 4; index > 0; index--) {
            int swap = random.nextInt(index + 1);
            int kept = out[index]; out[index] = out[swap]; out[swap] = kept;
        }
        return out;
    }
    /**
     * A bitmask records seen values; a duplicate or out-of-range entry fails at once, and a full
     * order sets bits 0..4, giving 31.
     */
    public static boolean validOrder(int[] order) {
        if (order.length != SEALS) return false;
        int mask = 0;
        for (int value : order) {
            if (value < 0 || value >= SEALS || (mask & (1 << value)) != 0) return false;
            mask |= 1 << value;
        }
        return mask == (1 << SEALS) - 1;
    }
    /**
     * Advances by one only when the requested seal is next in the order; anything else leaves
     * current unchanged, so 5 is terminal.
     */
    public static int nextStep(int current, int requested, int[] order) {
        return current >= 0 && current < SEALS && validOrder(order)
                && requested == order[current] ? current + 1 : current;
    }

    /**
     * Choice 1 caps at 75, others at 45; cooperative choice 2 subtracts 2, else adds 1. Base 45
     * with choice 0 stays 45.
     */
    public static int finalProgress(int base, int choice, boolean cooperative) {
        int ceiling = choice == 1 ? 75 : 45;
        int gain = choice == 2 && cooperative ? -2 : 1;
        return Math.max(0, Math.min(ceiling, base + gain));
    }

    /**
     * Each miss, up to 8, adds 18%, capped by the larger of base and 0.35: base 0.2 with 3 misses
     * gives 0.308, with 8 gives 0.35.
     */
    public static double chance(double base, int misses) {
        if (base <= 0.0) return 0.0;
        double bounded = base * (1.0 + Math.min(8, Math.max(0, misses)) * 0.18);
        return Math.min(1.0, Math.min(Math.max(0.35, base), bounded));
    }

    public static boolean room(int x, int z) {
        return Math.abs(x) < RADIUS && Math.abs(z) < RADIUS;
    }
    /**
     * Walls stand where x or z is 8 mod 16, leaving a gap where the other axis is 7..9 mod 16:
     * x=8,z=0 is open, x=8,z=4 is wall.
     */
    public static boolean wall(int x, int z) {
        if (!room(x, z)) return true;
        int lx = Math.floorMod(x + 8, 16), lz = Math.floorMod(z + 8, 16);
        return lx == 0 && Math.abs(Math.floorMod(z + 8, 16) - 8) > 1
                || lz == 0 && Math.abs(Math.floorMod(x + 8, 16) - 8) > 1;
    }
}
