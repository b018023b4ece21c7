/*
 * Plans, builds and finds a pale castle in the overworld, with at most one castle per 1536-block
 * region. plan picks a site from nine seed-derived options after checking the terrain and the
 * distance to other scenes, and caches the answer per level. place builds one chunk of a
 * generation region: it writes the castle and grounds, fills the chest loot, sets the biome and
 * writes a three-block marker row last. at and its callers recognise a castle only from that
 * marker row. request queues a per-player Search that tick advances every second server tick,
 * loading castle chunks nearest first until each carries markers, and then reports the spot or
 * teleports the player there.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** Level 56 placement. A finished chunk is recognised by a row of marker blocks below the castle. */
public final class CastleWorld56 {
  /**
   * Side of the square region, in blocks; region coordinates are block coordinates floor-divided
   * by this.
   */
  public static final int REGION = 1536;
  /**
   * Number of regions a search may try; candidates yields 81 ring regions plus 32 distant ones,
   * 113 in all.
   */
  public static final int SEARCH_LIMIT = 113;
  public static final String BIOME = "ouvinte:pale_dominion56";
  /**
   * Block ids of the marker row, written in this order along +x from the chunk's center column, 46
   * below the castle height.
   */
  private static final String[] MARK = {"minecraft:chiseled_quartz_block", "minecraft:light_gray_terracotta", "minecraft:polished_blackstone"};
  /**
   * Weakly keyed by level, so entries go once a level is unreachable; maps a region key to a
   * castle plan, or to an empty array when the region has none.
   */
  private static final Map<Object, Map<Long, int[]>> PLANS = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Maps a chunk key to the castle read from that chunk's markers, or to an empty array for none;
   * place removes a chunk's entry after building it, so a cached miss does not outlive the
   * markers.
   */
  private static final Map<Object, Map<Long, int[]>> SCOPES = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Per-level, size-capped cache of each region's nine site options.
   */
  private static final Map<Object, Map<Long, List<int[]>>> OPTIONS = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Holds one active search per player id; request adds entries, and cancel and levelUnload remove
   * them.
   */
  private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();
  /**
   * Error keys already printed, so each kind of failure is logged only once.
   */
  private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
  private static boolean registered;

  /**
   * State of one player's search: cursor indexes regions, anchor is the castle being checked in
   * the current region, chunks lists its chunks nearest first, chunk indexes that list, and tick
   * counts calls so that work runs on every other one.
   */
  private static final class Search {
    final Object level; final List<int[]> regions; final boolean arena;
    final boolean locate; int cursor; int chunk; int tick; int[] anchor; List<int[]> chunks;

    Search(Object level, List<int[]> regions, boolean arena, boolean locate) { this.level = level; this.regions = regions; this.arena = arena; this.locate = locate; }
  }

