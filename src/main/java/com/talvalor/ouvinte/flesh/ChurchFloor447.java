/*
 * Moves marked barrels in church sites one block down and puts a cover block in their old place,
 * spreading the work across server ticks. Floor entries come from a bundled TSV read once.
 * enqueue() adds a Job per level and site unless the ledger flag is set. tick() advances jobs
 * within a 2 ms budget, and a job sets that flag only after every entry is handled. Unloading a
 * level discards its queued jobs.
 */
package com.talvalor.ouvinte.flesh;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ChurchFloor447 {
    /**
     * Site-relative barrel position, expected role tag and the cover block state that replaces it.
     */
    record Floor(int x, int y, int z, String role, Object cover) {}
    static final Map<Object, Map<String, Job>> JOBS = new WeakHashMap<>();
    static List<Floor> FLOORS;
    static boolean registered;

    /**
     * Each line needs five tab-separated columns: x, y, z, role and state. Blank lines are
     * skipped, and a short or non-numeric line throws. A failed read leaves FLOORS null, so the
     * next call retries.
     */
    static List<Floor> floors() {
        try {
            if (FLOORS != null) return FLOORS;
            try (var stream = ChurchFloor447.class
                    .getResourceAsStream("/data/ouvinte/repair444/floors447.tsv")) {
                if (stream == null) throw new IllegalStateException("Missing floor migration");
                var floors = new ArrayList<Floor>();
                for (var line : new String(stream.readAllBytes(),
                    StandardCharsets.UTF_8).split("\\R")) {
                    if (line.isBlank()) continue;
                    var part = line.split("\t");
                    floors.add(new Floor(Integer.parseInt(part[0]), Integer.parseInt(part[1]),
                        Integer.parseInt(part[2]), part[3], NaturalCave48.state(part[4])));
                }
                return FLOORS = List.copyOf(floors);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same key serves as the ledger flag and the JOBS map key, tying the job to its completion
     * record.
     */
    static String key(Sanctuary438.Site site) {
        int[] origin = site.point(0, 0, 0);
        return new StructureRepair444.Site("church447_floor", origin[0], origin[1], origin[2], site.turn())
            .key();
    }
    static boolean done(Object level, Sanctuary438.Site site) {
        return Chronicles432.bool(StructureRepair444.ledger(level), key(site));
    }
    static void enqueue(Object level, Sanctuary438.Site site) {
        // Re-enqueuing an existing site keeps its current Job and cursor.
        if (!done(level, site))
            JOBS.computeIfAbsent(level, ignored -> new LinkedHashMap<>())
                .computeIfAbsent(key(site), ignored -> new Job(level, site));
    }
    static Object position(Sanctuary438.Site site, int x, int y, int z) {
        int[] point = site.point(x, y, z);
        return EyeVillage417.pos(point[0], point[1], point[2]);
    }
    /**
     * Fails only if setBlock reports false and the block does not already hold the target state.
     */
    static void set(Object level, Object position, Object state) {
        if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_7731_|setBlock", position, state, 18))
            && !Chronicles432.c(level, "m_8055_|getBlockState", position).equals(state))
            throw new IllegalStateException("Cannot update church floor at " + position);
    }
    static void load(Object level, Object position, Object data) {
        Object entity = Chronicles432.c(level, "m_7702_|getBlockEntity", position);
        if (entity == null) throw new IllegalStateException("Missing moved marker");
        Chronicles432.c(entity, "m_142466_|load", data);
        Chronicles432.c(entity, "m_6596_|setChanged");
        Object state = Chronicles432.c(level, "m_8055_|getBlockState", position);
        Chronicles432.c(level, "m_7260_|sendBlockUpdated", position, state, state, 3);
    }
    /**
     * Returns false to mean "retry later" (a chunk is unloaded or the barrel is open), which
     * stalls the job on this entry. Returns true when the entry is finished, either moved or
     * skipped because the entity, tag, role, site, block or destination does not match.
     */
    static boolean move(Object level, Sanctuary438.Site site, Floor floor) {
        Object from = position(site, floor.x, floor.y, floor.z);
        Object to = position(site, floor.x, floor.y - 1, floor.z);
        if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", from))
            || !Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", to))) return false;
        Object entity = Chronicles432.c(level, "m_7702_|getBlockEntity", from);
        if (entity == null) return true;
        Object data = Chronicles432.c(entity, "getPersistentData");
        if (!Chronicles432.bool(data, "Sanctuary438")
            || !Chronicles432.str(data, "role").equals(floor.role)
            || !Sanctuary438.site(level, from, data).equals(site)) return true;
        Object origin = Chronicles432.c(level, "m_8055_|getBlockState", from);
        Object fill = Chronicles432.c(level, "m_8055_|getBlockState", to);
        String current = String.valueOf(origin);
        if (!current.contains("minecraft:barrel")) return true;
        if (current.contains("open=true")) return false;
        if (Chronicles432.c(level, "m_7702_|getBlockEntity", to) != null
            || !fill.equals(NaturalCave48.state("minecraft:deepslate_bricks"))) return true;
        // The backup keeps the original data for rollback. The copy has ForgeData ry raised by one
        // (2 becomes 3), the move flag, and the destination coordinates.
        Object backup = Chronicles432.c(entity, "m_187480_|saveWithFullMetadata");
        Object temporary = Chronicles432.c(backup, "m_6426_|copy");
        Object anchor = Chronicles432.c(temporary, "m_128469_|getCompound", "ForgeData");
        Chronicles432.put(anchor, "ry", Chronicles432.integer(anchor, "ry") + 1);
        Chronicles432.put(anchor, "ChurchFloor447", true);
        Chronicles432.put(temporary, "x", Sanctuary438.coord(to, 0));
        Chronicles432.put(temporary, "y", Sanctuary438.coord(to, 1));
        Chronicles432.put(temporary, "z", Sanctuary438.coord(to, 2));
        // The old entity is removed before the cover replaces it. The barrel is then placed below
        // and the edited data loaded into its new entity.
        try {
            Chronicles432.c(level, "m_46747_|removeBlockEntity", from);
            set(level, from, StructureRepair444.rotate(floor.cover, site.turn()));
            set(level, to, origin);
            load(level, to, temporary);
        } catch (RuntimeException e) {
            Chronicles432.c(level, "m_46747_|removeBlockEntity", to);
            set(level, to, fill);
            set(level, from, origin);
            load(level, from, backup);
            throw e;
        }
        return true;
    }
    /**
     * Progress for one site in one level; cursor indexes the floor list.
     */
    static final class Job {
        final Object world;
        final Sanctuary438.Site site;
        int cursor;
        boolean done;
        Job(Object world, Sanctuary438.Site site) {
            this.world = world;
            this.site = site;
        }
        /**
         * Moves at most four entries per call and stops early at the deadline, or without
         * advancing when move() asks for a retry. An empty list completes at once.
         */
        void step(long deadline) {
            int changed = 0;
            var list = floors();
            while (cursor < list.size() && changed++ < 4) {
                if (!move(world, site, list.get(cursor))) return;
                cursor++;
                if (System.nanoTime() >= deadline) break;
            }
            if (cursor != list.size()) return;
            var ledger = StructureRepair444.ledger(world);
            Chronicles432.put(ledger, key(site), true);
            StructureRepair444.save(world, ledger);
            done = true;
        }
    }
    /**
     * Works only in the END phase, with one shared 2 ms budget. Jobs run in insertion order, and
     * once the budget is spent, the remaining jobs wait for the next tick.
     */
    static void tick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        var deadline = System.nanoTime() + 2_000_000L;
        for (var jobs : JOBS.values())
            for (var iterator = jobs.values().iterator(); iterator.hasNext();) {
                var job = iterator.next();
                job.step(deadline);
                if (job.done) iterator.remove();
                if (System.nanoTime() >= deadline) return;
            }
    }
    /**
     * The flag keeps listeners from being added twice.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", ChurchFloor447::tick);
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload",
            event -> JOBS.remove(Chronicles432.c(event, "getLevel")));
    }
}
