/*
 * Builds two block worlds from one coordinate query: a sky realm of floating islands topped with
 * hand-placed quartz buildings, and a hell layer of rolling blackstone ground with a ruin that
 * repeats on a grid. The static initializer fills SKY, then derives SKY_TOP from it, and fills the
 * relative-coordinate RUIN template, so every sky placement must come before the SKY_TOP pass.
 * material checks these stored blocks first and falls back to procedural terrain. height scans
 * material downward, and palette gathers every block id the two layers can return.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Heaven sanctuary with skyland islands and bridges, plus repeating Nether ruins. */
public final class SkyRealms52 {
    public static final int HEAVEN_FLOOR = 128;
    public static final int HELL_FLOOR = 64;
    /**
     * top is the grass layer; the underside hangs below it, shaped by bottom.
     */
    private record Island(int x, int z, int radius, int top) {}
    private static final Island[] ISLANDS = {
        new Island(0,0,112,128), new Island(158,0,34,128), new Island(-158,0,32,128), new Island(0,158,36,128),
        new Island(-103,-137,26,128), new Island(105,-140,25,128)
    };
    /**
     * Keys come from key(). A later put at the same position replaces an earlier one, so the order
     * of placement decides overlaps. "air" entries carve holes that material returns before island
     * terrain.
     */
    private static final Map<Long,String> SKY = new HashMap<>(), RUIN = new HashMap<>();
    /**
     * Per column, one above the highest non-air SKY block, so height knows where to start
     * scanning.
     */
    private static final Map<Long,Integer> SKY_TOP = new HashMap<>();

    /**
     * Packs x and z as 26-bit two's-complement fields and y as 12 bits. A negative y wraps into
     * the high y range instead of failing.
     */
    private static long key(int x,int y,int z){return (((long)x&0x3ffffffL)<<38)|(((long)z&0x3ffffffL)<<12)|((long)y&0xfffL);}
    /**
     * Shifting x into the high word and masking z into the low word gives a distinct key for every
     * int pair.
     */
    private static long column(int x,int z){return (((long)x)<<32)^((long)z&0xffffffffL);}
    private static int hash(int x,int y,int z){long h=(long)x*73428767L^(long)y*912931L^(long)z*438289L;return (int)NaturalCave48.mix(h);}
    /**
     * Adds the minecraft namespace only to ids with no colon, so "ouvinte:" ids pass through
     * unchanged.
     */
    private static String full(String s){return s.indexOf(':')<0?"minecraft:"+s:s;}
    private static void put(Map<Long,String> m,int x,int y,int z,String s){m.put(key(x,y,z),full(s));}
    private static void box(Map<Long,String> m,int x1,int y1,int z1,int x2,int y2,int z2,String s){for(int x=x1;x<=x2;x++)for(int y=y1;y<=y2;y++)for(int z=z1;z<=z2;z++)put(m,x,y,z,s);}
    private static void sky(int x,int y,int z,String s){put(SKY,x,y,z,s);}
    private static void rect(int x1,int y1,int z1,int x2,int y2,int z2,String s){box(SKY,x1,y1,z1,x2,y2,z2,s);}
    public static int[][] guidePositions(){return new int[][]{{-10,131,10},{0,131,-14},{10,131,10}};}
    /**
     * Top and bottom standing spots of the Crystal Bridge. At x=97 the deck is
     * 128-min(20,39/2)=109, so you stand at 110.
     */
    public static int[][] crystalCaveEntrance(){return new int[][]{{58,129,0},{97,110,0}};}

