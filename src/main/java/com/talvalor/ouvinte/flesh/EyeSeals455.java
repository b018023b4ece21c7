/*
 * Keeps a ring of seal mobs around each fight that shields the boss until every seal is destroyed.
 * Gates are stored per fight owner and rebuilt whenever the fight's key changes, so tick and
 * locked call ensure before reading the map. tick keeps the shield flag in step, respawns missing
 * seals and draws particle lines to the boss. hit damages seals and opens the gate once all of
 * them reach zero, and clear removes the gate and its remaining mobs.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class EyeSeals455 {
    /**
     * until is the fight tick before which further hits on this seal are ignored; hp starts at
     * max.
     */
    static final class Seal { Object mob; final double x, z; final float max; float hp; int until; Seal(double x, double z, float max) { this.x = x; this.z = z; this.max = max; this.hp = max; } }
    static final class Gate { int stage; boolean open; final List<Seal> seals = new ArrayList<>(); Gate(int stage) { this.stage = stage; } }
    static final Map<UUID, Gate> GATES = new HashMap<>();

    /**
     * For example, tour 3 gives key 3, while with tourDisabled set, phase 2 gives 102.
     */
    static int key(FinalBoss448.Fight f) { return f.tourDisabled ? 100 + f.phase : f.tour; }

    static void spawn(FinalBoss448.Fight f, Seal s) {
        s.mob = FinalBoss448.actor(f, "selo_do_olho455", s.x, f.y + 0.15, s.z, f.phase);
        Chronicles432.c(s.mob, "act448", (int)(s.hp / s.max * 100.0F));
    }

    static void ensure(FinalBoss448.Fight f) {
        var g = GATES.get(f.owner);
        if (g != null && g.stage == key(f)) return;
        clear(f);
        g = new Gate(key(f));
        GATES.put(f.owner, g);
        // Phase 1 gets 3 seals and any other phase gets 4, spaced evenly on a radius of 22 with a
        // half-step offset. With 4 seals the angles are 45, 135, 225 and 315 degrees. Max health
        // is 32 + 12·phase, which is 56 in phase 2.
        int count = f.phase == 1 ? 3 : 4;
        for (int i = 0; i < count; i++) {
            double angle = (i + 0.5) * Math.PI * 2.0 / count;
            var seal = new Seal(Math.sin(angle) * 22.0, Math.cos(angle) * 22.0, 32 + f.phase * 12);
            g.seals.add(seal);
            spawn(f, seal);
        }
        shield(f, true);
    }

    static void shield(FinalBoss448.Fight f, boolean value) { if (f.boss instanceof EyeEntity448 e) e.shield455(value); }
    static boolean locked(FinalBoss448.Fight f) { ensure(f); return !GATES.get(f.owner).open; }

    static void tick(FinalBoss448.Fight f) {
        ensure(f);
        var g = GATES.get(f.owner);
        shield(f, !g.open);
        if (g.open) return;
        for (var s : g.seals) {
            if (s.hp <= 0.0F) continue;
            if (s.mob == null || Boolean.TRUE.equals(Chronicles432.c(s.mob, "m_213877_|isRemoved")) || !FinalBoss448.ENTITIES.containsKey(Chronicles432.uuid(s.mob))) spawn(f, s);
            if (f.ticks % 12 == 0) {
                double ex = Chronicles432.xyz(f.boss, 0), ey = Chronicles432.xyz(f.boss, 1) + 5.0, ez = Chronicles432.xyz(f.boss, 2);
                for (int i = 0; i < 7; i++) {
                    // The offset (ticks % 36)/36 shifts all seven dots along the line over time;
                    // at tick 24, t runs from about 0.095 to 0.95.
                    double t = (i + (f.ticks % 36) / 36.0) / 7.0;
                    FinalBoss448.dot(f.world, f.x + s.x + (ex - f.x - s.x) * t, f.y + 1.2 + (ey - f.y - 1.2) * t,
                            s.z + (ez - s.z) * t, false, 1);
                }
            }
        }
    }

    static boolean hit(FinalBoss448.Fight f, Object entity, float amount) {
        var g = GATES.get(f.owner);
        if (g == null || g.open) return false;
        Seal s = null;
        for (var candidate : g.seals) if (candidate.mob == entity && candidate.hp > 0.0F) { s = candidate; break; }
        if (s == null) return false;
        // Hits before until are rejected. Each accepted hit removes at most 24, or the whole max
        // for a creative player. For example, 30 damage on a 44-max seal leaves 20, which shows as
        // 45.
        if (f.ticks < s.until) return false;
        s.until = f.ticks + 5;
        s.hp = Math.max(0.0F, s.hp - (FinalProgress448.creative(f.player) ? s.max : Math.min(24.0F, amount)));
        Chronicles432.c(entity, "act448", (int)(100.0F * s.hp / s.max));
        Chronicles432.c(f.world, "m_7605_|broadcastEntityEvent", entity, (byte)2);
        if (s.hp == 0.0F) {
            FinalBoss448.dot(f.world, Chronicles432.xyz(entity, 0), f.y + 1.0, Chronicles432.xyz(entity, 2), true, 14);
            Battle451.sfx(f, "olho_fratura451", 0.45F);
            FinalEncounter450.remove(f, entity);
            if (g.seals.stream().allMatch(seal -> seal.hp <= 0.0F)) {
                g.open = true;
                shield(f, false);
                f.fury.staggerUntil = f.ticks + 28;
                f.fury.riposteUntil = f.ticks + 55;
                Battle451.sfx(f, "olho_impacto451", 0.45F);
            }
        }
        return true;
    }

    static void clear(FinalBoss448.Fight f) {
        var g = GATES.remove(f.owner);
        if (g != null) for (var s : g.seals) if (s.mob != null && FinalBoss448.ENTITIES.containsKey(Chronicles432.uuid(s.mob))) FinalEncounter450.remove(f, s.mob);
        shield(f, false);
    }
}
