/*
 * Per-tick movement controller for a mob, with each mob's state kept in a map keyed by the mob
 * object. `tick` runs a small state machine. While airborne it waits to land, which triggers a
 * shockwave, or it times out. On the ground it roams or chases and bites. When the jump timer is
 * due, it checks headroom, aims a launch at the target (with lead) or along a slowly turning
 * heading, winds up for 18 ticks, rechecks headroom and leaps. Callers must pass an `age` that
 * rises by one per call, since every timer is an absolute `age` deadline. All game access goes
 * through `Reflect` using paired member names.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Drives the giant worm's roaming, biting and wind-up leaps. */
public final class GiantWormMotion {
    /**
     * Weak keys let a mob's entry go once the mob is no longer referenced elsewhere, and the
     * synchronized wrapper serializes map operations.
     */
    private static final Map<Object, Motion> MOTION = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Motion {
        /**
         * `nextJump`, `nextBite` and `nextRoam` are absolute `age` deadlines. `windup` counts down
         * from 18 while preparing a leap and is 0 otherwise. `airTicks` counts up during a leap.
         */
        int nextJump, windup, airTicks, nextBite, nextRoam;
        boolean airborne, chasing;
        double dx, dz;
    }

    public static void tick(Object mob, Object level, Object target, int age) {
        // The first call for a mob schedules its first leap 60 ticks out.
        Motion m = MOTION.computeIfAbsent(mob, ignored -> {
            Motion value = new Motion();
            value.nextJump = age + 60;
            return value;
        });
        boolean ground = (Boolean) Reflect.call(mob, "m_20096_|onGround");
        // Dead, spectating and creative targets are ignored.
        if (target != null && (!(Boolean) Reflect.call(target, "m_6084_|isAlive")
                || (Boolean) Reflect.call(target, "m_5833_|isSpectator")
                || Reflect.type("net.minecraft.world.entity.player.Player").isInstance(target)
                && (Boolean) Reflect.call(target, "m_7500_|isCreative"))) {
            // With the target cleared, the rest of the tick behaves as if no target existed, so
            // the worm roams and leaps at random.
            target = null;
        }

        if (m.airborne) {
            stopSteering(mob, false);
            ++m.airTicks;
            // Requiring more than four airborne ticks stops an early on-ground reading right after
            // launch from ending the leap.
            if (ground && m.airTicks > 4) {
                land(mob, level);
                m.airborne = false;
                m.windup = 0;
                m.nextJump = age + (target == null ? 86 : 52);
            } else if (m.airTicks > 80) {
                m.airborne = false;
                m.windup = 0;
                m.nextJump = age + 35;
            }
            return;
        }
        // Falling without a leap in progress does nothing, and an ongoing wind-up is paused until
        // the worm is grounded again.
        if (!ground) return;

        // Walking and biting happen only outside a wind-up, so the worm stays still while
        // preparing.
        if (m.windup == 0) walkAndBite(mob, level, target, m, age);
        if (age < m.nextJump) return;

        double mx = coord(mob, "m_20185_|getX");
        double my = coord(mob, "m_20186_|getY");
        double mz = coord(mob, "m_20189_|getZ");
        // A zero `windup` here means a new leap starts this tick. Otherwise the existing countdown
        // continues below.
        if (m.windup == 0) {
            if (!headroom(level, mx, my, mz)) {
                m.nextJump = age + 35;
                return;
            }
            double vx;
            double vz;
            if (target != null) {
                double tx = coord(target, "m_20185_|getX");
                double tz = coord(target, "m_20189_|getZ");
                double dx = tx - mx;
                double dz = tz - mz;
                double range = Math.hypot(dx, dz);
                // Targets closer than 5 or farther than 64 blocks are not leapt at. For example, a
                // target 3 blocks away delays the check by 25 ticks.
                if (range < 5.0 || range > 64.0) {
                    m.nextJump = age + 25;
                    return;
                }
                Object velocity = Reflect.call(target, "m_20184_|getDeltaMovement");
                // Lead is five ticks of target velocity, capped at 2.5 blocks per axis. For
                // example, an x velocity of 0.3 adds 1.5 to the aim.
                double predictedX = ((Number) Reflect.field(velocity, "f_82479_|x")).doubleValue() * 5.0;
                double predictedZ = ((Number) Reflect.field(velocity, "f_82481_|z")).doubleValue() * 5.0;
                vx = dx + clamp(predictedX, -2.5, 2.5);
                vz = dz + clamp(predictedZ, -2.5, 2.5);
            } else {
                // The heading turns 0.021 radians per tick, and the id times 1.618 offsets it so
                // worms pick different directions. The aim point is 12 blocks out.
                double angle = (age * 0.021 + ((Number) Reflect.call(mob, "m_19879_|getId")).intValue() * 1.618)
                        % (Math.PI * 2.0);
                vx = Math.cos(angle) * 12.0;
                vz = Math.sin(angle) * 12.0;
            }
            double[] launch = launch(vx, vz);
            m.dx = launch[0];
            m.dz = launch[1];
            m.windup = 18;
            sound(mob, "flesh_breath", 1.35f, 0.50f);
            // Turn to face the launch direction.
            float prepareYaw = (float) (Math.atan2(m.dz, m.dx) * 180.0 / Math.PI) - 90f;
            Reflect.call(mob, "m_146922_|setYRot", prepareYaw);
            Reflect.call(mob, "m_5616_|setYBodyRot", prepareYaw);
        }
        stopSteering(mob, true);
        // Checked before the decrement, so dust bursts at `windup` 15, 10 and 5, which is three
        // bursts per wind-up.
        if (m.windup % 5 == 0) debris(mob, level, 2.0, 12);
        // The leap fires on the tick this reaches 0, which is the 18th wind-up tick.
        if (--m.windup > 0) return;
        // Recheck the space above before leaping.
        if (!headroom(level, mx, my, mz)) {
            m.nextJump = age + 35;
            return;
        }
        // The launch keeps the horizontal vector chosen at wind-up start and adds a fixed 1.1
        // upward.
        Reflect.call(mob, "m_20334_|setDeltaMovement", m.dx, 1.1, m.dz);
        sound(mob, "flesh_shift", 1.8f, 0.5f);
        m.airborne = true;
        m.airTicks = 0;
    }

