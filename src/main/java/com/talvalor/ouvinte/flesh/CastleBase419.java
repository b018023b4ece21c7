/*
 * Computes a castle procedurally: block maps each coordinate in a fixed box to a block-state
 * string, or to null outside the footprint, by testing a fixed sequence of regions where the first
 * match wins. The regions are the foundation, hall and arena, turrets, towers, central range,
 * wings, gate block, colonnade, curtain walls and courtyard. Shared helpers build octagonal
 * towers, paired stair flights and hash-based texture variation, and most parts test |x| so the
 * west and east halves mirror. Below y 0 and in one short passage it defers to CastleLegacy415,
 * and top and palette are answered by calling block repeatedly.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Castle base shell, footprint 257x289. */
public final class CastleBase419 {
   /**
    * These bounds match castle(): x from -128 to 128 and z from -144 to 144 give 257 by 289
    * columns, and y from -14 to 142 is the height range block answers.
    */
   public static final int MIN_X = -128;
   public static final int MAX_X = 128;
   public static final int MIN_Z = -144;
   public static final int MAX_Z = 144;
   public static final int MIN_Y = -14;
   public static final int MAX_Y = 142;
   public static final int RADIUS = 216;
   public static final String AIR = "minecraft:air";
   public static final String STONE = "minecraft:stone_bricks";
   public static final String PALE = "minecraft:calcite";
   public static final String TRIM = "minecraft:polished_andesite";
   public static final String DARK = "minecraft:deepslate_bricks";

   /**
    * Multipliers that place each mirrored structure once at negative x and once at positive x.
    */
   private static final int[] SIDES = new int[]{-1, 1};
   /**
    * Z centres of the two hall turrets; the one at -43 is built damaged.
    */
   private static final int[] TURRET_Z = new int[]{-91, -43};
   private static final List<CastleShape56.Container> CONTAINERS = List.of(
      new CastleShape56.Container(-60, 1, -20),
      new CastleShape56.Container(60, 15, -20),
      new CastleShape56.Container(-20, -11, 40));

   private CastleBase419() { }

   public static List<CastleShape56.Container> containers() { return CONTAINERS; }
   public static List<int[]> mimics() { return CastleLegacy415.mimics(); }
   public static List<int[]> ghosts() { return CastleLegacy415.ghosts(); }
   public static boolean castle(int x, int z) {
      return Math.abs(x) <= 128 && Math.abs(z) <= 144;
   }

   /** Circle of radius 216 around the origin. */
   public static boolean pale(int x, int z) {
      // 46656 is 216 squared; for example (200, 80) gives 40000 + 6400 = 46400, which is inside.
      return x * x + z * z <= 46656;
   }
   public static boolean arena(int x, int z) {
      return Math.abs(x) <= 33 && z >= -91 && z <= -37;
   }

   private static boolean in(int v, int lo, int hi) { return v >= lo && v <= hi; }

   private static String masonry(int x, int y, int z) {
      // Deterministic scatter: about one block in 37 is cracked; (0,0,0) hashes to 0 and cracks,
      // while (1,0,0) hashes to 11 and stays plain.
      int h = Math.floorMod(x * 11 + y * 7 + z * 13, 37);
      return h == 0 ? "minecraft:cracked_stone_bricks" : STONE;
   }

   private static String paving(int x, int z) {
      // A 9-wide trim strip runs along x = 0; elsewhere residues 0 to 2 of 31 turn mossy.
      if (Math.abs(x) <= 4) return TRIM;
      return Math.floorMod(x * 13 + z * 17, 31) < 3 ? "minecraft:mossy_stone_bricks" : STONE;
   }

   private static String railing(boolean northSouth) {
      // Iron bars joined along one axis, north-south when the flag is set and east-west otherwise.
      return "minecraft:iron_bars[" + (northSouth ? "north=true,south=true" : "east=true,west=true") + "]";
   }

