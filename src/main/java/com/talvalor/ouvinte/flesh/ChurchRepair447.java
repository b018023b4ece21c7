/*
 * Finds sanctuary churches in chunks near each server player and queues repairs for any that are
 * not yet finished. register attaches tick to the player tick event once. tick hands server
 * players to scan on the END phase every tenth tick of their clock. Each scan checks a single
 * chunk and passes the first unfinished site to repair. repair runs ChurchRepair446's repair,
 * queues the floor in ChurchFloor447 and queues a "church447" structure repair keyed by the site's
 * origin and turn, which is the same key scan later looks up in the StructureRepair444 ledger.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Map;

/**
 * Repairs sanctuary churches found in the chunks around each server player.
 */
public final class ChurchRepair447 {
    /**
     * Guards register so the floor hook and the tick listener are attached only once.
     */
    static boolean registered;

    public static void repair(Object player, Sanctuary438.Site site) {
        ChurchRepair446.repair(player, site);
        ChurchFloor447.enqueue(Chronicles432.world(player), site);
        int[] origin = site.point(0, 0, 0);
        StructureRepair444.enqueue(Chronicles432.world(player),
                new StructureRepair444.Site("church447", origin[0], origin[1],
                        origin[2], site.turn()));
    }

    // Each pass checks one chunk of the 3x3 area centered on the player's chunk.
    static void scan(Object player) {
        Object world = Chronicles432.world(player);
        // The phase steps through 0..8, one step per scan: time 130 gives 13 % 9 = 4, so the
        // offsets are 4 % 3 - 1 = 0 and 4 / 3 - 1 = 0, which is the player's own chunk, while
        // phase 0 gives -1, -1.
        int phase = (int) (Chronicles432.now(player) / 10L % 9L);
        // Flooring before floorDiv keeps negative positions in the right chunk, e.g. x = -0.5
        // becomes -1 and then chunk -1.
        int centerX = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 0)), 16) + phase % 3 - 1;
        int centerZ = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 2)), 16) + phase / 3 - 1;
        Object chunk = Chronicles432.c(Chronicles432.c(world, "m_7726_|getChunkSource"),
                "m_7131_|getChunkNow", centerX, centerZ);
        // With no chunk returned this pass does nothing, and the next pass moves on to another
        // cell of the area.
        if (chunk == null)
            return;
        // Iterates a copy of the entries, so block-entity changes in this chunk can't disturb the
        // loop.
        for (Map.Entry<?, ?> entry : new ArrayList<>(((Map<?, ?>) Chronicles432.c(chunk, "m_62954_|getBlockEntities")).entrySet())) {
            Object data = Chronicles432.c(entry.getValue(), "getPersistentData");
            if (!Chronicles432.bool(data, "Sanctuary438"))
                continue;
            Sanctuary438.Site site = Sanctuary438.site(world, entry.getKey(), data);
            int[] origin = site.point(0, 0, 0);
            String key = new StructureRepair444.Site("church447", origin[0],
                    origin[1], origin[2], site.turn()).key();
            // A site counts as done only when its key is in the structure ledger and its floor is
            // finished; otherwise it is repaired and the pass stops, so at most one site is queued
            // per pass.
            if (!Chronicles432.bool(StructureRepair444.ledger(world), key) ||
                    !ChurchFloor447.done(world, site)) {
                repair(player, site);
                return;
            }
        }
    }

    static void tick(Object event) {
        // Only the END phase is handled, so each player tick is counted once.
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase"))))
            return;
        Object player = Reflect.field(event, "player");
        if (EyeVillage417.serverPlayer(player) && Chronicles432.now(player) % 10L == 0L)
            scan(player);
    }

    public static void register() {
        if (registered)
            return;
        registered = true;
        ChurchFloor447.register();
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", ChurchRepair447::tick);
    }
}
