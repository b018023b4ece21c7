/*
 * Keeps quest progress in one int: the five low bits mark collected records, the next two bits are
 * the escape and chase flags, and count and all look only at the record bits.
 */
package com.talvalor.ouvinte;

public final class QuestRules {
    public static final int RECORDS = 5;
    public static final int FULL_MASK = (1 << RECORDS) - 1;
    public static final int ESCAPED_FLAG = 1 << RECORDS;
    public static final int CHASE_FLAG = ESCAPED_FLAG << 1;

    private QuestRules() {}

    public static int count(int mask) {
        return Integer.bitCount(mask & FULL_MASK);
    }

    public static int collect(int mask, int index) {
        if (index < 0 || index >= RECORDS) throw new IllegalArgumentException("record index");
        // Masking with FULL_MASK drops both flag bits, so the result holds records only.
        return (mask & FULL_MASK) | (1 << index);
    }

    public static boolean all(int mask) {
        return (mask & FULL_MASK) == FULL_MASK;
    }

    public static boolean canExit(int mask, boolean escaped) {
        return all(mask) && escaped;
    }

    public static int encounterSeconds(int configured, int mask) {
        // Each record cuts 15 percent: 160 with all five records gives 160*25/100 = 40, while 30
        // would give 7 and is raised to 18.
        return Math.max(18, configured * (100 - count(mask) * 15) / 100);
    }

    public static double aggression(int mask) {
        return 1D + count(mask) * 0.085D;
    }
}