   /**
    * Stair tower of size 9 by 18 with its corner at (ox, oz): lanes a 0 to 3 climb south and lanes
    * 5 to 8 climb north, 14 blocks per flight, with a stone divider at a = 4. It returns null for
    * blocks it does not own, so the caller's own walls and floors still apply.
    */
   private static String stairs(int x, int y, int z, int ox, int oz, int len) {
      int a = x - ox;
      int b = z - oz;
      if (a < 0 || a > 8 || b < 0 || b > 17 || y < 0 || y > len + 4) return null;
      // One flight per 14-block storey below len; for example, with the wing origin a point at a =
      // 2, b = 5 hits yy = 5 in the first flight, giving a south-facing stair at y 5 and air from
      // 6 to 9.
      for (int yy0 = 0; yy0 < len; yy0 += 14) {
         int yy = a <= 3 ? yy0 + Math.min(14, b)
            : a >= 5 ? yy0 + Math.min(14, 17 - b) : -999;
         if (yy != -999 && y == yy) {
            return "minecraft:stone_brick_stairs[facing=" + (a <= 3 ? "south" : "north") + "]";
         }
         if (yy != -999 && y > yy && y <= yy + 4) return AIR;
      }
      // Landings fill floor levels where b is at most 2 or at least 15, and the divider column
      // fills b 3 to 14; any other block falls back to the caller.
      return (b > 2 && b < 15 || y % 14 != 0) ? (a == 4 && b > 2 && b < 15 ? STONE : null) : STONE;
   }

   /**
    * Octagonal tower centred at (cx, cz): the footprint is Chebyshev distance up to r with
    * Manhattan distance up to r + r/2, so r = 15 gives limits 15 and 22. y is absolute, and the
    * top is crenellated or, when damaged, a ragged ring tapering up to 23 blocks above h.
    */
   private static String tower(int x, int y, int z, int cx, int cz, int r, int h, boolean damaged) {
      int dx = x - cx;
      int dz = z - cz;
      int ax = Math.abs(dx);
      int az = Math.abs(dz);
      int m = Math.max(ax, az);
      if (m > r || ax + az > r + r / 2 || y < 0 || y > h + (damaged ? 23 : 4)) return null;
      // Wall ring is two blocks thick: for r = 15 a point is wall where m is 14 or 15 or ax + az
      // is 21 or 22.
      boolean inner = m < r - 1 && ax + az < r + r / 2 - 1;
      if (y == 0) return DARK;
      if (y > h) {
         if (!damaged) {
            return !inner && ((ax + az) % 4 < 2) && y <= h + 3 ? STONE : AIR;
         }
         // The broken crown shrinks one step every two blocks; r = 15 at y = h + 10 gives scar 10,
         // so only the outline m = 10 or ax + az = 15 is dark.
         int scar = Math.max(0, r - (y - h) / 2);
         boolean broken = m == scar || ax + az == scar + scar / 2;
         return m <= scar && ax + az <= scar + scar / 2 && broken ? DARK : AIR;
      }
      if (!inner) {
         // Four 5-wide axial openings cut through the wall at y 1 to 6 and at y 31 to 35;
         // everywhere else the wall is solid.
         if (y > 6 && (y < 31 || y > 35) || ax > 2 && az > 2) {
            if (y > 8 && y % 14 >= 4 && y % 14 <= 8 && (ax == 0 || az == 0)) return "minecraft:light_gray_stained_glass";
            return y % 14 != 0 && y > 3 ? masonry(x, y, z) : TRIM;
         }
         return AIR;
      }
      // Ledge and support inside the upper openings, at y 30 and 29.
      if ((ax <= 2 || az <= 2) && y == 30 && m >= r - 2) return STONE;
      if ((ax <= 2 || az <= 2) && y == 29 && m == r - 3) return STONE;
      // The ladder is tested before the floors so its shaft passes through every storey; the stone
      // one block east backs it.
      if (dx == r - 3 && dz == 0) return "minecraft:ladder[facing=west]";
      if (dx == r - 2 && dz == 0) return STONE;
      if (y % 14 == 0 || y == h) return "minecraft:dark_oak_planks";
      if (y % 14 == 11 && dx == 0 && dz == 0) return "minecraft:lantern[hanging=true]";
      if (y % 14 >= 12 && dx == 0 && dz == 0) return "minecraft:chain[axis=y]";
      return AIR;
   }

