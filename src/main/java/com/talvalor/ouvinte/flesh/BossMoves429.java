/*
 * Runs extra server-side boss attacks and a summoned-giant system; each public entry point is
 * called with one boss per tick. An entry point checks that the boss can act, reads its current
 * action, action age and phase, and hands them to frame(). frame() keeps one Frame per boss,
 * advances it at most once per game tick, collects nearby eligible players sorted nearest first,
 * and resets per-action state whenever an action begins. Attacks show particles over a window of
 * ages, then resolve with geometric hit tests, and hit() applies damage under per-key cooldowns.
 * Summoned giants are stored as leases in the boss's persistent data, and minion() uses each
 * giant's own owner, expiry and birth tags to discard giants that have lost their owner.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class BossMoves429 {
    private static final String PREFIX = "ouvinteBoss429";
    /**
     * Weak keys let a boss's frame be dropped once nothing else references the boss object.
     */
    private static final Map<Object, Frame> FRAMES = new WeakHashMap<>();
    /**
     * Holds the moveset names already printed by report(), so repeated failures of one moveset
     * print only once.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * Live-lease limit per boss, enforced both when summoning and when parsing leases back out of
     * the data string.
     */
    static final int GIANT_CAP = 2;
    /**
     * Ticks a giant lives after spawning; a parsed lease expiring further ahead than this is
     * discarded as invalid.
     */
    static final long GIANT_LIFETIME = 900L;

    private BossMoves429() {
    }

    /**
     * Action 4 is the seam attack. Smoke lines mark three directions 0.8 rad apart, then three
     * ground seams run outward and hit players in a moving band, and at age 48 a giant is summoned
     * on the side facing away from the nearest player.
     */
    public static void mother(Object boss) {
        try {
            // Dying clears the frame and discards leased giants; burrowing only disarms the attack
            // and leaves the giants alive.
            if (!ready(boss) || MotherTransitions.dying(boss)) { clear(boss); return; }
            if (MotherTransitions.burrowing(boss)) { cancel(boss); return; }
            Object state = Reflect.staticCall("com.talvalor.ouvinte.infection.InfectionState", "get", world(boss));
            if (!Boolean.TRUE.equals(Reflect.field(state, "active")) || Boolean.TRUE.equals(Reflect.field(state, "paused"))) {
                clear(boss); return;
            }
            int action = integer(boss, "action");
            int age = integer(boss, "actionAge");
            // Players count if they are within 82 blocks horizontally and 14 vertically; a null
            // frame means this tick was already handled, nothing changed, or nobody is in range.
            Frame f = frame(boss, action, age, integer(boss, "phase"), 82, 14);
            if (f == null || action != 4 || !f.armed) return;
            // Marks each line every 3 blocks from 7 to 31, snapped to the ground, on ages 0, 5 …
            // 40.
            if (age <= 43 && age % 5 == 0) for (int i = -1; i <= 1; i++) line(boss, f.origin, f.angle + i * 0.8, 7, 31, "smoke", true);
            if (age >= 38 && age <= 58) {
                // Seam tip starts at 7 blocks at age 38 and moves 1.15 per age, e.g. age 48 gives
                // 7 + 10 × 1.15 = 18.5 and age 58 gives 30.
                double progress = 7 + (age - 38) * 1.15;
                for (int i = -1; i <= 1; i++) {
                    double angle = f.angle + i * 0.8; Vec seam = along(f.origin, angle, progress);
                    seam.y = ground(boss, seam.x, seam.z) + 0.3;
                    if (age % 2 == 0) fx(boss, "damage_indicator", seam, 5, 0.35, 0.9, 0.35);
                    // The push is applied on every tick a seam overlaps the player, but damage is
                    // limited by the 40-tick "artery" cooldown, so two seams in one tick still
                    // deal one hit.
                    for (Object target : f.players) if (seamHit(point(target), f.origin, angle, progress, 1.65)) {
                        hit(boss, target, f, "artery", 8 + f.phase, 40); push(target, 0, 0.22, 0);
                    }
                }
            }
            if (age == 48) summonGiant(boss, f, f.angle + Math.PI, false);
        } catch (RuntimeException e) { failed("mother", boss, e); } finally { releasePlayers(boss); }
    }

    /**
     * Action 1 marks a burrow spot 12 blocks off the nearest player's bearing and summons a giant
     * there at age 76. Action 3 drops egg marks under up to four of the nearest players at age 3,
     * then bursts them all at age 47.
     */
    public static void queen(Object boss) {
        try {
            if (!ready(boss) || WormQueenBattle.dying(boss) || WormQueenBattle.defeated(boss)) { clear(boss); return; }
            if (!WormQueenBattle.engaged(boss)) { cancel(boss); return; }
            int action = integer(boss, "queenAction46");
            int age = integer(boss, "queenAge46");
            // Range is 56 blocks horizontally and 14 vertically.
            Frame f = frame(boss, action, age, QueenPhases47.phase(boss), 56, 14);
            if (f == null || !f.armed || action == 5 || action == 6) return;
            if (action == 1) {
                if (age < 76 && age % 8 == 0) { Vec mouth = along(f.origin, f.angle + Math.PI * .65, 12); mouth.y = ground(boss, mouth.x, mouth.z); ring(boss, mouth, 3, "mycelium"); }
                if (age == 76) summonGiant(boss, f, f.angle + Math.PI * .65, true);
            }
            if (action != 3) return;
            // Marks are taken once from the sorted list, so at most the four nearest players get a
            // mark, and the marks stay put while players move.
            if (age == 3) { f.marks.clear(); for (Object target : f.players) { if (f.marks.size() >= 4) break; Vec spot = point(target); spot.y = ground(boss, spot.x, spot.z); f.marks.add(spot); } }
            if (age >= 3 && age < 47 && age % 5 == 0) for (Vec spot : f.marks) ring(boss, spot, 3.5, "mycelium");
            if (age == 47) for (Vec spot : f.marks) {
                fx(boss, "damage_indicator", new Vec(spot.x, spot.y + 1.2, spot.z), 14, 1.4, 1.2, 1.4);
                // The disc covers players within 3.5 blocks horizontally, from 1 below the mark to
                // 3.8 above it; overlapping marks damage a player once because of the shared
                // "eggs" cooldown key.
                for (Object target : f.players) if (disc(point(target), spot, 3.5, 3.8)) { hit(boss, target, f, "eggs", 7 + f.phase, 60); push(target, 0, 0.42, 0); }
            }
        } catch (RuntimeException e) { failed("queen", boss, e); } finally { releasePlayers(boss); }
    }

    public static void ocean(Object boss) {
        try {
            if (!ready(boss) || OceanBattle54.dying(boss)) { clear(boss); return; }
            String kind = OceanEntities54.kind(boss);
            if (!kind.equals("leviath") && !kind.equals("mosasaurus") && !kind.equals("megalodon")) return;
            int action = integer(boss, "oceanState54");
            int age = integer(boss, "oceanAge54");
            // The leviathan uses a wider scan range of 110 blocks, against 64 for the other two
            // kinds; all kinds use 24 blocks vertically.
            Frame f = frame(boss, action, age, OceanEntities54.phase(boss), kind.equals("leviath") ? 110 : 64, 24);
            if (f == null || !f.armed || action == 6) return;
            if (kind.equals("leviath")) undertow(boss, f, action, age);
            else if (kind.equals("mosasaurus")) tailScythe(boss, f, action, age);
            else bloodHunt(boss, f, action, age);
        } catch (RuntimeException e) { failed("ocean", boss, e); } finally { releasePlayers(boss); }
    }

    /**
     * Pulls players toward the eye from 13 to 52 blocks away, except inside a 0.44-rad safe wedge
     * centred on back; at age 58 it damages anyone still caught and throws them outward.
     */
    private static void undertow(Object boss, Frame f, int action, int age) {
        if (action != 4) return;
        Vec eye = new Vec(f.origin.x, f.origin.y + 7.5, f.origin.z);
        double back = f.angle + Math.PI / 2;
        // The two end-rod lines trace the edges of the safe wedge, and the bubble ring at 22
        // blocks skips any of its 16 directions that fall inside it.
        if (age <= 58 && age % 5 == 0) { line(boss, eye, back - .44, 13, 50, "end_rod", false); line(boss, eye, back + .44, 13, 50, "end_rod", false); for (int i = 0; i < 16; i++) { double a = i * Math.PI / 8; if (!safeWedge(a, back, .44)) fx(boss, age < 40 ? "bubble" : "bubble_column_up", along(eye, a, 22), 2, .1, .3, .1); } }
        for (Object target : f.players) {
            Vec p = point(target); p.y += 1.0;
            double dx = eye.x - p.x, dz = eye.z - p.z, distance = Math.hypot(dx, dz);
            boolean currentHit = pressureHit(p, eye, back);
            // Math.max(1, distance) keeps the normalised pull finite; the pull is 0.055 per tick
            // on even ages 25 to 56 with a slight downward component.
            if (currentHit && age >= 25 && age < 57 && age % 2 == 0) push(target, dx / Math.max(1, distance) * .055, -.007, dz / Math.max(1, distance) * .055);
            if (age == 58 && currentHit) { hit(boss, target, f, "pressure", 10 + f.phase * 2, 80); push(target, -dx / Math.max(1, distance) * .45, .18, -dz / Math.max(1, distance) * .45); }
        }
    }

    /**
     * At age 20 the tail aims directly away from the nearest player. Bubble lines mark a fan of
     * seven directions 0.23 rad apart, and at age 43 it damages anyone in a cone of ±0.82 rad, 5
     * to 21 blocks out.
     */
    private static void tailScythe(Object boss, Frame f, int action, int age) {
        if (action != 4) return;
        // f.players always has an entry here, because frame() returns null when the list is empty.
        if (age == 20) { f.origin = point(boss); f.origin.y += 4.5; Vec first = point(f.players.get(0)); f.angle = Math.atan2(first.z - f.origin.z, first.x - f.origin.x) + Math.PI; f.marked = true; }
        if (!f.marked) return;
        if (age >= 20 && age < 43 && age % 4 == 0) for (int i = -3; i <= 3; i++) line(boss, f.origin, f.angle + i * .23, 5, 20, "bubble", false);
        if (age == 43) {
            for (int i = -3; i <= 3; i++) line(boss, f.origin, f.angle + i * .23, 5, 20, "splash", false);
            for (Object target : f.players) if (coneHit(point(target), f.origin, f.angle, .82, 5, 21, 3.5)) { hit(boss, target, f, "tail", 11 + f.phase, 70); push(target, Math.cos(f.angle) * .75, .13, Math.sin(f.angle) * .75); }
        }
    }

    /**
     * Unlike the other moves this one uses game time, not action age, so the scent and bleed
     * timers run across later actions until they expire.
     */
    private static void bloodHunt(Object boss, Frame f, int action, int age) {
        long now = time(boss);
        // The nearest player becomes the prey when the hunt starts.
        if (action == 4 && age == 20) { f.prey = id(f.players.get(0)); f.scentUntil = now + 130; f.bleeding = false; f.bleedUntil = 0; f.nextBleed = 0; }
        Object currentPrey = null;
        for (Object target : f.players) if (id(target).equals(f.prey)) { currentPrey = target; break; }
        // The hunt stops once the prey has left the range or is otherwise not in the player list,
        // or once the 130-tick scent window has passed.
        if (currentPrey == null || now > f.scentUntil) return;
        Vec prey = point(currentPrey);
        if (now % 8 == 0) fx(boss, "damage_indicator", new Vec(prey.x, prey.y + 1.7, prey.z), 2, .2, .25, .2);
        // Bleeding starts only during action 2 when the prey touches the head with line of sight;
        // bleeding stays true after it ends, so it cannot restart until action 4 re-marks the prey
        // or the phase changes.
        if (action == 2 && LeviathSize541.touchesHead(boss, currentPrey, .5) && !f.bleeding && Boolean.TRUE.equals(Reflect.call(boss, "m_142582_|hasLineOfSight", currentPrey))) {
            f.bleeding = true; f.bleedUntil = now + 65; f.nextBleed = now + 22;
        }
        // Example: bleeding starts at tick 1000, so bleedUntil is 1065 and ticks fall at 1022 and
        // 1044; the next one, at 1066, is past the end.
        if (f.bleeding && now <= f.bleedUntil && now >= f.nextBleed) {
            if (Math.abs(prey.y + 1 - (point(boss).y + 4.0)) < 4 && horizontal(prey, point(boss)) < 25 && Boolean.TRUE.equals(Reflect.call(boss, "m_142582_|hasLineOfSight", currentPrey))) {
                hit(boss, currentPrey, f, "bleed", 2.5F, 20);
            }
            f.nextBleed = now + 22;
        }
    }

    /**
     * While the boss is shielded in action 3, beams from up to two intact crystals converge on
     * where the nearest player stood at age 1, then strike at age 28.
     */
    public static void knight(Object boss) {
        try {
            if (!ready(boss) || CastleBoss56.dying(boss)) { clear(boss); return; }
            int action = integer(boss, "getCastleState56");
            int age = integer(boss, "getCastleClock56");
            Frame f = frame(boss, action, age, CastleBoss56.phase(boss), 75, 16);
            if (f == null || !f.armed || action != 3 || !CastleBoss56.shielded(boss)) return;
            Object data = data(boss);
            int[] arena = {tagInt(data, "castleBoss56OriginX"), tagInt(data, "castleBoss56OriginY"), tagInt(data, "castleBoss56OriginZ")};
            int broken = tagInt(data, "castleBoss56Broken");
            // Picks up to two unbroken crystals, scanning forward from a slot that rotates every
            // 20 ticks. Example: 4 crystals, game time 130, start = 6 mod 4 = 2, slot 2 broken:
            // slots 3 and 0 are chosen, so crystals = 0b1001.
            if (age == 1) { f.marks.clear(); f.marks.add(point(f.players.get(0))); f.crystals = 0; int count = CastleBoss56.crystalCount(f.phase); int start = Math.floorMod((int) (time(boss) / 20), count); for (int n = 0, i = 0; n < count && i < 2; n++) { int slot = (start + n) % count; if ((broken & (1 << slot)) == 0) { f.crystals |= 1 << slot; i++; } } }
            // If the action was entered after age 1, no mark is ever taken and the attack does
            // nothing for the whole action.
            if (f.marks.isEmpty()) return;
            Vec target = f.marks.get(0);
            for (int i = 0; i < CastleBoss56.crystalCount(f.phase); i++) {
                // The broken mask is re-read every tick, so a crystal destroyed during the
                // telegraph no longer fires.
                if ((f.crystals & (1 << i)) == 0 || (broken & (1 << i)) != 0) continue;
                double[] position = CastleBoss56.crystalPosition(arena, i); Vec crystal = new Vec(position[0], position[1], position[2]);
                if (age < 28 && age % 4 == 0) segment(boss, crystal, target, "soul");
                if (age == 28) { segment(boss, crystal, target, "soul_fire_flame"); for (Object player : f.players) if (segmentHit(point(player), crystal, target, 1.1, 3.5)) hit(boss, player, f, "oath", 7 + f.phase, 50); }
            }
        } catch (RuntimeException e) { failed("knight", boss, e); } finally { releasePlayers(boss); }
    }

    /**
     * In action 1, up to age 43, two parallel lanes 7 blocks to each side of the boss sweep along
     * its bearing to the nearest player and strike at age 38.
     */
    public static void dragon(Object boss) {
        try {
            if (!ready(boss) || tagInt(data(boss), "vesper422Dying") != 0) { clear(boss); return; }
            int action = integer(boss, "getCastleState56");
            int age = integer(boss, "getCastleClock56");
            Frame f = frame(boss, action, age, integer(boss, "getCastlePhase56"), 90, 40);
            if (f == null || !f.armed || action != 1 || age > 43) return;
            // Origin height comes from the stored home Y minus 12 rather than the boss's current
            // height; the aim is fixed once, at age 4.
            if (age == 4) { f.origin = point(boss); f.origin.y = ((Number) Reflect.call(data(boss), "m_128459_|getDouble", "castle56HomeY")).doubleValue() - 12; Vec first = point(f.players.get(0)); f.angle = Math.atan2(first.z - f.origin.z, first.x - f.origin.x); f.marked = true; }
            if (!f.marked) return;
            // Each lane runs from 9 blocks behind to 18 blocks ahead of its wing point; the lanes
            // are 14 blocks apart, so with a 2.2 radius they never overlap.
            Vec left = along(f.origin, f.angle + Math.PI / 2, 7), right = along(f.origin, f.angle - Math.PI / 2, 7);
            if (age >= 4 && age < 38 && age % 5 == 0) { line(boss, left, f.angle, -9, 18, "cloud", false); line(boss, right, f.angle, -9, 18, "cloud", false); }
            if (age == 38) for (Vec wing : List.of(left, right)) { line(boss, wing, f.angle, -9, 18, "sweep_attack", false); for (Object target : f.players) if (laneHit(point(target), wing, f.angle, -9, 18, 2.2, 4.5)) { hit(boss, target, f, "wing", 7 + f.phase, 50); push(target, Math.cos(f.angle) * .8, .16, Math.sin(f.angle) * .8); } }
        } catch (RuntimeException e) { failed("dragon", boss, e); } finally { releasePlayers(boss); }
    }

    /**
     * Returns null when step() rejects the tick or no players are in range. Disarming on an empty
     * scan lasts until the next action entry, so players arriving mid-action are not struck by it.
     */
    private static Frame frame(Object boss, int action, int age, int phase, double range, double height) {
        Frame f = FRAMES.computeIfAbsent(boss, ignored -> new Frame());
        long tick = time(boss);
        if (!f.step(tick, action, age, phase)) return null;
        f.players.clear();
        Vec center = point(boss);
        for (Object player : (List<?>) Reflect.call(world(boss), "m_6907_|players")) {
            if (!target(player)) continue; Vec p = point(player);
            if (horizontal(p, center) <= range && Math.abs(p.y - center.y) <= height) f.players.add(player);
        }
        // Sorting puts the nearest player first; moves treat index 0 as their target.
        f.players.sort((a, b) -> Double.compare(horizontal(point(a), center), horizontal(point(b), center)));
        if (f.players.isEmpty()) { f.armed = false; return null; }
        // Origin and angle are captured only on the tick an action is entered, so a move's aim
        // stays fixed unless the move re-aims itself.
        if (f.entered) { f.origin = center; Vec nearest = point(f.players.get(0)); f.angle = Math.atan2(nearest.z - center.z, nearest.x - center.x); }
        // Dead giants are pruned from the lease list at most once per 20-tick boundary.
        if (tick % 20 == 0) pruneGiants(boss, f);
        return f;
    }

    /**
     * Per-boss state for the current action: attack timers, aim, marks, the hunt's prey, and
     * per-key hit cooldowns keyed as move name plus victim UUID.
     */
    static final class Frame { long lastTick = Long.MIN_VALUE, scentUntil, bleedUntil, nextBleed; int action = -1, age = -1, phase = -1, crystals; boolean entered, armed, marked, bleeding; Vec origin; double angle; UUID prey; final List<Object> players = new ArrayList<>(); final List<Vec> marks = new ArrayList<>(); final Map<String, Long> hits = new LinkedHashMap<>();
        /**
         * Returns false on a repeated tick or unchanged state. An action counts as entered when
         * the action or phase changes or its age goes backward, e.g. action 4 age 10 followed by
         * action 4 age 0. It is armed only if entered by age 5, so a frame created midway through
         * an attack never fires that attack.
         */
        boolean step(long tick, int action, int age, int phase) { if (tick == lastTick) return false; if (action == this.action && age == this.age && phase == this.phase) { lastTick = tick; return false; } entered = action != this.action || age < this.age || phase != this.phase; if (entered) { armed = age <= 5; marked = false; marks.clear(); hits.clear(); } if (phase != this.phase) { bleeding = false; prey = null; } lastTick = tick; this.action = action; this.age = age; this.phase = phase; return true; } }
    /**
     * Only y can change, so callers can snap a point to the ground in place.
     */
    static final class Vec { final double x, z; double y; Vec(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } }

    /**
     * Wraps the angle difference into (−π, π] before comparing, e.g. angle 3.0 and centre −3.0
     * differ by 6.0, which wraps to about −0.28 and lies inside a 0.44 half-width.
     */
    static boolean safeWedge(double angle, double center, double halfWidth) { return Math.abs(Math.atan2(Math.sin(angle - center), Math.cos(angle - center))) <= halfWidth; }
    static boolean pressureHit(Vec p, Vec origin, double back) { double d = horizontal(p, origin); return d >= 13 && d <= 52 && Math.abs(p.y - origin.y) <= 6 && !safeWedge(Math.atan2(p.z - origin.z, p.x - origin.x), back, .44); }
    static boolean disc(Vec p, Vec center, double radius, double maxY) { return horizontal(p, center) < radius && p.y >= center.y - 1 && p.y <= center.y + maxY; }
    static boolean seamHit(Vec p, Vec origin, double angle, double progress, double radius) { return laneHit(p, origin, angle, progress - 1.4, progress + 1.4, radius, 3.5); }
    /**
     * Projects the offset onto the lane direction (along) and its perpendicular (side); at angle
     * 0, along is dx and side is dz.
     */
    static boolean laneHit(Vec p, Vec origin, double angle, double from, double to, double radius, double maxY) { double dx = p.x - origin.x, dz = p.z - origin.z, along = dx * Math.cos(angle) + dz * Math.sin(angle), side = -dx * Math.sin(angle) + dz * Math.cos(angle); return along >= from && along <= to && Math.abs(side) <= radius && Math.abs(p.y - origin.y) <= maxY; }
    static boolean coneHit(Vec p, Vec origin, double angle, double halfCone, double minRange, double maxRange, double maxY) { double d = horizontal(p, origin); return d >= minRange && d <= maxRange && Math.abs(p.y + 1 - origin.y) <= maxY && safeWedge(Math.atan2(p.z - origin.z, p.x - origin.x), angle, halfCone); }
    /**
     * t is the projection onto segment a–b, and points beyond either end are rejected; height is
     * compared against the height interpolated along the segment, and near-zero-length segments
     * never hit.
     */
    static boolean segmentHit(Vec p, Vec a, Vec b, double radius, double maxY) { double dx = b.x - a.x, dz = b.z - a.z, len = dx * dx + dz * dz; if (len < .001) return false; double t = ((p.x - a.x) * dx + (p.z - a.z) * dz) / len; if (t < 0 || t > 1) return false; return Math.hypot(p.x - a.x - t * dx, p.z - a.z - t * dz) <= radius && Math.abs(p.y - (a.y + t * (b.y - a.y))) <= maxY; }

    /**
     * Parses entries of the form "uuid,expiry;". It skips malformed entries, expired ones and ones
     * expiring beyond GIANT_LIFETIME from now, and keeps at most GIANT_CAP entries in their stored
     * order.
     */
    static Map<UUID, Long> leases(String raw, long now) { Map<UUID, Long> result = new LinkedHashMap<>(); for (String part : raw.split(";")) { try { String[] bits = part.split(","); if (bits.length != 2) continue; UUID id = UUID.fromString(bits[0]); long expires = Long.parseLong(bits[1]); if (expires > now && expires <= now + GIANT_LIFETIME && result.size() < GIANT_CAP) result.put(id, expires); } catch (IllegalArgumentException ignored) {} } return result; }
    /**
     * Writes the format leases() reads, with a trailing semicolon after each entry.
     */
    static String encode(Map<UUID, Long> leases) { StringBuilder out = new StringBuilder(); leases.forEach((id, expires) -> out.append(id).append(',').append(expires).append(';')); return out.toString(); }
    private static Map<UUID, Long> owned(Object boss) { return leases((String) Reflect.call(data(boss), "m_128461_|getString", PREFIX + "Giants"), time(boss)); }
    private static void saveOwned(Object boss, Map<UUID, Long> leases) { Reflect.call(data(boss), "m_128359_|putString", PREFIX + "Giants", encode(leases)); }
    /**
     * Only loaded, dead giants are removed; a giant that is not found stays listed until its lease
     * expires.
     */
    private static void pruneGiants(Object boss, Frame frame) { Map<UUID, Long> leases = owned(boss); leases.keySet().removeIf(id -> { Object entity = Reflect.call(world(boss), "m_8791_|getEntity", id); return entity != null && !alive(entity); }); saveOwned(boss, leases); }
    /**
     * Spawns at most one giant per call. It tries 8 directions 45° apart, starting at base, at 12
     * blocks for the queen or 15 otherwise. A spot is skipped if its chunks are not loaded or the
     * giant's box hits blocks or entities.
     */
    private static void summonGiant(Object boss, Frame frame, double base, boolean queen) {
        Object data = data(boss), level = world(boss); long tick = time(boss); long next = ((Number) Reflect.call(data, "m_128454_|getLong", PREFIX + "NextBrood")).longValue(); Map<UUID, Long> leases = owned(boss);
        if (leases.size() >= GIANT_CAP || tick < next) return;
        // A successful spawn records the lease, sets the next-brood time 600 or 700 ticks ahead,
        // and marks the owner active, which minion() requires to keep the giant.
        for (int i = 0; i < 8; i++) { double angle = base + i * Math.PI / 4; Vec pos = along(point(boss), angle, queen ? 12 : 15); pos.y = ground(boss, pos.x, pos.z); if (!loadedBox(level, pos, 2.1)) continue; Object giant = Reflect.call(NativeFlesh.type("flesh_worm_giant"), "m_20615_|create", level); if (giant == null) return; Reflect.call(giant, "m_7678_|moveTo", pos.x, pos.y, pos.z, (float) Math.toDegrees(angle), 0.0F); Object box = Reflect.call(giant, "m_20191_|getBoundingBox"); if (!Boolean.TRUE.equals(Reflect.call(level, "m_45772_|noCollision", box)) || !((List<?>) Reflect.call(level, "m_45933_|getEntities", null, box)).isEmpty()) continue; Object giantData = data(giant); Reflect.call(giantData, "m_128359_|putString", PREFIX + "Owner", id(boss).toString()); Reflect.call(giantData, "m_128356_|putLong", PREFIX + "Expires", tick + GIANT_LIFETIME); Reflect.call(giantData, "m_128356_|putLong", PREFIX + "Born", tick); Reflect.call(giant, "m_21530_|setPersistenceRequired"); Reflect.call(giant, "m_6710_|setTarget", frame.players.get(0)); if (Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", giant))) { leases.put(id(giant), tick + GIANT_LIFETIME); saveOwned(boss, leases); Reflect.call(data, "m_128356_|putLong", PREFIX + "NextBrood", tick + (queen ? 600 : 700)); Reflect.call(data, "m_128379_|putBoolean", PREFIX + "OwnerActive", true); fx(boss, "poof", new Vec(pos.x, pos.y + 1, pos.z), 22, 1.8, 1.2, 1.8); return; } }
    }

    /**
     * Giants without an owner tag are left alone. Owned giants are discarded when expired, when
     * the owner tag is unreadable, when the owner is dead or inactive, or when the owner cannot be
     * found and the giant is at least 100 ticks old.
     */
    public static void minion(Object worm) {
        try {
            if (worm == null || client(worm)) return;
            Object data = data(worm); String raw = (String) Reflect.call(data, "m_128461_|getString", PREFIX + "Owner");
            if (raw.isBlank()) return;
            long now = time(worm);
            if (now >= ((Number) Reflect.call(data, "m_128454_|getLong", PREFIX + "Expires")).longValue() || !ready(worm)) { discard(worm); return; }
            Object boss;
            try { boss = Reflect.call(world(worm), "m_8791_|getEntity", UUID.fromString(raw)); } catch (IllegalArgumentException e) { discard(worm); return; }
            if (boss == null) { if (now - ((Number) Reflect.call(data, "m_128454_|getLong", PREFIX + "Born")).longValue() >= 100L) discard(worm); return; }
            if (!alive(boss) || !Boolean.TRUE.equals(Reflect.call(data(boss), "m_128471_|getBoolean", PREFIX + "OwnerActive"))) { discard(worm); return; }
            Object current = Reflect.call(worm, "m_5448_|getTarget"); List<?> players = (List<?>) Reflect.call(world(worm), "m_6907_|players");
            // Keeps a current target that is still a valid player; otherwise it picks the nearest
            // valid player within 64 blocks (squared distance under 4096), or clears the target if
            // there is none.
            if (current != null && players.contains(current) && target(current)) return;
            Object nearest = null; double best = 4096; Vec p = point(worm);
            for (Object player : players) if (target(player)) { Vec q = point(player); double d = (q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y) + (q.z - p.z) * (q.z - p.z); if (d < best) { best = d; nearest = player; } }
            Reflect.call(worm, "m_6710_|setTarget", nearest);
        } catch (RuntimeException e) { failed("giant ownership", worm, e); }
    }

    /**
     * Setting OwnerActive to false also makes minion() discard any giant this loop cannot find,
     * once the giant next ticks with its owner loaded.
     */
    public static void clear(Object entity) {
        if (entity == null) return;
        try {
            if (client(entity)) return; FRAMES.remove(entity); Object data = data(entity);
            Reflect.call(data, "m_128379_|putBoolean", PREFIX + "OwnerActive", false);
            for (UUID id : owned(entity).keySet()) { Object giant = Reflect.call(world(entity), "m_8791_|getEntity", id); if (giant != null) discard(giant); }
            Reflect.call(data, "m_128359_|putString", PREFIX + "Giants", "");
        } catch (RuntimeException e) { report("cleanup", e); }
    }

    /**
     * Disarms without removing the frame, so the attack stays off until a new action entry re-arms
     * it.
     */
    private static void cancel(Object boss) { Frame f = FRAMES.get(boss); if (f != null) f.armed = false; }
    /**
     * Drops player references after each tick so a frame does not hold on to players between
     * calls.
     */
    private static void releasePlayers(Object boss) { if (boss == null || client(boss)) return; Frame f = FRAMES.get(boss); if (f != null) f.players.clear(); }
    /**
     * Peaceful difficulty counts as not ready, so entry points clear the frame and its giants.
     */
    private static boolean ready(Object boss) { return boss != null && !client(boss) && alive(boss) && !Boolean.TRUE.equals(Reflect.call(boss, "m_213877_|isRemoved")) && !"PEACEFUL".equalsIgnoreCase(Reflect.call(world(boss), "m_46791_|getDifficulty").toString()); }
    private static boolean target(Object key) { return alive(key) && !Boolean.TRUE.equals(Reflect.call(key, "m_5833_|isSpectator")) && !Boolean.TRUE.equals(Reflect.call(key, "m_7500_|isCreative")); }
    private static boolean loadedBox(Object level, Vec p, double radius) { for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1}) { Object pos = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(p.x + radius * x), (int) Math.floor(p.y), (int) Math.floor(p.z + radius * z)); if (!Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos))) return false; } return true; }
    /**
     * Damage needs line of sight and an expired cooldown; the cooldown map is cleared on each
     * action entry, so cooldowns do not carry into the next action.
     */
    private static void hit(Object attacker, Object victim, Frame f, String key, float amount, int cooldown) { String hitKey = key + id(victim); long now = time(attacker); if (f.hits.getOrDefault(hitKey, Long.MIN_VALUE) > now || !Boolean.TRUE.equals(Reflect.call(attacker, "m_142582_|hasLineOfSight", victim))) return; f.hits.put(hitKey, now + cooldown); Object source = Reflect.call(Reflect.call(attacker, "m_269291_|damageSources"), "m_269333_|mobAttack", attacker); Reflect.call(victim, "m_6469_|hurt", source, amount); }
    private static void push(Object entity, double x, double y, double z) { Reflect.call(entity, "m_5997_|push", x, y, z); }
    /**
     * Unknown particle names resolve to null and show nothing; particles are raised 0.15 blocks.
     */
    private static void fx(Object boss, String name, Vec p, int count, double dx, double dy, double dz) { Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"), "getValue", Reflect.resource("minecraft:" + name)); if (type != null) Reflect.call(world(boss), "m_8767_|sendParticles", type, p.x, p.y + .15, p.z, count, dx, dy, dz, .015); }
    private static void ring(Object boss, Vec center, double radius, String type) { for (int i = 0; i < 16; i++) fx(boss, type, along(center, i * Math.PI / 8, radius), 1, .04, .08, .04); }
    /**
     * Places points every 3 blocks, e.g. 7 to 31 gives 9 points and −9 to 18 gives 10.
     */
    private static void line(Object boss, Vec origin, double angle, int start, int end, String type, boolean follow) { for (int i = start; i <= end; i += 3) { Vec p = along(origin, angle, i); if (follow) p.y = ground(boss, p.x, p.z); fx(boss, type, p, 1, .04, .08, .04); } }
    /**
     * Uses one step per 2 blocks, clamped to 2–20 steps, e.g. 30 blocks gives 15 steps and 16
     * particles.
     */
    private static void segment(Object boss, Vec a, Vec b, String type) { int steps = Math.min(20, Math.max(2, (int) (horizontal(a, b) / 2))); for (int i = 0; i <= steps; i++) { double t = i / (double) steps; fx(boss, type, new Vec(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t + .35, a.z + (b.z - a.z) * t), 1, .05, .08, .05); } }
    private static Vec along(Vec p, double angle, double distance) { return new Vec(p.x + Math.cos(angle) * distance, p.y, p.z + Math.sin(angle) * distance); }
    private static double ground(Object boss, double x, double z) { return FleshCombatGround.groundY(boss, world(boss), x, z); }
    private static double horizontal(Vec a, Vec b) { return Math.hypot(a.x - b.x, a.z - b.z); }
    private static Vec point(Object entity) { return new Vec(number(entity, "m_20185_|getX"), number(entity, "m_20186_|getY"), number(entity, "m_20189_|getZ")); }
    private static double number(Object entity, String name) { return ((Number) Reflect.call(entity, name)).doubleValue(); }
    private static int integer(Object entity, String name) { return ((Number) Reflect.call(entity, name)).intValue(); }
    private static int tagInt(Object data, String key) { return ((Number) Reflect.call(data, "m_128451_|getInt", key)).intValue(); }
    private static Object world(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
    private static long time(Object entity) { return ((Number) Reflect.call(world(entity), "m_46467_|getGameTime")).longValue(); }
    private static boolean client(Object entity) { return Boolean.TRUE.equals(Reflect.field(world(entity), "f_46443_|isClientSide")); }
    private static boolean alive(Object entity) { return Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive")); }
    private static UUID id(Object entity) { return (UUID) Reflect.call(entity, "m_20148_|getUUID"); }
    private static void discard(Object entity) { Reflect.call(entity, "m_146870_|discard"); }
    private static void failed(String moveset, Object boss, RuntimeException e) { cancel(boss); report(moveset, e); }
    /**
     * Prints only the first failure for each moveset name.
     */
    private static void report(String moveset, RuntimeException e) { if (REPORTED.add(moveset)) System.err.println("[Ouvinte] Encounter extension " + moveset + " failed safely: " + e); }
}
