/*
 * Drives the Listener's look and breath during the warning countdown, and computes a head tilt and
 * twitch from an age in ticks. warning is called with the ticks left. It does nothing on the
 * client, outside 1..50, or when SceneIsolation49 claims the tick. Otherwise it aims the look at
 * lastHeard and, from 12 ticks left, plays the breath once, gated by a boolean in the mob's
 * persistent data. Both animation methods share one 184-tick cycle, so the twitch falls where the
 * tilt starts to rise.
 */
package com.talvalor.ouvinte.flesh;

public final class ListenerDread50 {
    private static final String INHALED = "ouvinteListener50Inhaled";

    private ListenerDread50() {}

    /** Faces the last heard position and plays the warning breath once near the end of the warning. */
    public static void warning(Object mob, int remaining) {
        if (remaining <= 0 || remaining > 50) return;
        Object level = Reflect.call(mob, "m_9236_|level");
        if (Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))) return;
        if (SceneIsolation49.listenerTick(mob)) return;
        // Look toward the last heard position without moving or attacking.
        Object heard = Reflect.field(mob, "lastHeard");
        if (heard != null) {
            double x = ((Number) Reflect.field(heard, "f_82479_|x")).doubleValue();
            double y = ((Number) Reflect.field(heard, "f_82480_|y")).doubleValue();
            double z = ((Number) Reflect.field(heard, "f_82481_|z")).doubleValue();
            // Non-finite coordinates are skipped, so the look target is never NaN or infinite; the
            // target is one block above the stored point.
            if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z))
                Reflect.call(Reflect.call(mob, "m_21563_|getLookControl"), "m_24950_|setLookAt",
                    x, y + 1D, z, 8F, 8F);
        }
        if (remaining <= 12) {
            Object data = Reflect.call(mob, "getPersistentData");
            // This class never clears the flag, so the breath plays at most once per mob while the
            // flag stays in its data.
            if (!Boolean.TRUE.equals(Reflect.call(data, "m_128471_|getBoolean", INHALED))) {
                Reflect.call(data, "m_128379_|putBoolean", INHALED, true);
                Reflect.call(mob, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", "breath47"), 0.32F, 0.72F);
            }
        }
    }

    /** Returns the head tilt for a 184-tick cycle. */
    public static float listeningTilt(float ageTicks) {
        float age = Float.isFinite(ageTicks) ? ageTicks : 0F;
        // The double modulo maps negative ages into [0, 184); for example, -10 gives ((-10 % 184)
        // + 184) % 184 = 174.
        float local = ((age % 184F) + 184F) % 184F;
        if (local < 118F) return -0.31F;
        // Rises from -0.31 to 0.53 over two ticks; at local 119, smooth(0.5) = 0.5, giving -0.31 +
        // 0.42 = 0.11.
        if (local < 120F) return -0.31F + 0.84F * smooth((local - 118F) / 2F);
        if (local < 174F) return 0.53F;
        // Falls over ten ticks, from 0.53 at 174 toward -0.31 at 184, which meets the start of the
        // next cycle.
        return 0.53F - 0.84F * smooth((local - 174F) / 10F);
    }

    /** Returns the brief twitch within the 184-tick cycle. */
    public static float listeningTwitch(float ageTicks) {
        if (!Float.isFinite(ageTicks)) return 0F;
        float local = ((ageTicks % 184F) + 184F) % 184F;
        // Half a sine wave over six ticks: 0 at 118, a peak of 0.12 at 121 since (121 - 118) × π/6
        // = π/2, and back to 0 at 124.
        return local >= 118F && local < 124F ? (float) Math.sin((local - 118F) * (Math.PI / 6D)) * 0.12F : 0F;
    }

    private static float smooth(float value) {
        // Smoothstep with zero slope at both ends: 0 gives 0, 0.5 gives 0.5, 1 gives 1. Callers
        // pass values in [0, 1).
        return value * value * (3F - 2F * value);
    }
}