    /**
     * Three-layer pillar: a 3x3 chiseled base at y129–130, a one-block shaft up to top-1, and a
     * 3x3 cap at top.
     */
    private static void pillar(int x,int z,int top){rect(x-1,129,z-1,x+1,130,z+1,"chiseled_quartz_block");rect(x,131,z,x,top-1,z,"quartz_pillar[axis=y]");rect(x-1,top,z-1,x+1,top,z+1,"quartz_block");}
    private static void lantern(int x,int z){sky(x,129,z,"quartz_block");sky(x,130,z,"end_rod[facing=up]");sky(x,131,z,"sea_lantern");sky(x,132,z,"gold_block");}
    /**
     * The leaf ellipsoid weighs vertical distance double around baseY+7, and skips the trunk
     * column below the crown.
     */
    private static void tree(int x,int z,int baseY){for(int y=baseY+1;y<=baseY+7;y++)sky(x,y,z,"cherry_log[axis=y]");for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++)for(int dy=5;dy<=9;dy++)if((dx!=0||dz!=0||dy>7)&&dx*dx+dz*dz+(dy-7)*(dy-7)*2<20)sky(x+dx,baseY+dy,z+dz,"cherry_leaves[persistent=true,distance=1]");sky(x+1,baseY+5,z,"cherry_log[axis=x]");sky(x-1,baseY+6,z,"cherry_log[axis=x]");}

    private static void pavilion(int cx,int cz,int hx,int hz){
        rect(cx-hx,HEAVEN_FLOOR,cz-hz,cx+hx,HEAVEN_FLOOR,cz+hz,"smooth_quartz");
        for(int ex:new int[]{cx-hx+1,cx+hx-1}) for(int ez:new int[]{cz-hz+1,cz+hz-1}) pillar(ex,ez,140);
        // Stepped roof. Ring 0 overhangs the floor by one block, and each ring above shrinks by
        // one on every side and alternates copper. With hx=8, ring widths run 9 down to 5. The
        // loop stops early if a half-width would drop below 1.
        for(int ring=0;ring<5;ring++){
            int rx=hx+1-ring,rz=hz+1-ring;
            if(rx<1||rz<1) break;
            for(int x=cx-rx;x<=cx+rx;x++)for(int z=cz-rz;z<=cz+rz;z++){
                boolean edge=x==cx-rx||x==cx+rx||z==cz-rz||z==cz+rz;
                if(edge) sky(x,141+ring,z,ring%2==0?"cut_copper":"waxed_oxidized_copper");
            }
        }
        rect(cx-2,145,cz-2,cx+2,145,cz+2,"gold_block");sky(cx,146,cz,"sea_lantern");sky(cx,147,cz,"end_rod[facing=up]");
        // A row of stairs one block inside the north (low z) edge.
        rect(cx-hx+2,HEAVEN_FLOOR+1,cz-hz+2,cx+hx-2,HEAVEN_FLOOR+1,cz-hz+2,"quartz_stairs[facing=south]");
    }

    /**
     * Only the d==4 perimeter is placed, so the tower is a hollow 9x9 shell.
     */
    private static void tower(int cx,int cz,int topY){
        for(int y=HEAVEN_FLOOR+1;y<=topY;y++)for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++){
            int d=Math.max(Math.abs(dx),Math.abs(dz));
            // The three middle columns of each face become windows from y138 to topY-4. Corners
            // get pillars, and the check order lets windows win over corners.
            if(d==4)sky(cx+dx,y,cz+dz,(y>=138&&y<=topY-4&&(Math.abs(dx)<=1||Math.abs(dz)<=1))?"cyan_stained_glass":Math.abs(dx)==4&&Math.abs(dz)==4?"quartz_pillar[axis=y]":"smooth_quartz");
        }
        rect(cx-4,topY+1,cz-4,cx+4,topY+1,cz+4,"gold_block");
        // Five layers, each inset by one, form a pyramid from topY+2 to topY+6.
        for(int i=0;i<5;i++)rect(cx-4+i,topY+2+i,cz-4+i,cx+4-i,topY+2+i,cz+4-i,"waxed_oxidized_cut_copper");
        sky(cx,topY+7,cz,"sea_lantern");sky(cx,topY+8,cz,"end_rod[facing=up]");
        // Runs last so the air overwrites the south wall, making a 3-wide, 4-tall doorway.
        rect(cx-1,HEAVEN_FLOOR+1,cz+4,cx+1,HEAVEN_FLOOR+4,cz+4,"air");
    }

    /**
     * Deck at y127 (7 wide) under a 5-wide walkway at y128, with slab rails at y129.
     */
    private static void bridgeX(int fromX,int toX,int centerZ){
        rect(fromX,HEAVEN_FLOOR-1,centerZ-3,toX,HEAVEN_FLOOR-1,centerZ+3,"quartz_block");
        rect(fromX,HEAVEN_FLOOR,centerZ-2,toX,HEAVEN_FLOOR,centerZ+2,"smooth_quartz");
        for(int x=fromX;x<=toX;x++){
            sky(x,129,centerZ-3,"quartz_slab[type=bottom]");sky(x,129,centerZ+3,"quartz_slab[type=bottom]");
            // floorMod keeps the post spacing every 8 blocks for negative x too.
            if(Math.floorMod(x,8)==0) for(int side:new int[]{-3,3}){sky(x,130,centerZ+side,"gold_block");sky(x,131,centerZ+side,"end_rod[facing=up]");}
        }
        // Supports every 12 blocks from fromX+3, hanging below the deck at y122–126. bridgeZ has
        // none.
        for(int x=fromX+3;x<=toX-3;x+=12) rect(x-1,122,centerZ-1,x+1,126,centerZ+1,"quartz_pillar[axis=y]");
    }

    private static void bridgeZ(int fromZ,int toZ,int centerX){
        rect(centerX-3,HEAVEN_FLOOR-1,fromZ,centerX+3,HEAVEN_FLOOR-1,toZ,"quartz_block");
        rect(centerX-2,HEAVEN_FLOOR,fromZ,centerX+2,HEAVEN_FLOOR,toZ,"smooth_quartz");
        for(int z=fromZ;z<=toZ;z++){
            sky(centerX-3,129,z,"quartz_slab[type=bottom]");sky(centerX+3,129,z,"quartz_slab[type=bottom]");
            if(Math.floorMod(z,8)==0) for(int side:new int[]{-3,3}){sky(centerX+side,130,z,"gold_block");sky(centerX+side,131,z,"end_rod[facing=up]");}
        }
    }

    static {
        // The paved disc (radius 104) lies inside the central island (radius 112). Cross paths and
        // rings at radius 24 and 75 are paved, and gold marks the exact ring line.
        for(int x=-104;x<=104;x++)for(int z=-104;z<=104;z++){double r=Math.hypot(x,z);if(r>104)continue;
            if(Math.abs(x)<=3||Math.abs(z)<=3||Math.abs(r-24)<=2||Math.abs(r-75)<=2) sky(x,HEAVEN_FLOOR,z,"smooth_quartz");
            if(Math.abs(r-24)<.55||Math.abs(r-75)<.55) sky(x,HEAVEN_FLOOR,z,"gold_block");
            if(r<16&&Math.abs(x)>5&&Math.abs(z)>5&&Math.floorMod(hash(x,0,z),13)==0) sky(x,HEAVEN_FLOOR+1,z,Math.floorMod(x+z,2)==0?"lily_of_the_valley":"azure_bluet");
        }
        // The 9x9 rim is placed before the 7x7 water, which then overwrites its inside.
        rect(-4,HEAVEN_FLOOR-1,-4,4,HEAVEN_FLOOR-1,4,"smooth_quartz");rect(-4,HEAVEN_FLOOR,-4,4,HEAVEN_FLOOR,4,"smooth_quartz");rect(-3,HEAVEN_FLOOR,-3,3,HEAVEN_FLOOR,3,"water");
        for(int x:new int[]{-16,16}) for(int z:new int[]{-16,16}) tree(x,z,HEAVEN_FLOOR);
        for(int[] p:new int[][]{{-32,0},{32,0},{0,32},{0,-32},{-65,-23},{65,-23},{-65,23},{65,23}}) lantern(p[0],p[1]);

        // Porticoes north and south of the centre, roofed at y=140.
        for(int x:new int[]{-21,-14,14,21}) for(int z:new int[]{-22,22}) pillar(x,z,139);
        // The arguments are swapped, so these pillars stand at x=±22, z=±14.
        for(int x:new int[]{-14,14}) for(int z:new int[]{-22,22}) pillar(z,x,139);
        rect(-22,140,-23,-9,140,-21,"smooth_quartz");rect(9,140,-23,22,140,-21,"smooth_quartz");
        rect(-22,140,21,-9,140,23,"smooth_quartz");rect(9,140,21,22,140,23,"smooth_quartz");

        pavilion(-56,0,11,15);pavilion(56,0,11,15);pavilion(-50,48,10,10);pavilion(50,48,10,10);
        // Guide Hall.
        rect(-17,HEAVEN_FLOOR,-84,17,HEAVEN_FLOOR,-43,"smooth_quartz");
        rect(-18,129,-85,18,152,-85,"smooth_quartz");
        // Window bands sit where z mod 8 is 2–5 and y is 134–147, giving glass four blocks wide
        // every eight.
        for(int x:new int[]{-18,18})for(int z=-84;z<=-43;z++)for(int y=129;y<=153;y++)sky(x,y,z,Math.floorMod(z,8)>=2&&Math.floorMod(z,8)<=5&&y>=134&&y<=147?"light_blue_stained_glass":"smooth_quartz");
        for(int x:new int[]{-14,14})for(int z=-80;z<=-48;z+=8)pillar(x,z,153);
        // Gable roof: x=0 gives y=155+20/3=161, and x=±20 gives 155. Every fifth x is gold.
        for(int x=-20;x<=20;x++)for(int z=-86;z<=-41;z++)sky(x,155+(20-Math.abs(x))/3,z,Math.floorMod(x,5)==0?"gold_block":"quartz_block");
        // Front wall with an opening 9 wide up to y142, a quartz lintel at 143–145, and glass
        // above.
        for(int x=-18;x<=18;x++)for(int y=129;y<=154;y++)if(Math.abs(x)>4||y>142)sky(x,y,-43,Math.abs(x)<=4&&y>=146?"cyan_stained_glass":"smooth_quartz");
        // Two stair rows step up onto the quartz dais behind them.
        rect(-4,129,-70,4,129,-70,"quartz_stairs[facing=north]");rect(-4,130,-71,4,130,-71,"quartz_stairs[facing=north]");
        rect(-5,129,-77,5,130,-72,"quartz_block");rect(-4,131,-76,4,131,-73,"gold_block");sky(0,132,-75,"sea_lantern");

        // Two white towers on either side of the Guide Hall.
        tower(-27,-57,171);tower(27,-57,171);

        for(int[] p:new int[][]{{-82,38},{82,38},{-72,61},{72,61},{-37,79},{37,79}}) tree(p[0],p[1],HEAVEN_FLOOR);
        bridgeX(94,145,0);bridgeX(-145,-94,0);bridgeZ(94,145,0);
        pavilion(158,0,10,10);pavilion(-158,0,10,10);pavilion(0,158,13,11);
        for(int[] p:new int[][]{{158,20},{158,-20},{-158,19},{-158,-19},{22,158},{-22,158}})tree(p[0],p[1],HEAVEN_FLOOR);
        pavilion(-103,-137,8,8);pavilion(105,-140,8,8);

        // Crystal Bridge: a walled, lit ramp descending eastward.
        for(int x=58;x<=103;x++){
            // Drops one block per two x after x=58, reaching 108 at x=98 and staying there.
            int y=HEAVEN_FLOOR-Math.min(20,Math.max(0,(x-58)/2));
            rect(x,y,-2,x,y,2,"smooth_quartz");
            rect(x,y+1,-2,x,y+4,2,"air");
            for(int z:new int[]{-3,3}){
                rect(x,y,z,x,y+4,z,"calcite");
                // x%7 places crystals and rods at x=63, 70, … 98.
                if(x%7==0){sky(x,y+2,z,"ouvinte:sky_crystal_ore");sky(x,y+3,z,"end_rod[facing=up]");}
            }
        }

        // Water channels on both sides, each ending in a waterfall.
        for(int side:new int[]{-1,1}){
            // z0 drifts from 68 at t=0 to 68+round(19)=87 at t=50, so each channel ends above its
            // waterfall at z=87.
            for(int t=0;t<=50;t++){int x=side*(20+t);int z0=68+(int)Math.round(t*19.0/50.0);
                for(int k=0;k<=1;k++){sky(x,HEAVEN_FLOOR-1,z0+k,"smooth_quartz");sky(x,HEAVEN_FLOOR,z0+k,"water");}
            }
            // Falling water from y80 up to just under the floor, at the channel's end column.
            for(int y=80;y<HEAVEN_FLOOR;y++)sky(side*70,y,87,"water[level=8]");
        }

        // Decodes x by arithmetic shift and z by shifting out x first, both sign-extended. Air
        // entries are skipped, so carved spaces don't raise the column top.
        for(Map.Entry<Long,String> e:SKY.entrySet())if(!e.getValue().equals("minecraft:air")){long k=e.getKey();SKY_TOP.merge(column((int)(k>>38),(int)((k<<26)>>38)),(int)(k&0xfff)+1,Math::max);}

        // Nether ruin template; y is relative to the local hell surface.
        box(RUIN,-15,0,-15,15,0,15,"polished_blackstone_bricks");
        for(int x:new int[]{-13,13})for(int z:new int[]{-13,13})box(RUIN,x-1,1,z-1,x+1,17,z+1,"cracked_polished_blackstone_bricks");
        // Walls along z=±13 leave a 7-wide, 6-tall doorway at |x|≤3. Hash values 0–1 mod 9 leave
        // random gaps.
        for(int y=1;y<=10;y++)for(int x=-13;x<=13;x++)for(int z:new int[]{-13,13})if((Math.abs(x)>3||y>6)&&Math.floorMod(hash(x,y,z),9)>1)put(RUIN,x,y,z,"blackstone");
        for(int y=1;y<=8;y++)for(int z=-13;z<=13;z++)for(int x:new int[]{-13,13})if(Math.abs(z)>3&&Math.floorMod(hash(x,y,z),11)>1)put(RUIN,x,y,z,"cracked_polished_blackstone_bricks");
        // Roof slabs cover only the two edge strips with |x|>8, leaving the middle open.
        for(int x=-14;x<=14;x++)if(Math.abs(x)>8) box(RUIN,x,18,-14,x,18,14,"polished_blackstone_brick_slab[type=bottom]");
        // Fire sits on netherrack so it has a block to burn on.
        for(int x:new int[]{-9,9})for(int z:new int[]{-8,8}){put(RUIN,x,1,z,"netherrack");put(RUIN,x,2,z,"fire");}
    }

    private static int bottom(Island f,int x,int z){
        // d is the squared distance over radius², 0 at the centre and 1 at the rim. Depth is
        // capped at 67: the central island (r=112) hangs to 128-3-67=58 at its middle, and every
        // rim sits at 125.
        double d=(((double)x-f.x)*((double)x-f.x)+((double)z-f.z)*((double)z-f.z))/((double)f.radius*f.radius);
        int h=(int)(Math.pow(Math.max(0,1-d),.68)*Math.min(67,f.radius*.7));return f.top-3-h;
    }
    /**
     * Returns the first island in array order whose disc contains the column, or null.
     */
    private static Island island(int x,int z){for(Island f:ISLANDS){double dx=(double)x-f.x,dz=(double)z-f.z;if(dx*dx+dz*dz<=(double)f.radius*f.radius)return f;}return null;}
    /**
     * Flat at 64 in the central square, otherwise two sine waves keep it within 61–67.
     */
    private static int hellTop(int x,int z){if(Math.abs(x)<19&&Math.abs(z)<19)return HELL_FLOOR;return HELL_FLOOR+(int)Math.round(Math.sin(x/38.0)*1.5+Math.sin(z/43.0)*1.5);}
    /**
     * Seven-wide avenues centred on multiples of 64 in both axes.
     */
    private static boolean avenue(int x,int z){return Math.floorMod(x+3,64)<=6||Math.floorMod(z+3,64)<=6;}

    public static String material(boolean s,int x,int y,int z){
        if(y<0||y>=256)return HeavenGeometry430.material("minecraft:air",s,x,y,z);
        // Stored SKY blocks come first. Otherwise an island column has grass at top, dirt for the
        // three layers below, then quartz or calcite, with rare ore only within two blocks of the
        // underside and below y121.
        if(s){String m=SKY.get(key(x,y,z));if(m!=null)return HeavenGeometry430.material(m,s,x,y,z);Island f=island(x,z);if(f==null||y>f.top||y<bottom(f,x,z))return HeavenGeometry430.material("minecraft:air",s,x,y,z);if(y==f.top)return HeavenGeometry430.material("minecraft:grass_block",s,x,y,z);if(y>=f.top-3)return HeavenGeometry430.material("minecraft:dirt",s,x,y,z);int h=Math.floorMod(hash(x,y,z),83);if(y<121&&h==0&&y<=bottom(f,x,z)+2)return HeavenGeometry430.material("ouvinte:sky_crystal_ore",s,x,y,z);return HeavenGeometry430.material(h<12?"minecraft:smooth_quartz":"minecraft:calcite",s,x,y,z);}
        // Ruin coordinates: lx=floorMod(x+32,128)-64 is zero at x=32+128k. For x=-96,
        // floorMod(-64,128)-64=0. Template y is taken relative to the hell surface at that centre.
        int top=hellTop(x,z);if(y==0)return HeavenGeometry430.material("minecraft:bedrock",s,x,y,z);
        // Ruins repeat on a 128-block grid offset by 32, each sitting on the hell surface at its centre.
        int lx=Math.floorMod(x-32+64,128)-64,lz=Math.floorMod(z-32+64,128)-64;int lt=hellTop(x-lx,z-lz);String ruin=RUIN.get(key(lx,y-lt,lz));if(ruin!=null)return HeavenGeometry430.material(ruin,s,x,y,z);
        if(y>top){int px=Math.floorMod(x,64)-20,pz=Math.floorMod(z,64)-44,d2=px*px+pz*pz;if(d2<=12&&y<=top+15-(int)(Math.sqrt(d2)*3))return HeavenGeometry430.material(y==top+15?"minecraft:magma_block":"minecraft:basalt[axis=y]",s,x,y,z);if(y==top+1&&!avenue(x,z)&&Math.floorMod(hash(x,0,z),43)==0)return HeavenGeometry430.material("minecraft:fire",s,x,y,z);return HeavenGeometry430.material("minecraft:air",s,x,y,z);}
        if(y==top)return HeavenGeometry430.material(avenue(x,z)?"minecraft:polished_blackstone_bricks":(Math.floorMod(hash(x,0,z),43)==0?"minecraft:netherrack":Math.floorMod(hash(x,y,z),5)==0?"minecraft:soul_soil":"minecraft:blackstone"),s,x,y,z);
        // Underground, hash values 0–2 mod 11 give basalt.
        return HeavenGeometry430.material(Math.floorMod(hash(x,y,z),11)<3?"minecraft:basalt[axis=y]":"minecraft:blackstone",s,x,y,z);
    }
    public static Object state(boolean s,int x,int y,int z){return NaturalCave48.state(material(s,x,y,z));}
    public static int height(boolean s,int x,int z){
        // Scans down from the higher of the island top and the SKY_TOP bound, returning the first
        // y whose block below isn't air, or 0.
        if(s){Island f=island(x,z);int floor=Math.max(f==null?0:f.top+1,SKY_TOP.getOrDefault(column(x,z),0));for(int y=floor;y>0;y--)if(!material(true,x,y-1,z).equals("minecraft:air"))return HeavenGeometry430.height(y,s,x,z);return HeavenGeometry430.height(0,s,x,z);}
        // Looks only from hellTop+21 down to hellTop+1, which covers spikes and fire, and returns
        // one above the highest non-air block.
        int top=hellTop(x,z)+1;for(int y=top+20;y>=top;y--)if(!material(false,x,y,z).equals("minecraft:air"))return HeavenGeometry430.height(y+1,s,x,z);return HeavenGeometry430.height(top,s,x,z);
    }
    /**
     * Adds the procedurally chosen ids to the stored ones. The result is an unmodifiable copy
     * whose iteration order is unspecified, despite the TreeSet.
     */
    public static Set<String> palette(){Set<String>v=new TreeSet<>(SKY.values());v.addAll(RUIN.values());v.addAll(List.of("minecraft:air","minecraft:grass_block","minecraft:dirt","minecraft:calcite","minecraft:smooth_quartz","ouvinte:sky_crystal_ore","minecraft:bedrock","minecraft:fire","minecraft:netherrack","minecraft:soul_soil","minecraft:blackstone","minecraft:polished_blackstone_bricks","minecraft:basalt[axis=y]","minecraft:magma_block"));return Set.copyOf(v);}
    private SkyRealms52() {}
}
