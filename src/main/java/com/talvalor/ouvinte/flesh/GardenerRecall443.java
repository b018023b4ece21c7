/*
 * Brings back the existing Gardener for a player by loading the chunks around its last recorded
 * position. track records that position from the player whose UUID the ledger names as gardener,
 * and request queues a per-player job. Server ticks wait for the chunks, then summon the Gardener
 * if it is found, or report failure.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public final class GardenerRecall443{
 record Recall(Object world,ChunkBatch441 chunks,long start){}
 static final Map<Object,Recall> JOBS=new IdentityHashMap<>();
 /**
  * Only the recorded gardener writes the position: every 100 ticks, or on every tick until a first
  * position exists.
  */
 static void track(Object player){Object world=Chronicles432.world(player),l=Garden439.ledger(world);long t=Chronicles432.now(player);if(t%100!=0&&Chronicles432.bool(l,"gardenerPosition443"))return;if(!Chronicles432.str(l,"gardener440").equals(Chronicles432.uuid(player).toString()))return;Chronicles432.put(l,"gardenerX443",(int)Math.floor(Chronicles432.xyz(player,0)));Chronicles432.put(l,"gardenerZ443",(int)Math.floor(Chronicles432.xyz(player,2)));Chronicles432.put(l,"gardenerPosition443",true);Garden439.save(world,l);}
 /**
  * A player who already has a job queued gets true without a second job. The load area spans 16
  * blocks around the stored block column.
  */
 static boolean request(Object player){if(JOBS.containsKey(player))return true;Object world=Chronicles432.world(player),l=Garden439.ledger(world);if(!Chronicles432.bool(l,"gardenerPosition443")){Chronicles432.message(player,"O Jardineiro existente ainda não teve sua posição registrada. Aproxime-se do último local onde ele foi visto.");return false;}int x=Chronicles432.integer(l,"gardenerX443"),z=Chronicles432.integer(l,"gardenerZ443");JOBS.put(player,new Recall(world,new ChunkBatch441(world,x-16,z-16,x+16,z+16),System.nanoTime()));return true;}
 static void close(Object player){Recall r=JOBS.remove(player);if(r!=null)r.chunks.close();}
 /**
  * Iterates over a copy of the keys because close removes entries. A job is abandoned if its
  * player has changed level or 30 seconds have passed.
  */
 static void tick(Object event){if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;for(Object player:new ArrayList<>(JOBS.keySet())){Recall r=JOBS.get(player);try{if(Chronicles432.world(player)!=r.world||System.nanoTime()-r.start>30_000_000_000L){close(player);continue;}if(!r.chunks.step())continue;if(GardenResidents440.existing(r.world,Garden439.ledger(r.world))!=null)GardenResidents440.summonGardener(player,true);else Chronicles432.message(player,"Não foi possível carregar o Jardineiro existente.");close(player);}catch(RuntimeException e){close(player);e.printStackTrace();}}}
 /**
  * Logout and level unload cancel jobs so their chunk batches get closed.
  */
 static void register(){Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent",GardenerRecall443::tick);Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",v->close(Chronicles432.c(v,"getEntity")));Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload",v->{Object level=Chronicles432.c(v,"getLevel");for(Object player:new ArrayList<>(JOBS.keySet()))if(JOBS.get(player).world==level)close(player);});}
}
