/*
 * Runs each loaded world's infection, encounter music and boss cue updates at the end of every
 * server tick. Each update has its own try, so a failure in one does not stop the others or the
 * remaining worlds. REPORTED remembers the keys of failing dimension and subsystem pairs, so each
 * pair prints its stack trace once and later failures stay silent.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.Set;

public final class InfectionRuntime {
    private static final Set<String> REPORTED = new HashSet<>();

    public static void serverTick(Object event) {
        // Only the END phase runs, so the work happens once per tick.
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object server = Reflect.staticCall("net.minecraftforge.server.ServerLifecycleHooks",
                "getCurrentServer");
        if (server == null) return;
        for (Object world : (Iterable<?>) Reflect.call(server, "m_129785_|getAllLevels")) {
            try {
                Reflect.staticCall("com.talvalor.ouvinte.infection.Infection", "tick", world);
                UnboundedInfection.fastTick(world);
            } catch (RuntimeException error) {
                String key = String.valueOf(Reflect.call(world, "m_46472_|dimension"));
                if (REPORTED.add(key)) {
                    System.err.println("[Ouvinte 4.5] Infection tick in " + key);
                    error.printStackTrace();
                }
            }
            try {
                MotherMusicSession.tick(world);
            } catch (RuntimeException error) {
                String key = "music:" + Reflect.call(world, "m_46472_|dimension");
                if (REPORTED.add(key)) {
                    System.err.println("[Ouvinte 4.5] Encounter music tick in " + key);
                    error.printStackTrace();
                }
            }
            try {
                BossCueSession.tick(world);
            } catch (RuntimeException error) {
                String key = "cue:" + Reflect.call(world, "m_46472_|dimension");
                if (REPORTED.add(key)) {
                    System.err.println("[Ouvinte 4.6] Boss cue tick in " + key);
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps age linearly onto 0..100 over 3_600 units, computed in long to avoid overflow: 1_800
     * gives 50, anything at or past 3_600 gives 100, and negative ages give 0.
     */
    public static int severity(int age) {
        return (int) Math.min(100L, Math.max(0L, age * 100L / 3_600L));
    }

    private InfectionRuntime() { }
}
