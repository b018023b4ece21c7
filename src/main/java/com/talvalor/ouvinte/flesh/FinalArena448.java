/*
 * Queues every block of a circular arena and its side rooms as cells, then places them a slice at
 * a time. The constructor creates the chunk batch, builds the base layout, then passes itself to
 * EpilogueSets454.design, so anything that adds comes later in list order. step must be called
 * until it returns true; cell x is relative to origin while y and z are absolute.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;

public final class FinalArena448 implements AutoCloseable {
    final Object world;
    final int origin;
    final ChunkBatch441 chunks;
    record Cell(int x,int y,int z,String block) {}
    final List<Cell> cells = new ArrayList<>();
    int cursor; boolean ready;
    FinalArena448(Object world,int origin){this.world=world;this.origin=origin;chunks=new ChunkBatch441(world,origin-48,-64,origin+48,48);design();EpilogueSets454.design(this);}
    void cell(int x,int y,int z,String b){cells.add(new Cell(x,y,z,b));}
    /**
     * Inclusive box, so (0,0,0)-(1,1,1) adds 8 cells; the air fills that hollow the huts rely on
     * being placed after the log boxes.
     */
    void fill(int x1,int y1,int z1,int x2,int y2,int z2,String b){for(int x=x1;x<=x2;x++)for(int y=y1;y<=y2;y++)for(int z=z1;z<=z2;z++)cell(x,y,z,b);}
    void design(){
        // Disc of radius 35 at y 78 banded by distance, e.g. (24,18) has r 30 and gets deepslate
        // tiles; y 79 is cleared except a wall on the outer ring.
        for(int x=-35;x<=35;x++)for(int z=-35;z<=35;z++){double r=Math.hypot(x,z);if(r<=35){String floor=r>33?"polished_blackstone":r>31?"gilded_blackstone":"deepslate_tiles";if(r<5)floor="crying_obsidian";if(Math.abs(r-17)<.5||Math.abs(r-27)<.5)floor="chiseled_deepslate";cell(x,78,z,floor);cell(x,79,z,r>34?"polished_blackstone_wall":"air");}}
        // Ten pillars 36 degrees apart on radius 30, the first at (0,30).
        for(int i=0;i<10;i++){double a=Math.PI*i/5;int x=(int)Math.round(Math.sin(a)*30);int z=(int)Math.round(Math.cos(a)*30);fill(x-1,79,z-1,x+1,82,z+1,"polished_blackstone_bricks");cell(x,83,z,"soul_lantern");}
        // Two huts at x -16 and 8: a log box hollowed by a smaller air box, with a doorway cut in
        // the z -51 face.
        fill(-18,78,-60,18,78,-36,"stone_bricks");for(int s:new int[]{-1,1}){int x=s<0?-16:8;fill(x,79,-58,x+8,86,-51,"stripped_spruce_log");fill(x+1,79,-57,x+7,85,-52,"air");fill(x,87,-59,x+8,87,-50,"deepslate_tiles");fill(x+3,79,-51,x+5,82,-51,"air");cell(x+2,82,-50,"lantern");cell(x+6,82,-50,"lantern");fill(x+1,83,-51,x+2,84,-51,"glass");fill(x+6,83,-51,x+7,84,-51,"glass");}
        fill(-4,78,-58,4,78,-38,"gravel");fill(-18,79,-60,18,85,-60,"dark_oak_planks");cell(-14,79,-46,"barrel");cell(8,79,-40,"barrel");cell(7,80,-40,"lantern");
        fill(-47,78,-26,-29,78,-9,"deepslate_bricks");fill(-47,79,-26,-47,85,-9,"deepslate_tiles");fill(-47,79,-26,-29,85,-26,"cracked_deepslate_bricks");fill(-42,79,-22,-37,79,-17,"ouvinte:living_flesh");fill(-40,80,-20,-39,80,-19,"ouvinte:flesh_scar");fill(-37,79,-22,-37,83,-18,"iron_bars");fill(-37,79,-17,-37,79,-16,"ouvinte:flesh_scar");cell(-44,80,-16,"soul_lantern");cell(-31,80,-24,"soul_lantern");
        fill(32,78,-27,47,78,-10,"spruce_planks");fill(32,79,-27,47,85,-27,"dark_oak_planks");fill(47,79,-27,47,85,-10,"dark_oak_planks");fill(38,79,-22,42,79,-21,"dark_oak_fence");fill(38,80,-22,42,80,-21,"dark_oak_slab");cell(42,81,-22,"lantern");fill(43,79,-26,46,82,-26,"bookshelf");cell(35,79,-24,"barrel");cell(35,80,-24,"lantern");
        // Each bone column is 2r+1 tall, 7 at z 0 and 1 at z ±3, forming a diamond centred on y
        // 82.
        fill(36,78,-9,47,78,9,"moss_block");fill(36,79,-9,47,82,-9,"mossy_stone_bricks");fill(39,79,-4,44,79,1,"rooted_dirt");fill(41,80,-3,42,83,-2,"stripped_mangrove_log");for(int s:new int[]{-1,1}){fill(41+s*3,82,-3,42+s*3,83,-2,"pink_terracotta");cell(41+s*4,83,-2,"pink_concrete");}fill(40,84,-4,43,84,-1,"pink_terracotta");fill(41,85,-3,42,85,-2,"yellow_terracotta");cell(38,79,4,"lantern");cell(45,79,4,"lantern");
        fill(-47,78,-8,-36,78,8,"deepslate_tiles");fill(-47,79,-8,-47,86,8,"stone_bricks");for(int i=-3;i<=3;i++){int r=3-Math.abs(i);fill(-46,82-r,i,-46,82+r,i,"bone_block");}fill(-45,80,0,-45,84,0,"black_concrete");cell(-42,79,-5,"soul_lantern");cell(-42,79,5,"soul_lantern");
    }
    /**
     * Waits for the chunk batch, then places up to 160 cells or until about 2 ms pass; the clock
     * is read after each placement, so every call past the wait places at least one cell. Names
     * without a colon get the minecraft namespace.
     */
    boolean step(){if(ready)return true;if(!chunks.step())return false;int done=0;long limit=System.nanoTime()+2_000_000L;while(cursor<cells.size()&&done++<160){Cell c=cells.get(cursor++);EyeVillage417.block(world,origin+c.x,c.y,c.z,c.block.contains(":")?c.block:"minecraft:"+c.block);if(System.nanoTime()>=limit)break;}return ready=cursor==cells.size();}
    public void close(){chunks.close();}
}
