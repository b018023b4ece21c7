/*
 * Locates the overworld sanctuary church, builds one when none is found, and then either reports
 * its coordinates or continues with the base Travel441 job step. go queues a Journey for the
 * player, refusing when that player already has a pending job or when another Journey targets the
 * same world. A Journey first tries the site saved in the ouvinte:travel441 ledger and, when the
 * player is in that world, a block-entity scan nearby. Failing both, it waits on the structure
 * set's ring position or a seed-derived candidate, loads the chunks around it and scans again. If
 * that also finds nothing, it places the sanctuary438 template. The ledger flag repair441 marks a
 * build in progress, so an interrupted build resumes at its stored height.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

/**
 * Finds the overworld church, using the structure set's ring positions or a
 * seed-derived candidate, and builds one there if none exists.
 */
public final class ChurchTravel441 {
    /**
     * Key of the per-world tag that holds the remembered church, the candidate chunk and the build
     * state.
     */
    static final String STORE = "ouvinte:travel441";

    static Object ledger(Object world) {
        Object data = Garden439.storage(world);
        return Garden439.typed(data, "net.minecraft.nbt.CompoundTag",
                Reflect.resource(STORE));
    }

    static void save(Object world, Object data) {
        Garden439.typed(Garden439.storage(world), "void",
                Reflect.resource(STORE), data);
    }

    /**
     * Only the first overworld site is kept: once church441 is set, or while repair441 is set,
     * later calls change nothing.
     */
    static void remember(Object world, Sanctuary438.Site site) {
        if (!site.dimension().equals("minecraft:overworld"))
            return;
        Object data = ledger(world);
        if (Chronicles432.bool(data, "church441") ||
                Chronicles432.bool(data, "repair441"))
            return;
        Chronicles432.put(data, "church441", true);
        Chronicles432.put(data, "x", site.x());
        Chronicles432.put(data, "y", site.y());
        Chronicles432.put(data, "z", site.z());
        Chronicles432.put(data, "turn", site.turn());
        save(world, data);
    }

    static Sanctuary438.Site saved(Object world) {
        Object data = ledger(world);
        // While a build is pending, no site is returned even if a position is stored.
        if (!Chronicles432.bool(data, "church441") || Chronicles432.bool(data, "repair441"))
            return null;
        return new Sanctuary438.Site("minecraft:overworld", Chronicles432.integer(data, "x"),
                Chronicles432.integer(data, "y"), Chronicles432.integer(data, "z"),
                Chronicles432.integer(data, "turn"));
    }

