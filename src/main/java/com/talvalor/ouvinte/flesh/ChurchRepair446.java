/*
 * Scans the chunks around a server player every tenth tick for Sanctuary438-tagged block entities,
 * as ChurchRepair445 does, and keys each site by church446. For the first site without that ledger
 * flag, it runs the church445 chain and also queues the church446 repair.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Map;

public final class ChurchRepair446 {
    static boolean registered;

    public static void repair(Object player, Sanctuary438.Site site) {
        // Runs migrate and the church445 enqueue first, so a single call queues both repairs.
        ChurchRepair445.repair(player, site);
        int[] origin = site.point(0, 0, 0);
        StructureRepair444.enqueue(Chronicles432.world(player),
            new StructureRepair444.Site("church446", origin[0], origin[1], origin[2], site.turn()));
    }

    static void scan(Object player) {
        Object level = Chronicles432.world(player);
        // Cycles through the nine chunks around the player, moving to the next one every 10 ticks.
        // For example, phase 0 means offsets −1, −1 and phase 8 means +1, +1.
        int phase = (int) ((Chronicles432.now(player) / 10L) % 9L);
        int cx = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 0)), 16) + (phase % 3) - 1;
        int cz = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 2)), 16) + (phase / 3) - 1;
        Object chunk = Chronicles432.c(Chronicles432.c(level, "m_7726_|getChunkSource"),
            "m_7131_|getChunkNow", cx, cz);
        if (chunk == null) return;
        // A copy keeps the iteration stable while repair() works on the level.
        for (var entry : new ArrayList<>(((Map<?, ?>) Chronicles432.c(chunk,
            "m_62954_|getBlockEntities")).entrySet())) {
            Object data = Chronicles432.c(entry.getValue(), "getPersistentData");
            if (!Chronicles432.bool(data, "Sanctuary438")) continue;
            Sanctuary438.Site site = Sanctuary438.site(level, entry.getKey(), data);
            int[] point = site.point(0, 0, 0);
            String key = new StructureRepair444.Site("church446",
                point[0], point[1], point[2], site.turn()).key();
            // Only the church446 flag is checked here, so a site whose church445 flag is set is
            // still handled.
            if (Chronicles432.bool(StructureRepair444.ledger(level), key)) continue;
            repair(player, site);
            return;
        }
    }

    static void tick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        // Together with the phase step, only ticks divisible by 10 scan, which gives one chunk per
        // scan.
        if (EyeVillage417.serverPlayer(player) && Chronicles432.now(player) % 10L == 0L)
            scan(player);
    }

    public static void register() {
        if (registered) return;
        registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", ChurchRepair446::tick);
    }
}
