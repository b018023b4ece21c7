package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Brings the 4.30 infill (cathedral roof and walls, pavilion roofs, HeavenGeometry430) into heaven
 * chunks generated before it existed. Sites are repaired near a player, only where the world still
 * holds air, and each finished site is recorded in the repair444 ledger.
 */
public final class StructureRepair430 {
    /** Site 0 is the cathedral; site i + 1 is pavilion i. */
    static List<List<HeavenGeometry430.Cell>> sites;
    static int[][] bounds;
    /**
     * Level to the cursor of each unfinished site; dropped with the level.
     */
    static final Map<Object, Map<Integer, Integer>> CURSORS = new WeakHashMap<>();
    static boolean reported;

    static synchronized List<List<HeavenGeometry430.Cell>> sites() {
        if (sites != null) return sites;
        int[][] pavilions = HeavenGeometry430.pavilions();
        List<List<HeavenGeometry430.Cell>> out = new ArrayList<>();
        for (int i = 0; i <= pavilions.length; i++) out.add(new ArrayList<>());
        // A cell belongs to the pavilion whose roof (its half widths plus one) covers it; the
        // rest is the cathedral. bounds keeps each site's min x, min z, max x, max z.
        int[][] box = new int[pavilions.length + 1][];
        for (HeavenGeometry430.Cell cell : HeavenGeometry430.candidates()) {
            int site = 0;
            for (int i = 0; i < pavilions.length; i++) { int[] p = pavilions[i];
                if (Math.abs(cell.x() - p[0]) <= p[2] + 1 && Math.abs(cell.z() - p[1]) <= p[3] + 1) { site = i + 1; break; } }
            out.get(site).add(cell);
            int[] b = box[site]; if (b == null) box[site] = b = new int[] {cell.x(), cell.z(), cell.x(), cell.z()};
            b[0] = Math.min(b[0], cell.x()); b[1] = Math.min(b[1], cell.z()); b[2] = Math.max(b[2], cell.x()); b[3] = Math.max(b[3], cell.z());
        }
        bounds = box; return sites = out;
    }
    static String key(int site) { return "heaven430/" + site; }

    /**
     * Called for every player tick event (Horror47Hooks, outside its guard), so it filters and
     * catches for itself: END phase, server player, heaven, once a second, sites within 64 blocks
     * of the player. Up to 1024 cells per site and call; a cell in an unloaded chunk stops the site
     * until a later call, so a site is marked done only when every cell was checked.
     */
    public static void playerTick(Object event) {
        try {
            if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
            Object player = Reflect.field(event, "player");
            if (!EyeVillage417.serverPlayer(player) || Chronicles432.now(player) % 20 != 0) return;
            Object world = Chronicles432.world(player);
            if (!SkyPassage52.HEAVEN.equals(EyeVillage417.dim(world))) return;
            List<List<HeavenGeometry430.Cell>> all = sites(); Object ledger = StructureRepair444.ledger(world);
            double px = Chronicles432.xyz(player, 0), pz = Chronicles432.xyz(player, 2);
            for (int site = 0; site < all.size(); site++) {
                int[] b = bounds[site];
                if (b == null || Chronicles432.bool(ledger, key(site)) || px < b[0] - 64 || px > b[2] + 64 || pz < b[1] - 64 || pz > b[3] + 64) continue;
                Map<Integer, Integer> cursors = CURSORS.computeIfAbsent(world, ignored -> new HashMap<>());
                List<HeavenGeometry430.Cell> cells = all.get(site); int cursor = cursors.getOrDefault(site, 0), budget = 1024;
                Object air = NaturalCave48.state("minecraft:air");
                while (cursor < cells.size() && budget-- > 0) {
                    HeavenGeometry430.Cell cell = cells.get(cursor); Object pos = EyeVillage417.pos(cell.x(), cell.y(), cell.z());
                    if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", pos))) break;
                    // Only air is filled, as the generator does, so anything a player built there
                    // stays. Flag 18 updates clients without neighbour shape updates.
                    if (Chronicles432.c(world, "m_8055_|getBlockState", pos).equals(air))
                        Chronicles432.c(world, "m_7731_|setBlock", pos, NaturalCave48.state(cell.block()), 18);
                    cursor++;
                }
                if (cursor < cells.size()) { cursors.put(site, cursor); continue; }
                cursors.remove(site); Chronicles432.put(ledger, key(site), true); StructureRepair444.save(world, ledger);
            }
        } catch (Throwable error) {
            if (!reported) { reported = true; System.err.println("[Ouvinte 4.30] Heaven repair: " + error); error.printStackTrace(); }
        }
    }

    private StructureRepair430() {}
}
