/*
 * Carves a deep ocean-floor structure during world generation, then lets players find it, enter
 * it, and be kept safe around it. Each 1024-block region gets at most one site; it is chosen from
 * the world seed and cached per level in PLANS. The feature hook carves every chunk that overlaps
 * the site, rewrites its biomes, and writes marker blocks that later checks read back. A search
 * started by locate is advanced from playerTick, loading the site's chunks one at a time before
 * teleporting the player. Spawn, mob and player tick handlers use the same site lookup to remove
 * mobs, play ambience and trigger the portal.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class AbyssEntrance54 {
    /**
     * REGION is the side, in blocks, of the square area that owns at most one site; SEARCH_LIMIT
     * caps how many candidate regions one search visits, and equals the 113 entries candidates
     * produces.
     */
    public static final int REGION = 1024, SEARCH_LIMIT = 113;
    private static final String BIOME = "ouvinte:" + "ab" + "ys" + "mal_oc" + "ean";
    // Marker blocks written under each finished chunk so it is recognised as already generated
    private static final String[] MARK = { "minecraft:pol" + "ished_basalt", "minecraft:bl" + "ue_terracotta", "minecraft:chis" + "eled_deepslate" };
    /**
     * Per-level cache from packed region key to the chosen anchor, or to an empty array when the
     * region has none; weak keys let the entry of a discarded level be dropped.
     */
    private static final Map<Object, Map<Long, int[]>> PLANS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * At most one active search per player, because locate only adds through putIfAbsent.
     */
    private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();
    /**
     * Labels already logged, so each failing path prints its stack trace only on its first
     * failure.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private static boolean registered;

    /**
     * cursor indexes regions, chunk indexes chunks of the current anchor, and tick throttles
     * steps; a null anchor means the region at cursor still has to be planned.
     */
    private static final class Search {
        final Object level; final List<int[]> regions; int cursor, chunk, tick; int[] anchor; List<int[]> chunks;
        Search(Object level, List<int[]> regions) { this.level = level; this.regions = regions; }
    }

    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static Object level(Object player) { return Reflect.call(player, "m_6018_|getLevel"); }
    private static long seed(Object level) { return ((Number) Reflect.call(level, "m_7328_|getSeed")).longValue(); }
    /**
     * Region x goes in the high 32 bits and z's unsigned low 32 bits in the low half, so (1, -1)
     * packs to 0x1_FFFF_FFFF and distinct pairs never collide.
     */
    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xffff_ffffL); }
    /**
     * Axis 0 reads X and 1 reads Y; any other value reads Z.
     */
    private static int coordinate(Object object, int axis) { return ((Number) Reflect.call(object, axis == 0 ? "m_123341_|getX" : axis == 1 ? "m_123342_|getY" : "m_123343_|getZ")).intValue(); }
    private static double entityCoordinate(Object player, int axis) { return ((Number) Reflect.call(player, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
    private static UUID uuid(Object player) { return (UUID) Reflect.call(player, "m_20148_|getUUID"); }
    private static boolean overworld(Object player) { return "minecraft:overworld".equals(Reflect.call(Reflect.call(level(player), "m_46472_|dimension"), "m_135782_|location").toString()); }
    private static String id(Object state) { return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getKey", Reflect.call(state, "m_60734_|getBlock")).toString(); }
    private static void log(String where, Throwable error) { if (REPORTED.add(where)) { System.err.println("[Ouvinte 4.12 abyss] " + where + ": " + error); error.printStackTrace(); } }

    /**
     * Synchronized with the flag so repeated calls register the feature once; the flag is set only
     * after both register calls return.
     */
    public static synchronized void register() {
        if (registered) return;
        Object features = Reflect.staticCall("net.minecraftforge.registries.DeferredRegister", "create", Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "FEATURES"), "ouvinte");
        // The supplier defers building the feature until the registry asks for it.
        Reflect.call(features, "register", "abyss_entrance54", (Supplier<Object>) () -> Reflect.make("com.talvalor.ouvinte.flesh.AbyssEntranceFeature54", Reflect.stat("net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration", "f_67815_|CODEC")));
        Reflect.call(features, "register", Reflect.call(Reflect.staticCall("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext", "get"), "getModEventBus"));
        registered = true;
    }

    /**
     * Builds nine candidate anchors on a 3x3 grid at in-region offsets 224, 512 and 800, each
     * jittered per axis by floorMod(hash, 81) - 40, giving -40..40. The hash chain is seeded from
     * the seed and the region key, so a region always yields the same list. For example, region
     * (1, 0) with px 224 and a jitter of -40 gives x = 1024 + 224 - 40 = 1208.
     */
    public static List<int[]> siteOptions(long seed, int rx, int rz) {
        List<int[]> options = new ArrayList<>();
        long random = NaturalCave48.mix(seed ^ key(rx, rz) ^ 0x41425953533534L);
        for (int px : new int[] { 224, 512, 800 }) for (int pz : new int[] { 224, 512, 800 }) {
            random = NaturalCave48.mix(random); int dx = Math.floorMod(random, 81) - 40;
            random = NaturalCave48.mix(random); int dz = Math.floorMod(random, 81) - 40;
            options.add(new int[] { rx * REGION + px + dx, 0, rz * REGION + pz + dz });
        }
        // The rotation amount comes from the last hash in the chain, so which grid point is tried
        // first also varies per region.
        Collections.rotate(options, Math.floorMod(random, options.size()));
        return options;
    }

    private static Object source(Object level) { return Reflect.call(level, "m_7726_|getChunkSource"); }
    private static Object random(Object level) { return Reflect.call(source(level), "m_214994_|randomState"); }
    private static Object sampler(Object level) { return Reflect.call(random(level), "m_224579_|sampler"); }
    private static Object generator(Object level) { return Reflect.call(source(level), "m_8481_|getGenerator"); }

    /**
     * Samples the noise biome at quarter resolution (block coordinate / 4) with biome y 12. An
     * absent key counts as not ocean; otherwise minecraft:ocean or any minecraft id ending in
     * _ocean qualifies.
     */
    private static boolean ocean(Object level, int x, int z) {
        Object biome = Reflect.call(generator(level), "m_62218_|getBiomeSource");
        Optional<?> key = (Optional<?>) Reflect.call(Reflect.call(biome, "m_203407_|getNoiseBiome", Math.floorDiv(x, 4), 12, Math.floorDiv(z, 4), sampler(level)), "m_203543_|unwrapKey");
        if (key.isEmpty()) return false;
        String name = Reflect.call(key.get(), "m_135782_|location").toString();
        return name.equals("minecraft:ocean") || (name.startsWith("minecraft:") && name.endsWith("_ocean"));
    }

    /**
     * Height from the generator's OCEAN_FLOOR_WG heightmap, lowered by one.
     */
    private static int ground(Object level, int x, int z) {
        return ((Number) Reflect.call(generator(level), "m_214096_|getBaseHeight", x, z, Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "OCEAN_FLOOR_WG"), level, random(level))).intValue() - 1;
    }

    /**
     * The first option wins if all nine samples pass: the centre, four points 112 blocks out on
     * the axes and four diagonal points 80 blocks out on each axis. A sample passes when it is
     * ocean and its ground is at or below 57. The result is computed once per region and cached;
     * the return is null outside the overworld or when no option passed. A clone is returned so
     * callers cannot alter the cached anchor.
     */
    public static int[] plan(Object level, int rx, int rz) {
        if (!overworld(level)) return null;
        Map<Long, int[]> chunks;
        // The cache is keyed by what getLevel returns for the argument, so a generation region and
        // its level share plans; the inner map is concurrent, so per-region work runs outside this
        // lock.
        synchronized (PLANS) { chunks = PLANS.computeIfAbsent(level(level), ignored -> new ConcurrentHashMap<>()); }
        int[] plan = chunks.computeIfAbsent(key(rx, rz), ignored -> {
            for (int[] option : siteOptions(seed(level), rx, rz)) {
                boolean ready = true;
                for (int[] sample : new int[][] { {0,0}, {-112,0}, {112,0}, {0,-112}, {0,112}, {-80,-80}, {80,-80}, {-80,80}, {80,80} }) {
                    int sx = option[0] + sample[0], sz = option[2] + sample[1];
                    // One failed sample rejects the whole option.
                    if (!ocean(level, sx, sz) || ground(level, sx, sz) > 57) { ready = false; break; }
                }
                if (ready) return option;
            }
            // Empty array caches "no site in this region"
            return new int[0];
        });
        // The cached empty array is turned back into null for callers.
        return plan.length == 0 ? null : plan.clone();
    }

    /**
     * Tests the 256 columns of the chunk against the shape relative to the anchor and stops at the
     * first column inside it.
     */
    public static boolean intersects(int[] anchor, int chunkX, int chunkZ) {
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) if (AbyssEntranceShape54.column(x - anchor[0], z - anchor[2])) return true;
        return false;
    }

    /**
     * Collects every chunk in the square 112 blocks around the anchor that the shape touches,
     * sorted by distance from the chunk centre to the anchor. With anchor x 1208, chunk x runs
     * from floorDiv(1096, 16) = 68 to floorDiv(1320, 16) = 82.
     */
    public static List<int[]> chunks(int[] anchor) {
        List<int[]> result = new ArrayList<>();
        int radius = 112;
        for (int cx = Math.floorDiv(anchor[0] - radius, 16); cx <= Math.floorDiv(anchor[0] + radius, 16); cx++)
            for (int cz = Math.floorDiv(anchor[2] - radius, 16); cz <= Math.floorDiv(anchor[2] + radius, 16); cz++)
                if (intersects(anchor, cx, cz)) result.add(new int[] { cx, cz });
        result.sort(Comparator.comparingDouble(chunk -> Math.hypot(chunk[0] * 16 + 8 - anchor[0], chunk[1] * 16 + 8 - anchor[2])));
        return result;
    }

    /**
     * Reads three blocks at y -59, at z offset 8 and x offsets 8, 9 and 10 in the chunk; all must
     * match MARK in order.
     */
    private static boolean signature(Object chunk, int cx, int cz) {
        for (int i = 0; i < MARK.length; i++) if (!(MARK[i]).equals(id(Reflect.call(chunk, "m_8055_|getBlockState", pos(cx * 16 + 8 + i, -59, cz * 16 + 8))))) return false;
        return true;
    }

    /**
     * Only a chunk that getChunkNow returns and whose markers match counts as generated; a null
     * chunk gives false.
     */
    public static boolean generated(Object level, int cx, int cz) { Object chunk = Reflect.call(source(level), "m_7131_|getChunkNow", cx, cz); return chunk != null && signature(chunk, cx, cz); }

    /**
     * Refills the chunk's biomes through a proxy BiomeResolver. Inside the shape's footprint and
     * quarter y from -16 to 23, it returns the mod biome; everywhere else it returns the chunk's
     * existing noise biome. x * 4 + 2 turns a quarter coordinate into its centre block, so quarter
     * x 300 maps to block 1202.
     */
    private static void biome(Object level, Object chunk, int[] anchor) {
        Object biomeRegistry = Reflect.stat("net.minecraft.core.registries.Registries", "f_256952_|BIOME");
        Object biome = Reflect.call(Reflect.call(Reflect.call(level, "m_9598_|registryAccess"), "m_175515_|registryOrThrow", biomeRegistry), "m_246971_|getHolderOrThrow", Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create", biomeRegistry, Reflect.resource(BIOME)));
        Class<?> resolverType = Reflect.type("net.minecraft.world.level.biome.BiomeResolver");
        Object resolver = Proxy.newProxyInstance(resolverType.getClassLoader(), new Class[] { resolverType }, (proxy, method, parameters) -> {
            if (parameters != null && parameters.length == 4) {
                int x = (Integer) parameters[0], y = (Integer) parameters[1], z = (Integer) parameters[2];
                return y >= -16 && y < 24
                        && AbyssEntranceShape54.column(x * 4 + 2 - anchor[0], z * 4 + 2 - anchor[2]) ? biome : Reflect.call(chunk, "m_203495_|getNoiseBiome", x, y, z);
            }
            // Object methods are answered directly, because the proxy must still behave as an
            // ordinary object; any other call throws.
            if (method.getName().equals("toString")) return "Ouvinte abyss biome resolver";
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == parameters[0];
            throw new UnsupportedOperationException(method.getName());
        });
        Reflect.call(chunk, "m_183442_|fillBiomesFromNoise", resolver, sampler(level));
        // Marked unsaved so the rewritten biomes are written to disk.
        Reflect.call(chunk, "m_8092_|setUnsaved", true);
    }

    /**
     * Runs only for a WorldGenRegion in the overworld. The region comes from the chunk's minimum
     * block, and the method gives up when there is no plan, when the chunk misses the shape, or
     * when the chunk is already marked. It returns true only when at least one block actually
     * changed.
     */
    public static boolean place(Object context) {
        try {
            Object level = Reflect.call(context, "m_159774_|level");
            if (!Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(level) || !overworld(level)) return false;
            Object origin = Reflect.call(context, "m_159777_|origin");
            int cx = Math.floorDiv(coordinate(origin, 0), 16), cz = Math.floorDiv(coordinate(origin, 2), 16);
            int[] anchor = plan(level, Math.floorDiv(cx * 16, REGION), Math.floorDiv(cz * 16, REGION));
            if (anchor == null || !intersects(anchor, cx, cz) || signature(level, cx, cz)) return false;
            Object chunk = Reflect.call(level, "m_6325_|getChunk", cx, cz);
            // Leave the chunk alone if a block entity sits in the carved height range
            for (Object blockEntity : (Set<?>) Reflect.call(chunk, "m_5928_|getBlockEntitiesPos")) {
                int y = coordinate(blockEntity, 1);
                // A block entity anywhere in y -59..67 aborts the whole chunk before any write, so
                // the chunk stays unmarked.
                if (y >= -59 && y <= 67) return false;
            }
            int changed = 0;
            for (int x = cx * 16; x < cx * 16 + 16; x++) for (int z = cz * 16; z < cz * 16 + 16; z++) {
                int lx = x - anchor[0], lz = z - anchor[2];
                if (!AbyssEntranceShape54.column(lx, lz)) continue;
                // Writing starts two blocks below the shape's floor but never below -59, the
                // marker row.
                int start = Math.max(-59,
                        AbyssEntranceShape54.floor(lx, lz) - 2);
                for (int y = start; y <= AbyssEntranceShape54.top(lx, lz); y++) {
                    String block = AbyssEntranceShape54.block(lx, y, lz);
                    // A null block means the shape leaves the existing block in place.
                    if (block == null) continue;
                    Object current = pos(x, y, z);
                    Object before = Reflect.call(level, "m_8055_|getBlockState", current);
                    Object after = NaturalCave48.state(block);
                    // Only states that differ are written, so changed counts real edits.
                    if (!before.equals(after)) { Reflect.call(level, "m_7731_|setBlock", current, after, 2); changed++; }
                }
            }
            biome(level, chunk, anchor);
            // Markers are written last, even when nothing changed, so a carved chunk is always
            // recognised as generated afterwards.
            for (int i = 0; i < MARK.length; i++) Reflect.call(level, "m_7731_|setBlock", pos(cx * 16 + 8 + i, -59, cz * 16 + 8), NaturalCave48.state(MARK[i]), 2);
            return changed > 0;
        } catch (Throwable error) { log("natural feature", error); return false; }
    }

    /**
     * Returns the anchor only when y is within -64..96, the level is the overworld, the chunk is
     * loaded and marked, and the column lies inside the region's shape; otherwise it returns null.
     */
    private static int[] containing(Object player, double x, double y, double z) {
        if (y < -64.0 || y > 96.0 || !overworld(player)) return null;
        if (!generated(player, Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16))) return null;
        int[] anchor = plan(player, Math.floorDiv((int) Math.floor(x), REGION), Math.floorDiv((int) Math.floor(z), REGION));
        return anchor != null && AbyssEntranceShape54.column((int) Math.floor(x - anchor[0]), (int) Math.floor(z - anchor[2])) ? anchor : null;
    }

    public static boolean inside(Object player, double x, double y, double z) {
        try { return containing(player, x, y, z) != null; }
        catch (Throwable error) { log("scope", error); return false; }
    }

    /**
     * Gives the point 86 blocks along +z from the anchor at y 65; this is the same landing spot
     * that searchTick checks.
     */
    public static int[] safeReturn(Object player) {
        int[] anchor = containing(Reflect.call(player, "m_9236_|level"), entityCoordinate(player, 0), entityCoordinate(player, 1), entityCoordinate(player, 2));
        if (anchor == null) return null;
        return new int[] { anchor[0] + 0, 65, anchor[2] + 86 };
    }

    /**
     * Affects only server-side Mob entities inside a site: a join event is cancelled, and any
     * other event gets a DENY result.
     */
    public static void denySpawn(Object event) {
        try {
            Object level = Reflect.call(event, "getLevel"), entity = Reflect.call(event, "getEntity");
            if (Boolean.TRUE.equals(Reflect.field(level(level), "f_46443_|isClientSide")) || !Reflect.type("net.minecraft.world.entity.Mob").isInstance(entity)) return;
            if (!inside(level, entityCoordinate(entity, 0), entityCoordinate(entity, 1), entityCoordinate(entity, 2))) return;
            if (event.getClass().getSimpleName().equals("EntityJoinLevelEvent")) Reflect.call(event, "setCanceled", true);
            else Reflect.call(event, "setResult", Reflect.stat("net.minecraftforge.eventbus.api.Event$Result", "DENY"));
        } catch (Throwable error) { log("spawn veto", error); }
    }

    /**
     * Discards any server-side mob that is inside a site on its tick.
     */
    public static void livingTick(Object event) {
        try {
            Object entity = Reflect.call(event, "getEntity");
            if (!Reflect.type("net.minecraft.world.entity.Mob").isInstance(entity)) return;
            Object level = Reflect.call(entity, "m_9236_|level");
            if (Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))) return;
            if (inside(level, entityCoordinate(entity, 0), entityCoordinate(entity, 1), entityCoordinate(entity, 2)))
                Reflect.call(entity, "m_146870_|discard");
        } catch (Throwable error) { log("wandering mob", error); }
    }

    /**
     * Rings 0 to 4 around the region add 1 + 8 + 16 + 24 + 32 = 81 regions, each ring sorted by
     * distance from the region centre. The far offsets then add 8 regions at each of 4 distances,
     * which is 32 more. That gives 113 entries, the same as SEARCH_LIMIT.
     */
    public static List<int[]> candidates(int x, int z) {
        List<int[]> result = new ArrayList<>();
        int px = Math.floorDiv(x, REGION), pz = Math.floorDiv(z, REGION);
        // Nearby regions ring by ring, then a sparse set of far ones
        for (int ring = 0; ring <= 4; ring++) {
            List<int[]> part = new ArrayList<>();
            for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++)
                if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) part.add(new int[] { px + dx, pz + dz });
            part.sort(Comparator.comparingDouble(value -> Math.hypot((value[0] + .5) * REGION - x, (value[1] + .5) * REGION - z)));
            result.addAll(part);
        }
        for (int distance : new int[] { 8, 16, 32, 64 }) for (int dx : new int[] { -distance, 0, distance })
            for (int dz : new int[] { -distance, 0, distance }) if (dx != 0 || dz != 0) result.add(new int[] { px + dx, pz + dz });
        return result;
    }

    private static void message(Object player, String suffix) { Reflect.call(player, "m_5661_|displayClientMessage", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable", "command.ouvinte." + "ab" + "yss54." + suffix), false); }

    /**
     * Returns 1 only when a new search was queued. An unavailable level or an active scene reports
     * unavailable. A search already running for the player returns 0 silently.
     */
    public static int locate(Object source) {
        try {
            Object player = Reflect.call(source, "m_81375_|getPlayerOrException"), level = HouseLoop47.sceneLevel(player, "minecraft:overworld");
            if (level == null || HouseLoop47.active(player) || AshenGarden47.active(player)) { message(player, "unavailable"); return 0; }
            if (SEARCHES.putIfAbsent(uuid(player), new Search(level, candidates((int) Math.floor(entityCoordinate(player, 0)), (int) Math.floor(entityCoordinate(player, 2))))) != null) return 0;
            message(player, "searching"); return 1;
        } catch (Throwable error) { log("locator", error); return 0; }
    }

    public static boolean searching(Object player) { return SEARCHES.containsKey(uuid(player)); }
    public static void cancel(Object player) { SEARCHES.remove(uuid(player)); }

    /**
     * Drops the search when the player logs out, respawns, changes dimension or is cloned, since
     * the stored level may no longer fit.
     */
    public static void playerEvent(Object event) {
        String name = event.getClass().getSimpleName();
        if (name.equals("PlayerLoggedOutEvent") || name.equals("PlayerRespawnEvent") || name.equals("PlayerChangedDimensionEvent") || name.equals("Clone"))
            cancel(Reflect.call(event, "getEntity"));
    }

    /**
     * Each working step either plans one region or loads one chunk of the current site. A region
     * is rejected when a loaded chunk turns out unmarked, or when the landing spot is not two air
     * blocks above dark_prismarine.
     */
    private static void searchTick(Object player) {
        Search search = SEARCHES.get(uuid(player));
        if (search == null) return;
        try {
            if (!Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))) { cancel(player); return; }
            // Works only on even tick counts (0, 2, 4…), which halves the load per player.
            if ((search.tick++ % 2) != 0) return;
            // The search ends with not_found once it reaches 113 candidates or the end of the
            // list, whichever comes first.
            if (search.cursor >= Math.min(SEARCH_LIMIT, search.regions.size())) { cancel(player); message(player, "not_found"); return; }
            if (search.anchor == null) {
                int[] site = search.regions.get(search.cursor);
                search.anchor = plan(search.level, site[0], site[1]);
                if (search.anchor == null) { search.cursor++; return; }
                search.chunks = chunks(search.anchor); search.chunk = 0;
            }
            // Load one chunk of the site per step and check it was carved
            int[] chunk = search.chunks.get(search.chunk);
            // getChunkAt forces the chunk to load or generate, so the feature has run before the
            // marker check.
            Reflect.call(search.level, "m_46745_|getChunkAt", pos(chunk[0] * 16 + 8, 0, chunk[1] * 16 + 8));
            if (!generated(search.level, chunk[0], chunk[1])) { search.anchor = null; search.cursor++; return; }
            // Returns until every chunk of the site has been confirmed, one per step.
            if (++search.chunk < search.chunks.size()) return;

            int x = search.anchor[0] + 0, y = 65, z = search.anchor[2] + 86;
            if (!Boolean.TRUE.equals(Reflect.call(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y, z)), "m_60795_|isAir"))
                    || !Boolean.TRUE.equals(Reflect.call(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y + 1, z)), "m_60795_|isAir"))
                    || !("minecraft:dark_prismarine").equals(id(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y - 1, z))))) {
                search.anchor = null; search.cursor++; return;
            }
            // Cancelling before the transfer means a later failure cannot rerun this search.
            cancel(player); Reflect.call(player, "m_8127_|stopRiding");
            // The player arrives centred on the block, facing yaw 180 with pitch 18.
            Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player, search.level, x + .5, (double) y, z + .5, 180f, 18f);
            Reflect.call(player, "m_20334_|setDeltaMovement", 0d, 0d, 0d);
            message(player, "found");
        } catch (Throwable error) { cancel(player); log("search", error); message(player, "not_found"); }
    }

    /**
     * Handles only the END phase for server players. Ambience plays every 420 ticks inside a site.
     * Particles appear every 6 ticks below y 5 within 48 blocks horizontally of the anchor,
     * centred at y -52 above it. Touching the portal volume starts the journey.
     */
    public static void playerTick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) return;
        searchTick(player);
        try {
            Object level = Reflect.call(player, "m_9236_|level");
            double x = entityCoordinate(player, 0), y = entityCoordinate(player, 1), z = entityCoordinate(player, 2);
            int[] anchor = containing(level, x, y, z); int age = ((Number) Reflect.field(player, "f_19797_|tickCount")).intValue();
            if (anchor != null && age % 420 == 0) Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanAudio54", "play", player, "abyss_ambient54", 0.72f, 0.94f);
            if (anchor != null && y < 5.0 && Math.hypot(x - anchor[0], z - anchor[2]) < 48.0 && age % 6 == 0) {
                Reflect.call(level, "m_8767_|sendParticles", Reflect.stat("net.minecraft.core.particles.ParticleTypes", "f_123789_|REVERSE_PORTAL"), anchor[0] + .5, -52.0, anchor[2] + .5, 24, 2.6, 4.5, .15, .025);
                Reflect.call(level, "m_8767_|sendParticles", Reflect.stat("net.minecraft.core.particles.ParticleTypes", "f_123810_|END_ROD"), anchor[0] + .5, -52.0, anchor[2] + .5, 6, 2.6, 4.5, .15, .006);
            }
            if (anchor != null && AbyssEntranceShape54.portal(x - anchor[0], y, z - anchor[2])) Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanJourney54", "enter", player);
        } catch (Throwable error) { log("portal", error); }
    }
    private AbyssEntrance54() {}
}