    static Sanctuary438.Site discover(Object world, int x, int z, int radius) {
        // Scans a (2r+1)x(2r+1) square of chunks centred on the chunk holding x,z, which is 81
        // chunks for radius 4. Unloaded chunks are skipped, and the first block entity tagged
        // Sanctuary438 is remembered and returned.
        for (int chunkX = Math.floorDiv(x, 16) - radius; chunkX <= Math.floorDiv(x, 16) + radius; ++chunkX)
            for (int chunkZ = Math.floorDiv(z, 16) - radius; chunkZ <= Math.floorDiv(z, 16) + radius; ++chunkZ) {
                Object pos = EyeVillage417.pos(chunkX * 16, 64, chunkZ * 16);
                if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", pos)))
                    continue;
                Object chunk = Chronicles432.c(world, "m_46745_|getChunkAt", pos);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) Chronicles432.c(chunk,
                        "m_62954_|getBlockEntities")).entrySet()) {
                    Object data = Chronicles432.c(entry.getValue(), "getPersistentData");
                    if (!Chronicles432.bool(data, "Sanctuary438"))
                        continue;
                    Sanctuary438.Site site = Sanctuary438.site(world, entry.getKey(), data);
                    remember(world, site);
                    return site;
                }
            }
        return null;
    }

    /**
     * Gives a future of chunk positions for the ouvinte:sanctuary438 structure set: the
     * generator's ring-position future for its placement when one is present, otherwise a
     * one-element list holding a stored candidate.
     */
    static CompletableFuture<?> ring(Object world) {
        Object sets = Chronicles432.c(Chronicles432.c(world, "m_9598_|registryAccess"),
                "m_175515_|registryOrThrow", Reflect.stat(
                        "net.minecraft.core.registries.Registries", "f_256998_|STRUCTURE_SET"));
        Object set = Chronicles432.c(sets, "m_7745_|get", Reflect.resource("ouvinte:sanctuary438"));
        if (set == null)
            throw new IllegalStateException("Church structure set missing");
        Object placement = Garden439.typed(set,
                "net.minecraft.world.level.levelgen.structure.placement.StructurePlacement");
        Object state = Chronicles432.c(Chronicles432.c(world, "m_7726_|getChunkSource"),
                "m_255415_|getGeneratorState");
        Chronicles432.c(state, "m_254958_|ensureStructuresGenerated");
        Object future = ((Map<?, ?>) Reflect.field(state, "f_254674_|ringPositions")).get(placement);
        // A missing or non-future map entry falls through to the seed-derived candidate below.
        if (future instanceof CompletableFuture<?> typed)
            return typed;
        Object data = ledger(world);
        // The candidate is derived once per world and stored, so every later call returns the same
        // chunk.
        if (!Chronicles432.bool(data, "candidate441")) {
            long seed = ((Number) Chronicles432.c(world, "m_7328_|getSeed")).longValue();
            // Seeding from the world seed XOR a fixed constant makes the result repeatable per
            // world. The angle lies in [0, 2π) and the distance is 112..143 in chunk units: angle
            // 0 with distance 120 gives chunk (120, 0), which is 1920 blocks out.
            Random random = new Random(seed ^ 0x29FA5DDL);
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = 112 + random.nextInt(32);
            Chronicles432.put(data, "candidateX441", (int) Math.round(Math.cos(angle) * distance));
            Chronicles432.put(data, "candidateZ441", (int) Math.round(Math.sin(angle) * distance));
            Chronicles432.put(data, "candidate441", true);
            save(world, data);
        }
        return CompletableFuture.completedFuture(List.of(Reflect.make("net.minecraft.world.level.ChunkPos",
                Chronicles432.integer(data, "candidateX441"), Chronicles432.integer(data, "candidateZ441"))));
    }

    /**
     * A Travel441 job whose step keeps returning false until the church site is known and its
     * surrounding chunks are loaded.
     */
    static final class Journey extends Travel441.Job {
        Sanctuary438.Site site;
        /**
         * Pending chunk positions, set only when no site was known at construction.
         */
        CompletableFuture<?> ring;
        TemplateBatch441 build;
        int cx;
        int cz;
        /**
         * Floor height of a church being built; the template is placed 11 blocks below it.
         */
        int floor;
        /**
         * Makes the scan after the ring chunks load run only once.
         */
        boolean scanned;
        /**
         * When true, the job ends after reporting the coordinates instead of running the base
         * step.
         */
        boolean locate;

        Journey(Object player, Object world, boolean locate) {
            super(player, world);
            this.locate = locate;
            site = ChurchTravel441.saved(world);
            // The nearby scan runs only when origin is the target world and no build is pending.
            if (site == null && origin == world &&
                    !Chronicles432.bool(ChurchTravel441.ledger(world), "repair441"))
                site = ChurchTravel441.discover(world, (int) Chronicles432.xyz(player, 0),
                        (int) Chronicles432.xyz(player, 2), 4);
            if (site != null)
                prepareSite();
            else
                ring = ChurchTravel441.ring(world);
        }

        void prepareSite() {
            // The destination is site-local (23, 12, 3) in world space. The yaw adds 180° to 90°
            // per turn, e.g. turn 1 gives 270°.
            int[] destination = site.point(23, 12, 3);
            x = destination[0];
            y = destination[1];
            z = destination[2];
            yaw = site.turn() * 90.0f + 180.0f;
            // The chunk batch covers 24 blocks on each side of the destination in x and z.
            chunks = new ChunkBatch441(target, (int) x - 24, (int) z - 24,
                    (int) x + 24, (int) z + 24);
        }

        @Override
        boolean step() {
            if (site == null) {
                if (chunks == null) {
                    if (!ring.isDone())
                        return false;
                    List<?> positions = (List<?>) ring.getNow(null);
                    // Exactly one ring position is required; a null, empty or larger list stops
                    // the job with an exception.
                    if (positions == null || positions.size() != 1) {
                        throw new IllegalStateException("Church ring has no unique position");
                    }
                    Object hint = positions.get(0);
                    // Chunk coordinates become block coordinates of the chunk corner, e.g. chunk
                    // (120, 0) gives cx 1920, cz 0; chunks within 64 blocks of that corner are
                    // then loaded.
                    cx = ((Number) Reflect.field(hint, "f_45578_|x")).intValue() * 16;
                    cz = ((Number) Reflect.field(hint, "f_45579_|z")).intValue() * 16;
                    chunks = new ChunkBatch441(target, cx - 64, cz - 64, cx + 64, cz + 64);
                    return false;
                }
                if (!chunks.step())
                    return false;
                if (!scanned) {
                    scanned = true;
                    // While a build is pending, the scan is skipped so that the build resumes
                    // instead.
                    site = Chronicles432.bool(ChurchTravel441.ledger(target), "repair441")
                            ? null : ChurchTravel441.discover(target, cx, cz, 4);
                    if (site != null) {
                        chunks.close();
                        prepareSite();
                        return false;
                    }
                }
                if (site == null) {
                    if (build == null) {
                        Object data = ChurchTravel441.ledger(target);
                        // A resumed build reuses the stored floor; a new one takes the ground
                        // height at (cx+23, cz+12) clamped to 24..230, so ground 300 becomes 230.
                        // The flag and height are saved before placing so an interrupted build
                        // keeps its height.
                        floor = Chronicles432.bool(data, "repair441") ? Chronicles432.integer(data, "repairY441") :
                                Math.max(24, Math.min(230, Garden439.ground(target, cx + 23, cz + 12)));
                        Chronicles432.put(data, "repair441", true);
                        Chronicles432.put(data, "repairY441", floor);
                        ChurchTravel441.save(target, data);
                        build = new TemplateBatch441(target, "sanctuary438", cx, floor - 11, cz);
                    }
                    // The template is placed over several calls; each false return waits for the
                    // next call.
                    if (!build.step())
                        return false;
                    Object data = ChurchTravel441.ledger(target);
                    // The flag is cleared before remember, because remember ignores calls while
                    // repair441 is set.
                    Chronicles432.put(data, "repair441", false);
                    ChurchTravel441.save(target, data);
                    // The new site's origin uses the same (cx+23, cz+12) offset as the ground
                    // sample, with turn 0.
                    site = new Sanctuary438.Site("minecraft:overworld", cx + 23, floor, cz + 12, 0);
                    ChurchTravel441.remember(target, site);
                    chunks.close();
                    prepareSite();
                    return false;
                }
            }
            // Reached once a site is known; waits until the destination chunks are loaded.
            if (!chunks.step())
                return false;
            if (locate) {
                Chronicles432.message(player, "Igreja do Olho: X " + (int) x + ", Y " + (int) y +
                        ", Z " + (int) z + " (mundo normal). Use /ouvinte igreja para ir.");
                return true;
            }
            return super.step();
        }
    }

    public static int go(Object player, boolean locate) {
        // Returns 1 when the player already has a pending job or a new one is queued, and 0
        // otherwise.
        if (Travel441.pending(player)) {
            Chronicles432.message(player, "O destino já está sendo preparado. Aguarde alguns instantes.");
            return 1;
        }
        Object destination = HouseLoop47.sceneLevel(player, "minecraft:overworld");
        if (destination == null)
            return 0;
        // Only one Journey per target world at a time, whichever player started it.
        boolean busy = Travel441.JOBS.values().stream().anyMatch(job ->
                job instanceof Journey && job.target == destination);
        if (busy) {
            Chronicles432.message(player, "A igreja está sendo preparada. Tente novamente em alguns instantes.");
            return 0;
        }
        // The Journey constructor can throw, for example when the structure set is missing; the
        // error goes to Travel441.fail and nothing is queued.
        try {
            Travel441.JOBS.put(player, new Journey(player, destination, locate));
            Chronicles432.message(player, locate ? "Localizando a Igreja do Olho…" :
                    "Preparando o acesso à Igreja do Olho…");
            return 1;
        } catch (RuntimeException error) {
            Travel441.fail(player, error);
            return 0;
        }
    }
}
