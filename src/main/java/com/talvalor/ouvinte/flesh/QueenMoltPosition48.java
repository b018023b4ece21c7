/*
 * Finds a free standing spot for the flesh worm queen near where she is and moves her there, doing
 * all world access through Reflect. relocate checks the queen and her size, and gives up if she
 * already fits where she stands. It then walks an ordered list of candidate columns: straight
 * steps toward the target, rings around herself, the target itself, rings around the target, then
 * wider rings around herself. Search.around tries five heights per column, and Search.tryAt checks
 * arena, chunks, floor, collision, liquid and other entities before stopping her and setting her
 * position. One Search instance carries the budgets and caches across every probe of a single
 * call.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Relocation for the queen: capped raw probes and a single repositioning command. */
public final class QueenMoltPosition48 {
    /**
     * These are the caps read by Search.exhausted. Candidates counts positions that passed the
     * distance and duplicate checks, collisions counts full box tests, and floor reads counts
     * uncached block lookups.
     */
    private static final int MAX_CANDIDATES = 480;
    private static final int MAX_COLLISION_CHECKS = 64;
    private static final int MAX_FLOOR_READS = 4096;
    /**
     * Holds the keys of failures already printed, so a repeated relocation failure is printed only
     * the first time.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    private static double n(Object target, String method) { return ((Number) Reflect.call(target, method)).doubleValue(); }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    /**
     * Builds a box of width 2*half centred on x,z that reaches height upward from y, matching the
     * queen's own box at a candidate foot position.
     */
    private static Object box(double x, double y, double z, double half, double height) {
        return Reflect.make("net.minecraft.world.phys.AABB", x - half, y, z - half, x + half, y + height, z + half);
    }
    private record Cell(int x, int y, int z) {}
    /**
     * Per-call state: the queen's start position and size, the target, whether she is a nest
     * queen, a floor cache, the set of tried keys and three budget counters.
     */
    private static final class Search {
        final Object queen, level, up; final double x, y, z, half, height, tx, ty, tz; final boolean nest;
        final Map<Cell, Boolean> floors = new HashMap<>(); final Set<String> tried = new HashSet<>();
        int candidates;
        int collisions;
        int reads;
        Search(Object queen, double tx, double ty, double tz) {
            this.queen = queen; level = Reflect.call(queen, "m_9236_|level");
            up = Reflect.stat("net.minecraft.core.Direction", "UP");
            x = n(queen, "m_20185_|getX"); y = n(queen, "m_20186_|getY"); z = n(queen, "m_20189_|getZ");
            half = n(queen, "m_20205_|getBbWidth") * 0.5; height = n(queen, "m_20206_|getBbHeight");
            this.tx = tx; this.ty = ty; this.tz = tz;
            // A queen tagged ouvinteWormNest46 is confined to WormNestShape.arena instead of the
            // cylinder around the target.
            nest = (Boolean) Reflect.call(Reflect.call(queen, "getPersistentData"), "m_128471_|getBoolean", "ouvinteWormNest46");
        }
        boolean exhausted() { return candidates >= MAX_CANDIDATES || collisions >= MAX_COLLISION_CHECKS || reads >= MAX_FLOOR_READS; }
        /**
         * Outside a nest, the arena is a cylinder of radius 32 around the target that reaches less
         * than 16 blocks above or below it; a point 20 east and 10 up from the target passes.
         */
        boolean arena(double x, double y, double z) { return nest ? WormNestShape.arena(x, y, z) : Math.hypot(x - tx, z - tz) <= 32.0 && Math.abs(y - ty) < 16.0; }
        boolean footprint(double px, double py, double pz) {
            // The four corners are checked just above the feet and just below the head, so all
            // eight box corners must lie inside the arena.
            for (double dx : new double[]{-half, half}) for (double dz : new double[]{-half, half}) {
                if (!arena(px + dx, py + 0.01, pz + dz) || !arena(px + dx, py + height - 0.01, pz + dz)) return false;
            }
            return true;
        }
        boolean loaded(double px, double py, double pz) {
            // Gives the chunk indices that cover the footprint widened by one block; px 15.5 with
            // half 1 gives floor(13.5)>>4=0 to floor(17.5)>>4=1, so chunks 0 and 1 are checked.
            int minX = (int) Math.floor(px - half - 1.0) >> 4, maxX = (int) Math.floor(px + half + 1.0) >> 4;
            int minZ = (int) Math.floor(pz - half - 1.0) >> 4, maxZ = (int) Math.floor(pz + half + 1.0) >> 4;
            for (int cx = minX; cx <= maxX; cx++) for (int cz = minZ; cz <= maxZ; cz++)
                if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(cx << 4, (int) Math.floor(py), cz << 4))) return false;
            return true;
        }
        boolean supported(double px, double py, double pz) {
            // This is the block layer under the feet, so py 64.0 gives floorY 63. The 0.01 insets
            // stop a box edge lying exactly on a block boundary from pulling in the neighbouring
            // column.
            int floorY = (int) Math.floor(py - 0.01);
            int minX = (int) Math.floor(px - half + 0.01), maxX = (int) Math.floor(px + half - 0.01);
            int minZ = (int) Math.floor(pz - half + 0.01), maxZ = (int) Math.floor(pz + half - 0.01);
            for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
                Cell c = new Cell(x, floorY, z); Boolean sturdy = floors.get(c);
                if (sturdy == null) {
                    // The read count rises before the lookup, so once the budget is spent the
                    // position fails as unsupported.
                    if (++reads > MAX_FLOOR_READS) return false;
                    Object p = pos(x, floorY, z);
                    Object state = Reflect.call(level, "m_8055_|getBlockState", p);
                    // Every block under the footprint must have a sturdy top face; results are
                    // cached per cell so overlapping candidates reuse them.
                    sturdy = (Boolean) Reflect.call(state, "m_60783_|isFaceSturdy", level, p, up); floors.put(c, sturdy);
                }
                if (!sturdy) return false;
            }
            return true;
        }
        boolean tryAt(double px, double py, double pz) {
            // Candidates more than 12 blocks away horizontally or 3 vertically from the queen's
            // start are refused before they count against any budget.
            if (exhausted() || Math.hypot(px - x, pz - z) > 12.001 || Math.abs(py - y) > 3.01) return false;
            // The key rounds x and z to thousandths and keeps y as given; around passes
            // whole-number heights, so columns revisited by later rings or clamped steps are
            // skipped.
            if (!tried.add(Math.round(px * 1000.0) + "/" + py + "/" + Math.round(pz * 1000.0))) return false;
            candidates++;
            if (!footprint(px, py, pz) || !loaded(px, py, pz)) return false;
            int min = ((Number) Reflect.call(level, "m_141937_|getMinBuildHeight")).intValue();
            int max = ((Number) Reflect.call(level, "m_151558_|getMaxBuildHeight")).intValue();
            // The feet must be at least one block above the minimum build height, and the head
            // must not pass the maximum.
            if (py < min + 1 || py + height > max || !supported(px, py, pz)) return false;
            // Only candidates that reach this box test spend the collision budget.
            Object box = box(px, py, pz, half, height); collisions++;
            if (!(Boolean) Reflect.call(level, "m_45756_|noCollision", queen, box)
                || (Boolean) Reflect.call(level, "m_46855_|containsAnyLiquid", box)) return false;
            // Any entity other than the queen inside the box rejects the spot.
            for (Object entity : (List<?>) Reflect.call(level, "m_45976_|getEntitiesOfClass",
                    Reflect.type("net.minecraft.world.entity.Entity"), box)) if (entity != queen) return false;
            // Stop pathing and motion, then place the queen at the free spot.
            Reflect.call(Reflect.call(queen, "m_21573_|getNavigation"), "m_26573_|stop");
            Reflect.call(Reflect.call(queen, "m_21566_|getMoveControl"), "m_6849_|setWantedPosition", px, py, pz, 0.0);
            Reflect.call(queen, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
            Reflect.call(queen, "m_6034_|setPos", px, py, pz);
            return true;
        }
        boolean around(double px, double pz) {
            // Heights are tried at her current block level, then one below, one above, two below
            // and two above, so the first height that passes nearest her feet wins.
            int start = (int) Math.floor(y + 0.001);
            for (int delta : new int[]{0, -1, 1, -2, 2}) if (tryAt(px, start + delta, pz)) return true;
            return false;
        }
    }
    public static boolean relocate(Object queen, double tx, double ty, double tz) {
        try {
            if (queen == null || !NativeFlesh.kind(queen).equals("flesh_worm_queen")) return false;
            Object level = Reflect.call(queen, "m_9236_|level");
            if ((Boolean) Reflect.field(level, "f_46443_|isClientSide")) return false;
            Search s = new Search(queen, tx, ty, tz);
            // Any non-finite value makes the sum non-finite, so one check covers all eight values.
            // Half-widths outside 0 to 6 or heights outside 0 to 20 are refused.
            if (!Double.isFinite(s.x + s.y + s.z + s.half + s.height + tx + ty + tz) || s.half <= 0 || s.half > 6 || s.height <= 0 || s.height > 20) return false;
            if (!s.loaded(s.x, s.y, s.z)) return false;
            // If her current box is already free of collisions there is nothing to do, and the
            // call reports false.
            if ((Boolean) Reflect.call(level, "m_45756_|noCollision", queen,
                    Reflect.call(queen, "m_20191_|getBoundingBox"))) return false;
            double dx = tx - s.x, dz = tz - s.z, distance = Math.hypot(dx, dz);
            // When the target is within 0.01 horizontally, angle 0 (east) serves as the reference
            // direction.
            double angle = distance > 0.01 ? Math.atan2(dz, dx) : 0.0;
            for (double step : new double[]{1, 2, 3, 4, 6, 8, 10, 12}) {
                // Steps are clamped to the target distance: with distance 5 they become
                // 1,2,3,4,5,5,5,5, and the tried set drops the repeated 5s.
                double value = Math.min(step, distance); if (value < 0.01) continue;
                if (s.around(s.x + Math.cos(angle) * value, s.z + Math.sin(angle) * value)) return true;
            }
            // Eight directions 45 degrees apart, starting from the target heading, at radii 2 and
            // 4 around the queen.
            for (double ring : new double[]{2, 4}) for (int i = 0; i < 8; i++) {
                double a = angle + i * Math.PI / 4.0;
                if (s.around(s.x + Math.cos(a) * ring, s.z + Math.sin(a) * ring)) return true;
            }
            // The target and the rings around it can only succeed where they fall within tryAt's
            // 12-block reach of the queen.
            if (s.around(tx, tz)) return true;
            for (double ring : new double[]{2, 4, 8, 12}) for (int i = 0; i < 8; i++) {
                double a = angle + i * Math.PI / 4.0;
                if (s.around(tx + Math.cos(a) * ring, tz + Math.sin(a) * ring)) return true;
            }
            // The last and widest rings go around the queen; radius 12 still fits inside tryAt's
            // 12.001 limit.
            for (double ring : new double[]{6, 8, 10, 12}) for (int i = 0; i < 8; i++) {
                double a = angle + i * Math.PI / 4.0;
                if (s.around(s.x + Math.cos(a) * ring, s.z + Math.sin(a) * ring)) return true;
            }
            return false;
        } catch (RuntimeException e) {
            // Runtime failures from reflection or casts end the attempt with false.
            if (REPORTED.add("relocate")) System.err.println("[Ouvinte 4.8 queen molt] relocation: " + e);
            return false;
        }
    }

    private QueenMoltPosition48() {}
}