  private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
  private static Object level(Object player) { return Reflect.call(player, "m_6018_|getLevel"); }
  private static Object entityLevel(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
  private static long seed(Object level) { return ((Number) Reflect.call(level, "m_7328_|getSeed")).longValue(); }
  /**
   * Puts x in the high 32 bits and z in the low 32; masking z stops a negative z from filling the
   * high half, so key(1, -1) is 0x00000001FFFFFFFF.
   */
  private static long key(int x, int z) { return (((long) x) << 32) ^ (z & 0xFFFFFFFFL); }
  private static int axis(Object pos, int i) { return ((Number) Reflect.call(pos, i == 0 ? "m_123341_|getX" : i == 1 ? "m_123342_|getY" : "m_123343_|getZ")).intValue(); }
  private static double coordinate(Object entity, int i) { return ((Number) Reflect.call(entity, i == 0 ? "m_20185_|getX" : i == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
  private static UUID uuid(Object player) { return (UUID) Reflect.call(player, "m_20148_|getUUID"); }
  /**
   * True only when the level that getLevel returns for this object is in the minecraft:overworld
   * dimension.
   */
  private static boolean overworld(Object level) { return "minecraft:overworld".equals(Reflect.call(Reflect.call(level(level), "m_46472_|dimension"), "m_135782_|location").toString()); }
  private static String id(Object state) { return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getKey", Reflect.call(state, "m_60734_|getBlock")).toString(); }
  /**
   * Prints the first error for each key with its stack trace; later errors under the same key are
   * dropped silently.
   */
  private static void log(String key, Throwable error) { if (REPORTED.add(key)) { System.err.println("[Ouvinte pale castle] " + key + ": " + error); error.printStackTrace(); } }

  /**
   * Runs once, and later calls return at once. It registers a feature named pale_castle56 whose
   * supplier builds CastleFeature56 with the empty-config codec, then attaches the register to the
   * mod event bus.
   */
  public static synchronized void register() {
    if (registered) return;
    Object registry = Reflect.staticCall("net.minecraftforge.registries.DeferredRegister", "create", Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "FEATURES"), "ouvinte");
    Reflect.call(registry, "register", "pale_castle56", (Supplier<Object>) () -> Reflect.make("com.talvalor.ouvinte.flesh.CastleFeature56",
      Reflect.stat("net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration", "f_67815_|CODEC")));
    Reflect.call(registry, "register", Reflect.call(Reflect.staticCall("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext", "get"), "getModEventBus"));
    registered = true;
  }

  /**
   * Makes nine centers on a 3x3 grid at 320, 768 and 1216 blocks into the region on each axis,
   * each moved by a hash chain seeded from the world seed and the region key, so the same inputs
   * always give the same list. The list is then rotated by the last hash, so which option plan
   * tries first differs between regions. Every center has y 0.
   */
  public static List<int[]> siteOptions(long seed, int x, int z) {
    List<int[]> centers = new ArrayList<>(); long token = NaturalCave48.mix(seed ^ key(x, z) ^ 0x50414c4543415354L);
    for (int row : new int[] {320, 768, 1216}) for (int column : new int[] {320, 768, 1216}) {
      // floorMod(token, 97) lies in 0..96, so the jitter spans -48..48 blocks.
      token = NaturalCave48.mix(token); int jx = Math.floorMod(token, 97) - 48; token = NaturalCave48.mix(token);
      int jz = Math.floorMod(token, 97) - 48; centers.add(new int[] {x * REGION + row + jx, 0, z * REGION + column + jz});
    }
    Collections.rotate(centers, Math.floorMod(token, centers.size())); return centers;
  }

  /**
   * Computes each region's options once and keeps them in an access-ordered map of at most 256
   * regions per level, evicting the least recently used.
   */
  private static List<int[]> options(Object level, int x, int z) {
    Map<Long, List<int[]>> cache; synchronized (OPTIONS) { cache = OPTIONS.computeIfAbsent(level(level),
      ignored -> new LinkedHashMap<Long, List<int[]>>(32, .75f, true) { @Override protected boolean removeEldestEntry(java.util.Map.Entry<Long, List<int[]>> eldest) { return size() > 256; } }); }
    synchronized (cache) { return cache.computeIfAbsent(key(x, z), ignored -> siteOptions(seed(level), x, z)); }
  }

  private static Object source(Object level) { return Reflect.call(level, "m_7726_|getChunkSource"); }
  private static Object random(Object level) { return Reflect.call(source(level), "m_214994_|randomState"); }
  private static Object sampler(Object level) { return Reflect.call(random(level), "m_224579_|sampler"); }
  private static Object generator(Object level) { return Reflect.call(source(level), "m_8481_|getGenerator"); }
  /**
   * Reads the generator's world-surface heightmap, which reflects only the noise terrain and no
   * placed blocks, and lowers it by one.
   */
  private static int ground(Object level, int x, int z) {
    return ((Number) Reflect.call(generator(level), "m_214096_|getBaseHeight", x, z,
      Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "WORLD_SURFACE_WG"), level, random(level))).intValue() - 1;
  }

  /**
   * Scans down from one below NaturalCave48.surface, at most 48 blocks and never below -63,
   * skipping replaceable blocks, logs and leaves, so trees and plants do not count as ground. If
   * every block in that span is skipped, it falls back to the generator height.
   */
  private static int decoratedGround(Object level, int x, int z) {
    int top = NaturalCave48.surface(level, x, z) - 1, lowest = Math.max(-63, top - 48);
    Object logs = Reflect.stat("net.minecraft.tags.BlockTags", "f_13106_|LOGS"), leaves = Reflect.stat("net.minecraft.tags.BlockTags", "f_13035_|LEAVES");
    for (int y = top; y >= lowest; y--) { Object state = Reflect.call(level, "m_8055_|getBlockState", pos(x, y, z)); if (Boolean.TRUE.equals(Reflect.call(state, "m_247087_|canBeReplaced"))
      || Boolean.TRUE.equals(Reflect.call(state, "m_204336_|is", logs)) || Boolean.TRUE.equals(Reflect.call(state, "m_204336_|is", leaves))) continue; return y; }
    return ground(level, x, z);
  }

  /**
   * Quick test over one valley cell's seed-derived options: true if any option lies within 280
   * blocks of the castle center horizontally.
   */
  private static boolean possibleValleyCollision(long seed, int[] castle, int x, int z) {
    for (int[] option : LostValley50.siteOptions(seed, x, z)) if (Math.hypot((double) option[0] - castle[0], (double) option[2] - castle[2]) < 280) return true;
    return false;
  }

  /**
   * Rejects a site that lies within 300 blocks of a house candidate or within 280 of a planned
   * valley. It scans the castle's 1280-block valley cell and the eight cells around it, and
   * computes the full LostValley50 plan only for cells whose options could be close enough.
   */
  private static boolean clearOfScenes(Object level, int[] castle) {
    for (int[] house : NaturalCave48.candidates(seed(level), castle[0], castle[2], 1))
      if (Math.hypot((double) house[0] - castle[0], (double) house[2] - castle[2]) < 300) return false;
    int cellX = Math.floorDiv(castle[0], 1280), cellZ = Math.floorDiv(castle[2], 1280);
    for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
      if (possibleValleyCollision(seed(level), castle, cellX + dx, cellZ + dz)) { int[] valley = LostValley50.plan(level, cellX + dx, cellZ + dz);
        if (valley != null && Math.hypot((double) valley[0] - castle[0], (double) valley[2] - castle[2]) < 280) return false; }
    return true;
  }

  /**
   * Tries the options in their rotated order. At nine ground points (center, corners and edge
   * middles of a 176 by 206 footprint), every height must lie in 63..150, and the highest and
   * lowest may differ by at most 42. The site must also be clear of scenes. The first site that
   * passes gets a y midway between its lowest and highest points, so 70 and 91 give 80. The
   * answer, with none stored as an empty array, is cached per level and region, and a copy is
   * returned so callers cannot change the cached plan.
   */
  public static int[] plan(Object level, int x, int z) {
    if (!overworld(level)) return null; Map<Long, int[]> cache;
    synchronized (PLANS) { cache = PLANS.computeIfAbsent(level(level), ignored -> new ConcurrentHashMap<>()); }
    int[] result = cache.computeIfAbsent(key(x, z), ignored -> {
      for (int[] option : options(level, x, z)) {
        int[] plan = option.clone(); int lowest = 320, highest = -64; boolean ok = true;
        for (int[] offset : new int[][] {{0,0},{-88,-102},{88,-102},{-88,104},{88,104},{-88,0},{88,0},{0,-102},{0,104}}) {
          int y = ground(level, plan[0] + offset[0], plan[2] + offset[1]); lowest = Math.min(lowest, y); highest = Math.max(highest, y);
          // The limits are checked after each sample, so a site is dropped at the first point that
          // breaks one.
          if (lowest < 63 || highest > 150 || highest - lowest > 42) { ok = false; break; }
        }
        if (ok && clearOfScenes(level, plan)) { plan[1] = (lowest + highest) / 2; return plan; }
      }
      return new int[0];
    }); return result.length == 0 ? null : result.clone();
  }

  /**
   * Tests the chunk block nearest the castle center in x and z against the pale shape. For a
   * castle at x 1000 and chunk x 70 (blocks 1120..1135), the x offset is 120; a chunk that
   * contains the center gives offset 0.
   */
  public static boolean intersects(int[] castle, int chunkX, int chunkZ) {
    int x = Math.max(chunkX * 16, Math.min(castle[0], chunkX * 16 + 15)) - castle[0];
    int z = Math.max(chunkZ * 16, Math.min(castle[2], chunkZ * 16 + 15)) - castle[2];
    return CastleShape56.pale(x, z);
  }

  /**
   * Lists every chunk in a 164-block square around the center that intersects the shape, sorted by
   * the distance of each chunk center from the castle center, nearest first.
   */
  public static List<int[]> chunks(int[] castle) {
    List<int[]> result = new ArrayList<>(); int radius = 164;
    for (int x = Math.floorDiv(castle[0] - radius, 16); x <= Math.floorDiv(castle[0] + radius, 16); x++)
      for (int z = Math.floorDiv(castle[2] - radius, 16); z <= Math.floorDiv(castle[2] + radius, 16); z++)
        if (intersects(castle, x, z)) result.add(new int[] {x, z});
    result.sort(Comparator.comparingDouble(chunk -> Math.hypot(chunk[0] * 16 + 8 - castle[0], chunk[1] * 16 + 8 - castle[2]))); return result;
  }

  /**
   * Height of the marker row; at scans y 17..104 for it, which matches the castle heights 63..150
   * that plan can produce.
   */
  private static int markerY(int[] castle) { return castle[1] - 46; }
  /**
   * True only if the three marker blocks sit in order at x offsets 0..2 from the chunk's center
   * column, at the marker height for this castle.
   */
  private static boolean signature(Object access, int[] castle, int chunkX, int chunkZ) {
    for (int i = 0; i < MARK.length; i++) if (!MARK[i].equals(id(Reflect.call(access, "m_8055_|getBlockState", pos(chunkX * 16 + 8 + i, markerY(castle), chunkZ * 16 + 8))))) return false;
    return true;
  }

  /**
   * getChunkNow returns null rather than loading the chunk, so an unloaded chunk counts as not
   * generated.
   */
  public static boolean generated(Object level, int[] castle, int chunkX, int chunkZ) {
    Object chunk = Reflect.call(source(level), "m_7131_|getChunkNow", chunkX, chunkZ); return chunk != null && signature(chunk, castle, chunkX, chunkZ);
  }

  /**
   * Gives the castle biome to noise cells that lie inside the pale shape and no lower than 20
   * blocks below the castle height. The resolver receives quart coordinates, so qy times 4 is a
   * block height and qx times 4 plus 2 is the middle block of the cell; every other cell keeps the
   * chunk's current biome. The proxy answers toString, hashCode and equals itself and throws for
   * any other method. The chunk is marked unsaved so that the new biomes are written.
   */
  private static void biome(Object access, Object chunk, int[] castle) {
    Object biomeKey = Reflect.stat("net.minecraft.core.registries.Registries", "f_256952_|BIOME");
    Object biome = Reflect.call(Reflect.call(Reflect.call(access, "m_9598_|registryAccess"), "m_175515_|registryOrThrow", biomeKey),
      "m_246971_|getHolderOrThrow", Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create", biomeKey, Reflect.resource(BIOME)));
    Class<?> resolverType = Reflect.type("net.minecraft.world.level.biome.BiomeResolver");
    Object resolver = Proxy.newProxyInstance(resolverType.getClassLoader(), new Class<?>[] {resolverType}, (proxy, method, args) -> {
      if (args != null && args.length == 4) {
        int qx = (Integer) args[0], qy = (Integer) args[1], qz = (Integer) args[2];
        return qy * 4 >= castle[1] - 20 && CastleShape56.pale(qx * 4 + 2 - castle[0], qz * 4 + 2 - castle[2]) ? biome
          : Reflect.call(chunk, "m_203495_|getNoiseBiome", qx, qy, qz);
      }
      if (method.getName().equals("toString")) return "Pale Dominion biome resolver";
      if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
      if (method.getName().equals("equals")) return proxy == args[0]; throw new UnsupportedOperationException(method.getName());
    });
    Reflect.call(chunk, "m_183442_|fillBiomesFromNoise", resolver, sampler(access)); Reflect.call(chunk, "m_8092_|setUnsaved", true);
  }

  /**
   * Blends from the castle height to the ground as the distance grows: ring is the larger of
   * |x|/100 and |z|/116. At ring 1 or less the result is castleY, and at 1.42 or more it is
   * ground. For x 121, z 0, castleY 80 and ground 66, ring is 1.21, blend is .5 and the result is
   * 73.
   */
  public static int surface(int x, int z, int ground, int castleY) {
    double ring = Math.max(Math.abs(x) / 100.0, Math.abs(z) / 116.0), blend = Math.max(0, Math.min(1, (ring - 1) / .42));
    return (int) Math.round(castleY * (1 - blend) + ground * blend);
  }

  /**
   * Chooses the block for a position outside the castle's own blocks, given relative to the
   * center, with wild as the surface height. Below the surface it is three blocks of dirt over
   * stone. At the surface it is a calcite path where |x| is at most 5 and z at least 90; elsewhere
   * it is grass, with light gray terracotta spots for 3 of every 19 hash values. Above the surface
   * it is trees or dead bushes, else air.
   */
  private static String exterior(int x, int y, int z, int wild) {
    if (y < wild) return y >= wild - 3 ? "minecraft:dirt" : "minecraft:stone";
    if (y == wild) {
      boolean gate = Math.abs(x) <= 5 && z >= 90;
      return gate ? "minecraft:calcite" : Math.floorMod(x * 17 + z * 7, 19) < 3 ? "minecraft:light_gray_terracotta" : "minecraft:grass_block";
    }
    // Trees sit on a 25-block grid with the trunk at offset 12 in each cell. A cell grows one only
    // if its trunk is outside the box of |x| up to 101 and |z| up to 116, lies within 150 blocks
    // of the center, and does not hash to 0 mod 4.
    int cellX = Math.floorDiv(x, 25), cellZ = Math.floorDiv(z, 25), tx = cellX * 25 + 12, tz = cellZ * 25 + 12;
    int dx = x - tx, dz = z - tz;
    if ((Math.abs(tx) > 101 || tz < -116 || tz > 116) && tx * tx + tz * tz < 22500 && Math.floorMod(cellX * 13 + cellZ * 7, 4) != 0) {
      // The trunk is checked first, so the center column stays log at heights 7..9 instead of
      // becoming branch or leaves.
      if (dx == 0 && dz == 0 && between(y - wild, 1, 9)) return "minecraft:stripped_birch_log[axis=y]";
      // Branches form a cross at height 7, running along x when the block is off-center in x, else
      // along z.
      if (y - wild == 7 && Math.abs(dx) + Math.abs(dz) <= 3) return "minecraft:birch_log[axis=" + (dx != 0 ? "x" : "z") + "]";
      // dx*dx+dz*dz < 13 cuts the outer corners: offset (3,1) gives 10 and gets leaves, while
      // (3,2) gives 13 and does not.
      if (between(y - wild, 8, 11) && Math.abs(dx) <= 3 && Math.abs(dz) <= 3 && dx * dx + dz * dz < 13)
        return "minecraft:oak_leaves[persistent=true]";
    }
    // A dead bush grows in about one column in 211 by hash, outside the central 17-wide strip.
    if (y == wild + 1 && Math.abs(x) > 8 && Math.floorMod(x * 23 + z * 13, 211) == 0) return "minecraft:dead_bush"; return "minecraft:air";
  }

  private static boolean between(int value, int low, int high) { return value >= low && value <= high; }

  /** Builds the castle's part of the feature's chunk; returns whether any block was changed. */
  public static boolean place(Object region) {
    try {
      Object level = Reflect.call(region, "m_159774_|level");
      // Builds only into a WorldGenRegion in the overworld; any other call returns false.
      if (!Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(level) || !overworld(level)) return false;
      Object origin = Reflect.call(region, "m_159777_|origin");
      int chunkX = Math.floorDiv(axis(origin, 0), 16), chunkZ = Math.floorDiv(axis(origin, 2), 16);
      // The plan comes from the region that holds the chunk's first block, so a chunk is built
      // only for its own region's castle.
      int[] castle = plan(level, Math.floorDiv(chunkX * 16, REGION), Math.floorDiv(chunkZ * 16, REGION));
      // Markers already in place mean the chunk was built, so it is skipped.
      if (castle == null || !intersects(castle, chunkX, chunkZ) || signature(level, castle, chunkX, chunkZ)) return false;
      Object chunk = Reflect.call(level, "m_6325_|getChunk", chunkX, chunkZ);
      // If the chunk has a block entity anywhere from the marker height to the top of the shape,
      // the chunk gets no blocks and no markers.
      for (Object entry : (Set<?>) Reflect.call(chunk, "m_5928_|getBlockEntitiesPos"))
        if (axis(entry, 1) >= castle[1] - 46 && axis(entry, 1) <= castle[1] + CastleShape56.MAX_Y) return false;
      int placed = 0;
      for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
        int localX = x - castle[0], localZ = z - castle[2];
        if (!CastleShape56.pale(localX, localZ)) continue;
        // wild is the real ground beneath any trees; terrain is that ground blended toward the
        // castle height.
        int wild = decoratedGround(level, x, z), terrain = surface(localX, localZ, wild, castle[1]);
        boolean castleColumn = CastleShape56.castle(localX, localZ);
        // Castle columns run from 14 below the castle height, or 2 below the ground if that is
        // lower, up to the top of the shape. Other columns run from 3 below the blended surface or
        // 2 below the ground up to 14 above the higher of the two. Both ranges are clamped to
        // -63..310.
        int low = castleColumn ? Math.min(castle[1] - 14, wild - 2) : Math.min(terrain - 3, wild - 2);
        int high = castleColumn ? castle[1] + CastleShape56.MAX_Y : Math.max(wild + 14, terrain + 14);
        for (int y = Math.max(-63, low); y <= Math.min(310, high); y++) {
          // CastleShape56 takes y relative to the castle height; a null from it, and every
          // non-castle column, falls back to exterior.
          String block = castleColumn ? CastleShape56.block(localX, y - castle[1], localZ) : null;
          if (block == null) block = exterior(localX, y, localZ, castleColumn ? castle[1] : terrain);
          Object blockPos = pos(x, y, z), current = Reflect.call(level, "m_8055_|getBlockState", blockPos), target = NaturalCave48.state(block);
          // Only blocks that differ are written, with flag 2, and only they count toward the
          // return value.
          if (!current.equals(target)) { Reflect.call(level, "m_7731_|setBlock", blockPos, target, 2); placed++; }
        }
      }
      // Each container is filled only in the chunk that holds it, and one below the castle height
      // gets the vault loot. A missing block entity throws, so the marker step is skipped.
      for (CastleShape56.Container container : CastleShape56.containers())
        if (Math.floorDiv(castle[0] + container.x(), 16) == chunkX && Math.floorDiv(castle[2] + container.z(), 16) == chunkZ)
          populate(level, pos(castle[0] + container.x(), castle[1] + container.y(), castle[2] + container.z()), container.y() < 0);
      biome(level, chunk, castle);
      // Drops any cached scope for this chunk, which may hold a miss recorded before the markers
      // existed.
      synchronized (SCOPES) { Map<Long, int[]> scopes = SCOPES.get(level(level)); if (scopes != null) scopes.remove(key(chunkX, chunkZ)); }
      // Markers go last, so a chunk that fails partway is not marked as built and is built again
      // on a later call.
      for (int i = 0; i < MARK.length; i++) Reflect.call(level, "m_7731_|setBlock", pos(chunkX * 16 + 8 + i, markerY(castle), chunkZ * 16 + 8),
        NaturalCave48.state(MARK[i]), 2);
      return placed > 0;
    } catch (Throwable error) { log("natural feature", error); return false; }
  }

  private static Object stack(String item, int count) { return Reflect.make("net.minecraft.world.item.ItemStack", Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS"), "getValue", Reflect.resource(item)), count); }
  /**
   * Fills slots 10, 16 and 22: 5 gold, 8 iron and 2 diamonds for a vault, else 6 bread, 8 iron and
   * 12 torches, then marks the block entity changed.
   */
  private static void populate(Object level, Object pos, boolean vault) {
    Object entity = Reflect.call(level, "m_7702_|getBlockEntity", pos);
    if (entity == null) throw new IllegalStateException("Missing castle container " + pos);
    Reflect.call(entity, "m_6836_|setItem", 10, stack(vault ? "minecraft:gold_ingot" : "minecraft:bread", vault ? 5 : 6));
    Reflect.call(entity, "m_6836_|setItem", 16, stack("minecraft:iron_ingot", 8));
    Reflect.call(entity, "m_6836_|setItem", 22, stack(vault ? "minecraft:diamond" : "minecraft:torch", vault ? 2 : 12));
    Reflect.call(entity, "m_6596_|setChanged");
  }

  /**
   * Picks the castle from the region's raw options whose pale shape holds the point, then confirms
   * it with the marker row in the point's chunk, which must already be loaded. The marker height
   * gives the castle height, and the point's y must lie between 20 below that height and the top
   * of the shape. Returns a copy of x, height and z, or null.
   */
  public static int[] at(Object level, double entityX, double y, double entityZ) {
    if (!overworld(level)) return null; int x = (int) Math.floor(entityX), z = (int) Math.floor(entityZ);
    int chunkX = Math.floorDiv(x, 16), chunkZ = Math.floorDiv(z, 16); int[] castle = null;
    for (int[] option : options(level, Math.floorDiv(x, REGION), Math.floorDiv(z, REGION)))
      if (CastleShape56.pale(x - option[0], z - option[2])) { castle = option; break; }
    if (castle == null) return null; Object chunk = Reflect.call(source(level), "m_7131_|getChunkNow", chunkX, chunkZ); if (chunk == null) return null;
    final int[] found = castle;
    Map<Long, int[]> cache; synchronized (SCOPES) { cache = SCOPES.computeIfAbsent(level(level), ignored -> new ConcurrentHashMap<>()); }
    // Recover the castle height from the marker row left in this chunk.
    int[] owner = cache.computeIfAbsent(key(chunkX, chunkZ), ignored -> {
      // Scans the chunk's center column from 17 to 104 for a first marker block that starts a full
      // row; a marker at 34 gives castle height 80.
      for (int candidateY = 17; candidateY <= 104; candidateY++) if (MARK[0].equals(id(Reflect.call(chunk, "m_8055_|getBlockState", pos(chunkX * 16 + 8, candidateY, chunkZ * 16 + 8))))) {
        int[] scope = {found[0], candidateY + 46, found[2]}; if (signature(chunk, scope, chunkX, chunkZ)) return scope;
      }
      return new int[0];
    });
    // The signature is checked again because the cached scope may predate a change to the chunk.
    // The vertical window runs from 20 below the castle height to the shape's top.
    return owner.length == 3 && y >= owner[1] - 20 && y <= owner[1] + CastleShape56.MAX_Y && signature(chunk, owner, chunkX, chunkZ) ? owner.clone() : null;
  }

  /**
   * Looks up the castle scope at the player's position, in the player's own level.
   */
  public static int[] site(Object player) { return at(entityLevel(player), coordinate(player, 0), coordinate(player, 1), coordinate(player, 2)); }
  /**
   * An error is logged once and counts as outside.
   */
  public static boolean contains(Object level, double x, double y, double z) { try { return at(level, x, y, z) != null; } catch (Throwable error) { log("scope", error); return false; } }
  public static boolean inCastle(Object player) {
    // True only inside the castle's own footprint, not anywhere in its wider grounds.
    int[] castle = site(player); return castle != null && CastleShape56.castle((int) Math.floor(coordinate(player, 0) - castle[0]), (int) Math.floor(coordinate(player, 2) - castle[2]));
  }
  /**
   * The arena point is half a block into the center's x, one above the castle height, and 62.5
   * blocks toward -z.
   */
  public static double[] arenaCenter(Object player) { int[] castle = site(player); return castle == null ? null : new double[] {castle[0] + .5, castle[1] + 1, castle[2] - 62.5}; }

  /**
   * True when every chunk covering x -35..35 and z -94..-29 around the castle is loaded and
   * carries markers; that box holds the arena point at z -62.5.
   */
  public static boolean ready(Object level, int[] castle) {
    if (castle == null || !overworld(level)) return false;
    for (int x = Math.floorDiv(castle[0] - 35, 16); x <= Math.floorDiv(castle[0] + 35, 16); x++)
      for (int z = Math.floorDiv(castle[2] - 94, 16); z <= Math.floorDiv(castle[2] - 29, 16); z++)
        if (!generated(level, castle, x, z)) return false;
    return true;
  }

  /**
   * Opens or closes a 13-wide, 10-high gate 36 blocks toward -z from the center, 1..10 above the
   * castle height. A position is skipped if its chunk is unloaded, if it holds a block entity, or
   * if it holds anything but air or iron bars. Flag 3 also notifies neighbours.
   */
  public static void setGate(Object level, int[] castle, boolean closed) {
    if (castle == null || !overworld(level)) return;
    for (int x = -6; x <= 6; x++) for (int y = 1; y <= 10; y++) {
      Object pos = pos(castle[0] + x, castle[1] + y, castle[2] - 36);
      if (!Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos)) || Reflect.call(level, "m_7702_|getBlockEntity", pos) != null) continue;
      String current = id(Reflect.call(level, "m_8055_|getBlockState", pos)); if (!current.equals("minecraft:air") && !current.equals("minecraft:iron_bars")) continue;
      Reflect.call(level, "m_7731_|setBlock", pos, NaturalCave48.state(closed ? "minecraft:iron_bars[east=true,west=true]" : "minecraft:air"), 3);
    }
  }

  /**
   * Lists square rings 0 to 4 around the origin's region, each ring sorted by the origin's
   * distance to the region centers: 1+8+16+24+32 is 81. It then adds eight regions at each of 8,
   * 16, 32 and 64 regions away, which is 32 more, for 113 in all.
   */
  public static List<int[]> candidates(int originX, int originZ) {
    List<int[]> result = new ArrayList<>(); int regionX = Math.floorDiv(originX, REGION), regionZ = Math.floorDiv(originZ, REGION);
    for (int ring = 0; ring <= 4; ring++) { List<int[]> current = new ArrayList<>();
      for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++) if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) current.add(new int[] {regionX + dx, regionZ + dz});
      current.sort(Comparator.comparingDouble(cell -> Math.hypot((cell[0] + .5) * REGION - originX, (cell[1] + .5) * REGION - originZ)));
      result.addAll(current);
    }
    for (int ring : new int[] {8, 16, 32, 64}) for (int dx : new int[] {-ring, 0, ring}) for (int dz : new int[] {-ring, 0, ring})
      if (dx != 0 || dz != 0) result.add(new int[] {regionX + dx, regionZ + dz}); return result;
  }

  /**
   * Sends a translated line; false puts it in chat rather than the action bar.
   */
  private static void message(Object player, String key, Object... args) { Reflect.call(player, "m_5661_|displayClientMessage",
    Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player, key, args), false); }