   /**
    * Mirrored side wings spanning |x| 38 to 78 and z -31 to 77, each with a stair tower at (64,
    * 50) rising three flights to y 42 and a crenellated roof at y 46.
    */
   private static String wing(int x, int y, int z) {
      int a = Math.abs(x);
      if (a < 38 || a > 78 || z < -31 || z > 77 || y > 54) return null;
      String s = stairs(a, y, z, 64, 50, 42);
      if (s != null) return s;
      boolean shell = a == 38 || a == 78 || z == -31 || z == 77;
      if (!shell || y >= 46) {
         if (y == 0 || y == 14 || y == 28 || y == 42) return "minecraft:dark_oak_planks";
         if (y < 46) {
            // On the ground-level course of each storey, bookshelves line the west wing's outer
            // wall and barrels alternate with stone on the east.
            if (y % 14 == 1 && a == 76 && in(z, -24, 44)) return x < 0 ? "minecraft:bookshelf"
               : (z % 6 < 3 ? "minecraft:barrel[facing=west]" : STONE);
            if (y % 14 == 1 && a == 48 && z % 18 == 7) return "minecraft:dark_oak_stairs[facing=" + (x < 0 ? "west" : "east") + "]";
            if (y % 14 == 11 && a == 58 && Math.floorMod(z, 18) == 4) return "minecraft:lantern[hanging=true]";
            if (y % 14 >= 12 && a == 58 && Math.floorMod(z, 18) == 4) return "minecraft:chain[axis=y]";
            return AIR;
         }
         if (y == 46) return DARK;
         return (a == 38 || a == 78 || z == -31 || z == 77) && y <= 49 && Math.floorMod(x + z, 4) < 2
            ? STONE : AIR;
      }
      // Doorways in the inner wall toward the courtyard and in the north end wall, each occupying
      // the lower eight blocks of a storey.
      if (a == 38 && (in(z, 18, 26) || in(z, -9, -3)) && y % 14 <= 7) return AIR;
      if (z == -31 && in(a, 49, 61) && y % 14 <= 7) return AIR;
      if (y % 14 >= 5 && y % 14 <= 10) {
         // Window bands at y%14 from 5 to 10, four blocks of glass every 14 blocks along the wall.
         if (a == 78 || a == 38) return Math.floorMod(z + 26, 14) <= 3 ? "minecraft:gray_stained_glass" : masonry(x, y, z);
         return a % 14 <= 3 ? "minecraft:gray_stained_glass" : masonry(x, y, z);
      }
      return y % 14 == 0 ? TRIM : masonry(x, y, z);
   }

