/*
 * Runs the boss's eye-glyph attack phase one tick at a time. tick picks a pattern per cycle,
 * glides the boss to a new spot and spawns timed hazard markers through glyph at set ticks of the
 * cycle. hazards then ages each marker, grows or moves it, sends its state to its entity and
 * damages the player while a live marker covers them. hit gathers player damage into bursts that
 * stagger the boss and wipe every hazard via clear. The arena centre is s.x on x and 0 on z, and
 * an angle maps to x by sine and to z by cosine.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Iterator;

/**
 * Battle personality built from timed eye glyphs. The boss materialises rings, beams, circles
 * and cones with finite lifetimes and timing behaviour. Rotations, growing diameters, delayed
 * eruption and orbiting are all encoded in the created object.
 */
public final class Battle451 {

    /**
     * One timed hazard: kind selects the shape tested in contains (0 ring, 1 beam, 2 disc,
     * anything else cone); born, delay and life are tick counts, and the hazard is live once age
     * reaches delay and is removed once age reaches life.
     */
    final static class Glyph {
        Object mob;
        int kind, born, delay, life;
        /**
         * size is the radius at creation, speed the radius change per live tick, and orbit, spin
         * and centerX/centerZ move the glyph only when orbit is positive.
         */
        double x, z, size, angle, speed, orbit, spin, centerX, centerZ;
        float damage;
        boolean fired;
        Glyph(Object m, int k, int born, int delay, int life, double x, double z, double r, double a, float d) {
            mob = m; kind = k; this.born = born; this.delay = delay;
            this.life = life; this.x = x; this.z = z; size = r;
            angle = a; damage = d;
        }
    }

    // Pattern sequence per phase.
    static final int[][] PATTERNS = {
        {0,6,1,7,3,10},
        {0,2,8,1,9,3,6,11},
        {5,4,8,2,11,7,3,9,1,6,10,0}
    };
    static void sfx(FinalBoss448.Fight s, String sound, float volume) {
        Chronicles432.sound(s.player, "ouvinte:" + sound, Chronicles432.xyz(s.player, 0),
            Chronicles432.xyz(s.player, 1), Chronicles432.xyz(s.player, 2), volume, 1);
    }

    static Glyph glyph(FinalBoss448.Fight s, int k, double x, double z, double r, double a,
                       int delay, int life, float damage) {
        // At 24 active glyphs nothing spawns and null is returned, so every caller that sets extra
        // fields checks for null first.
        if (s.fury.glyphs.size() >= 24) return null;
        Object mob = FinalBoss448.actor(s, "sinal_do_olho451",
            x - s.x, s.y + 0.045, z, k);
        Chronicles432.c(mob, "m_7678_|moveTo", x, s.y + 0.045, z,
            (float)-Math.toDegrees(a), 0F);
        Glyph g = new Glyph(mob, k, s.ticks, delay, life, x, z, r, a, damage);
        s.fury.glyphs.add(g);
        // Sends the initial unfired state at once, so the marker is visible during its delay.
        update(g, false, r, s.y);
        return g;
    }

    static void update(Glyph g, boolean fire, double r, double y) {
        Chronicles432.c(g.mob, "phase448", g.kind);
        // Packs radius in hundredths shifted left one bit, with the live flag in bit 0: r 3.2
        // gives 320 << 1 = 640, or 641 once live; radii below .05 are clamped to 5.
        Chronicles432.c(g.mob, "act448", ((int)(Math.max(.05, r) * 100) << 1) | (fire ? 1 : 0));
        Chronicles432.c(g.mob, "m_7678_|moveTo", g.x, y + .045, g.z,
            (float)-Math.toDegrees(g.angle), 0F);
    }

    static void clear(FinalBoss448.Fight s) {
        for (Glyph g : s.fury.glyphs) FinalEncounter450.remove(s, g.mob);
        s.fury.glyphs.clear();
        for (FinalEncounter450.Shade c : s.fury.shades) FinalEncounter450.remove(s, c.mob);
        s.fury.shades.clear();
        s.bolts.clear();
    }