  public static int request(Object player, boolean arena) { return request(player, arena, false); }

  public static int locate(Object player) { return request(player, false, true); }

  /**
   * Refuses a player who is protected outside the castle or inside an active house loop. The
   * search always runs in the overworld scene level. While a search is queued, a new request
   * returns 0 without a message; otherwise it queues one and returns 1.
   */
  private static int request(Object player, boolean arena, boolean locate) {
    try {
      if ((SceneIsolation49.protectedPlayer(player) && !inCastle(player)) || HouseLoop47.active(player)) { message(player, "command.ouvinte.castle56.unavailable"); return 0; }
      Object level = HouseLoop47.sceneLevel(player, "minecraft:overworld"); if (level == null) return 0;
      Search search = new Search(level, candidates((int) Math.floor(coordinate(player, 0)), (int) Math.floor(coordinate(player, 2))), arena, locate);
      if (SEARCHES.putIfAbsent(uuid(player), search) != null) return 0; message(player, "command.ouvinte.castle56.searching"); return 1;
    } catch (Throwable error) { log("request", error); return 0; }
  }

  public static boolean searching(Object player) { return SEARCHES.containsKey(uuid(player)); }
  public static void cancel(Object player) { SEARCHES.remove(uuid(player)); }

  public static void playerEvent(Object event) {
    String name = event.getClass().getSimpleName();
    // Event classes are matched by simple name; logout, respawn, dimension change and clone each
    // end the player's search.
    if (name.equals("PlayerLoggedOutEvent") || name.equals("PlayerRespawnEvent") || name.equals("PlayerChangedDimensionEvent") || name.equals("Clone")) cancel(Reflect.call(event, "getEntity"));
  }

