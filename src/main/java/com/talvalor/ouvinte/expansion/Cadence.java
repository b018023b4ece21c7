package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Director;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bad-luck protection for rare event rolls. Zero chances and a disabled
 * cadence switch pass through unchanged.
 */
public final class Cadence {
    private Cadence() { }

    /** Raises the chance with consecutive misses, capped at the larger of 10% and the configured chance. */
    public static double friendChance(ServerPlayer player, double configured) {
        if (configured <= 0 || !ExpansionConfig.NATURAL.get()) return configured;
        int misses = Director.data(player).m_128451_("friendMisses");
        // Misses count up to 8, each adding 18% of the base; chances under 3% start from 3%.
        // Example: 0.05 with 4 misses gives 0.086, under the 0.1 cap.
        return Math.min(Math.max(.1, configured), Math.max(.03, configured) * (1 + Math.min(8, misses) * .18));
    }

    /** Shrinks the roll as misses accumulate and records this attempt as another miss. */
    public static double uncanny(ServerPlayer player, double roll) {
        if (!ExpansionConfig.NATURAL.get()) return roll;
        CompoundTag data = Director.data(player);
        int misses = data.m_128451_("uncannyMisses");
        data.m_128405_("uncannyMisses", Math.min(10, misses + 1));
        // The divisor uses the count from before this attempt: 1.8 at 0 misses, 3.2 at 10 or more.
        return roll / (1.8 + Math.min(10, misses) * .14);
    }
}
