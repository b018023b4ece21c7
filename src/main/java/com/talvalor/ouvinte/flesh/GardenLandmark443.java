/*
 * Builds a one-off landmark in the "ouvinte:jardim_devorador" dimension and keeps it stocked with
 * hostile plants. While a player is in that dimension, a per-world Build is queued every 200 ticks
 * until the ledger marks the landmark done, and one resident spawn is tried every 20 ticks. Server
 * ticks advance each Build: it loads the surrounding chunks, then places the template in steps.
 */
package com.talvalor.ouvinte.flesh;

import java.util.IdentityHashMap;
import java.util.Map;

public final class GardenLandmark443 {
  static final int X=0,Z=128,R=30; static final Map<Object,Build> JOBS=new IdentityHashMap<>();
  static final class Build implements AutoCloseable{Object world; ChunkBatch441 chunks; TemplateBatch441 template; int floor; long start=System.nanoTime();
    Build(Object world){this.world=world; chunks=new ChunkBatch441(world,X-R,Z-R,X+R,Z+R);}
    /**
     * Passing 240 seconds throws, and tick catches the exception, closes the job and drops it.
     */
    boolean step(){if(System.nanoTime()-start>240_000_000_000L) throw new IllegalStateException("Garden landmark preparation timed out");
      if(!chunks.step()) return false;
      Object l=Garden439.ledger(world);
      if(Chronicles432.bool(l,"flower443")) return true;
      // While flowerBuilding443 is set, the saved floor is reused, so a re-queued build keeps its
      // height. Otherwise the floor is the centre's ground height, capped at 210.
      if(template==null){floor=Chronicles432.bool(l,"flowerBuilding443")?Chronicles432.integer(l,"flowerFloor443"):Math.min(210,Garden439.ground(world,X,Z)); Chronicles432.put(l,"flowerFloor443",floor); Chronicles432.put(l,"flowerBuilding443",true); Garden439.save(world,l); template=new TemplateBatch441(world,"flor_rosa443",X-R,floor,Z-R);}
      if(!template.step()) return false; Chronicles432.put(l,"flower443",true); Chronicles432.put(l,"flowerBuilding443",false); Garden439.save(world,l); return true;}
    @Override public void close(){chunks.close();}}
  static boolean near(Object e){return Math.hypot(Chronicles432.xyz(e,0)-X,Chronicles432.xyz(e,2)-Z)<64;}
  static void populate(Object e){
    if(WorldPeace452.suppress(e)||!near(e)||Chronicles432.spectator(e)||!Chronicles432.enabled(e)||String.valueOf(Chronicles432.c(Chronicles432.world(e),"m_46791_|getDifficulty")).equalsIgnoreCase("peaceful")) return;
    Object world=Chronicles432.world(e),l=Garden439.ledger(world); if(!Chronicles432.bool(l,"flower443")||Chronicles432.integer(l,"flowerResidents443")>=16||GardenResidents440.count(e,80.0)>=20)return;
    // The attempt counter is saved before trying, so each call shifts every candidate angle by
    // another 0.43 radians.
    int n=Chronicles432.integer(l,"flowerResidents443"),attempt=Chronicles432.integer(l,"flowerAttempt443"); Chronicles432.put(l,"flowerAttempt443",attempt+1); Garden439.save(world,l);
    // The ring radius cycles through 20, 23, 26 and 29 as the resident count grows; for n=0,
    // attempt=0, i=0 the spot is (20,128). Spots that are unloaded, cramped or within 18 blocks of
    // the player are skipped, and the first successful spawn ends the call. Even counts spawn a
    // carnivorous plant, odd counts a killing vine.
    for(int i=0;i<8;i++){double a=n*2.399963+i*.71+attempt*.43; int r=20+(n%4)*3; int x=X+(int)Math.round(Math.cos(a)*r),z=Z+(int)Math.round(Math.sin(a)*r); if(!Boolean.TRUE.equals(Chronicles432.c(world,"m_46805_|hasChunkAt",EyeVillage417.pos(x,80,z)))||Math.hypot(Chronicles432.xyz(e,0)-x,Chronicles432.xyz(e,2)-z)<18)continue; int y=Garden439.ground(world,x,z)+1; if(!GardenResidents440.space(world,x,y,z,3))continue; Object mob=GardenResidents440.make(e,n%2==0?"carnivorous_plant":"killing_vine",x+.5,y,z+.5); if(mob!=null){Chronicles432.c(mob,"m_21530_|setPersistenceRequired"); Chronicles432.put(l,"flowerResidents443",n+1); Garden439.save(world,l); return;}}}
  static void request(Object e){if(!"ouvinte:jardim_devorador".equals(EyeVillage417.dim(Chronicles432.world(e))))return; Object world=Chronicles432.world(e); if(!Chronicles432.bool(Garden439.ledger(world),"flower443"))JOBS.computeIfAbsent(world,Build::new);}
  /**
   * The iterator lets finished or failed jobs be removed during the loop.
   */
  static void tick(Object v){if(!"END".equals(String.valueOf(Reflect.field(v,"phase"))))return; for(var it=JOBS.entrySet().iterator();it.hasNext();){Build job=it.next().getValue(); try{if(job.step()){job.close(); it.remove();}}catch(RuntimeException ex){ex.printStackTrace(); job.close(); it.remove();}}}
  /**
   * Unloading a level drops and closes its pending build.
   */
  static void register(){Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent",GardenLandmark443::tick); Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent",v->{Object p=Reflect.field(v,"player"); if("END".equals(String.valueOf(Reflect.field(v,"phase")))&&EyeVillage417.serverPlayer(p)&&"ouvinte:jardim_devorador".equals(EyeVillage417.dim(Chronicles432.world(p)))){if(Chronicles432.now(p)%200==0)request(p); if(Chronicles432.now(p)%20==0)populate(p);}}); Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload",v->{Build j=JOBS.remove(Chronicles432.c(v,"getLevel")); if(j!=null)j.close();});}
}
