/*
 * Adds a roll-and-pitch sway to the client camera when a live giant flesh worm is near the player,
 * reaching game classes through reflection. Each call scans entities around the player at most
 * once per game tick, tracks each worm's ground state to detect landings, and eases a shared
 * amplitude toward the strongest worm's strength. The sway angles then come from the partial-tick
 * time and are added to the camera's current roll and pitch. Losing the player or switching levels
 * clears all tracked state.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class GiantWormCamera {
    private static final double RANGE = 48.0;

    private static final class Trace {
        boolean seen;
        boolean ground;
        // Far in the past, so no landing counts until one is actually seen.
        long impact = Long.MIN_VALUE / 2;
    }

    /**
     * Weak keys let removed worm entities drop out without explicit cleanup.
     */
    private static final Map<Object, Trace> TRACKS = Collections.synchronizedMap(new WeakHashMap<>());

    private static Object lastLevel;
    private static long lastTick = Long.MIN_VALUE;
    private static float amplitude;

    public static void camera(Object camera) {
        // The reduced-motion option zeroes the amplitude so the sway stops at once instead of
        // easing out.
        if ((boolean) Reflect.call(Reflect.stat("com.talvalor.ouvinte.ClientOptions", "REDUCED"), "get")) {
            amplitude = 0;
            return;
        }

        var minecraft = Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
        var player = Reflect.field(minecraft, "f_91074_|player");
        var level = Reflect.field(minecraft, "f_91073_|level");
        if (player == null || level == null) {
            reset(level);
            return;
        }

        if (lastLevel != level) reset(level);
        long tick = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
        // Render frames within one tick skip the scan and easing and reuse the current amplitude.
        if (tick != lastTick) {
            lastTick = tick;
            float target = 0;
            var query = Reflect.call(Reflect.call(player, "m_20191_|getBoundingBox"),
                    "m_82400_|inflate", RANGE);
            List<?> worms = (List<?>) Reflect.call(level, "m_45976_|getEntitiesOfClass",
                    Reflect.type("com.talvalor.ouvinte.flesh.NativeFleshEntity"), query);
            for (Object worm : worms) {
                if (!NativeFlesh.kind(worm).equals("flesh_worm_giant")
                        || !(boolean) Reflect.call(worm, "m_6084_|isAlive")) continue;
                if (Math.abs(number(player, "m_20186_|getY") - number(worm, "m_20186_|getY")) > 12) continue;
                var trace = TRACKS.computeIfAbsent(worm, ignored -> new Trace());
                boolean ground = (boolean) Reflect.call(worm, "m_20096_|onGround");
                // A landing needs an earlier airborne sighting, so a worm first seen on the ground
                // never counts as an impact.
                if (trace.seen && !trace.ground && ground) trace.impact = tick;
                trace.seen = true;
                trace.ground = ground;
                target = Math.max(target, strength(
                        Math.sqrt(((Number) Reflect.call(player, "m_20280_|distanceToSqr", worm)).doubleValue()),
                        tick - trace.impact, !ground));
            }
            // Closes 34% of the gap per tick: easing from 0 toward 1 gives 0.34, then about 0.564.
            amplitude += (target - amplitude) * 0.34f;
            // Snapping tiny values to zero lets the check below skip the camera calls.
            if (amplitude < 0.001f) amplitude = 0;
        }
        if (amplitude == 0) return;

        float[] offsets = angles(tick + ((Number) Reflect.call(camera, "getPartialTick")).doubleValue(), amplitude);
        Reflect.call(camera, "setRoll", ((Number) Reflect.call(camera, "getRoll")).floatValue() + offsets[0]);
        Reflect.call(camera, "setPitch", ((Number) Reflect.call(camera, "getPitch")).floatValue() + offsets[1]);
    }

    public static float strength(double distance, long ticksSinceImpact, boolean airborne) {
        if (!Double.isFinite(distance) || distance < 0 || distance >= RANGE) return 0;
        // At distance 24, proximity is 0.5^1.45, about 0.366.
        float proximity = (float) Math.pow(1.0 - distance / RANGE, 1.45);
        float emergence = (airborne ? 0.8f : 0.45f)
                + (ticksSinceImpact >= 0 && ticksSinceImpact < 14 ? (1 - ticksSinceImpact / 14f) * 0.65f : 0);
        return Math.min(1.5f, proximity * emergence);
    }

    public static float[] angles(double time, float intensity) {
        // NaN or infinite intensity becomes 0, and any other value is clamped to 0..1.5.
        float safe = Math.max(0, Math.min(1.5f, Float.isFinite(intensity) ? intensity : 0));
        if (!Double.isFinite(time)) time = 0;
        // Roll and pitch use different frequencies and a phase offset so they don't move in step.
        // At intensity 1.5 they peak at 1.05 and 0.675.
        float roll = (float) Math.sin(time * 0.93) * safe * 0.7f;
        float pitch = (float) Math.sin(time * 1.31 + 0.8) * safe * 0.45f;
        return new float[]{roll, pitch};
    }

    private static double number(Object target, String method) {
        return ((Number) Reflect.call(target, method)).doubleValue();
    }

    private static void reset(Object level) {
        lastLevel = level;
        lastTick = Long.MIN_VALUE;
        amplitude = 0;
        TRACKS.clear();
    }

    private GiantWormCamera() {
    }
}