    /**
     * Wraps an angle into -pi..pi, so a bearing difference of 350 degrees counts as -10.
     */
    static double angular(double a) { return Math.atan2(Math.sin(a), Math.cos(a)); }

    static boolean contains(Glyph g, double px, double py, double pz, double r) {
        double dx = px - g.x, dz = pz - g.z, d = Math.hypot(dx, dz);
        // A ring hits only a band 0.65 wide on either side of its edge; py is the player's height
        // above the floor plus 79, so the ring reaches 0.8 above the floor, beams and cones 3 and
        // discs 6.
        if (g.kind == 0) return Math.abs(d - r) < .65 && py < 79.8;
        // A beam runs from (x, z) for length r along angle, and the 3.5 radius around its origin
        // never hurts.
        if (g.kind == 1) return d > 3.5 && FinalBoss448.segment(px, pz, g.x, g.z,
            g.x + Math.sin(g.angle) * r, g.z + Math.cos(g.angle) * r) < 1.05
            && py < 82;
        if (g.kind == 2) return d < r && py < 85;
        // Cones span 30 degrees either side of angle, between radius 4 and r.
        return d > 4 && d < r && Math.abs(angular(Math.atan2(dx, dz) - g.angle)) < Math.PI / 6 && py < 82;
    }

    static void hazards(FinalBoss448.Fight s) {
        for (Iterator<Glyph> it = s.fury.glyphs.iterator(); it.hasNext();) {
            Glyph g = it.next(); int age = s.ticks - g.born;
            // Expired glyphs are removed through the iterator so the loop can keep going.
            if (age >= g.life) { FinalEncounter450.remove(s, g.mob); it.remove(); continue; }
            boolean hot = age >= g.delay;
            // Radius grows only after the delay: a ring with size .5 and speed .64 has r = .5 + 10
            // * .64 = 6.9 ten ticks into its live time, and a negative speed shrinks it down to no
            // less than .2.
            double r = Math.max(.2, g.size + Math.max(0, age - g.delay) * g.speed);
            if (g.orbit > 0) {
                double a = g.angle + age * g.spin,
                    d = g.orbit + Math.max(0, age - g.delay) * .065;
                // Orbiting glyphs circle their centre at spin radians per tick of age, and drift
                // outward .065 per live tick.
                g.x = g.centerX + Math.sin(a) * d; g.z = g.centerZ + Math.cos(a) * d;
            }
            // Entity updates go out every other tick, plus on the exact tick the glyph goes live
            // so its switch is not delayed.
            if (age % 2 == 0 || age == g.delay) update(g, hot, r, s.y);
            if (hot && !g.fired) {
                g.fired = true;
                // The impact sound plays at most once every 7 ticks, however many glyphs go live
                // together.
                if (g.damage > 0 && s.ticks >= s.fury.soundUntil) {
                    sfx(s, "olho_impacto451", .65F); s.fury.soundUntil = s.ticks + 7;
                }
                // A disc going live also raises a column of 7 particle points, spaced .7 apart.
                if (g.kind == 2) for (int k = 0; k < 7; k++)
                    FinalBoss448.dot(s.world, g.x, s.y + k * .7, g.z, true, 3);
            }
            // Damage repeats on every tick that the player stays inside a live glyph.
            if (hot && g.damage > 0 && contains(g, Chronicles432.xyz(s.player, 0),
                    Chronicles432.xyz(s.player, 1) - s.y + 79.0, Chronicles432.xyz(s.player, 2), r))
                FinalBoss448.damage(s, g.damage);
        }
    }

    static void ring(FinalBoss448.Fight s, double x, double z, int delay) {
        Glyph g = glyph(s, 0, x, z, .5, 0, delay, delay + 52, 10 + s.phase);
        // Rings start at radius .5 and grow .64 per tick; they stay live for 52 ticks minus their
        // delay.
        if (g != null) g.speed = .64;
    }