  public static void playerTick(Object event) {
    // Acts only at the end phase of a tick and only for server players.
    if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return; Object player = Reflect.field(event, "player");
    if (Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) tick(player);
  }

  /**
   * Each step either plans the current region, moving on if the region has no castle, or loads the
   * castle's next chunk, nearest first. A chunk that loads without markers drops the castle and
   * moves to the next region. Once every chunk has markers, the destination must be two air blocks
   * over a non-air block, or the next region is tried.
   */
  public static void tick(Object player) {
    Search search = SEARCHES.get(uuid(player)); if (search == null) return;
    try {
      if (!Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))) { cancel(player); return; }
      // tick is even when a step runs and odd afterwards, so the progress check below fires once
      // every 100 steps.
      if (search.tick++ % 2 != 0) return;
      // Running past the region list or the limit ends the search with a not-found message.
      if (search.cursor >= Math.min(SEARCH_LIMIT, search.regions.size())) { cancel(player); message(player, "command.ouvinte.castle56.not_found"); return; }
      if (search.anchor == null) {
        int[] cell = search.regions.get(search.cursor); search.anchor = plan(search.level, cell[0], cell[1]);
        if (search.anchor == null) { search.cursor++; return; } search.chunks = chunks(search.anchor); search.chunk = 0;
      }
      int[] chunk = search.chunks.get(search.chunk);
      // getChunkAt loads the chunk, generating it if needed, so its markers can be read next.
      Reflect.call(search.level, "m_46745_|getChunkAt", pos(chunk[0] * 16 + 8, search.anchor[1], chunk[1] * 16 + 8));
      if (!generated(search.level, search.anchor, chunk[0], chunk[1])) { search.anchor = null; search.cursor++; return; }
      // The percentage counts the chunks done: 30 of 120 gives 25.
      if (++search.chunk < search.chunks.size()) { if (search.tick % 200 == 1) message(player, "command.ouvinte.castle56.preparing", search.chunk * 100 / search.chunks.size()); return; }
      // The destination is one above the castle height, 100 blocks toward +z on the gate path, or
      // 40 toward -z for the arena.
      int x = search.anchor[0], y = search.anchor[1] + 1, z = search.anchor[2] + (search.arena ? -40 : 100);
      if (!Boolean.TRUE.equals(Reflect.call(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y, z)), "m_60795_|isAir"))
        || !Boolean.TRUE.equals(Reflect.call(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y + 1, z)), "m_60795_|isAir"))
        || Boolean.TRUE.equals(Reflect.call(Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y - 1, z)), "m_60795_|isAir"))) {
        search.anchor = null; search.cursor++; return;
      }
      // A locate search reports the spot and stops. Otherwise the player is unseated, moved with
      // 180 and 0 passed after the coordinates and with velocity cleared, and for arena requests
      // the boss is started.
      cancel(player); if (search.locate) { message(player, "command.ouvinte.castle56.coordinates", x, y, z); return; }
      Reflect.call(player, "m_8127_|stopRiding"); Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player,
        search.level, x + .5, (double) y, z + .5, 180f, 0f); Reflect.call(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
      message(player, "command.ouvinte.castle56.found");
      if (search.arena) Reflect.staticCall("com.talvalor.ouvinte.flesh.CastleBoss56", "start", player);
    } catch (Throwable error) { cancel(player); log("search", error); message(player, "command.ouvinte.castle56.not_found"); }
  }

  /**
   * Removes every cache for the unloaded level and any search whose level is that same object.
   */
  public static void levelUnload(Object event) { Object level = Reflect.call(event, "getLevel"); PLANS.remove(level); SCOPES.remove(level); OPTIONS.remove(level); SEARCHES.entrySet().removeIf(candidate -> candidate.getValue().level == level); }
  private CastleWorld56() {}
}
