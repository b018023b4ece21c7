/*
 * Maps the worm queen's health to five phases, and derives her wave size, timings, lunge speed and
 * body scale from the phase. refresh keeps the last phase per queen in a weak map and asks for new
 * dimensions only when it changes, and dimensions applies the phase scale to her size. entered
 * refreshes and plays a bone-break sound from phase 2 on. rupture runs once per queen through a
 * persistent flag: it sends blood and bone particles, aims particle streams at nearby players and
 * splatters the flesh floor around her.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** 4.7 queen scale/pacing and physical rupture. */
public final class QueenPhases47 {
    /**
     * Stores the last applied phase per queen; weak keys let queens that are gone drop out without
     * explicit removal.
     */
    private static final Map<Object, Integer> SIZES = new WeakHashMap<>();
    /**
     * Holds the error keys already printed, so each kind of failure is logged once.
     */
    private static final Set<String> ERRORS = new HashSet<>();

    /** Phase from the health ratio, 1 (healthy) to 5. */
    public static int phase(float health, float max) {
        // Non-finite or non-positive inputs fall back to phase 1.
        if (!Float.isFinite(health) || !Float.isFinite(max) || max <= 0.0F) return 1;
        float ratio = Math.max(0.0F, Math.min(1.0F, health / max));
        // Each band spans 20%: a ratio of 0.55 is above 0.40 but not 0.60, giving phase 3. Exactly
        // 0.80 gives phase 2, and 0 or below gives 5.
        return ratio > 0.80F ? 1 : ratio > 0.60F ? 2 : ratio > 0.40F ? 3 : ratio > 0.20F ? 4 : 5;
    }
    public static int phase(Object queen) {
        // The phase comes from the queen's own queenPhase48 method, clamped to 1..5.
        return Math.max(1, Math.min(5, ((Number) Reflect.call(queen, "queenPhase48")).intValue()));
    }
    /**
     * Each value clamps the phase to 1..5 before scaling; phase 5 gives waves of 10, hunts of 360
     * ticks, bite cooldown 16, charge cooldown 32 and lunge speed 1.14.
     */
    public static int waveSize(int phase) { return 6 + Math.max(0, Math.min(4, phase - 1)); }
    public static int huntTicks(int phase) { return 240 + 30 * Math.max(0, Math.min(4, phase - 1)); }
    public static int biteCooldown(int phase) { return 24 - 2 * Math.max(0, Math.min(4, phase - 1)); }
    public static int chargeCooldown(int phase) { return 48 - 4 * Math.max(0, Math.min(4, phase - 1)); }
    public static double lungeSpeed(int phase) { return 0.90 + 0.06 * Math.max(0, Math.min(4, phase - 1)); }
    public static float scale(int phase) {
        // The index is phase minus 1 clamped to 0..4, so phase 3 gives 1.38 and out-of-range
        // phases take the nearest end.
        return new float[]{1.0F, 1.18F, 1.38F, 1.62F, 1.90F}[Math.max(0, Math.min(4, phase - 1))];
    }

    public static Object dimensions(Object entity, Object size) {
        if (!NativeFlesh.kind(entity).equals("flesh_worm_queen")) return size;
        // Other entities keep their size; the queen's size is multiplied by the scale of her
        // current phase.
        return Reflect.call(size, "m_20388_|scale", scale(phase(entity)));
    }
    public static void refresh(Object queen) {
        if (!NativeFlesh.kind(queen).equals("flesh_worm_queen")) return;
        int phase = phase(queen); Integer old = SIZES.put(queen, phase);
        // A refresh happens only when the queen is seen for the first time or her phase has
        // changed.
        if (old == null || old != phase) Reflect.call(queen, "m_6210_|refreshDimensions");
    }
    public static void entered(Object queen, int phase) {
        refresh(queen); if (phase < 2) return;
        // Pitch falls with phase: phase 2 plays at 0.90 and phase 5 at 0.60.
        Reflect.call(queen, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", "bone_break47"),
                0.85F, 1.10F - phase * 0.10F);
    }