    /**
     * The beam's angle is fixed at the player's position when it spawns, so dodging sideways
     * during the delay avoids it.
     */
    static void aim(FinalBoss448.Fight s, double x, double z, int delay, int life) {
        glyph(s, 1, x, z, 33, Math.atan2(Chronicles432.xyz(s.player, 0) - x,
            Chronicles432.xyz(s.player, 2) - z), delay, life, 12 + s.phase);
    }

    static void move(FinalBoss448.Fight s, int tick) {
        FinalEncounter450.State f = s.fury;
        // Smoothstep over 28 ticks: at tick 14, t = .5 and smooth = .5, so the boss is halfway,
        // easing in and out at the ends.
        double t = Math.min(1, tick / 28D), smooth = t * t * (3 - 2 * t);
        double x = f.fromX + (f.toX - f.fromX) * smooth, z = f.fromZ + (f.toZ - f.fromZ) * smooth,
            y = s.y;
        // Pattern 5 is a slower 44-tick leap whose height peaks 5 above the floor at the midpoint.
        if (f.pattern == 5) {
            t = Math.min(1, tick / 44D); smooth = t * t * (3 - 2 * t);
            x = f.fromX + (f.toX - f.fromX) * smooth; z = f.fromZ + (f.toZ - f.fromZ) * smooth;
            y += Math.sin(t * Math.PI) * 5;
        }
        float yaw = (float)Math.toDegrees(Math.atan2(
            -(Chronicles432.xyz(s.player, 0) - x), Chronicles432.xyz(s.player, 2) - z));
        Chronicles432.c(s.boss, "m_7678_|moveTo", x, y, z, yaw, 0F);
        Chronicles432.c(s.boss, "m_5616_|setYHeadRot", yaw);
        Chronicles432.c(s.boss, "m_5618_|setYBodyRot", yaw);
    }

    static void hit(FinalBoss448.Fight s, double amount) {
        FinalEncounter450.State f = s.fury;
        // Hits during the riposte window count for nothing; it lasts 22 ticks after the 24-tick
        // stagger ends.
        if (s.ticks < f.riposteUntil) return;
        // A burst window opens 28 ticks long on the first hit after the last window closed; 90
        // damage inside one window staggers the boss and clears all hazards, shades and bolts.
        if (s.ticks > f.burstUntil) { f.burst = 0; f.burstUntil = s.ticks + 28; }
        f.burst += amount;
        if (f.burst >= 90) {
            f.staggerUntil = s.ticks + 24; f.riposteUntil = s.ticks + 46; f.burst = 0;
            clear(s); Chronicles432.c(s.boss, "act448", 7);
            sfx(s, "olho_fratura451", .7F);
            FinalBoss448.dot(s.world, Chronicles432.xyz(s.boss, 0), s.y + 4,
                Chronicles432.xyz(s.boss, 2), true, 25);
        }
    }

