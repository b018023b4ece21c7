// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (not the real class): only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

/** Backed by java.util.Random. */
public interface RandomSource {
    static RandomSource m_216327_() { return new Simple(new Random()); }
    static RandomSource m_216335_(long seed) { return new Simple(new Random(seed)); }
    static RandomSource m_216343_() { return m_216327_(); }
    Random random();
    default RandomSource m_213769_() { return new Simple(new Random(random().nextLong())); }
    default void m_188584_(long seed) { random().setSeed(seed); }
    default int m_188502_() { return random().nextInt(); }
    default int m_188503_(int bound) { return random().nextInt(bound); }
    default int m_216339_(int lo, int hi) { return lo + random().nextInt(hi - lo); }
    default int m_216332_(int lo, int hi) { return lo + random().nextInt(hi - lo + 1); }
    default long m_188505_() { return random().nextLong(); }
    default boolean m_188499_() { return random().nextBoolean(); }
    default float m_188501_() { return random().nextFloat(); }
    default double m_188500_() { return random().nextDouble(); }
    default double m_188583_() { return random().nextGaussian(); }
    default double m_216328_(double mean, double spread) { return mean + spread * (random().nextDouble() - random().nextDouble()); }
    record Simple(Random random) implements RandomSource {}
}
