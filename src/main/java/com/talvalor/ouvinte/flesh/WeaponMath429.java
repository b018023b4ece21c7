package com.talvalor.ouvinte.flesh;

/**
 * Side-effect-free combat formulas used by both weapons.
 */
public final class WeaponMath429 {
    /** Minimum distance from the eyes for a lance hit, in blocks. */
    public static final double MIN_REACH = 2.0;
    /** Maximum lance reach, in blocks. */
    public static final double MAX_REACH = 4.5;
    /** Jab cooldown in ticks. */
    public static final int JAB_COOLDOWN = 20;
    /** Ticks of use before a charge can hit. */
    public static final int CHARGE_WINDUP = 10;
    /** Ticks before the same target can be charged again. */
    public static final int TARGET_COOLDOWN = 10;

    private WeaponMath429() {
    }

    /** Bonus damage for a mace smash after the given fall distance. */
    public static float smashBonus(float fallDistance) {
        // Falls of 1.5 blocks or less and non-finite distances give no bonus.
        if (!Float.isFinite(fallDistance) || fallDistance <= 1.5F) return 0.0F;
        float firstMetres = Math.min(fallDistance, 3.0F);
        float nextMetres = Math.min(Math.max(fallDistance - 3.0F, 0.0F), 5.0F);
        float beyondEight = Math.max(fallDistance - 8.0F, 0.0F);
        // Worked example: a 10-block fall gives 3 × 4 + 5 × 2 + 2 = 24.
        return firstMetres * 4.0F + nextMetres * 2.0F + beyondEight;
    }

    /** True only when health or absorption actually dropped. */
    public static boolean actualHit(float healthBefore, float absorptionBefore,
                                    float healthAfter, float absorptionAfter) {
        // Non-finite readings after the hit count as no hit.
        if (!Float.isFinite(healthAfter) || !Float.isFinite(absorptionAfter)) return false;
        return healthAfter < healthBefore || absorptionAfter < absorptionBefore;
    }

    /** Speed of the attacker relative to the target along the look direction. */
    public static double closingSpeed(double selfX, double selfY, double selfZ,
                                      double targetX, double targetY, double targetZ,
                                      double lookX, double lookY, double lookZ) {
        double lookLength = Math.sqrt(lookX * lookX + lookY * lookY + lookZ * lookZ);
        // A zero or invalid look vector gives 0 instead of a division by zero.
        if (!Double.isFinite(lookLength) || lookLength < 1.0E-8) return 0.0;
        // charge passes velocities here, so this is the attacker's velocity relative to the
        // target, projected onto the look direction.
        double toTargetX = selfX - targetX;
        double toTargetY = selfY - targetY;
        double toTargetZ = selfZ - targetZ;
        double dot = toTargetX * lookX + toTargetY * lookY + toTargetZ * lookZ;
        double speed = dot / lookLength;
        // Falling behind the target gives 0, never a negative speed.
        return Double.isFinite(speed) ? Math.max(0.0, speed) : 0.0;
    }

    /** Charge damage from the closing speed, capped at 48. */
    public static float chargeDamage(double speed) {
        if (!Double.isFinite(speed) || speed < 4.6) return 0.0F;
        // Below 4.6 there is no damage; 10 blocks/s gives 12, and the cap of 48 is reached at 40
        // blocks/s.
        return (float) Math.min(48.0, speed * 1.2);
    }

    /**
     * Returns -1 before the windup ends, then 0 below 100 ticks of use,
     * 1 below 200 ticks and 2 afterwards.
     */
    public static int chargeStage(int usedTicks) {
        if (usedTicks < CHARGE_WINDUP) return -1;
        // With CHARGE_WINDUP at 10, stage 1 starts at 100 ticks and stage 2 at 200.
        return usedTicks < CHARGE_WINDUP + 90 ? 0 : usedTicks < CHARGE_WINDUP + 190 ? 1 : 2;
    }

    public static boolean inReach(double eyeDistance, double blockDistance) {
        // The hit point must be more than 0.025 closer than the first block on the look line.
        return Double.isFinite(eyeDistance)
                && eyeDistance >= MIN_REACH
                && eyeDistance <= MAX_REACH
                && eyeDistance < blockDistance - 0.025;
    }
}