   /**
    * Regions are tested in a fixed order and the first that answers wins, so moving a test changes
    * which structure owns overlapping blocks.
    */
   public static String block(int x, int y, int z) {
      if (!castle(x, z) || y < MIN_Y || y > MAX_Y) return null;
      int ax = Math.abs(x);
      if (y < 0) {
         String legacy = CastleLegacy415.block(x, y, z);
         // Everything below ground inside the footprint is stone unless the legacy layout supplies
         // a block.
         return legacy == null ? STONE : legacy;
      }
      if (x >= 20 && x <= 30 && z >= 46 && z <= 49 && y == 0) return AIR;
      if (ax <= 2 && z >= -30 && z <= -18) {
         String legacy = CastleLegacy415.block(x, y, z);
         // Up to y 4 the legacy layout overrides the castle in this narrow passage.
         if (legacy != null && y <= 4) return legacy;
      }
      for (CastleShape56.Container c : containers()) {
         if (x == c.x() && y == c.y() && z == c.z()) return "minecraft:chest[facing=south]";
      }
      if (ax <= 3 && z >= -34 && z <= -32) {
         // Short stair climbing north: z = -32 gives y 42 and z = -34 gives y 44, linking the
         // central range's y 42 floor through its opening at z = -31 to the hall floor at y 44;
         // for example z = -33 gives a stair at 43 and air from 44 to 48.
         int rise = 10 - z;
         if (y == rise) return "minecraft:stone_brick_stairs[facing=north]";
         if (y > rise && y <= rise + 5) return AIR;
      }
      if (y >= 44) {
         for (int s : SIDES) {
            for (int tz : TURRET_Z) {
               // Tower heights are absolute, so these turrets only appear from y 44 upward,
               // standing on the hall.
               String b = tower(x, y, z, s * 39, tz, 8, 112, tz == -43);
               if (b != null) return b;
            }
         }
      }
      // Solid piers under the outer halves of the turrets, which reach |x| 47.
      if (ax >= 44 && ax <= 47 && (Math.abs(z + 91) <= 4 || Math.abs(z + 43) <= 4) && y <= 44) {
         return masonry(x, y, z);
      }
      if (ax <= 43 && z >= -100 && z <= -34) {
         // arena floor and its interior fittings
         if (ax <= 33 && z >= -92 && z <= -37 && y <= 40) {
            if (y == 0) return ax <= 5 ? "minecraft:polished_blackstone_bricks" : paving(x, z);
            if (z >= -90 && z <= -86 && ax <= 5 && y <= 2) return "minecraft:polished_blackstone_bricks";
            if (z == -90 && ax <= 4 && y <= 9) return DARK;
            if (ax == 31 && (z == -81 || z == -63 || z == -45) && y <= 30) return TRIM;
            return AIR;
         }
         if ((ax >= 42 || z <= -99 || z >= -35)
            && y <= 100) {
            // Outer hall walls: the entrance at ground, the stair opening at y 45 to 50, a purple
            // glass panel in the north wall, and window bands repeating every 20 blocks, spaced 16
            // apart along the sides and 18 apart along the north wall.
            return
               ax <= 6 && z >= -35 && y <= 10 ? AIR
               : ax <= 3 && z >= -35 && y >= 45 && y <= 50 ? AIR
               : ax <= 4 && z <= -99 && y >= 12 && y <= 34 ? "minecraft:purple_stained_glass"
               : (ax >= 42 && y % 20 >= 6 && y % 20 <= 15 && Math.floorMod(z + 92, 16) <= 3)
                     || (z <= -99 && y % 20 >= 6 && y % 20 <= 15 && Math.floorMod(x + 36, 18) <= 3)
                  ? "minecraft:gray_stained_glass"
                  : (y % 20 == 0 ? TRIM : masonry(x, y, z));
         }
         // Second wall ring enclosing the arena.
         if (y <= 40 && (ax == 34 || ax == 35 || z == -93 || z == -94)) return masonry(x, y, z);
         if (ax == 39 && z == -60 && y <= 100) return "minecraft:ladder[facing=" + (x > 0 ? "west" : "east") + "]";
         if (ax == 40 && z == -60 && y <= 100) return STONE;
         // Stone floors at 0, 44, 64, 84 and 100, with the dark layers at 41 and 42 capping the
         // arena.
         if (y == 0 || y == 44 || y == 64 || y == 84 || y == 100) return STONE;
         if (y == 41 || y == 42) return DARK;
         if (y > 100) {
            // Gable roof two blocks thick: ax = 0 peaks at 122 and ax = 10 gives 117, falling to
            // 101 at ax = 42; the end walls at z -99 and -35 are filled below it.
            int headY = 101 + Math.max(0, 21 - ax / 2);
            return y == headY || y == headY - 1 ? DARK
               : (z == -99 || z == -35) && y < headY ? masonry(x, y, z) : AIR;
         }
         return ax == 39 && z == -60 ? "minecraft:ladder[facing=" + (x > 0 ? "west" : "east") + "]"
            : (ax == 40 && z == -60 ? STONE : AIR);
      }
      // Corner, mid-wall, southern damaged and northern towers, tried in this order so the first
      // footprint to claim a block wins.
      for (int s : SIDES) {
         String b = tower(x, y, z, s * 112, -126, 15, s < 0 ? 84 : 98, false);
         if (b != null) return b;
         b = tower(x, y, z, s * 112, 126, 15, s < 0 ? 70 : 84, false);
         if (b != null) return b;
         b = tower(x, y, z, s * 112, 0, 13, 70, false);
         if (b != null) return b;
         b = tower(x, y, z, s * 29, 108, 15, 84, true);
         if (b != null) return b;
         b = tower(x, y, z, s * 56, -83, 12, 112, s < 0);
         if (b != null) return b;
      }
      String b = tower(x, y, z, 0, -117, 18, 140, false);
      if (b != null) return b;

      // Central range between the wings, with its own stair tower at (64, -24) of four flights and
      // a 15-wide gate passage kept open to y 13.
      if (ax <= 78 && z >= -31 && z <= 12 && y <= 70) {
         String s = stairs(ax, y, z, 64, -24, 56);
         if (s != null) return s;
         if (y <= 13 && ax <= 7) {
            return y == 0 ? paving(x, z) : AIR;
         }
         boolean shell = z == -31 || z == 12 || ax == 78;
         if (!shell || y >= 60) {
            if (y == 0 || y == 14 || y == 28 || y == 42 || y == 56) return "minecraft:dark_oak_planks";
            if (y >= 60) return y == 60 ? DARK
               : shell && y <= 63 && Math.floorMod(x + z, 4) < 2 ? STONE : AIR;
            if (ax % 14 == 0 && y % 14 == 11 && z == -10) return "minecraft:lantern[hanging=true]";
            if (ax % 14 == 0 && y % 14 >= 12 && z == -10) return "minecraft:chain[axis=y]";
            return AIR;
         }
         if (z == -31 && ax <= 3 && y >= 43 && y <= 48) return AIR;
         // Doorways in the north and south walls for each storey below 43.
         if (ax >= 49 && ax <= 61 && y % 14 <= 7 && y < 43) return AIR;
         if (y % 14 >= 5 && y % 14 <= 10) {
            return Math.floorMod(x + 70, 14) <= 3 ? "minecraft:gray_stained_glass" : masonry(x, y, z);
         }
         return y % 14 == 0 ? TRIM : masonry(x, y, z);
      }
      String w = wing(x, y, z);
      if (w != null) return w;
      // Gate block spanning z 100 to 116 with a passage kept open to y 15.
      if (ax <= 43 && z >= 100 && z <= 116 && y <= 66) {
         if (ax <= 7 && y <= 15) {
            return y == 0 ? paving(x, z) : AIR;
         }
         if (y == 0 || y == 28 || y == 42 || y == 56 || y == 63) return STONE;
         if (ax >= 42 || z == 100 || z == 116) {
            if (y > 63) return (x + z) % 4 < 2 ? STONE : AIR;
            if (ax % 10 <= 2 && y % 14 > 5 && y % 14 < 11) return "minecraft:gray_stained_glass";
            return masonry(x, y, z);
         }
         return AIR;
      }
      // Colonnade along the wings: two-wide pillars every 8 blocks on |x| 38 and 78, a stone
      // course at 27 and slabs of stone at 0 and 28.
      if (ax >= 37 && ax <= 79 && z >= 78 && z <= 101 && y <= 30) {
         if (y == 0 || y == 28) return STONE;
         if ((ax == 38 || ax == 78) && Math.floorMod(z - 78, 8) <= 1) return masonry(x, y, z);
         return y == 27 && (ax == 38 || ax == 78) ? STONE : AIR;
      }
      // Curtain walls along the east, west, north and south edges, solid to y 30 with a trim
      // course on top and crenellations to 34; the south wall has a gate passage.
      if (ax >= 117 && ax <= 121 && Math.abs(z) <= 126 || Math.abs(z) >= 131 && Math.abs(z) <= 135 && ax <= 112) {
         if (z > 0 && ax <= 7 && y <= 14) {
            return y == 0 ? paving(x, z) : AIR;
         }
         if (y <= 30) return y == 30 ? TRIM : masonry(x, y, z);
         if (y <= 34 && (ax == 117 || ax == 121 || Math.abs(z) == 131 || Math.abs(z) == 135) && Math.floorMod(x + z, 4) < 2) {
            return STONE;
         }
         return AIR;
      }
      if (y == 0) {
         // Courtyard beds of coarse dirt with scattered moss on either side of the central path.
         if (ax < 32 && z >= 20 && z <= 77 && ax > 8) return Math.floorMod(x * 11 + z * 7, 19) < 3 ? "minecraft:mossy_stone_bricks" : "minecraft:coarse_dirt";
         return paving(x, z);
      }
      if (y == 1 && ax >= 14 && ax <= 30 && z >= 30 && z <= 70 && Math.floorMod(x * 13 + z * 7, 79) == 0) {
         return "minecraft:dead_bush";
      }
      if (ax == 10 && (z == 26 || z == 66)) {
         // Ground level has already returned paving, so the pedestal covers y 1 and 2 with the
         // campfire on top.
         if (y <= 2) return "minecraft:chiseled_stone_bricks";
         if (y == 3) return "minecraft:soul_campfire[lit=true]";
      }
      return AIR;
   }

   /**
    * Scans the column downward and returns the highest block that is neither null nor air, or 0
    * when there is none.
    */
   public static int top(int x, int z) {
      for (int y = MAX_Y; y >= MIN_Y; y--) {
         String b = block(x, y, z);
         if (b != null && !AIR.equals(b)) return y;
      }
      return 0;
   }

   /**
    * Brute-force scan of the whole box, 257 × 289 × 157 = 11,660,861 calls to block; the TreeSet
    * keeps each block state once, in sorted order.
    */
   public static Set<String> palette() {
      Set<String> palette = new TreeSet<>();
      for (int x = MIN_X; x <= MAX_X; x++) {
         for (int z = MIN_Z; z <= MAX_Z; z++) {
            for (int y = MIN_Y; y <= MAX_Y; y++) {
               String block = block(x, y, z);
               if (block != null) palette.add(block);
            }
         }
      }
      return palette;
   }
}
