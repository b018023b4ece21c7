/*
 * Builds a fixed, sparse block map once, when the class loads: an open surface with roads, houses
 * and small structures, a sloping mine tunnel, corridors on three underground levels, and two
 * hollow chambers. The static block places every feature through put() and the shape helpers in a
 * fixed order. Later writes replace earlier ones in BLOCKS, so both carving and re-placing depend
 * on that order. Chests, the lectern and the closure sign also append to EVIDENCE. After all
 * placement, the blocks are regrouped into per-column lists sorted by height; the public accessors
 * only read this finished state.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LostValleyShape50 {

    /**
     * The X and Z bounds set the range of the ground scan. That range contains every cell meadow()
     * accepts (x from -55 to 56, z from -64 to 66), so no meadow cell is left without ground.
     */
    public static final int MIN_X = -61;
    public static final int MAX_X = 61;
    public static final int MIN_Z = -64;
    public static final int MAX_Z = 66;
    public static final int MIN_Y = -83;
    public static final int MAX_Y = 15;

    /**
     * A position tagged with a kind string, added once per chest(), lectern() or closure-sign
     * call. A block re-placed with put() therefore adds no second entry.
     */
    public record Evidence(int x, int y, int z, String kind) {}
    /**
     * One occupied height in a column, holding the namespaced state exactly as put() stored it.
     */
    public record Cell(int y, String block) {}

    /**
     * An axis-aligned corridor centre line with its floor at y. Each pair must be in ascending
     * order, because box() only iterates upward.
     */
    private record Passage(int x1, int z1, int x2, int z2, int y) {}

    private static final Map<Long, String> BLOCKS = new HashMap<>();
    /**
     * Filled only after all placement finishes; each list is then immutable and sorted by y.
     */
    private static final Map<Long, List<Cell>> COLUMNS = new HashMap<>();
    private static final List<Evidence> EVIDENCE = new ArrayList<>();

    static {
        // Terreno externo aberto.
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                if (!meadow(x, z)) continue;
                // Roads written next overwrite this ground. For example, hash(0, 0) is 0, which
                // picks moss here, but the origin becomes gravel once road(-2, -48, 2, 66) covers
                // it.
                put(x, 0, z, (hash(x, z) % 11 == 0) ? "moss_block" : "grass_block");
            }
        }
        // Roads come after the meadow, so they replace its ground across their whole rectangles.
        road(-2, -48, 2, 66);
        road(-37, -3, 35, 1);
        road(-34, 23, 37, 26);
        road(32, 24, 35, 48);
        road(-21, -63, -19, 0);
        road(-21, -63, 2, -61);

        // Praça.
        road(-11, -9, 12, 13);

        // Casas.
        house(-27, -13, 8, 7, 1);
        // Only style > 0 is tested, so styles 1 and 2 build the same house with the gapped
        // north-east corner, and style 0 builds an intact one.
        house(25, -14, 7, 7, 1);
        house(-26, 23, 7, 6, 1);
        house(24, 21, 7, 6, 2);
        house(35, 44, 6, 5, 0);

        // Padaria.
        box(-31, 1, -18, -27, 3, -16, "bricks");
        put(-29, 1, -15, "furnace[facing=south,lit=false]");
        put(-29, 1, -16, "mud");
        chest(-32, 1, -9, "bakery");

        // Pertences.
        chest(20, 1, -17, "belongings");
        chest(-31, 1, 22, "belongings");

        // Lareira, baú e púlpito no aglomerado leste.
        put(33, 2, 45, "mud");
        put(34, 1, 45, "spruce_planks"); put(32, 1, 45, "spruce_planks");
        put(34, 2, 45, "white_carpet"); put(32, 2, 45, "white_carpet");
        put(33, 1, 46, "spruce_stairs[facing=north]");
        put(33, 1, 44, "spruce_stairs[facing=south]");
        chest(39, 1, 41, "julio");
        lectern(37, 1, 45, "guide");

        // Árvores ao redor da clareira.
        for (int[] p : new int[][]{{48,46},{47,33},{30,56},{41,56},{52,40},{23,51}}) tree(p[0],p[1]);

        // Plantação.
        for (int x = -42; x <= -30; x++) for (int z = 39; z <= 50; z++) {
            // (x + 42) % 5 == 2 turns columns x = -40, -35 and -30 into water channels; wheat is
            // only planted on the farmland between them.
            put(x, 0, z, ((x + 42) % 5 == 2) ? "water" : "farmland[moisture=0]");
            if ((x + 42) % 5 != 2 && hash(x, z) % 4 == 0) put(x, 1, z, "wheat[age=7]");
        }
        // Posts skip z values divisible by 4 (40, 44 and 48), leaving gaps in the fence.
        for (int z = 38; z <= 51; z++) if (z % 4 != 0) put(-44, 1, z, "spruce_fence");

        // Poço coberto.
        for (int x = 3; x <= 9; x++) for (int z = 0; z <= 6; z++) for (int y = -6; y <= 1; y++) {
            // d is the squared distance from the well centre (6, 3). Cells with d above 9 are
            // skipped, 4 to 9 form the brick ring, and below 4 is the open shaft with water at y
            // -6. For example, (6, 1) gives d = 4, a wall block, while (6, 2) gives 1, air.
            int d = (x - 6) * (x - 6) + (z - 3) * (z - 3);
            if (d > 9) continue;
            put(x, y, z, d >= 4 ? "mossy_stone_bricks" : ((y == -6) ? "water" : "air"));
        }
        for (int y = -17; y <= -1; y++) put(8, y, 3, "ouvinte:flesh_nerve"); // nervo descendo pela parede do poço
        for (int y = 2; y <= 5; y++) { put(3, y, 3, "oak_log[axis=y]"); put(9, y, 3, "oak_log[axis=y]"); }
        box(2, 6, 1, 10, 6, 5, "dark_oak_slab[type=bottom]");
        put(7, 1, 7, "flower_pot"); put(7, 0, 8, "red_terracotta");

        // Estrutura com sino.
        box(-13, 0, 1, -7, 0, 7, "stone_bricks");
        for (int cx : new int[]{-13, -7}) for (int cz : new int[]{1, 7}) box(cx, 1, cz, cx, 9, cz, "stripped_oak_log[axis=y]");
        box(-13, 8, 1, -7, 8, 7, "oak_planks");
        box(-14, 10, 0, -6, 10, 8, "stone_brick_slab[type=bottom]");
        box(-13, 5, 4, -7, 5, 4, "oak_log[axis=x]");
        put(-10, 4, 4, "bell[attachment=ceiling,facing=north,powered=false]");
        // hash(i, 0) reduces to i * 7349 mod 97, so i = 1 gives 74, an even value that places a
        // wither rose.
        for (int i = 0; i < 8; i++) { put(-2, 1, 22 + i * 3, (hash(i,0) % 2 == 0) ? "wither_rose" : "poppy"); put(-2, 0, 22 + i * 3, "rooted_dirt"); }

        // Encosta e túnel descendente da mina.
        for (int x = -15; x <= 15; x++) for (int z = -62; z <= -30; z++) {
            // The height forms a dome with radii 16 in x and 18 in z, centred on z -47. At (8,
            // -47) it is (int)(11 * 0.75) = 8. A negative height places nothing, because the inner
            // loop never runs.
            int h = (int)(11 * (1 - (x*x)/256.0 - ((z+47)*(z+47))/324.0));
            for (int y = 1; y <= h; y++) put(x, y, z, (y == h) ? "grass_block" : "stone");
        }
        for (int z = -64; z <= -7; z++) {
            // Integer division truncates toward zero, so every z up to -46 keeps rise 0. After
            // that the floor drops one block per two steps of z: z -45 gives -1, and z -7 gives
            // -20, meeting the level -20 corridors.
            int rise = -Math.max(0, (z + 47) / 2);
            // Shell, then air, then floor: each box overwrites the previous one's cells, so this
            // order makes the hollow.
            box(-3, rise-2, z, 3, rise+6, z, "stone");
            box(-2, rise+1, z, 2, rise+4, z, "air");
            box(-2, rise, z, 2, rise, z, "cobblestone");
            if (z % 6 == 0) {
                for (int x : new int[]{-2, 2}) box(x, rise + 1, z, x, rise + 3, z, "dark_oak_log[axis=y]");
                box(-2, rise + 4, z, 2, rise + 4, z, "dark_oak_log[axis=x]");
            }
        }
        // The two corridors' stone shells overwrite the tunnel's last slices and each other's
        // interiors at their crossing. That is why both interiors and the tunnel from z -11 to -7
        // are carved again below.
        corridor(-27,-6,28,-6,-20);
        corridor(0,-6,0,19,-20);
        box(-29,-19,-8,30,-16,-4,"air"); box(-2,-19,-8,2,-16,21,"air");
        for (int z = -11; z <= -7; z++) { int rise = -Math.max(0, (z + 47) / 2); box(-2,rise+1,z,2,rise+4,z,"air"); box(-2,rise,z,2,rise,z,"cobblestone"); }
        // Supports sit every 8 blocks from x -24 to 24, with a rail on the corridor's centre line
        // between the posts.
        for (int x = -24; x <= 24; x += 8) {
            box(x,-19,-8,x,-17,-8,"dark_oak_log[axis=y]"); box(x,-19,-4,x,-17,-4,"dark_oak_log[axis=y]");
            box(x,-16,-8,x,-16,-4,"dark_oak_log[axis=z]"); put(x,-19,-6,"rail[shape=east_west]");
        }
        // The torch height reuses the tunnel's rise formula, so each torch sits just above the
        // floor at z -45, -33, -21 and -9.
        for (int z = -45; z <= -9; z += 12) put(1, -Math.max(0,(z+47)/2)+1, z, "torch");
        for (int x : new int[]{-22,-6,10,24}) put(x,-19,-5,"torch");
        box(27,-19,-8,29,-17,-4,"gravel"); box(28,-16,-7,30,-14,-5,"cobweb");
        chest(-27,-19,-6,"mine"); chest(22,-19,-7,"tools");

        // Galeria da carne: ovoide de pedra com piso de tecido.
        for (int x = -14; x <= 14; x++) for (int y = -23; y <= -7; y++) for (int z = 9; z <= 34; z++) {
            // The outer ellipsoid has semi-axes 13, 8 and 11 around (0, -16, 22).
            double d = x*x/169.0 + ((y+16)*(y+16))/64.0 + ((z-22)*(z-22))/121.0;
            if (d > 1) continue;
            double cave = x*x/121.0 + ((y+16)*(y+16))/36.0 + ((z-22)*(z-22))/81.0;
            // Only cells inside the smaller 11, 6, 9 ellipsoid and above y -20 become air, so the
            // hollow's lowest rows stay solid.
            put(x, y, z, cave <= 1 && y > -20 ? "air" : ((hash(x,z) % 7 == 0) ? "ouvinte:consumed_stone" : "stone"));
        }
        // The corridor coming from the level -20 junction is cleared into the gallery, with a
        // cobblestone floor at y -20 reaching z 25.
        box(-2,-19,10,2,-16,18,"air"); box(-2,-20,10,2,-20,25,"cobblestone");
        for (int x = -7; x <= 7; x++) for (int z = 17; z <= 29; z++) {
            // Cells with squared distance of 48 or more from (0, 23) are skipped, so the tissue
            // forms a disk set into the gallery floor.
            if (x*x + (z-23)*(z-23) >= 48) continue;
            put(x,-20,z,(hash(x,z) % 4 == 0) ? "ouvinte:flesh_nerve" : "ouvinte:living_flesh");
        }
        for (int y = -19; y <= -12; y++) { put(-7,y,24,"ouvinte:pulsing_tissue"); put(6,y,26,"ouvinte:flesh_nerve"); }
        put(0,-18,29,"ouvinte:vein_light");

        // Pórtico fechado com placa na entrada da mina.
        for (int x : new int[]{-3,3}) box(x,1,-49,x,5,-49,"stripped_dark_oak_log[axis=y]");
        box(-3,5,-49,3,5,-49,"stripped_dark_oak_log[axis=x]");
        for (int x : new int[]{-2,2}) { put(x,1,-50,"spruce_fence"); put(x,2,-50,"spruce_planks"); }
        put(-2,3,-50,"oak_sign[rotation=8]");
        EVIDENCE.add(new Evidence(-2,3,-50,"closure_sign"));
        box(-3,1,-63,-2,3,-61,"air"); box(-4,0,-63,-2,0,-61,"coarse_dirt");

        // Runs after all surface and level -20 work, so its corridors overwrite every earlier
        // block they cross.
        expandMine415();
        // The west passage carves and rails over the first mine chest, so it is placed again.
        put(-27,-19,-6,"chest[facing=south,type=single,waterlogged=false]");

        for (var entry : BLOCKS.entrySet()) {
            long k = entry.getKey();
            // This inverts key(): the bits above 20 hold x + 128, the next 10 hold y + 128 and the
            // low 10 hold z + 128.
            int x = (int)(k >>> 20) - 128;
            int y = (int)((k >>> 10) & 0x3FF) - 128;
            int z = (int)(k & 0x3FF) - 128;
            COLUMNS.computeIfAbsent(columnKey(x, z), ignored -> new ArrayList<>())
                    .add(new Cell(y, entry.getValue()));
        }
        // Sorting by y and copying makes each column an immutable bottom-to-top list.
        COLUMNS.replaceAll((ignored, cells) -> {
            cells.sort(Comparator.comparingInt(Cell::y));
            return List.copyOf(cells);
        });
    }

    private static long key(int x, int y, int z) {
        // Each field adds 128. y + 128 and z + 128 must fit in 10 bits (0 to 1023), or keys
        // overlap and blocks overwrite each other.
        return ((long)(x + 128) << 20) | ((long)(y + 128) << 10) | (long)(z + 128);
    }

    private static long columnKey(int x, int z) {
        // Masking z to its unsigned low 32 bits keeps a negative z's sign extension from flipping
        // x's bits, so every (x, z) pair maps to its own key.
        return ((long)x << 32) ^ (z & 0xffffffffL);
    }

    private static void put(int x, int y, int z, String state) {
        // States given without the ouvinte: prefix get the minecraft: namespace.
        BLOCKS.put(key(x, y, z), state.startsWith("ouvinte:") ? state : "minecraft:" + state);
    }

    private static void box(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        // Both ends are inclusive. If a first coordinate exceeds its second, nothing is placed.
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) put(x, y, z, state);
    }

    private static int hash(int x, int z) {
        // * binds tighter than ^, so the two products are XORed, and floorMod then gives a value
        // from 0 to 96 even for negative input.
        return Math.floorMod(x * 7349 ^ z * 17041, 97);
    }

    public static boolean meadow(int x, int z) {
        // An ellipse with radii 55 in x and 59 in z, centred on z 6, widened by rectangles over
        // the road strips, the eastern clearing, the farm and the mine hillside.
        return x*x/3025.0 + ((z-6)*(z-6))/3481.0 <= 1
                || (Math.abs(x) <= 4 && z >= -64 && z <= 66)
                || (x >= -23 && x <= -17 && z >= -64 && z <= 0)
                || (x >= -23 && x <= 4 && z >= -64 && z <= -60)
                || (x >= 26 && x <= 43 && z >= 35 && z <= 51)
                || (x >= -45 && x <= -28 && z >= 37 && z <= 52)
                || (x >= 20 && x <= 56 && z >= 29 && z <= 60)
                || (Math.abs(x) <= 15 && z >= -62 && z <= -30);
    }

    private static void road(int x1, int z1, int x2, int z2) {
        // Only the ground layer at y 0 is replaced; nothing above it is cleared.
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) put(x, 0, z, hash(x, z) % 4 == 0 ? "gravel" : "coarse_dirt");
    }

    private static void chest(int x, int y, int z, String kind) {
        put(x, y, z, "chest[facing=south,type=single,waterlogged=false]");
        EVIDENCE.add(new Evidence(x, y, z, kind));
    }

    private static void lectern(int x, int y, int z, String kind) {
        put(x, y, z, "lectern[facing=south,has_book=true,powered=false]");
        EVIDENCE.add(new Evidence(x, y, z, kind));
    }

    private static void house(int cx, int cz, int hx, int hz, int style) {
        // (cx, cz) is the centre and hx, hz the half extents. For example, house(-27, -13, 8, 7,
        // 1) spans x -35 to -19 and z -20 to -6.
        box(cx-hx,0,cz-hz,cx+hx,0,cz+hz,"mossy_cobblestone");
        box(cx-hx,1,cz-hz,cx+hx,8,cz+hz,"air");
        box(cx-hx+1,0,cz-hz+1,cx+hx-1,0,cz+hz-1,"spruce_planks");
        for (int y = 1; y <= 5; y++) for (int x = cx-hx; x <= cx+hx; x++) for (int z = cz-hz; z <= cz+hz; z++) {
            boolean edge = x == cx-hx || x == cx+hx || z == cz-hz || z == cz+hz;
            if (!edge) continue;
            // With style above zero, the east wall's four cells nearest the north corner and the
            // north wall's three easternmost cells are skipped above y 1.
            if (style > 0 && x > cx + hx - 3 && z < cz - hz + 4 && y > 1) continue;
            // This existing door skip works together with the window gaps below: y 2 to 3 on the
            // centre of the north and west walls.
            if (z == cz+hz && Math.abs(x-cx) <= 1 && y <= 3) continue;   // porta
            if (y >= 2 && y <= 3 && ((Math.abs(x-cx) <= 1 && z == cz-hz) || (x == cx-hx && Math.abs(z-cz) <= 1))) continue;
            // The four corners get vertical logs; other wall cells are cobblestone at y 1 and
            // planks above.
            put(x,y,z,(x == cx-hx || x == cx+hx) && (z == cz-hz || z == cz+hz)
                    ? "stripped_spruce_log[axis=y]" : (y == 1 ? "mossy_cobblestone" : "spruce_planks"));
        }
        for (int x = cx-hx-1; x <= cx+hx+1; x++) for (int z = cz-hz-1; z <= cz+hz+1; z++) {
            // The roof peaks over the centre: |x - cx| from 0 to 2 gives height 8, 3 to 5 gives 7,
            // and 6 or more gives 6.
            int h = 6 + Math.max(0, 2 - Math.abs(x-cx)/3);
            // For styled houses, roof cells over the north-east quarter are kept only where hash %
            // 5 == 0.
            if (style > 0 && x > cx && z < cz+1 && hash(x,z)%5 != 0) continue;
            put(x,h,z,hash(x,z)%7 == 0?"mossy_cobblestone":"dark_oak_planks");
        }
        // This bricks column rises to y 8, through the roof.
        box(cx-hx+2,1,cz-hz+2,cx-hx+3,8,cz-hz+3,"bricks");
        put(cx-hx+2,1,cz-hz+1,"furnace[facing=south,lit=false]");
        put(cx+hx-1,1,cz-hz+1,"cobweb");
        if (style > 0) { put(cx+hx-2,1,cz-hz+2,"gravel"); put(cx+hx-1,1,cz-hz+3,"mossy_cobblestone"); }
        put(cx-2,1,cz+1,"spruce_fence"); put(cx-2,2,cz+1,"spruce_trapdoor[half=top,facing=north,open=false]");
        put(cx-3,1,cz+1,"spruce_stairs[facing=east]");
        put(cx+2,1,cz-hz+2,"red_bed[facing=north,part=head,occupied=false]");
        put(cx+2,1,cz-hz+3,"red_bed[facing=north,part=foot,occupied=false]");
    }

    private static void tree(int x, int z) {
        for (int y = 1; y <= 7; y++) put(x,y,z,"dark_oak_log[axis=y]");
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int y = 5; y <= 9; y++) {
            // The leaves form a sphere of squared radius under 13 centred at y 7. For example, dx
            // = 3 and dz = 0 allow only y 6 to 8.
            if (dx*dx+dz*dz+(y-7)*(y-7) < 13) put(x+dx,y,z+dz,"dark_oak_leaves[persistent=true,distance=1]");
        }
    }

    private static void corridor(int x1, int z1, int x2, int z2, int y) {
        // The stone reaches 3 blocks out from the centre line and the air 2 blocks out. Where
        // corridors cross, a later shell fills an earlier interior.
        box(x1-3,y-2,z1-3,x2+3,y+6,z2+3,"stone");
        box(x1-2,y+1,z1-2,x2+2,y+4,z2+2,"air");
        box(x1-2,y,z1-2,x2+2,y,z2+2,"cobblestone");
    }

    // Casca de tijolos de deepslate ao redor do salão.
    private static void roomShell(int x1, int z1, int x2, int z2, int y) {
        // The shell extends one block past the room on every side and from y - 2 to y + 7, so it
        // cuts into corridors that meet the room.
        box(x1-1,y-2,z1-1,x2+1,y+7,z2+1,"deepslate_bricks");
    }

    // Interior vazio do salão com piso de tábuas.
    private static void roomAir(int x1, int z1, int x2, int z2, int y) {
        // Must run after roomShell and the passage re-carve; otherwise the shell would fill the
        // interior.
        box(x1,y+1,z1,x2,y+5,z2,"air");
        box(x1,y,z1,x2,y,z2,"spruce_planks");
    }

    private static void expandMine415() {
        List<Passage> passages = new ArrayList<>();
        passages.add(new Passage(-44,-6,-24,-6,-20));
        for (int y : new int[]{-42,-64}) {
            // The level -64 ring is wider (half-width 48, z -40 to 42) than the level -42 ring
            // (half-width 44, z -38 to 40).
            int half = y == -42 ? 44 : 48;
            int nz = y == -42 ? -38 : -40;
            int sz = y == -42 ? 40 : 42;
            // Each level gets a four-sided ring, a cross passage at z -6 and a spine at x 0: six
            // passages per level and 15 in the list overall.
            passages.add(new Passage(-half,nz,half,nz,y)); passages.add(new Passage(-half,sz,half,sz,y));
            passages.add(new Passage(-half,nz,-half,sz,y)); passages.add(new Passage(half,nz,half,sz,y));
            passages.add(new Passage(-half,-6,half,-6,y)); passages.add(new Passage(0,nz,0,sz,y));
        }
        passages.add(new Passage(-44,18,0,18,-42));
        passages.add(new Passage(12,-23,44,-23,-42));
        for (Passage p : passages) corridor(p.x1,p.z1,p.x2,p.z2,p.y);

        // Dois salões no nível -42.
        roomShell(-31,9,-13,29,-42); roomShell(12,-32,30,-14,-42);
        // The re-carve runs after every shell exists, restoring interiors blocked at crossings.
        // Only level -64 lies below -42, so only it gets deepslate tiles.
        for (Passage p : passages) {
            box(p.x1-2,p.y+1,p.z1-2,p.x2+2,p.y+4,p.z2+2,"air");
            box(p.x1-2,p.y,p.z1-2,p.x2+2,p.y,p.z2+2,p.y < -42 ? "deepslate_tiles" : "cobblestone");
        }
        roomAir(-31,9,-13,29,-42); roomAir(12,-32,30,-14,-42);

        box(-44,-41,16,0,-38,20,"air");
        box(12,-41,-25,44,-38,-21,"air");
        for (Passage p : passages) {
            boolean xAxis = p.x1 != p.x2;
            // A passage whose two x values are equal is treated as running along z, so its length
            // is z2 - z1.
            int length = xAxis ? p.x2 - p.x1 : p.z2 - p.z1;
            for (int d = 0; d <= length; d++) {
                int x = p.x1 + (xAxis ? d : 0), z = p.z1 + (xAxis ? 0 : d);
                // Rails cover every step except d % 13 == 6, so d = 6, 19 and 32 stay bare.
                if (d % 13 != 6) put(x,p.y + 1,z,"rail[shape=" + (xAxis ? "east_west" : "north_south") + "]");
                if (d % 8 == 0) {
                    for (int side : new int[]{-2,2}) {
                        int sx = x + (xAxis ? 0 : side), sz = z + (xAxis ? side : 0);
                        box(sx,p.y + 1,sz,sx,p.y + 3,sz,"dark_oak_log[axis=y]");
                    }
                    if (xAxis) box(x,p.y + 4,z - 2,x,p.y + 4,z + 2,"dark_oak_log[axis=z]");
                    else box(x - 2,p.y + 4,z,x + 2,p.y + 4,z,"dark_oak_log[axis=x]");
                }
                // Torches go two blocks to one side at d = 4, 20, 36 and so on.
                if (d % 16 == 4) put(x + (xAxis ? 0 : 2),p.y + 1,z + (xAxis ? 2 : 0),"torch");
                // An offset of 3 lands in the stone shell just past the air. Level -64 gets nerve
                // here, the others iron ore.
                if (d % 21 == 11) put(x + (xAxis ? 0 : 3),p.y + 2,z + (xAxis ? 3 : 0),
                        p.y == -64 ? "ouvinte:flesh_nerve" : "iron_ore");
            }
        }
        // These boxes clear y + 1 to y + 3 where the spine at x 0 crosses each east-west passage,
        // removing the rails, posts and beams placed there.
        for (int y : new int[]{-42,-64}) for (int z : new int[]{y == -42 ? -38 : -40,-6,y == -42 ? 40 : 42}) {
            box(-2,y+1,z-2,2,y+3,z+2,"air");
        }
        // Poço com escada ligando os níveis -20, -42 e -64.
        box(-43,-67,-9,-37,-15,-3,"stone"); box(-42,-63,-8,-38,-16,-4,"air");
        for (int y = -63; y <= -19; y++) { put(-43,y,-6,"dark_oak_log[axis=y]"); put(-42,y,-6,"ladder[facing=east]"); }
        for (int y : new int[]{-20,-42,-64}) {
            // The landing overwrites the ladder cell, so the ladder is placed again on top of it.
            box(-42,y,-8,-38,y,-4,"spruce_planks"); put(-42,y,-6,"ladder[facing=east]");
            // This opening leads east from each landing toward the corridors.
            box(-38,y+1,-8,-36,y+3,-4,"air");
        }
        box(-38,-64,-8,-35,-64,-4,"deepslate_tiles");
        for (int y = -18; y <= -15; y++) put(-40,y,-6,"chain[axis=y]");
        put(-39,-61,-7,"spruce_trapdoor[open=true,facing=west]");

        // Dormitório e oficina no nível -41.
        for (int z : new int[]{12,25}) for (int x : new int[]{-28,-22,-16}) {
            // The foot sits at z and the head one block north at z - 1.
            put(x,-41,z,"red_bed[facing=north,part=foot]"); put(x,-41,z-1,"red_bed[facing=north,part=head]");
        }
        box(-26,-41,22,-19,-41,22,"spruce_fence"); box(-26,-40,22,-19,-40,22,"spruce_trapdoor[half=top]");
        put(-30,-41,27,"lantern[hanging=false]");
        chest(-29,-41,26,"belongings"); chest(-15,-41,26,"mine");
        // x steps through 15, 18, 21, 24 and 27; the even values 18 and 24 get blast furnaces.
        for (int x = 15; x <= 27; x += 3) put(x,-41,-30,(x % 2 == 0) ? "blast_furnace[facing=south]" : "furnace[facing=south]");
        put(16,-41,-16,"anvil[facing=east]"); put(27,-41,-16,"crafting_table"); chest(25,-41,-16,"tools");

        // Câmara profunda.
        for (int x = -25; x <= 25; x++) for (int z = 12; z <= 58; z++) {
            // The chamber footprint is an ellipse with radii 25 in x and 23 in z, centred on z 35.
            double outer = x*x/625.0+((z-35)*(z-35))/529.0; if (outer > 1) continue;
            for (int y = -83; y <= -56; y++) {
                // For example, (0, 35) has outer = 0, so it is air from y -80 to -58, with
                // deepslate at -83 to -81 and -57 to -56. Cells with outer above 0.84 are wall at
                // every height.
                boolean shell = outer > .84 || y <= -81 || y >= -57;
                put(x,y,z,shell ? "deepslate" : "air");
            }
            // This overwrites the air at y -80 to form the chamber floor.
            put(x,-80,z,(hash(x,z)%7==0) ? "ouvinte:consumed_stone" : "cobbled_deepslate");
        }
        box(-27,-63,40,27,-60,44,"air"); box(-2,-63,10,2,-60,42,"air");
        for (int x = -27; x <= 27; x++) for (int z = 40; z <= 44; z++) put(x,-64,z,"spruce_planks");
        for (int x = -21; x <= 21; x++) {
            // The fence on the z 44 side skips x 12 to 16, where the staircase landing joins.
            put(x,-63,40,"dark_oak_fence"); if (x < 12 || x > 16) put(x,-63,44,"dark_oak_fence");
            put(x,-63,42,"rail[shape=east_west]");
        }
        box(-2,-64,10,2,-64,42,"spruce_planks"); for (int z = 13; z < 40; z++) { put(-2,-63,z,"dark_oak_fence"); put(2,-63,z,"dark_oak_fence"); }
        box(12,-64,43,16,-64,46,"spruce_planks");
        // Step i descends one block west and one block down: i = 0 is at (14, -64), and i = 16
        // reaches (-2, -80), the chamber floor. Each step has bricks beneath it and three air
        // blocks above.
        for (int i = 0; i <= 16; i++) { int x = 14-i, y=-64-i; box(x,y-1,45,x,y-1,47,"deepslate_bricks"); box(x,y+1,45,x,y+3,47,"air"); for(int z=45;z<=47;z++) put(x,y,z,"deepslate_brick_stairs[facing=east]"); }
        for (int x = -12; x <= 12; x++) for (int z = 25; z <= 39; z++) if (x*x+(z-32)*(z-32) < 145)
            put(x,-80,z,(x+z)%5==0?"ouvinte:flesh_nerve":"ouvinte:living_flesh");
        for (int x : new int[]{-10,9}) for (int y=-79;y<=-70;y++) put(x,y,31,"ouvinte:pulsing_tissue");
        for (int x : new int[]{-16,16}) { put(x,-79,36,"ouvinte:vein_light"); put(x,-63,42,"lantern[hanging=false]"); }
        chest(-4,-79,48,"mine"); chest(5,-79,48,"tools");

        // Alarga o braço oeste do corredor do nível -20.
        box(-25,-19,-7,-18,-16,-5,"air"); box(-25,-20,-7,-18,-20,-5,"cobblestone");
    }

    /**
     * Returns the namespaced state, or null where nothing was placed.
     */
    public static String block(int x, int y, int z) { return BLOCKS.get(key(x, y, z)); }
    /**
     * Columns with no blocks yield an empty list.
     */
    public static List<Cell> column(int x, int z) { return COLUMNS.getOrDefault(columnKey(x, z), List.of()); }
    /**
     * Returns a copy, so callers cannot change the recorded list.
     */
    public static List<Evidence> evidence() { return List.copyOf(EVIDENCE); }

    /**
     * This point lies on the central road, one block above its y 0 ground.
     */
    public static int[] villageArrival() { return new int[]{0, 1, 57}; }
    /**
     * At z -62 the tunnel's rise stays 0, so the floor is y 0 and y 1 is the first air cell.
     */
    public static int[] mineArrival() { return new int[]{0, 1, -62}; }
    /**
     * At (0, 49) the chamber floor is y -80, so y -79 stands on it, north of the two chests at z
     * 48.
     */
    public static int[] deepChamber() { return new int[]{0, -79, 49}; }

    private LostValleyShape50() {}
}
