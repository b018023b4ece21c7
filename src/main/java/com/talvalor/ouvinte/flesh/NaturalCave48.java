/*
 * Builds one cave per 768-block square region of the overworld during world generation, then
 * serves that cave at runtime with membership checks, rewriting of old-layout blocks, sealing of
 * the entrance and a ticked search that teleports a player. Anchors are derived from the world
 * seed through anchor and mix, so place, isGenerated, anchorAt and the search all compute the same
 * position without storing it. Each chunk that receives cave blocks is stamped with three marker
 * blocks below the base; signature reads them back, and isGenerated caches positive reads per
 * level. Repair and seal progress is kept per server level and cave key in weak maps and advances
 * by up to 384 cells per call. Searches are keyed by player UUID, created by teleport, advanced by
 * tick and removed on success, failure, death or the player events handled in playerEvent.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** Predictable cave generation, repair and sealing of caves, and the cave search teleport. */
public final class NaturalCave48 {
  /**
   * Side of each square region holding one anchor; anchors sit at offsets 192 to 575 inside it, so
   * anchors of regions next to each other along an axis are at least 768 + 192 - 575 = 385 blocks
   * apart on that axis.
   */
  public static final int REGION = 768;
  /**
   * World height that local y = 0 of the cave shape maps to; marker blocks sit 9 to 11 blocks
   * below it.
   */
  public static final int BASE_Y = -12;
  /**
   * Cap on candidates tick probes before reporting failure; searchCandidates yields 9 + 8 + 8 =
   * 25, so the whole list fits under it.
   */
  public static final int SEARCH_LIMIT = 25;
  /**
   * Marker ids stacked downward from BASE_Y - 9 at a chunk centre; index i is read at depth BASE_Y
   * - 9 - i, so the order matters.
   */
  private static final String[] SIGNATURE = {"minecraft:calcite", "minecraft:chiseled_deepslate", "minecraft:ochre_froglight"};
  /**
   * Parsed block states keyed by the full id text including properties; a failed parse throws
   * inside computeIfAbsent and leaves no entry.
   */
  private static final Map<String, Object> STATES = new ConcurrentHashMap<>();
  /**
   * Per server level, packed chunk keys whose markers were already confirmed; only positive
   * results are stored, so a chunk without markers is read again on every query.
   */
  private static final Map<Object, Set<Long>> VERIFIED = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * At most one running search per player; teleport relies on putIfAbsent here to refuse a second
   * one.
   */
  private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();
  /**
   * Phases already logged, so each phase prints its stack trace at most once per process.
   */
  private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
  /**
   * Read and written only inside the synchronized register.
   */
  private static boolean registered;
  private static final Map<Object, Map<String, Repair49>> REPAIRS49 = Collections.synchronizedMap(new WeakHashMap<>());
  private static final Map<Object, Map<String, Seal49>> SEALS49 = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Shared cell offsets from NaturalCaveShape48.repairCells, filled on first repair and reused for
   * every cave since the cells are relative to the anchor.
   */
  private static int[][] repairCells49;

  /**
   * Progress of one cave's repair: cursor indexes repairCells49, tick holds the last game time
   * handled (MIN_VALUE lets the first call run), and deferred keeps cells that were unloaded or
   * under a player for a retry after the main list ends.
   */
  private static final class Repair49 {
    int cursor;
    long tick = Long.MIN_VALUE;
    final ArrayDeque<int[]> deferred = new ArrayDeque<>();
    boolean done;
  }

  /**
   * Progress of one entrance seal: pending holds {dx, dz} columns not yet turned into cells, cells
   * holds {dx, dy, dz, rim} entries, and cursor is the next cell to fill.
   */
  private static final class Seal49 {
    int cursor;
    final List<int[]> cells = new ArrayList<>();
    final ArrayDeque<int[]> pending = new ArrayDeque<>();
    boolean done;
  }

  /**
   * Key built from anchor x and z only, since anchor always puts BASE_Y in the y slot; anchor
   * {1000, -12, -500} gives "1000_-500".
   */
  private static String caveKey49(int[] anchor) {
    return anchor[0] + "_" + anchor[2];
  }

  /**
   * The three checks below call AshenGarden47 by reflection and count any result other than
   * Boolean.TRUE as false.
   */
  private static boolean selectable49(Object level, int[] anchor) {
    return Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.flesh.AshenGarden47", "selectable49", level, anchor));
  }

  private static boolean closed49(Object level, int[] anchor) {
    return Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.flesh.AshenGarden47", "closed49", level, anchor));
  }

