/*
 * Queues one teleport job per player and advances every job from the server's end-of-tick event
 * until its destination is ready, then moves the player there. Garden jobs share one Hub per
 * target world. The hub loads chunks and, once per world, builds a template whose height and
 * progress are kept in a per-world ledger. Return jobs carry their own chunk batch around the
 * destination coordinates. While a garden job is pending, protectPit can freeze the player where
 * they stand, and that guard is also written to the player's state so recover can undo it on the
 * next login. register must run before anything is processed; calling it again does nothing.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Travel441 {
    /**
     * Resolved on the first resetFloating call that finds a connection, then shared by all later
     * calls.
     */
    static Field floatingFlag;
    static Field floatingTicks;

    // Returns the first of the given field names that exists on the packet listener.
    static Field connectionField(String... names) {
        Class type = Reflect.type("net.minecraft.server.network.ServerGamePacketListenerImpl");
        for (String name : names) try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
        }
        // Reached only when none of the given names is declared on the listener class.
        throw new IllegalStateException("Missing native floating-state field");
    }

    static void resetFloating(Object player) {
        Object connection = Reflect.field(player, "f_8906_|connection");
        // Without a connection the method returns before the field cache is touched.
        if (connection == null) return;
        try {
            if (floatingFlag == null) {
                floatingFlag = connectionField("f_9736_", "clientIsFloating");
                floatingTicks = connectionField("f_9737_", "aboveGroundTickCount");
            }
            // Zeroing the floating flag and its tick count restarts the server's airborne count
            // while the player is held still.
            floatingFlag.setBoolean(connection, false);
            floatingTicks.setInt(connection, 0);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * One job per player; insertion order makes tick visit jobs in the order they were created.
     */
    static final Map<Object, Job> JOBS = new LinkedHashMap<>();
    /**
     * Keyed by world identity, so every garden job aimed at the same world shares one hub.
     */
    static final Map<Object, Hub> HUBS = new IdentityHashMap<>();
    static boolean registered;

    static final class Hub implements AutoCloseable {
        final Object world;
        final ChunkBatch441 chunks;
        TemplateBatch441 build;
        int floor;
        boolean ready;
        /**
         * Measured against 180_000_000_000 ns, which is 180 seconds, in step.
         */
        long started = System.nanoTime();

        Hub(Object world) {
            this.world = world;
            // Uses the same corner order as back(), which passes (x-24, z-24, x+24, z+24).
            this.chunks = new ChunkBatch441(world, -16, -16, 16, 32);
        }

        /**
         * Called repeatedly; returns false until chunks load and the template is finished, then
         * stays true.
         */
        boolean step() {
            if (ready) return true;
            if (System.nanoTime() - started > 180_000_000_000L) throw new IllegalStateException("Garden preparation timed out");
            if (!chunks.step()) return false;
            Object ledger = Garden439.ledger(world);
            // A finished earlier build is reused as it is, so the template is never placed twice.
            if (Chronicles432.bool(ledger, "initialized")) {
                floor = Chronicles432.integer(ledger, "floor");
                ready = true;
                return true;
            }
            if (build == null) {
                // A build left unfinished keeps its saved floor; otherwise the ground height is
                // clamped to 65..210, so ground 40 gives 65 and 250 gives 210.
                floor = Chronicles432.bool(ledger, "building441") ? Chronicles432.integer(ledger, "floor") : Math.max(65, Math.min(210, Garden439.ground(world, 0, 8)));
                Chronicles432.put(ledger, "floor", floor);
                Chronicles432.put(ledger, "building441", true);
                // Saved before building starts, so a restart resumes the template at the same
                // height.
                Garden439.save(world, ledger);
                build = new TemplateBatch441(world, "jardim_refugio439", -14, floor - 5, -6);
            }
            if (!build.step()) return false;
            // Marked initialized only after the template batch reports done.
            Chronicles432.put(ledger, "initialized", true);
            Chronicles432.put(ledger, "building441", false);
            Garden439.save(world, ledger);
            ready = true;
            return true;
        }

        public void close() {
            chunks.close();
        }
    }

    static class Job implements AutoCloseable {
        final Object player, origin, target;
        final long started = System.nanoTime();
        ChunkBatch441 chunks;
        double x, y, z;
        float yaw, pitch;
        /**
         * garden selects the hub destination over x/y/z; pit is set by protectPit; complete is set
         * once the player has been moved.
         */
        boolean garden, pit, complete, oldNoGravity;
        double holdX, holdY, holdZ;

        Job(Object player, Object target) {
            this.player = player;
            this.origin = Chronicles432.world(player);
            this.target = target;
        }

        /**
         * A change of world, death, spectator mode or removal makes tick cancel the job.
         */
        boolean valid() {
            return Chronicles432.world(player) == origin && Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))
                    && !Chronicles432.spectator(player) && !Boolean.TRUE.equals(Chronicles432.c(player, "m_213877_|isRemoved"));
        }

        boolean step() {
            if (garden) {
                // Recreates the hub if tick dropped it because no garden job pointed at its world.
                Hub hub = HUBS.computeIfAbsent(target, Hub::new);
                if (!hub.ready) return false;
                // Garden arrivals always target x 0, z -2, one block above the stored floor.
                x = 0.0D;
                y = hub.floor + 1;
                z = -2.0D;
            } else if (!chunks.step()) return false;
            // Coordinates are floored to block positions; the three returned values are used as x,
            // y and z.
            double[] landing = Garden439.landing(target, (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            Garden439.move(player, target, landing[0], landing[1], landing[2], yaw, pitch);
            // A move that leaves the player in another world counts as a failure, so tick cancels
            // the job and reports it.
            if (Chronicles432.world(player) != target) throw new IllegalStateException("Destination transfer refused");
            if (garden) {
                Chronicles432.put(Garden439.state(player), "arrived443", Chronicles432.now(player));
                GardenLandmark443.request(player);
            } else {
                // Return arrivals get 10 seconds of slow falling and 20 of water breathing.
                Chronicles432.command(player, "effect give @s minecraft:slow_falling 10 0 true");
                Chronicles432.command(player, "effect give @s minecraft:water_breathing 20 0 true");
            }
            // complete stops hold and makes close skip its fallback move.
            complete = true;
            return true;
        }

        /**
         * Runs every player tick during a pit hold: gravity, velocity and fall distance are
         * cleared, and drift over 0.05 vertically or 0.15 horizontally snaps the player back,
         * looking straight down (pitch 90).
         */
        void hold() {
            if (!pit || complete || !valid()) return;
            resetFloating(player);
            Chronicles432.c(player, "m_20242_|setNoGravity", true);
            Chronicles432.c(player, "m_20334_|setDeltaMovement", 0.0D, 0.0D, 0.0D);
            Chronicles432.c(player, "m_183634_|resetFallDistance");
            if (Math.abs(Chronicles432.xyz(player, 1) - holdY) > 0.05D || Math.hypot(Chronicles432.xyz(player, 0) - holdX, Chronicles432.xyz(player, 2) - holdZ) > 0.15D)
                Garden439.move(player, origin, holdX, holdY, holdZ, 0.0F, 90.0F);
        }

        public void close() {
            // The chunk batch is always released; the remaining steps undo only the pit guard.
            if (chunks != null) chunks.close();
            if (!pit) return;
            resetFloating(player);
            Chronicles432.put(Garden439.state(player), "fallGuard443", false);
            Chronicles432.c(player, "m_20242_|setNoGravity", oldNoGravity);
            Chronicles432.c(player, "m_183634_|resetFallDistance");
            // An unfinished job leaves a living player who is still in the origin world at the
            // landing spot for the coordinates stored in their state, with portalUntil440 set 100
            // past now().
            if (!complete && Chronicles432.world(player) == origin && Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) {
                Object state = Garden439.state(player);
                double[] landing = Garden439.landing(origin, (int) Chronicles432.number(state, "x"), (int) Chronicles432.number(state, "y"),
                        (int) Chronicles432.number(state, "z"));
                Garden439.move(player, origin, landing[0], landing[1], landing[2], 0.0F, 0.0F);
                Chronicles432.put(state, "portalUntil440", Chronicles432.now(player) + 100L);
            }
        }
    }

    /**
     * Acts only on a pending garden job that is not yet held. The old no-gravity flag is kept both
     * on the job and in persistent state, so recover can restore it after a logout.
     */
    static void protectPit(Object player) {
        Job job = JOBS.get(player);
        if (job == null || !job.garden || job.pit) return;
        job.pit = true;
        job.oldNoGravity = Boolean.TRUE.equals(Chronicles432.c(player, "m_20068_|isNoGravity"));
        job.holdX = Chronicles432.xyz(player, 0);
        job.holdY = Chronicles432.xyz(player, 1);
        job.holdZ = Chronicles432.xyz(player, 2);
        Chronicles432.put(Garden439.state(player), "fallGuard443", true);
        Chronicles432.put(Garden439.state(player), "oldNoGravity443", job.oldNoGravity);
        job.hold();
    }

    static boolean pending(Object player) {
        return JOBS.containsKey(player);
    }

    /**
     * Returns true even when a job is already pending; that job is kept and the new target is
     * ignored.
     */
    static boolean garden(Object player, Object target) {
        if (pending(player)) return true;
        Job job = new Job(player, target);
        job.garden = true;
        JOBS.put(player, job);
        // Creating the hub now lets chunk loading begin on the next tick.
        HUBS.computeIfAbsent(target, Hub::new);
        return true;
    }

    static boolean back(Object player, Object target, int x, int y, int z, float yaw, float pitch) {
        if (pending(player)) return true;
        Job job = new Job(player, target);
        job.x = x;
        job.y = y;
        job.z = z;
        job.yaw = yaw;
        job.pitch = pitch;
        // Loads 24 blocks on each side of the destination; x=100, z=-50 gives corners 76,-74 and
        // 124,-26.
        job.chunks = new ChunkBatch441(target, x - 24, z - 24, x + 24, z + 24);
        JOBS.put(player, job);
        return true;
    }

    /**
     * Removing the job before closing it means a second cancel does nothing.
     */
    static void cancel(Object player) {
        Job job = JOBS.remove(player);
        if (job != null) job.close();
    }

    static void fail(Object player, RuntimeException error) {
        error.printStackTrace();
        Chronicles432.message(player, "Não foi possível preparar o destino. Você permaneceu no lugar de origem; tente novamente.");
    }

    /**
     * Only the END phase is handled; hubs are stepped before jobs, so a hub that becomes ready
     * this tick lets its garden jobs move in the same tick.
     */
    static void tick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        for (Iterator<Map.Entry<Object, Hub>> iterator = HUBS.entrySet().iterator(); iterator.hasNext(); ) {
            Hub hub = iterator.next().getValue();
            // A hub with no garden job aimed at its world is closed and dropped.
            if (JOBS.values().stream().noneMatch(job -> job.garden && job.target == hub.world)) {
                hub.close();
                iterator.remove();
                continue;
            }
            try {
                hub.step();
            } catch (RuntimeException error) {
                hub.close();
                iterator.remove();
                // Iterates over a copy because cancel removes entries from JOBS.
                for (Object player : new ArrayList<>(JOBS.keySet())) {
                    Job job = JOBS.get(player);
                    if (job.garden && job.target == hub.world) {
                        cancel(player);
                        fail(player, error);
                    }
                }
            }
        }
        for (Object player : new ArrayList<>(JOBS.keySet())) {
            Job job = JOBS.get(player);
            // Skips a player whose job was removed after the key snapshot was taken.
            if (job == null) continue;
            try {
                if (!job.valid()) {
                    cancel(player);
                    continue;
                }
                if (System.nanoTime() - job.started > 180_000_000_000L) throw new IllegalStateException("Travel timed out");
                // A finished step still goes through cancel, which removes the job and closes it
                // with complete set, so no fallback move happens.
                if (job.step()) cancel(player);
            } catch (RuntimeException error) {
                cancel(player);
                fail(player, error);
            }
        }
    }

    /**
     * Runs at login. A fallGuard443 flag that is still set means close never cleared it, so the
     * saved gravity setting is restored, and an overworld player is moved to the landing spot for
     * their stored coordinates.
     */
    static void recover(Object player) {
        Object state = Garden439.state(player);
        if (!Chronicles432.bool(state, "fallGuard443")) return;
        Chronicles432.c(player, "m_20242_|setNoGravity", Chronicles432.bool(state, "oldNoGravity443"));
        Chronicles432.c(player, "m_183634_|resetFallDistance");
        if (OceanDread439.dim(player).equals("minecraft:overworld")) {
            double[] landing = Garden439.landing(Chronicles432.world(player), (int) Chronicles432.number(state, "x"),
                    (int) Chronicles432.number(state, "y"), (int) Chronicles432.number(state, "z"));
            Garden439.move(player, Chronicles432.world(player), landing[0], landing[1], landing[2], 0.0F, 0.0F);
        }
        Chronicles432.put(state, "fallGuard443", false);
    }

    public static void register() {
        // The flag keeps handlers from being added twice.
        if (registered) return;
        registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", Travel441::tick);
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", event -> {
            Object player = Reflect.field(event, "player");
            Job job = JOBS.get(player);
            if (job != null) job.hold();
        });
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingHurtEvent", event -> {
            Job job = JOBS.get(Chronicles432.c(event, "getEntity"));
            // Only fall, outOfWorld and drown damage is cancelled, and only while a pit hold is
            // active and the job is unfinished.
            if (job != null && job.pit && !job.complete) {
                String type = String.valueOf(Chronicles432.c(Chronicles432.c(event, "getSource"), "m_19385_|getMsgId"));
                if (type.equals("fall") || type.equals("outOfWorld") || type.equals("drown"))
                    Chronicles432.c(event, "setCanceled", true);
            }
        });
        // Login undoes a leftover pit guard; logout drops any pending job.
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedInEvent",
                event -> recover(Chronicles432.c(event, "getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",
                event -> cancel(Chronicles432.c(event, "getEntity")));
        // Unloading a world cancels every job whose origin or target is that world and closes its
        // hub.
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> {
            Object level = Chronicles432.c(event, "getLevel");
            for (Object player : new ArrayList<>(JOBS.keySet())) {
                Job job = JOBS.get(player);
                if (job.origin == level || job.target == level) cancel(player);
            }
            Hub hub = HUBS.remove(level);
            if (hub != null) hub.close();
        });
    }
}
