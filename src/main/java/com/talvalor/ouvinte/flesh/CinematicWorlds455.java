/*
 * Prepares the two epilogue dimensions and a carved arena for each fight owner over many calls,
 * then moves the fight between them. prepare creates the Worlds record on first use and steps it
 * on each call. It reports ready only once both chunk batches finish and every queued block is
 * placed. select throws unless that has happened, and close removes the record and closes both
 * batches.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Prepares and switches the server player between every world used by the epilogue. */
public final class CinematicWorlds455 {
  static final Map<UUID, Worlds> ALL = new HashMap<>();
  static final class Worlds {
    final Object ocean; final Object flesh; final int x; final ChunkBatch441 oceanChunks, fleshChunks;
    final List<FinalArena448.Cell> build = new ArrayList<>(); int cursor; boolean oceanReady, fleshReady, ready;
    Worlds(FinalBoss448.Fight f) {
      ocean=HouseLoop47.sceneLevel(f.player,"ouvinte:drowned_expanse"); flesh=HouseLoop47.sceneLevel(f.player,"ouvinte:consumed_world");
      // The consumed-world arena sits 2097152 blocks along x from the fight's home x; either
      // dimension missing aborts construction with an exception.
      if (ocean==null||flesh==null) throw new IllegalStateException("Missing epilogue dimension"); x=f.homeX+2097152;
      oceanChunks=new ChunkBatch441(ocean,-24,-24,24,24); fleshChunks=new ChunkBatch441(flesh,x+4,-21,x+46,21);
      // Queues air over dx 6..44, dz -19..19 and y 64..78, which is 39*39*15 = 22815 cells. These
      // come before the copied cells, so the copied blocks overwrite the cleared space.
      for (int dx=6;dx<=44;dx++) for(int dz=-19;dz<=19;dz++) for(int dy=64;dy<=78;dy++) build.add(new FinalArena448.Cell(dx,dy,dz,"minecraft:air"));
      // Only set cells with x of at least 6 and y of at least 233 are copied, lowered by 170; a
      // cell at y 240 is placed at y 70.
      for (FinalArena448.Cell c : EpilogueSets454.CELLS) if (c.x()>=6&&c.y()>=233) build.add(new FinalArena448.Cell(c.x(),c.y()-170,c.z(),c.block()));
    }
    boolean step() {
      // Each chunk batch is stepped on every call until it reports done, independently of the
      // other.
      if (ready) return true; if(!oceanReady) oceanReady=oceanChunks.step(); if(!fleshReady) fleshReady=fleshChunks.step();
      if (oceanReady&&fleshReady) {
        long end=System.nanoTime()+2_000_000L;
        // At most 240 blocks are placed per call, stopping early once 2 ms have passed. cursor
        // survives between calls, so the next step resumes where this one stopped.
        for(int n=0;n<240&&cursor<build.size();n++){FinalArena448.Cell c=build.get(cursor++); EyeVillage417.block(flesh,x+c.x(),c.y(),c.z(),c.block()); if(System.nanoTime()>=end) break;}
        ready = cursor==build.size();
      } return ready;
    }
  }
  static boolean prepare(FinalBoss448.Fight f) { return ALL.computeIfAbsent(f.owner,ignored->new Worlds(f)).step(); }
  /**
   * Scenes 13 to 15 use the ocean at x 0 and scenes 17 and 18 use the consumed world at the offset
   * x. Every other scene returns to the home world at homeX, and y is always set to 79.
   */
  static void select(FinalBoss448.Fight f,int scene){Worlds w=ALL.get(f.owner); if(w==null||!w.ready) throw new IllegalStateException("Epilogue destination was not prepared"); Object level=scene>=13&&scene<=15?w.ocean:scene==17||scene==18?w.flesh:f.homeWorld; f.world=level; f.x=level==w.ocean?0:level==w.flesh?w.x:f.homeX; f.y=79;}
  static void close(FinalBoss448.Fight f) { Worlds w=ALL.remove(f.owner); if (w!=null) { w.oceanChunks.close(); w.fleshChunks.close(); } }
}