  private static boolean untouched49(Object level, int[] anchor, int dx, int dy, int dz) {
    return Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.flesh.AshenGarden47", "untouched49", level, anchor,
        dx, dy, dz));
  }

  /**
   * Looks the chunk up with getChunkNow, which does not load it; floorDiv maps x = -1 to chunk -1
   * rather than 0.
   */
  private static boolean loaded49(Object level, int x, int z) {
    return Reflect.call(Reflect.call(serverLevel(level), "m_7726_|getChunkSource"), "m_7131_|getChunkNow",
        Math.floorDiv(x, 16), Math.floorDiv(z, 16)) != null;
  }

  /** True when a player's body overlaps the block column at x/z around height y. */
  private static boolean occupied49(Object level, int x, int y, int z) {
    for (Object player : (Iterable<?>) Reflect.call(serverLevel(level), "m_6907_|players")) {
      double px = ((Number) Reflect.call(player, "m_20185_|getX")).doubleValue();
      double py = ((Number) Reflect.call(player, "m_20186_|getY")).doubleValue();
      double pz = ((Number) Reflect.call(player, "m_20189_|getZ")).doubleValue();
      // A hit needs the player's x and z within 1.3 of the column centre and a 2-block body
      // overlapping y; with y = 64, a player at py = 63.5 passes since 63.5 < 66 and 65.5 > 64.
      if (Math.abs(px - x - 0.5) < 1.3 && Math.abs(pz - z - 0.5) < 1.3 && py < y + 2 && py + 2.0 > y) return true;
    }
    return false;
  }

  /**
   * A cell may be repaired when its own column is stamped as generated; otherwise only a cell that
   * is new in the current shape, with no legacy block but on the shell, qualifies, and only next
   * to stamped cave blocks.
   */
  private static boolean ownedRim49(Object level, int[] anchor, int[] cell) {
    if (isGenerated(level, anchor[0] + cell[0], anchor[2] + cell[2])) return true;
    if (NaturalCaveShape48.legacyBlock(cell[0], cell[1], cell[2], 128, false) != null
        || !NaturalCaveShape48.shell(cell[0], cell[1], cell[2], 128)) return false;
    // a new shell cell belongs to the cave if an old cave block nearby sits in a generated chunk
    for (int dx = -2; dx <= 2; dx++) {
      for (int dz = -2; dz <= 2; dz++) {
        int nearX = cell[0] + dx, nearZ = cell[2] + dz;
        if (NaturalCaveShape48.legacyBlock(nearX, cell[1], nearZ, 128, false) != null
            && loaded49(level, anchor[0] + nearX, anchor[2] + nearZ)
            && isGenerated(level, anchor[0] + nearX, anchor[2] + nearZ)) return true;
      }
    }
    return false;
  }

  /**
   * Ids treated as open space where the old layout had no block; water and lava count, so flooded
   * cells are also replaced.
   */
  private static boolean naturalAir49(String id) {
    return id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air")
        || id.equals("minecraft:water") || id.equals("minecraft:lava");
  }

  /** Rewrites old-layout cave blocks to the current shape, a batch per game tick. */
  public static void repair49(Object level, int[] anchor) {
    // Closed caves are never repaired.
    if (level == null || anchor == null || !overworld(level) || closed49(level, anchor)) return;
    Repair49 repair = REPAIRS49.computeIfAbsent(serverLevel(level), ignored -> new HashMap<>())
        .computeIfAbsent(caveKey49(anchor), ignored -> new Repair49());
    long time = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    // The tick check limits work to one batch per game tick even when called repeatedly within
    // that tick.
    if (repair.done || repair.tick == time) return;
    repair.tick = time;
    if (repairCells49 == null) repairCells49 = NaturalCaveShape48.repairCells();
    // At most 384 cells are examined per call, whether they are written or skipped.
    for (int step = 0; step < 384; step++) {
      int[] cell;
      if (repair.cursor < repairCells49.length) {
        cell = repairCells49[repair.cursor++];
      } else {
        // Repair ends only when the main list is used up and no deferred cell is left.
        if (repair.deferred.isEmpty()) {
          repair.done = true;
          return;
        }
        cell = repair.deferred.removeFirst();
      }
      int x = anchor[0] + cell[0], y = anchor[1] + cell[1], z = anchor[2] + cell[2];
      // Once the main list is exhausted, a deferred cell that is still unloaded goes back to the
      // end and the call returns, so the same cells are not looped over within one tick.
      if (!loaded49(level, x, z)) {
        repair.deferred.add(cell);
        if (repair.cursor >= repairCells49.length) return;
        continue;
      }
      // Cells that are not owned or no longer untouched are skipped for good, not deferred.
      if (!ownedRim49(level, anchor, cell) || !untouched49(level, anchor, cell[0], cell[1], cell[2])) continue;
      if (occupied49(level, x, y, z)) {
        repair.deferred.add(cell);
        if (repair.cursor >= repairCells49.length) return;
        continue;
      }
      Object target = pos(x, y, z);
      // Blocks holding a block entity are never overwritten.
      if (Reflect.call(level, "m_7702_|getBlockEntity", target) != null) continue;
      String legacy = NaturalCaveShape48.legacyBlock(cell[0], cell[1], cell[2], 128, false);
      String current = NaturalCaveShape48.block(cell[0], cell[1], cell[2], 128, false);
      Object existing = Reflect.call(level, "m_8055_|getBlockState", target);
      // Writes only while the block still matches the old layout: open space where legacy is null,
      // otherwise the exact legacy state; flag 2 sends the change to clients.
      if (legacy == null ? naturalAir49(id(existing)) : existing.equals(state(legacy)))
        Reflect.call(level, "m_7731_|setBlock", target, state(current), 2);
    }
  }

  /**
   * Open means no fluid and an empty collision shape at the position.
   */
  private static boolean empty49(Object level, Object target) {
    Object state = Reflect.call(level, "m_8055_|getBlockState", target);
    return Boolean.TRUE.equals(Reflect.call(Reflect.call(state, "m_60819_|getFluidState"), "m_76178_|isEmpty"))
        && Boolean.TRUE.equals(Reflect.call(Reflect.call(state, "m_60812_|getCollisionShape", level, target),
            "m_83281_|isEmpty"));
  }

  /** Finds a safe standing spot on the surface outside the cave entrance, or null. */
  public static double[] exterior(Object level, int[] anchor) {
    if (level == null || anchor == null || !overworld(level)) return null;
    // Distances are tried nearest first, and every direction has z at or below the search centre.
    for (int distance : new int[] {12, 20, 32, 48, 72}) {
      for (int[] direction : new int[][] {{0, -1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}}) {
        // The search centre is 90 blocks on the negative z side of the anchor; distance 12 with
        // direction {1, -1} gives x = anchor x + 12 and z = anchor z - 102.
        int x = anchor[0] + direction[0] * distance, z = anchor[2] - 90 + direction[1] * distance;
        // Loads the chunk first so the heightmap read below reflects real terrain.
        if (!loaded49(level, x, z)) Reflect.call(level, "m_46745_|getChunkAt", pos(x, BASE_Y, z));
        int height = ((Number) Reflect.call(level, "m_6924_|getHeight",
            Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "MOTION_BLOCKING_NO_LEAVES"),
            x, z)).intValue();
        // Tries up to three feet heights from the heightmap top upward.
        for (int dy = 0; dy <= 2; dy++) {
          int y = height + dy;
          Object feet = pos(x, y, z), head = pos(x, y + 1, z), below = pos(x, y - 1, z);
          // Rejects spots inside the cave and needs two open blocks for feet and head.
          if (contains(level, x + 0.5, y, z + 0.5) || !empty49(level, feet) || !empty49(level, head)) continue;
          Object ground = Reflect.call(level, "m_8055_|getBlockState", below);
          String groundId = id(ground);
          // Substring tests on the ground id reject ground blocks that hurt or trap a standing
          // player.
          if (groundId.contains("magma") || groundId.contains("cactus") || groundId.contains("campfire")
              || groundId.contains("fire") || groundId.contains("powder_snow") || groundId.contains("berry_bush")
              || groundId.contains("wither_rose")) continue;
          // Ground must hold no fluid and have a solid collision shape.
          if (!Boolean.TRUE.equals(Reflect.call(Reflect.call(ground, "m_60819_|getFluidState"), "m_76178_|isEmpty")))
            continue;
          if (Boolean.TRUE.equals(Reflect.call(Reflect.call(ground, "m_60812_|getCollisionShape", level, below),
              "m_83281_|isEmpty"))) continue;
          return new double[] {x + 0.5, y, z + 0.5};
        }
      }
    }
    return null;
  }

  /** Lowest loaded surface around an entrance column, relative to the cave base. */
  private static int rimSurface49(Object level, int[] anchor, int dx, int dz) {
    // Samples four points 7 blocks out on each axis, skips any that lie on the entrance floor, and
    // keeps the lowest loaded surface relative to BASE_Y; surfaces 70 and 68 give min(82, 80) =
    // 80.
    int lowest = Integer.MAX_VALUE;
    for (int[] offset : new int[][] {{7, 0}, {-7, 0}, {0, 7}, {0, -7}}) {
      int rimX = dx + offset[0], rimZ = dz + offset[1];
      if (NaturalCaveShape48.entranceFloor(rimX, rimZ) != Integer.MIN_VALUE) continue;
      int x = anchor[0] + rimX, z = anchor[2] + rimZ;
      if (loaded49(level, x, z)) lowest = Math.min(lowest, surface(level, x, z) - BASE_Y);
    }
    // With no usable sample, the column's own surface is used.
    return lowest == Integer.MAX_VALUE ? surface(level, anchor[0] + dx, anchor[2] + dz) - BASE_Y : lowest;
  }

  /** Fills the entrance passage with stone and grass in batches; true once finished. */
  public static boolean sealEntrance(Object level, int[] anchor) {
    if (level == null || anchor == null || !overworld(level)) return false;
    // First call builds the column list; later calls reuse it from the per-level map created here.
    Seal49 seal = SEALS49.computeIfAbsent(serverLevel(level), ignored -> new HashMap<>()).get(caveKey49(anchor));
    if (seal == null) {
      seal = new Seal49();
      for (int dx = -40; dx <= 40; dx++) {
        for (int dz = -94; dz <= -40; dz++) {
          // Columns on the entrance floor or within the shaft disc around (0, -87); dx² + (dz +
          // 87)² < 4 admits the 3 by 3 block of columns around that point.
          if (NaturalCaveShape48.entranceFloor(dx, dz) != Integer.MIN_VALUE
              || dx * dx + (dz + 87) * (dz + 87) < 4) {
            seal.pending.add(new int[] {dx, dz});
          }
        }
      }
      // The per-level map exists because computeIfAbsent above created it.
      SEALS49.get(serverLevel(level)).put(caveKey49(anchor), seal);
    }
    if (seal.done) return true;
    // Counts pending columns before the loop so each is handled at most once per call; re-queued
    // columns wait for the next call.
    int columns = seal.pending.size();
    boolean requested = false;
    for (int n = 0; n < columns; n++) {
      int[] column = seal.pending.removeFirst();
      int dx = column[0], dz = column[1];
      if (!loaded49(level, anchor[0] + dx, anchor[2] + dz)) {
        // Only one chunk load is requested per call, however many columns are unloaded.
        if (!requested) {
          Reflect.call(level, "m_46745_|getChunkAt", pos(anchor[0] + dx, BASE_Y, anchor[2] + dz));
          requested = true;
        }
        seal.pending.addLast(column);
        continue;
      }
      int floor = NaturalCaveShape48.entranceFloor(dx, dz);
      boolean shaft = dx * dx + (dz + 87) * (dz + 87) < 4;
      int rim = rimSurface49(level, anchor, dx, dz);
      // Shaft-only columns, with no entrance floor, start at local y 121; others start just above
      // their floor.
      int from = floor == Integer.MIN_VALUE ? 121 : floor + 1;
      // Fill stops one below the rim surface, and non-shaft columns also stop 5 above the floor;
      // floor 100 with rim 103 fills 101 to min(105, 102) = 102.
      int to = Math.min(shaft ? rim - 1 : floor + 5, rim - 1);
      for (int dy = from; dy <= to; dy++) {
        // Only cells that were air or vines in the legacy layout become fill, and the rim is
        // stored as cell[3] for ordering and for the top block choice.
        String legacy = NaturalCaveShape48.legacyBlock(dx, dy, dz, 332, false);
        if (legacy != null && (legacy.equals("minecraft:air") || legacy.startsWith("minecraft:vine[")))
          seal.cells.add(new int[] {dx, dy, dz, rim});
      }
    }
    // cells nearest the surface are filled first
    seal.cells.subList(seal.cursor, seal.cells.size()).sort(Comparator.comparingInt(cell -> cell[3] - cell[1]));
    // The unprocessed tail was sorted in place, so cursor still points at the first unfilled cell.
    for (int step = 0; step < 384 && seal.cursor < seal.cells.size(); step++) {
      int[] cell = seal.cells.get(seal.cursor);
      int x = anchor[0] + cell[0], y = anchor[1] + cell[1], z = anchor[2] + cell[2];
      // An unloaded or occupied cell ends the call without advancing cursor, so the same cell is
      // retried next call.
      if (!loaded49(level, x, z)) return false;
      if (occupied49(level, x, y, z)) return false;
      // Cursor advances before the skip checks, so skipped cells are never revisited.
      seal.cursor++;
      if (!isGenerated(level, x, z) || !untouched49(level, anchor, cell[0], cell[1], cell[2])) continue;
      Object target = pos(x, y, z);
      if (Reflect.call(level, "m_7702_|getBlockEntity", target) != null) continue;
      Object existing = Reflect.call(level, "m_8055_|getBlockState", target);
      String legacy = NaturalCaveShape48.legacyBlock(cell[0], cell[1], cell[2], 332, false);
      // Fills only open space or a still-legacy block; the cell one below the rim becomes grass,
      // deeper cells stone.
      if (naturalAir49(id(existing)) || legacy != null && existing.equals(state(legacy)))
        Reflect.call(level, "m_7731_|setBlock", target,
            state(cell[1] == cell[3] - 1 ? "minecraft:grass_block" : "minecraft:stone"), 2);
    }
    // Done only when every column has been expanded and every collected cell visited.
    return seal.done = seal.cursor >= seal.cells.size() && seal.pending.isEmpty();
  }

  /**
   * Creates a deferred feature register for the "ouvinte" namespace, adds "natural_cave48" built
   * through NaturalCaveFeature48 with the no-config codec, and attaches it to the mod event bus;
   * the flag keeps a second call from registering twice.
   */
  public static synchronized void register() {
    if (registered) return;
    Object features = Reflect.staticCall("net.minecraftforge.registries.DeferredRegister", "create",
        Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "FEATURES"), "ouvinte");
    Reflect.call(features, "register", "natural_cave48", (Supplier<Object>) () -> Reflect.make(
        "com.talvalor.ouvinte.flesh.NaturalCaveFeature48",
        Reflect.stat("net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration", "f_67815_|CODEC")));
    Object context = Reflect.staticCall(
        "net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext", "get");
    Reflect.call(features, "register", Reflect.call(context, "getModEventBus"));
    registered = true;
  }
  /**
   * Scrambles bits with two xor-shift and multiply rounds and a final xor-shift; equal inputs
   * always give equal outputs.
   */
  public static long mix(long value) {
    value = (value ^ (value >>> 30)) * -4658895280553007687L;
    value = (value ^ (value >>> 27)) * -7723592293110705685L;
    return value ^ (value >>> 31);
  }

  public static int[] anchor(long seed, int regionX, int regionZ) {
    // Seed, region coordinates scaled by two different constants, and a fixed constant are xored,
    // then mixed; z uses a second mix of the same value.
    long value = mix(seed ^ regionX * 341873128712L ^ regionZ * 132897987541L ^ 0x434156453438L);
    // Region (-1, 2) gives x in -576 to -193 and z in 1728 to 2111, and y is always BASE_Y.
    return new int[] {regionX * REGION + 192 + (int) Math.floorMod(value, 384L), BASE_Y,
        regionZ * REGION + 192 + (int) Math.floorMod(mix(value), 384L)};
  }

  /**
   * Returns the (2r + 1)² anchors around the region holding x, z, nearest first by horizontal
   * distance; radius 1 gives 9.
   */
  public static java.util.List<int[]> candidates(long seed, int x, int z, int radius) {
    int regionX = Math.floorDiv(x, REGION), regionZ = Math.floorDiv(z, REGION);
    java.util.List<int[]> result = new ArrayList<>();
    for (int dx = -radius; dx <= radius; dx++)
      for (int dz = -radius; dz <= radius; dz++) result.add(anchor(seed, regionX + dx, regionZ + dz));
    result.sort(Comparator.comparingDouble(a -> Math.hypot((double) a[0] - x, (double) a[2] - z)));
    return result;
  }

  public static java.util.List<int[]> searchCandidates(long seed, int x, int z) {
    java.util.List<int[]> result = candidates(seed, x, z, 1);
    int centerX = Math.floorDiv(x, REGION), centerZ = Math.floorDiv(z, REGION);
    // Adds rings of 8 anchors at 3 and 7 regions out; each ring is sorted on its own, so order
    // follows ring radius before distance.
    for (int radius : new int[] {3, 7}) {
      java.util.List<int[]> ring = new ArrayList<>();
      for (int dx : new int[] {-radius, 0, radius}) for (int dz : new int[] {-radius, 0, radius})
        if (dx != 0 || dz != 0) ring.add(anchor(seed, centerX + dx, centerZ + dz));
      ring.sort(Comparator.comparingDouble(a -> Math.hypot((double) a[0] - x, (double) a[2] - z)));
      result.addAll(ring);
    }
    return result;
  }

  public static boolean intersects(int[] anchor, int chunkX, int chunkZ) { // conservative prefilter
    // Compares the chunk's 16-block span with the cave box x -49 to 49 and z -95 to 91 around the
    // anchor; an x offset of 40 overlaps since 40 <= 49.
    int x = chunkX * 16 - anchor[0], z = chunkZ * 16 - anchor[2];
    return x <= 49 && x + 15 >= -49 && z <= 91 && z + 15 >= -95;
  }
  private static Object pos(int x, int y, int z) {
    return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
  }
  /**
   * Axis 0 reads x, 1 reads y, and any other value reads z.
   */
  private static int axis(Object pos, int axis) {
    return ((Number) Reflect.call(pos,
        axis == 0 ? "m_123341_|getX" : axis == 1 ? "m_123342_|getY" : "m_123343_|getZ")).intValue();
  }
  private static long seed(Object level) {
    return ((Number) Reflect.call(level, "m_7328_|getSeed")).longValue();
  }
  /**
   * Resolves the server level behind a level accessor; the weak maps and caches are keyed by it.
   */
  private static Object serverLevel(Object level) {
    return Reflect.call(level, "m_6018_|getLevel");
  }
  private static boolean overworld(Object level) {
    return "minecraft:overworld".equals(Reflect.call(
        Reflect.call(serverLevel(level), "m_46472_|dimension"), "m_135782_|location").toString());
  }
  /**
   * Packs chunk x into the high 32 bits and z into the low 32; masking z keeps a negative z from
   * sign-extending over x.
   */
  private static long key(int x, int z) {
    return ((long) x << 32) ^ (z & 0xffffffffL);
  }
  /**
   * Prints only the first error per phase; later errors in that phase are dropped silently.
   */
  private static void log(String phase, Throwable error) {
    if (REPORTED.add(phase)) {
      System.err.println("[Ouvinte 4.8 natural cave] " + phase + ": " + error);
      error.printStackTrace();
    }
  }
  /**
   * Parses "namespace:block" with an optional "[name=value,...]" suffix: looks up the block, takes
   * its default state and applies each property by name; an unknown block, property or value
   * throws.
   */
  public static Object state(String id) {
    return STATES.computeIfAbsent(id, text -> {
      int index = text.indexOf('[');
      String blockId = index < 0 ? text : text.substring(0, index);
      Object block = Reflect.call(
          Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"),
          "getValue", Reflect.resource(blockId));
      if (block == null) throw new IllegalArgumentException("Unknown cave material " + blockId);
      Object state = Reflect.call(block, "m_49966_|defaultBlockState");
      if (index < 0) return state;
      if (!text.endsWith("]")) throw new IllegalArgumentException(text);
      for (String entry : text.substring(index + 1, text.length() - 1).split(",")) {
        String[] parts = entry.split("=", 2);
        if (parts.length != 2) throw new IllegalArgumentException(entry);
        Object property = null;
        for (Object candidate : (Collection<?>) Reflect.call(state, "m_61147_|getProperties"))
          if (parts[0].equals(Reflect.call(candidate, "m_61708_|getName"))) {
            property = candidate;
            break;
          }
        if (property == null)
          throw new IllegalArgumentException("Missing property " + entry + " in " + text);
        Optional<?> value = (Optional<?>) Reflect.call(property, "m_6215_|getValue", parts[1]);
        if (value.isEmpty()) throw new IllegalArgumentException("Invalid " + entry);
        state = Reflect.call(state, "m_61124_|setValue", property, value.get());
      }
      return state;
    });
  }
  /**
   * Uses the generation-time surface heightmap when given a WorldGenRegion and the runtime one
   * otherwise.
   */
  public static int surface(Object level, int x, int z) {
    String heightmap = Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(level)
        ? "WORLD_SURFACE_WG" : "WORLD_SURFACE";
    return ((Number) Reflect.call(level, "m_6924_|getHeight",
        Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", heightmap), x, z)).intValue();
  }
  /**
   * Registry key of the state's block, so property suffixes are not part of the result.
   */
  private static String id(Object state) {
    return Reflect.call(Reflect.stat(
        "net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getKey",
        Reflect.call(state, "m_60734_|getBlock")).toString();
  }
  /**
   * True only when all three markers are present in order at the chunk's centre column.
   */
  private static boolean signature(Object level, int chunkX, int chunkZ) {
    for (int i = 0; i < SIGNATURE.length; i++) {
      if (!SIGNATURE[i].equals(id(Reflect.call(level, "m_8055_|getBlockState",
          pos(chunkX * 16 + 8, BASE_Y - 9 - i, chunkZ * 16 + 8))))) return false;
    }
    return true;
  }
  /**
   * Feature entry point; runs only inside an overworld WorldGenRegion and returns true when blocks
   * were written.
   */
  public static boolean place(Object context) {
    try {
      Object level = Reflect.call(context, "m_159774_|level");
      if (!Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(level)
          || !overworld(level)) return false;
      Object origin = Reflect.call(context, "m_159777_|origin");
      int chunkX = Math.floorDiv(axis(origin, 0), 16), chunkZ = Math.floorDiv(axis(origin, 2), 16);
      // Anchor of the region holding the chunk's minimum corner.
      int[] anchor = anchor(seed(level), Math.floorDiv(chunkX * 16, REGION), Math.floorDiv(chunkZ * 16, REGION));
      // Stamped chunks are skipped, so running the feature again does not rebuild the cave there.
      if (!intersects(anchor, chunkX, chunkZ) || signature(level, chunkX, chunkZ)) return false;
      int placed = 0;
      // Local y range is max(-8, minimum build height - BASE_Y) to min(332, top build y - BASE_Y);
      // a world from -64 to 320 gives -8 to 331.
      int min = Math.max(-8,
          ((Number) Reflect.call(level, "m_141937_|getMinBuildHeight")).intValue() - BASE_Y);
      int max = Math.min(332,
          ((Number) Reflect.call(level, "m_151558_|getMaxBuildHeight")).intValue() - 1 - BASE_Y);
      for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
        for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
          int groundY = surface(level, x, z) - BASE_Y;
          // Each column runs up to one block above its ground, but never below local 40 or above
          // max; ground at world y 70 gives groundY 82 and top 83.
          int top = Math.min(max, Math.max(40, groundY + 1));
          for (int y = min; y <= top; y++) {
            String id = NaturalCaveShape48.block(x - anchor[0], y, z - anchor[2],
                groundY, false);
            if (id == null) continue;
            Object target = pos(x, BASE_Y + y, z);
            // Counts only writes that setBlock reports as successful, skipping block entities.
            if (Reflect.call(level, "m_7702_|getBlockEntity", target) == null
                && Boolean.TRUE.equals(Reflect.call(level, "m_7731_|setBlock",
                    target, state(id), 2))) placed++;
          }
        }
      }
      // A chunk with nothing written gets no markers, so it never counts as generated.
      if (placed == 0) return false;
      for (int i = 0; i < SIGNATURE.length; i++)
        Reflect.call(level, "m_7731_|setBlock", pos(chunkX * 16 + 8,
            BASE_Y - 9 - i, chunkZ * 16 + 8), state(SIGNATURE[i]), 2);
      return true;
    } catch (Throwable error) {
      log("world generation", error);
      return false;
    }
  }
  /** Query only already generated chunks; never enters Minecraft's recursive chunk pipeline. */
  public static boolean isGenerated(Object player, double x, double z) {
    try {
      if (!overworld(player)) return false;
      int chunkX = Math.floorDiv((int) Math.floor(x), 16), chunkZ = Math.floorDiv((int) Math.floor(z), 16);
      long key = key(chunkX, chunkZ);
      Object level = serverLevel(player);
      Object chunk;
      // Inside generation, the region itself is read once it reports the chunk centre present.
      if (Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(player)) {
        if (!Boolean.TRUE.equals(Reflect.call(player, "m_46805_|hasChunkAt",
            pos(chunkX * 16 + 8, BASE_Y, chunkZ * 16 + 8)))) return false;
        chunk = player; // the generation region is read directly
      } else {
        chunk = Reflect.call(Reflect.call(level, "m_7726_|getChunkSource"),
            "m_7131_|getChunkNow", chunkX, chunkZ);
        if (chunk == null) return false;
      }
      // Cached chunks return at once; the lock guards the synchronized map across the read.
      synchronized (VERIFIED) {
        if (VERIFIED.getOrDefault(level, Set.of()).contains(key)) return true;
      }
      // Markers are read from the chunk object, not the level, so an unloaded neighbour is never
      // pulled in.
      if (!signature(chunk, chunkX, chunkZ)) return false;
      synchronized (VERIFIED) {
        VERIFIED.computeIfAbsent(level, ignored -> new HashSet<>()).add(key);
      }
      return true;
    } catch (Throwable error) {
      log("generated cave lookup", error);
      return false;
    }
  }
  /**
   * Returns the anchor of the region holding x, z when the position lies in the cave shape, its
   * chunk is stamped, and y is at most one above the local surface; otherwise null.
   */
  public static int[] anchorAt(Object player, double x, double y, double z) {
    try {
      if (!overworld(player)) return null;
      int[] anchor = anchor(seed(player), Math.floorDiv((int) Math.floor(x), REGION),
          Math.floorDiv((int) Math.floor(z), REGION));
      if (!NaturalCaveShape48.contains(x - anchor[0], y - anchor[1], z - anchor[2])
          || !isGenerated(player, x, z)) return null;
      // Only positions at or just above the local surface count as inside the cave.
      return y <= surface(player, (int) Math.floor(x), (int) Math.floor(z)) + 1 ? anchor : null;
    } catch (Throwable error) {
      log("cave bounds", error);
      return null;
    }
  }

  public static boolean contains(Object player, double x, double y, double z) {
    return anchorAt(player, x, y, z) != null;
  }

  /**
   * Resolves the overworld through HouseLoop47.sceneLevel; null means it is unavailable.
   */
  private static Object overworldFor(Object player) {
    return HouseLoop47.sceneLevel(player, "minecraft:overworld");
  }

  /**
   * Floors the coordinate, so -0.5 becomes -1.
   */
  private static int coordinate(Object player, String name) {
    return (int) Math.floor(((Number) Reflect.call(player, name)).doubleValue());
  }

  /**
   * Returns the nearest of the 9 surrounding anchors whose entrance chunk is already stamped and
   * which AshenGarden47 marks selectable, or null.
   */
  public static int[] locate(Object player) {
    Object level = overworldFor(player);
    if (level == null) return null;
    for (int[] anchor : candidates(seed(level), coordinate(player, "m_20185_|getX"),
        coordinate(player, "m_20189_|getZ"), 1)) {
      int[] entrance = NaturalCaveShape48.entrance();
      if (!isGenerated(level, anchor[0] + entrance[0], anchor[2] + entrance[2])) continue;
      if (selectable49(level, anchor)) return anchor;
    }
    return null;
  }

  /**
   * Sends a translatable chat line; false keeps it out of the action bar.
   */
  private static void message(Object player, String key) {
    Reflect.call(player, "m_5661_|displayClientMessage",
        Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable", key), false);
  }

  /**
   * Starts a search and returns true only when a new one was recorded; non-server players, a
   * missing overworld or a running search give false.
   */
  public static boolean teleport(Object player) {
    try {
      if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) return false;
      Object level = overworldFor(player);
      if (level == null) return false;
      Search created = new Search(level, searchCandidates(seed(level), coordinate(player, "m_20185_|getX"),
          coordinate(player, "m_20189_|getZ")));
      if (SEARCHES.putIfAbsent(uuid(player), created) != null) return false;
      message(player, "message.ouvinte.cave.searching");
      return true;
    } catch (Throwable error) {
      log("locate request", error);
      return false;
    }
  }

  private static UUID uuid(Object player) {
    return (UUID) Reflect.call(player, "m_20148_|getUUID");
  }

  /**
   * Drops the search without telling the player.
   */
  public static void cancel(Object player) {
    SEARCHES.remove(uuid(player));
  }

  public static void cancelSearch(Object player) { cancel(player); } // alias of cancel

  public static boolean searching(Object player) { return SEARCHES.containsKey(uuid(player)); }

  /**
   * Matches events by simple class name; logout, respawn, dimension change and player clone all
   * end a running search.
   */
  public static void playerEvent(Object event) {
    String name = event.getClass().getSimpleName();
    if (name.equals("PlayerLoggedOutEvent") || name.equals("PlayerRespawnEvent")
        || name.equals("PlayerChangedDimensionEvent") || name.equals("Clone")) {
      cancel(Reflect.call(event, "getEntity"));
    }
  }

  /**
   * Advances one search a step: every tenth call it checks the current candidate, loading each
   * landmark chunk in turn, and teleports once all three landmarks are stamped and the entrance is
   * open.
   */
  public static void tick(Object player) {
    Search search = SEARCHES.get(uuid(player));
    if (search == null) return;
    try {
      if (!Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))) {
        SEARCHES.remove(uuid(player));
        return;
      }
      // Delay starts at 0, so probes happen on calls 1, 11, 21 and so on.
      if ((search.delay++ % 10) != 0) return; // probe only every tenth tick
      // Failure is reported once every candidate up to the limit has been rejected.
      if (search.cursor >= Math.min(SEARCH_LIMIT, search.candidates.size())) {
        SEARCHES.remove(uuid(player));
        message(player, "message.ouvinte.cave.not_found");
        return;
      }
      int[] anchor = search.candidates.get(search.cursor);
      int[] entrance = NaturalCaveShape48.entrance();
      if (!selectable49(search.level, anchor)) {
        search.cursor++;
        search.landmark = 0;
        return;
      }
      // Landmarks are the entrance offset and two fixed offsets from the anchor; each probe checks
      // one.
      int[][] landmarks = {entrance, {0, 1, 0}, {0, 2, 60}};
      int[] landmark = landmarks[search.landmark];
      int x = anchor[0] + landmark[0], y = anchor[1] + landmark[1], z = anchor[2] + landmark[2];
      // Loads the landmark chunk, generating it if needed, before reading its markers.
      Reflect.call(search.level, "m_46745_|getChunkAt", pos(x, y, z));
      if (!isGenerated(search.level, x, z)) {
        search.cursor++;
        search.landmark = 0;
        return;
      }
      // The third successful probe reaches 3 and falls through to the entrance check in the same
      // call.
      search.landmark++;
      if (search.landmark < landmarks.length) return;
      int entranceX = anchor[0] + entrance[0], entranceY = anchor[1] + entrance[1],
          entranceZ = anchor[2] + entrance[2];
      Object feet = Reflect.call(search.level, "m_8055_|getBlockState", pos(entranceX, entranceY, entranceZ));
      Object head = Reflect.call(search.level, "m_8055_|getBlockState", pos(entranceX, entranceY + 1, entranceZ));
      // Feet and head blocks at the entrance must both be air, otherwise the next candidate is
      // tried.
      if (!Boolean.TRUE.equals(Reflect.call(feet, "m_60795_|isAir"))
          || !Boolean.TRUE.equals(Reflect.call(head, "m_60795_|isAir"))) {
        search.cursor++;
        search.landmark = 0;
        return;
      }
      // Removes the search before transferring, then dismounts first and clears velocity after so
      // the player lands still.
      SEARCHES.remove(uuid(player));
      Reflect.call(player, "m_8127_|stopRiding");
      Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player,
          search.level, entranceX + 0.5, (double) entranceY, entranceZ + 0.5, 0.0F, 0.0F);
      Reflect.call(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
      message(player, "message.ouvinte.cave.found");
    } catch (Throwable error) {
      // Any error ends the search and reports not found.
      SEARCHES.remove(uuid(player));
      log("locate/teleport", error);
      message(player, "message.ouvinte.cave.not_found");
    }
  }

  /**
   * Search state: level is fixed at creation, cursor indexes candidates, delay counts calls, and
   * landmark runs 0 to 2 within a candidate.
   */
  private static final class Search {
    final Object level; final java.util.List<int[]> candidates; int cursor, delay, landmark;
    Search(Object level, java.util.List<int[]> candidates) { this.level = level; this.candidates = candidates; }
  }

  /**
   * Static-only class; no instances.
   */
  private NaturalCave48() {}
}