    private static double n(Object target, String method, Object... args) {
        return ((Number) Reflect.call(target, method, args)).doubleValue();
    }
    private static Object material(String id) {
        Object blocks = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        Object block = Reflect.call(blocks, "getValue", Reflect.resource(id));
        return Reflect.call(block, "m_49966_|defaultBlockState");
    }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static String id(Object state) {
        Object blocks = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        Object block = Reflect.call(state, "m_60734_|getBlock");
        return Reflect.call(blocks, "getKey", block).toString();
    }
    /**
     * Recolours the top blocks of the flesh materials in a radius-9 disc around the given block,
     * stopping after about 72 replacements.
     */
    private static void splatter(Object level, int cx, int cy, int cz) {
        final Object scar = material("ouvinte:flesh_scar");
        final Object concrete = material("minecraft:red_concrete");
        int placed = 0;
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            // The floorMod pattern keeps two of every five residues, which gives a scattered stain
            // rather than a solid one; x=1,z=0 gives 17 mod 5 = 2 and is skipped.
            if (x * x + z * z > 81 || Math.floorMod(x * 17 + z * 31, 5) > 1) continue;
            // Each column is scanned downward from two above to five below and stops at the first
            // non-air block, whether or not it is replaced; an unloaded chunk also ends the
            // column.
            for (int y = 2; y >= -5; y--) {
                Object p = pos(cx + x, cy + y, cz + z);
                if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", p)) break;
                Object state = Reflect.call(level, "m_8055_|getBlockState", p);
                if ((Boolean) Reflect.call(state, "m_60795_|isAir")) continue;
                String id = id(state);
                // Only blocks without a block entity that carry one of these five flesh ids are
                // replaced.
                boolean native0 = Reflect.call(level, "m_7702_|getBlockEntity", p) == null && Set.of(
                        "ouvinte:living_flesh", "ouvinte:flesh_scar", "ouvinte:consumed_stone",
                        "ouvinte:pitted_flesh", "ouvinte:sinew_floor").contains(id);
                if (native0) {
                    // Columns where x+z is divisible by 3 get red concrete and the others get
                    // flesh scar; flag 2 sends the change to clients without neighbour updates.
                    Reflect.call(level, "m_7731_|setBlock", p, ((x + z) % 3 == 0 ? concrete : scar), 2);
                    placed++;
                }
                break;
            }
            // The cap is checked once per column, so the scan ends after the column that reaches
            // 72.
            if (placed >= 72) return;
        }
    }
    public static void rupture(Object queen) {
        Object data = Reflect.call(queen, "getPersistentData");
        // The flag is set before any effect, so the rupture runs only once per queen even if the
        // effects throw.
        if ((Boolean) Reflect.call(data, "m_128471_|getBoolean", "queenRupture47")) return;
        Reflect.call(data, "m_128379_|putBoolean", "queenRupture47", true);
        try {
            Object level = Reflect.call(queen, "m_9236_|level");
            double x = n(queen, "m_20185_|getX"), y = n(queen, "m_20186_|getY"), z = n(queen, "m_20189_|getZ");
            Reflect.call(queen, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", "queen_rupture47"), 1.60F, 0.85F);
            Object living = material("ouvinte:living_flesh"); Object bone = material("ouvinte:flesh_bone");
            Object blockParticle = Reflect.make("net.minecraft.core.particles.BlockParticleOption",
                    Reflect.stat("net.minecraft.core.particles.ParticleTypes", "f_123794_|BLOCK"), living);
            Object boneParticle = Reflect.make("net.minecraft.core.particles.BlockParticleOption",
                    Reflect.stat("net.minecraft.core.particles.ParticleTypes", "f_123794_|BLOCK"), bone);
            Object dust = Reflect.make("net.minecraft.core.particles.DustParticleOptions",
                    Reflect.make("org.joml.Vector3f", 0.65F, 0.015F, 0.045F), 1.5F);
            // Three bursts centred above the queen: flesh blocks, red dust of size 1.5 spread
            // wider, and bone fragments.
            Reflect.call(level, "m_8767_|sendParticles", blockParticle, x, y + 3.0, z, 160, 2.2, 2.0, 2.2, 0.28);
            Reflect.call(level, "m_8767_|sendParticles", dust, x, y + 2.0, z, 100, 4.5, 2.2, 4.5, 0.08);
            Reflect.call(level, "m_8767_|sendParticles", boneParticle, x, y + 3.0, z, 36, 1.8, 1.2, 1.8, 0.4);
            // Count 0 makes each particle fly along the given vector, here towards nearby players.
            for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
                // Only players within 48 blocks get a directed stream.
                if (n(player, "m_20280_|distanceToSqr", queen) < 48.0 * 48.0) {
                    // The vector runs from 3 above the queen to 1 above the player's feet, and is
                    // divided by a distance of at least 1.
                    double dx = n(player, "m_20185_|getX") - x, dy = n(player, "m_20186_|getY") + 1.0 - y - 3.0,
                            dz = n(player, "m_20189_|getZ") - z, distance = Math.max(1.0, Math.sqrt(dx * dx + dy * dy + dz * dz));
                    // Twelve emitters sit in a 3 by 4 grid around the source, each flying along
                    // the player direction raised by 0.10, at speed 0.75.
                    for (int i = 0; i < 12; i++) Reflect.call(level, "m_8767_|sendParticles", blockParticle,
                            x + (i % 3 - 1) * 0.4, y + 3.0 + (i % 2) * 0.3, z + (i / 3 - 1) * 0.3,
                            0, dx / distance, dy / distance + 0.10, dz / distance, 0.75);
                }
            }
            int cx = (int) Math.floor(x), cy = (int) Math.floor(y), cz = (int) Math.floor(z);
            splatter(level, cx, cy, cz);
        } catch (Throwable t) { issue("rupture", "Queen rupture visuals", t); }
    }

    private static void issue(String key, String label, Throwable t) {
        // Prints the label and throwable only the first time each key is seen.
        if (ERRORS.add(key)) System.err.println("[Ouvinte 4.7] " + label + ": " + t);
    }

    private QueenPhases47() {}
}