    /** Returns a speed-limited horizontal launch vector toward the given offset. */
    public static double[] launch(double dx, double dz) {
        double range = Math.hypot(dx, dz);
        // A zero, near-zero or non-finite offset yields no horizontal motion instead of dividing
        // by the range.
        if (!Double.isFinite(range) || range < 0.001) return new double[] {0.0, 0.0};
        // Speed grows with distance within fixed bounds. A range of 12 gives 1.02, a range of 5
        // gives 0.425 clamped to 0.95, and a range of 30 gives 2.55 clamped to 1.95.
        double speed = clamp(range * 0.085, 0.95, 1.95);
        return new double[] {dx / range * speed, dz / range * speed};
    }

    private static boolean headroom(Object level, double cx, double by, double cz) {
        // Needs loaded chunks and open air over the worm's footprint, from three to about ten blocks up.
        int minX = (int) Math.floor(cx - 1.9);
        // `nextDown` makes the upper bound exclusive. For cx=10.1 the columns run from
        // floor(8.2)=8 to floor(just under 12.0)=11, which is four columns.
        int maxX = (int) Math.floor(Math.nextDown(cx + 1.9));
        int minZ = (int) Math.floor(cz - 1.9);
        int maxZ = (int) Math.floor(Math.nextDown(cz + 1.9));
        int minY = (int) Math.floor(by + 3.0);
        // For by=64 this scans y 67 through 74, eight layers.
        int maxY = (int) Math.floor(Math.nextDown(by + 3.0 + 7.1));
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            // Chunk presence is tested once per column at the lowest scanned block before any
            // block state in that column is read.
            if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", Reflect.make("net.minecraft.core.BlockPos", x, minY, z))) return false;
            for (int y = minY; y <= maxY; y++) {
                Object pos = Reflect.make("net.minecraft.core.BlockPos", x, y, z);
                if (!(Boolean) Reflect.call(Reflect.call(level, "m_8055_|getBlockState", pos), "m_60795_|isAir")) return false;
            }
        }
        return true;
    }

    /**
     * When `preserveVertical` is true, horizontal velocity is zeroed and vertical speed is kept.
     * The airborne branch passes false so the leap's momentum is left alone.
     */
    private static void stopSteering(Object mob, boolean preserveVertical) {
        Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26573_|stop");
        // Pin the move control to the current position.
        Reflect.call(Reflect.call(mob, "m_21566_|getMoveControl"), "m_6849_|setWantedPosition",
                coord(mob, "m_20185_|getX"), coord(mob, "m_20186_|getY"), coord(mob, "m_20189_|getZ"), 0.0);
        if (preserveVertical) {
            Object velocity = Reflect.call(mob, "m_20184_|getDeltaMovement");
            Reflect.call(mob, "m_20334_|setDeltaMovement", 0.0,
                    ((Number) Reflect.field(velocity, "f_82480_|y")).doubleValue(), 0.0);
        }
    }

    private static void walkAndBite(Object mob, Object level, Object target, Motion m, int age) {
        if (target == null) {
            // Losing a target cancels the chase path and makes a roam waypoint due on this same
            // tick.
            if (m.chasing) {
                stopSteering(mob, false);
                m.chasing = false;
                m.nextRoam = age;
            }
            if (age >= m.nextRoam) {
                // The deadline advances before the chunk check, so a waypoint in unloaded terrain
                // waits the full 80 ticks.
                m.nextRoam = age + 80;
                // Waypoint ten blocks away on a slowly turning circle.
                double angle = age * 0.021 + ((Number) Reflect.call(mob, "m_19879_|getId")).intValue() * 1.618;
                double tx = coord(mob, "m_20185_|getX") + Math.cos(angle) * 10.0;
                double ty = coord(mob, "m_20186_|getY");
                double tz = coord(mob, "m_20189_|getZ") + Math.sin(angle) * 10.0;
                // The four corners 2 blocks off the waypoint must all be in loaded chunks before
                // the worm paths there.
                for (int sx : new int[] {-2, 2}) for (int sz : new int[] {-2, 2}) {
                    Object chunk = Reflect.make("net.minecraft.core.BlockPos",
                            (int) Math.floor(tx) + sx, (int) Math.floor(ty), (int) Math.floor(tz) + sz);
                    if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", chunk)) return;
                }
                Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26519_|moveTo", tx, ty, tz, 0.70);
            }
            return;
        }
        m.chasing = true;
        double dx = coord(target, "m_20185_|getX") - coord(mob, "m_20185_|getX");
        double dz = coord(target, "m_20189_|getZ") - coord(mob, "m_20189_|getZ");
        double dy = Math.abs(coord(target, "m_20186_|getY") - coord(mob, "m_20186_|getY"));
        // 12.96 is 3.6 squared, giving a horizontal bite reach of 3.6 blocks, with at most 2.5
        // blocks of height difference and line of sight required.
        if (dx * dx + dz * dz <= 12.96 && dy <= 2.5 && (Boolean) Reflect.call(mob, "m_142582_|hasLineOfSight", target)) {
            stopSteering(mob, true);
            if (age >= m.nextBite) {
                Reflect.call(mob, "m_7327_|doHurtTarget", target);
                // Bites are spaced at least 28 ticks apart.
                m.nextBite = age + 28;
                sound(mob, "flesh_breath", 0.85f, 0.58f);
            }
        } else if (age % 6 == 0) {
            Reflect.call(Reflect.call(mob, "m_21573_|getNavigation"), "m_26519_|moveTo",
                    coord(target, "m_20185_|getX"), coord(target, "m_20186_|getY"), coord(target, "m_20189_|getZ"), 1.10);
        }
    }

    private static void land(Object mob, Object level) {
        sound(mob, "flesh_shift", 2.0f, 0.5f);
        debris(mob, level, 4.5, 32);
        // The box search is coarse. The loop then keeps only players within 5.5 blocks
        // horizontally, within 3 vertically and in line of sight.
        @SuppressWarnings("unchecked")
        List<Object> players = (List<Object>) Reflect.call(level, "m_45976_|getEntitiesOfClass",
                Reflect.type("net.minecraft.world.entity.player.Player"),
                Reflect.call(Reflect.call(mob, "m_20191_|getBoundingBox"), "m_82400_|inflate", 5.0));
        for (Object player : players) {
            if ((Boolean) Reflect.call(player, "m_7500_|isCreative")
                    || (Boolean) Reflect.call(player, "m_5833_|isSpectator")) continue;
            double dx = coord(player, "m_20185_|getX") - coord(mob, "m_20185_|getX");
            double dz = coord(player, "m_20189_|getZ") - coord(mob, "m_20189_|getZ");
            double horizontal = Math.hypot(dx, dz);
            double dy = Math.abs(coord(player, "m_20186_|getY") - coord(mob, "m_20186_|getY"));
            if (horizontal > 5.5 || dy > 3.0 || !(Boolean) Reflect.call(mob, "m_142582_|hasLineOfSight", player)) continue;
            Object source = Reflect.call(Reflect.call(mob, "m_269291_|damageSources"), "m_269333_|mobAttack", mob);
            // Damage is 8 within 3 blocks horizontally and 5 beyond that.
            Reflect.call(player, "m_6469_|hurt", source, (float) (horizontal < 3.0 ? 8 : 5));
            // The outward push of 0.7 plus a 0.38 lift is skipped for a player almost directly
            // over the centre, where the direction is undefined.
            if (horizontal > 0.01) {
                Reflect.call(player, "m_5997_|push", dx / horizontal * 0.7, 0.38, dz / horizontal * 0.7);
            }
        }
    }

    private static void debris(Object mob, Object level, double spread, int count) {
        double x = coord(mob, "m_20185_|getX");
        double y = coord(mob, "m_20186_|getY");
        double z = coord(mob, "m_20189_|getZ");
        // Dust is taken from the block under the worm's feet, and standing over air produces none.
        Object below = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x), (int) Math.floor(y) - 1, (int) Math.floor(z));
        Object state = Reflect.call(level, "m_8055_|getBlockState", below);
        if ((Boolean) Reflect.call(state, "m_60795_|isAir")) return;
        Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"),
                "getValue", Reflect.resource("minecraft:block"));
        Object particle = Reflect.make("net.minecraft.core.particles.BlockParticleOption", type, state);
        // `count` particles spread by `spread` horizontally and 0.13 vertically, with speed 0.09.
        Reflect.call(level, "m_8767_|sendParticles", particle, x, y + 0.20, z, count, spread, 0.13, spread, 0.09);
    }

    /**
     * Any numeric return from the getter is widened to double.
     */
    private static double coord(Object entity, String getter) {
        return ((Number) Reflect.call(entity, getter)).doubleValue();
    }

    private static double clamp(double value, double min, double max) {
        return Math.min(max, Math.max(min, value));
    }

    private static void sound(Object mob, String id, float volume, float pitch) {
        // The sound event is looked up by id through `Content.sound`, then played from the mob.
        Object sound = Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", id);
        Reflect.call(mob, "m_5496_|playSound", sound, volume, pitch);
    }

    private GiantWormMotion() {}
}
