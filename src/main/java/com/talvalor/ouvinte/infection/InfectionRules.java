/*
 * Small static formulas for the infection. Severity and spread budget are delegated to the flesh
 * package, while pulse hits, boss phase and stage are computed here from plain numbers.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.flesh.InfectionRuntime;
import com.talvalor.ouvinte.flesh.UnboundedInfection;

/** Pure rules kept separate from Minecraft objects. */
public final class InfectionRules {
    public static final int VEINS = 10, NODE_CHANNEL = 200, HEART_CHANNEL = 240;
    public static final int RADIUS = Integer.MAX_VALUE;
    public static final int MAX_EDITS = Integer.MAX_VALUE, BOSS_THRESHOLD = 3600;
    private InfectionRules() {}
    public static int severity(int editCount) { return InfectionRuntime.severity(editCount); }
    /**
     * Covered targets never hit. Example: width 3 hits when the distance past the wave is strictly
     * between 1.4 and 4.6.
     */
    public static boolean pulseHits(double distancePastWave, double width, boolean cover) { return !cover && Math.abs(distancePastWave - width) < 1.6D; }
    public static int spreadBudget(int editCount, int frontier) { return UnboundedInfection.spreadBudget(editCount, frontier); }
    /**
     * Both comparisons are strict. With max 100, health 70 gives phase 1, health 50 gives 2, and
     * exactly 33 gives 3.
     */
    public static int phase(float health, float max) { return health > max * .66F ? 1 : health > max * .33F ? 2 : 3; }
    /**
     * Stage 2 starts at 1800 edits, half of 3600 by integer division, and stage 1 starts at 500.
     * Once the boss is born the stage is 3 whatever the count.
     */
    public static int stage(int editCount, boolean bossBorn) { return bossBorn ? 3 : editCount >= BOSS_THRESHOLD / 2 ? 2 : editCount >= 500 ? 1 : 0; }
}