    static void tick(FinalBoss448.Fight s) {
        FinalEncounter450.State f = s.fury;
        // combat counts from 1; t is the tick within the current cycle and cycle its index.
        int period = FinalEncounter450.period(s), t = (s.combat - 1) % period,
            cycle = (s.combat - 1) / period;
        // While staggered, the boss holds its stagger animation and no patterns or hazards run.
        if (s.ticks < f.staggerUntil) { Chronicles432.c(s.boss, "act448", 7); return; }
        if (f.cycle != cycle) {
            f.cycle = cycle;
            // A forced pattern wins once and is then reset; otherwise the tour signature opens
            // cycle 0, and later cycles step through the phase's row with the tour offset, so
            // phase must be 1 to 3.
            f.pattern = f.forced >= 0 ? f.forced : !s.tourDisabled && s.tour >= 0 && cycle == 0
                ? WorldTour452.SIGNATURE[s.tour]
                : PATTERNS[s.phase - 1][(cycle + Math.max(0, s.tour)) % PATTERNS[s.phase - 1].length];
            f.forced = -1; f.fromX = Chronicles432.xyz(s.boss, 0); f.fromZ = Chronicles432.xyz(s.boss, 2);
            double px = Chronicles432.xyz(s.player, 0) - s.x, pz = Chronicles432.xyz(s.player, 2),
                angle = Math.atan2(px, pz) + (cycle % 2 == 0 ? 1.1 : -1.1),
                radius = s.phase == 1 ? 6 : 10;
            f.toX = s.x + Math.sin(angle) * radius;
            f.toZ = Math.cos(angle) * radius;
            if (f.pattern == 5) {
                // Pattern 5 leaps to the player's spot, capped at 26 from the centre: at distance
                // 40, d = .65 and it lands 26 out.
                double d = Math.min(1, 26 / Math.max(1, Math.hypot(px, pz)));
                f.toX = s.x + px * d; f.toZ = pz * d;
            }
            f.angle = Math.atan2(Chronicles432.xyz(s.player, 0) - f.toX,
                Chronicles432.xyz(s.player, 2) - f.toZ);
            sfx(s, "olho_carga451", .45F);
        }
        move(s, t);
        // Animation code: 1 for the first 36 ticks and 0 after, unless the pattern sets its own;
        // on the last memory an idle 0 becomes 9.
        double cx = f.toX, cz = f.toZ; int a = t < 36 ? 1 : 0;
        if (f.pattern == 2) a = 4; if (f.pattern == 3) a = 6;
        if (f.pattern == 5) a = t < 44 ? 8 : t < 62 ? 5 : 0;
        if (f.pattern == 8) a = 4; if (f.pattern == 11) a = 6;
        if (s.lastMemory && a == 0) a = 9;
        Chronicles432.c(s.boss, "act448", a);
        switch (f.pattern) {
        case 0:
            if (t == 12) { aim(s, cx, cz, 32, 50);
                if (s.phase >= 2) { double side = f.angle + Math.PI / 2;
                    // From phase 2, two more beams run parallel 4 blocks to either side, across
                    // the facing angle.
                    for (int i : new int[]{-1, 1}) aim(s, cx + Math.sin(side) * i * 4,
                        cz + Math.cos(side) * i * 4, 32, 50); }
            }
            if (t == 58) ring(s, s.x, 0, 14); break;
        case 1:
            if (t == 2 || t == 24 || t == 46 || s.phase == 3 && t == 68)
                glyph(s, 2, Chronicles432.xyz(s.player, 0), Chronicles432.xyz(s.player, 2),
                    3.2, 0, 32, 45, 15); break;
        case 2:
            if (t == 6) FinalEncounter450.summons(s, s.phase == 3 ? 4 : 3);
            if (t == 65 && s.phase >= 2) aim(s, cx, cz, 30, 45); break;
        case 3:
            if (t == 8) for (int i = 0, c = s.phase; i < c; i++)
                glyph(s, 1, cx, cz, 33, f.angle + Math.PI * 2 * i / c, 32, 104, 12);
            // From tick 40 to 111 every beam turns .013 rad per tick, about .94 rad over the 72
            // ticks.
            if (t >= 40 && t < 112) for (Glyph g : f.glyphs) if (g.kind == 1) g.angle += .013; break;
        case 4:
            // Each wave takes alternate sixths of the circle, cones centred at 30, 150 and 270
            // degrees and then at 90, 210 and 330; since each cone is 60 degrees wide, the two
            // waves together cover the full circle.
            if (t == 2 || t == 64) for (int i = t == 2 ? 0 : 1; i < 6; i += 2)
                glyph(s, 3, s.x, 0, 32, (i + .5) * Math.PI / 3, 30, 44, 16); break;
        case 5:
            // The slam's 43-tick delay lines up with the end of the 44-tick leap.
            if (t == 1) glyph(s, 2, cx, cz, 4.7, 0, 43, 57, 18);
            if (t == 60) ring(s, cx, cz, 8); break;
        case 6:
            if (t == 2) { Glyph g = glyph(s, 0, s.x, 0, 32, 0, 26, 106, 13);
                // This ring starts at radius 32 and shrinks .39 per tick toward the centre over
                // its 80 live ticks.
                if (g != null) g.speed = -.39; }
            if (t == 80) glyph(s, 2, s.x, 0, 4.3, 0, 30, 44, 15); break;
        case 7:
            if (t == 4 || t == 58) { double off = f.angle + (t == 58 ? Math.PI / 4 : 0);
                for (int i = 0; i < 4; i++) glyph(s, 1, s.x, 0, 33,
                    off + Math.PI * i / 2, 28, 49, 14); }
            break;
        case 8:
            if (t == 4) for (int i = 0; i < 6; i++) { double a0 = Math.PI * i / 3;
                Glyph g = glyph(s, 2, s.x + Math.sin(a0) * 11, Math.cos(a0) * 11,
                    1.9, 0, 30, 112, 12);
                // Six discs start 60 degrees apart at radius 11 and circle the centre.
                if (g != null) { g.orbit = 11; g.spin = .022; g.angle = a0;
                    g.centerX = s.x; g.centerZ = 0; } } break;
        case 9:
            // Two 64-long beams sweep the arena: the first wave runs along x at z = -13 and 13,
            // the second along z at x offsets +13 and -13.
            if (t == 3 || t == 62) { boolean h = t == 3; double sign = h ? -1 : 1;
                glyph(s, 1, h ? s.x - 32 : s.x + sign * 13, h ? sign * 13 : -32,
                    64, h ? Math.PI / 2 : 0, 32, 52, 14);
                glyph(s, 1, h ? s.x - 32 : s.x - sign * 13, h ? -sign * 13 : -32,
                    64, h ? Math.PI / 2 : 0, 32, 52, 14); } break;
        case 10:
            // Drops a disc on the player every 8 ticks from tick 4 to 68, nine in all.
            if (t >= 4 && t <= 68 && t % 8 == 4) glyph(s, 2,
                Chronicles432.xyz(s.player, 0), Chronicles432.xyz(s.player, 2),
                2.5, 0, 40, 53, 13); break;
        case 11:
            if (t == 3) glyph(s, 2, s.x, 0, 4.2, 0, 70, 91, 17);
            // Every 4 ticks from 30 to 82, a non-creative player more than 4.5 from the centre is
            // pushed .12 toward it, and a motion packet sends the push to their client.
            if (t >= 30 && t <= 82 && t % 4 == 2 && !FinalProgress448.creative(s.player)) {
                double px = s.x - Chronicles432.xyz(s.player, 0),
                    pz = -Chronicles432.xyz(s.player, 2); double d = Math.max(1, Math.hypot(px, pz));
                if (d > 4.5) { Chronicles432.c(s.player, "m_5997_|push",
                    px / d * .12, 0.0, pz / d * .12);
                    Object pack = Reflect.make("net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket", s.player);
                    Chronicles432.c(Reflect.field(s.player, "f_8906_|connection"), "m_9829_|send", pack);
                } }
            if (t == 91) ring(s, s.x, 0, 15); break;
        }
        hazards(s); FinalEncounter450.shades(s);
        double px = Chronicles432.xyz(s.player, 0) - s.x, pz = Chronicles432.xyz(s.player, 2);
        if (Math.hypot(px, pz) > 33 || Chronicles432.xyz(s.player, 1) < s.y - 5) {
            double dir = Math.atan2(px, pz);
            // A player beyond 33 from the centre or more than 5 below the floor is put back 29 out
            // on the same bearing, facing the centre, and takes 7 damage.
            Garden439.move(s.player, s.world, s.x + Math.sin(dir) * 29, s.y,
                Math.cos(dir) * 29, 180 - (float)Math.toDegrees(dir), 0F);
            FinalBoss448.damage(s, 7);
        }
    }
}
