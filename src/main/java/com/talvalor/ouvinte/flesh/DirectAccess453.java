/*
 * Lets creative players start the final fight, jump to a phase or dimension, or preview by name
 * before the fight is ready. request runs the action at once when a ready fight exists. Otherwise
 * it stores one Request per player and starts a fight unless travel is pending. On each END tick,
 * queued requests retry the start, run once the fight is ready, and are dropped for dead, removed
 * or 240-second-old players.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Queues a creative player's requests to start, jump within or conclude the final fight until it is ready. */
public final class DirectAccess453 {
  /**
   * created comes from System.nanoTime and is only used as a difference against a later reading.
   */
  record Request(Object player,boolean sandbox,String action,int value,long created){}
  /**
   * One request per player UUID; a newer request replaces the older one while keeping its place in
   * insertion order.
   */
  static final Map<UUID,Request> pending=new LinkedHashMap<>();

  public static int request(Object player,boolean sandbox,String action,int value){
    // Non-creative players get 0. A start on a ready fight only updates the sandbox flag and
    // returns 1 without re-running anything.
    if(!FinalProgress448.creative(player))return 0; FinalBoss448.Fight f=FinalBoss448.fight(player); if(f!=null&&action.equals("start"))f.sandbox=sandbox; if(f!=null&&f.ready){ if(action.equals("start"))return 1; return execute(player,action,value); }
    // A fight that exists but is not ready leaves the request queued without starting another.
    pending.put(Chronicles432.uuid(player),new Request(player,sandbox,action,value,System.nanoTime())); if(f==null&&!Travel441.pending(player))start(player,sandbox); return 1;
  }
  public static int conclude(Object player){
    if(!FinalProgress448.creative(player))return 0;
    cancel(player); FinalBoss448.Fight f=FinalBoss448.fight(player);
    // A ready fight concludes through cinematic 5 with hp zeroed. Otherwise any fight is ended,
    // progress is marked as defeated, and the world is liberated directly.
    if(f!=null&&f.ready){f.sandbox=false; f.hp=0; FinalBoss448.cinematic(f,5);}
    else{ if(f!=null)FinalBoss448.end(f,false); Object progress=FinalProgress448.progress(player); Chronicles432.put(progress,"eyeDefeated",true); WorldPeace452.liberate(player);}
    return 1;
  }
  static void start(Object player,boolean sandbox){ if(FinalBoss448.start(player,true))FinalBoss448.fight(player).sandbox=sandbox; }
  /**
   * Any action other than start, phase or dimension is passed to preview as a name.
   */
  static int execute(Object player,String action,int v){ return action.equals("start")?1:action.equals("phase")?FinalBoss448.testPhase(player,v):action.equals("dimension")?WorldTour452.jump(player,v):FinalEncounter450.preview(player,action); }
  public static void cancel(Object player){pending.remove(Chronicles432.uuid(player));}
  static void tick(Object event){
    if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;
    // Iterates over a copy because cancel removes entries during the loop; 240_000_000_000 ns is
    // 240 seconds.
    for(Request r:new ArrayList<>(pending.values())){ Object p=r.player(); if(!Boolean.TRUE.equals(Chronicles432.c(p,"m_6084_|isAlive"))||Boolean.TRUE.equals(Chronicles432.c(p,"m_213877_|isRemoved"))||System.nanoTime()-r.created()>240_000_000_000L){cancel(p);continue;} FinalBoss448.Fight f=FinalBoss448.fight(p); if(f==null){ if(!Travel441.pending(p))start(p,r.sandbox()); continue;} if(f.ready){cancel(p);execute(p,r.action(),r.value());}}
  }
  public static void register(){Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent",DirectAccess453::tick); Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",e->cancel(Chronicles432.c(e,"getEntity"))); Chronicles432.on("net.minecraftforge.event.server.ServerStoppingEvent",e->pending.clear());}
}
