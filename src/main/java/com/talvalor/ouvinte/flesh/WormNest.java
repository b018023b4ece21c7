/*
 * Runs the worm-queen nest in the ouvinte:consumed_world dimension. It spawns one tagged queen
 * near the nest, seals a 15 by 15 gate wall while she is engaged, and reopens the wall after her
 * death. Per-level State lives in a weak map, while the queen UUID, the closed and victory flags,
 * the saved gate blocks and the finished-chunk flags persist in command storage under
 * ouvinte:worm_nest. Worm ticks drive the work through tick, which runs once per game tick per
 * level; engage and victory come from the queen, and the event handlers guard the sealed gate.
 * Migration rewrites old flesh terrain one chunk at a time, scanning y 20 to 86 under limits of
 * 144 changes, 3072 checks and about 3 ms per tick, and persists a chunk flag only when no block
 * had to be deferred near a player.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class WormNest {
    /**
     * Boolean persistent-data key that marks an entity as the nest queen; tick writes it on spawn
     * and nestQueen reads it, so worms without it bypass the arena, engage and victory rules.
     */
    public static final String NEST_TAG = "ouvinteWormNest46";
    /**
     * Keyed weakly by level object, so a level's State can be dropped once nothing else holds that
     * level; the synchronized wrapper covers map access only, not the State fields.
     */
    private static final Map<Object, State> WORLDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set by the first logged failure; every later throwable is swallowed without output.
     */
    private static boolean reported;
    private static final class State {
        /**
         * tick is the last game tick handled and starts at -1 so that tick 0 still runs; retry is
         * the earliest tick for the next queen spawn check. cursor, cx, cz and working describe
         * the chunk being migrated, and deferred records that a block was skipped near a player.
         * storage and data hold the command storage and its loaded CompoundTag.
         */
        long tick=-1,retry; int cursor,cx,cz; boolean working,deferred; Object storage,data;
        /**
         * done holds this session's keys of chunks that are finished or already flagged; later
         * maps a chunk key to the tick before which migrate skips that chunk after a deferred
         * pass.
         */
        final Set<Long> done=new HashSet<>(); final Map<Long,Long> later=new HashMap<>();
    }
    /**
     * coordinate takes 0, 1 or 2 for x, y or z. red is true only for the ouvinte:consumed_world
     * dimension. loaded asks whether the chunk holding a position is present, and the put and bool
     * helpers wrap CompoundTag access by key.
     */
    private static Object pos(int x,int y,int z){return Reflect.make("net.minecraft.core.BlockPos",x,y,z);} private static Object level(Object e){return Reflect.call(e,"m_9236_|level");} private static boolean red(Object level){return "ouvinte:consumed_world".equals(Reflect.call(Reflect.call(level,"m_46472_|dimension"),"m_135782_|location").toString());} private static double coordinate(Object e,int i){return((Number)Reflect.call(e,i==0?"m_20185_|getX":i==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue();} private static long now(Object o){return((Number)Reflect.call(o,"m_46467_|getGameTime")).longValue();} private static boolean bool(Object t,String k){return Boolean.TRUE.equals(Reflect.call(t,"m_128471_|getBoolean",k));} private static int integer(Object t,String k){return((Number)Reflect.call(t,"m_128451_|getInt",k)).intValue();} private static void put(Object t,String k,boolean v){Reflect.call(t,"m_128379_|putBoolean",k,v);} private static void put(Object t,String k,int v){Reflect.call(t,"m_128405_|putInt",k,v);} private static Object compound(){return Reflect.make("net.minecraft.nbt.CompoundTag");} private static boolean loaded(Object level,int x,int y,int z){return Boolean.TRUE.equals(Reflect.call(level,"m_46805_|hasChunkAt",pos(x,y,z)));} private static List<Object> players(Object level){return(List<Object>)Reflect.call(level,"m_6907_|players");}
    /**
     * Calls the first public method of owner whose return type has the given class name and whose
     * parameters Reflect.fits accepts for args; this finds the storage getter and setter by
     * signature. Reflection errors become Reflect.fail, and a lack of any match throws
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked") private static Object typed(Object owner,String type,Object... args){for(Method m:owner.getClass().getMethods())if(m.getReturnType().getName().equals(type)&&Reflect.fits(m.getParameterTypes(),args)){try{return m.invoke(owner,args);}catch(ReflectiveOperationException e){throw Reflect.fail("nest storage",e);}}throw new IllegalStateException("Missing typed nest storage method: "+type);}
    /**
     * Creates the State on first use and loads data lazily: the server's CommandStorage is found
     * by return type, then its CompoundTag-returning method is called with ouvinte:worm_nest.
     * Later calls reuse the cached tag, so edits to data stay in memory until save writes them
     * back.
     */
    private static State state(Object level){State st=WORLDS.computeIfAbsent(level,k->new State());if(st.data==null){st.storage=typed(Reflect.call(level,"m_7654_|getServer"),"net.minecraft.world.level.storage.CommandStorage");st.data=typed(st.storage,"net.minecraft.nbt.CompoundTag",Reflect.resource("ouvinte:worm_nest"));}return st;}
    /**
     * save pushes data back through the storage method that returns void and takes the id and the
     * tag; gateState is the default state of ouvinte:sealed_flesh_gate from the Forge block
     * registry.
     */
    private static void save(State st){typed(st.storage,"void",Reflect.resource("ouvinte:worm_nest"),st.data);} private static Object gateState(){return Reflect.call(Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getValue",Reflect.resource("ouvinte:sealed_flesh_gate")),"m_49966_|defaultBlockState");}
    /**
     * For the nest queen, a player counts only when on her level and inside WormNestShape.arena;
     * for any other entity the same level is enough. musicActive is true only while the gate is
     * closed, no victory is stored, and id matches the saved queen UUID.
     */
    private static boolean nestQueen(Object entity){return bool(Reflect.call(entity,"getPersistentData"),NEST_TAG);} public static boolean isArenaPlayer(Object entity,Object player){return nestQueen(entity)?level(entity)==level(player)&&WormNestShape.arena(coordinate(player,0),coordinate(player,1),coordinate(player,2)):level(entity)==level(player);} public static boolean musicActive(Object level,UUID id){if(level==null||id==null||!red(level))return false;Object d=state(level).data;return bool(d,"closed")&&!bool(d,"victory")&&Boolean.TRUE.equals(Reflect.call(d,"m_128403_|hasUUID","queen"))&&id.equals(Reflect.call(d,"m_128342_|getUUID","queen"));}
    /**
     * Every worm calls this, but st.tick limits the body to once per game tick per level.
     * Migration centres on the first player inside x -357..-71, z 91..375, or otherwise on the
     * worm. Gate work runs every 20 ticks and the closed-gate hint every 80. A stored victory
     * returns before the spawn check, which runs at most every 100 ticks while no queen UUID is
     * saved and a player is within 60 blocks horizontally of (-256, 192), since 3600 is 60
     * squared. spawnClear needs all 64 columns of x -259..-252, z 170..177 to be loaded, non-air
     * at y 34 and air from y 35 to 42.
     */
    public static void tick(Object worm){try{Object level=level(worm);if(!red(level))return;State st=state(level);long t=now(level);if(st.tick==t)return;st.tick=t;Object trigger=worm;for(Object p:players(level)){double x=coordinate(p,0),z=coordinate(p,2);if(x>=-357&&x<=-71&&z>=91&&z<=375){trigger=p;break;}}migrate(trigger,level,st,t);if(t%20!=0)return;if(bool(st.data,"victory")){restoreGate(level,st);return;}if(bool(st.data,"closed")){repairGate(level,st);if(t%80L==0)for(Object p:players(level))if(outsideGate(p))Reflect.call(p,"m_5661_|displayClientMessage",Reflect.staticCall("net.minecraft.network.chat.Component","m_237113_|literal","A membrana permite entrar. Use o botão direito para voltar ao ninho."),true);}if(t<st.retry)return;st.retry=t+100L;if(Boolean.TRUE.equals(Reflect.call(st.data,"m_128403_|hasUUID","queen")))return;boolean near=false;for(Object p:players(level))if(sq(coordinate(p,0)+256)+sq(coordinate(p,2)-192)<3600){near=true;break;}if(near&&spawnClear(level)){Object q=Reflect.call(NativeFlesh.type("flesh_worm_queen"),"m_20615_|create",level);if(q==null)return;Reflect.call(q,"m_7678_|moveTo",-255.5,35d,173.5,0f,0f);Reflect.call(q,"m_21530_|setPersistenceRequired");put(Reflect.call(q,"getPersistentData"),NEST_TAG,true);if(Boolean.TRUE.equals(Reflect.call(level,"m_7967_|addFreshEntity",q))){Reflect.call(st.data,"m_128362_|putUUID","queen",Reflect.call(q,"m_20148_|getUUID"));save(st);}}}catch(Throwable t){log(t);}} private static boolean spawnClear(Object level){for(int x=-259;x<=-252;x++)for(int z=170;z<=177;z++){if(!loaded(level,x,35,z))return false;if(Boolean.TRUE.equals(Reflect.call(Reflect.call(level,"m_8055_|getBlockState",pos(x,34,z)),"m_60795_|isAir")))return false;for(int y=35;y<=42;y++)if(!Boolean.TRUE.equals(Reflect.call(Reflect.call(level,"m_8055_|getBlockState",pos(x,y,z)),"m_60795_|isAir")))return false;}return true;}
    /**
     * Returns whether the worm may fight: non-queen worms always may, the queen never may after
     * victory, and she may once the gate is closed. Otherwise the gate must be loaded and free of
     * living entities. Each of the 225 positions at x -263..-249, y 33..47, z 219 must lack a
     * block entity and be air, palette entry 5 or already sealed; if not, nothing is stored and
     * false is returned. The packed position and prior state of each block go into the gate list
     * before closed is saved and repairGate fills the wall.
     */
    public static boolean engage(Object worm){if(!nestQueen(worm))return true;Object level=level(worm);State st=state(level);if(bool(st.data,"victory"))return false;if(bool(st.data,"closed"))return true;if(!gateLoaded(level)||occupied(level))return false;Object nbt=Reflect.make("net.minecraft.nbt.ListTag");Object sealed=gateState();for(int x=-263;x<=-249;x++)for(int y=33;y<=47;y++){Object p=pos(x,y,219),state=Reflect.call(level,"m_8055_|getBlockState",p);if(Reflect.call(level,"m_7702_|getBlockEntity",p)!=null)return false;if(!Boolean.TRUE.equals(Reflect.call(state,"m_60795_|isAir"))&&!state.equals(FleshContent.palette()[5])&&!state.equals(sealed))return false;Object c=compound();Reflect.call(c,"m_128356_|putLong","pos",Reflect.call(p,"m_121878_|asLong"));Reflect.call(c,"m_128365_|put","before",Reflect.staticCall("net.minecraft.nbt.NbtUtils","m_129202_|writeBlockState",state));Reflect.call(nbt,"add",c);}Reflect.call(st.data,"m_128365_|put","gate",nbt);put(st.data,"closed",true);save(st);repairGate(level,st);return true;}
    /**
     * victory only counts the queen whose UUID matches the stored one. Both gate walkers read the
     * saved gate list as compound entries (tag type 10). repairGate reseals positions that have
     * lost the sealed block, skipping block entities, and waits while any living entity is in the
     * box. restoreGate puts back the saved state only where the sealed block still stands, then
     * clears closed. While the gate is unloaded it returns early, and tick retries every 20 ticks
     * because victory stays set.
     */
    public static void victory(Object worm){if(!nestQueen(worm))return;Object level=level(worm);State st=state(level);UUID uuid=(UUID)Reflect.call(worm,"m_20148_|getUUID");if(Boolean.TRUE.equals(Reflect.call(st.data,"m_128403_|hasUUID","queen"))&&uuid.equals(Reflect.call(st.data,"m_128342_|getUUID","queen"))){put(st.data,"victory",true);save(st);restoreGate(level,st);}} private static boolean gateLoaded(Object level){return loaded(level,-263,33,219)&&loaded(level,-249,47,219);} private static boolean occupied(Object level){Object box=Reflect.make("net.minecraft.world.phys.AABB",-263.1,32.9,218.8,-247.9,48.1,220.2);return!((List<?>)Reflect.call(level,"m_45976_|getEntitiesOfClass",Reflect.type("net.minecraft.world.entity.LivingEntity"),box)).isEmpty();} private static void repairGate(Object level,State st){if(!gateLoaded(level)||occupied(level))return;Object blocked=gateState();for(Object g:(Iterable<?>)Reflect.call(st.data,"m_128437_|getList","gate",10)){Object p=Reflect.staticCall("net.minecraft.core.BlockPos","m_122022_|of",Reflect.call(g,"m_128454_|getLong","pos"));if(!Reflect.call(level,"m_8055_|getBlockState",p).equals(blocked)&&Reflect.call(level,"m_7702_|getBlockEntity",p)==null)Reflect.call(level,"m_7731_|setBlock",p,blocked,3);}} private static void restoreGate(Object level,State st){if(!bool(st.data,"closed")||!gateLoaded(level))return;Object blocked=gateState(),lookup=Reflect.call(level,"m_246945_|holderLookup",Reflect.stat("net.minecraft.core.registries.Registries","f_256747_|BLOCK"));for(Object g:(Iterable<?>)Reflect.call(st.data,"m_128437_|getList","gate",10)){Object p=Reflect.staticCall("net.minecraft.core.BlockPos","m_122022_|of",Reflect.call(g,"m_128454_|getLong","pos"));if(Reflect.call(level,"m_8055_|getBlockState",p).equals(blocked)){Object state=Reflect.staticCall("net.minecraft.nbt.NbtUtils","m_247651_|readBlockState",lookup,Reflect.call(g,"m_128469_|getCompound","before"));Reflect.call(level,"m_7731_|setBlock",p,state,3);}}put(st.data,"closed",false);save(st);}
    /**
     * Cancels breaking and placing on gate blocks while protectedGate holds; placeBlock reuses
     * breakBlock, so its event must also offer getLevel and getPos.
     */
    public static void breakBlock(Object event){if(protectedGate(Reflect.call(event,"getLevel"),Reflect.call(event,"getPos")))Reflect.call(event,"setCanceled",true);} public static void placeBlock(Object event){breakBlock(event);}
    /**
     * A living, non-spectator server player who right-clicks the protected gate from just outside
     * it is moved inside. Candidates run from z 213 down to 208; in each row x -256 comes first,
     * then the spots spread outward to -258, -254, -260 and -252, all at y 33. The first loaded,
     * clear spot wins after the player is dismounted; if none fits, the click stays cancelled and
     * a message is shown.
     */
    public static void interact(Object event){try{Object player=Reflect.call(event,"getEntity");if(!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player))return;Object level=level(player);if(!protectedGate(level,Reflect.call(event,"getPos"))||!outsideGate(player)||!Boolean.TRUE.equals(Reflect.call(player,"m_6084_|isAlive"))||Boolean.TRUE.equals(Reflect.call(player,"m_5833_|isSpectator")))return;Reflect.call(event,"setCanceled",true);for(int z=213;z>=208;z--)for(int x:new int[]{-256,-258,-254,-260,-252})if(loaded(level,x,33,z)&&entryClear(level,x,33,z)){Reflect.call(player,"m_8127_|stopRiding");Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld","transfer",player,level,x+.5,33d,z+.5,180f,0f);return;}Reflect.call(player,"m_5661_|displayClientMessage",Reflect.staticCall("net.minecraft.network.chat.Component","m_237113_|literal","A passagem está ocupada. Espere a carne recuar."),true);}catch(Throwable t){log(t);}}
    /**
     * outsideGate covers x strictly between -264.5 and -246.5, z from 220 up to but not including
     * 227, and y from 32 up to but not including 49, which is the side opposite the entry points.
     * entryClear needs each of the 3 by 3 columns to be loaded, with a non-air floor and air three
     * blocks up, and no living entity in that 3 by 3 by 3 box.
     */
    private static boolean outsideGate(Object e){return Math.abs(coordinate(e,0)+255.5)<9&&coordinate(e,2)>=220&&coordinate(e,2)<227&&coordinate(e,1)>=32&&coordinate(e,1)<49;} private static boolean entryClear(Object level,int x,int y,int z){for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++){if(!loaded(level,x+dx,y,z+dz))return false;Object floor=Reflect.call(level,"m_8055_|getBlockState",pos(x+dx,y-1,z+dz));if(Boolean.TRUE.equals(Reflect.call(floor,"m_60795_|isAir")))return false;for(int dy=0;dy<=2;dy++)if(!Boolean.TRUE.equals(Reflect.call(Reflect.call(level,"m_8055_|getBlockState",pos(x+dx,y+dy,z+dz)),"m_60795_|isAir")))return false;}Object box=Reflect.make("net.minecraft.world.phys.AABB",x-1.,(double)y,z-1.,x+2.,y+3.,z+2.);return((List<?>)Reflect.call(level,"m_45976_|getEntitiesOfClass",Reflect.type("net.minecraft.world.entity.LivingEntity"),box)).isEmpty();}
    /**
     * Explosions in the red dimension drop only the protected gate positions from the affected
     * list, so the rest of the blast still applies. protectedGate needs the red dimension, a
     * position inside WormNestShape.gate, and a closed gate without a stored victory.
     */
    public static void explosion(Object event){Object level=Reflect.call(event,"getLevel");if(!red(level))return;((List<Object>)Reflect.call(event,"getAffectedBlocks")).removeIf(p->protectedGate(level,p));} private static boolean protectedGate(Object level,Object p){if(!red(level))return false;return WormNestShape.gate(((Number)Reflect.call(p,"m_123341_|getX")).intValue(),((Number)Reflect.call(p,"m_123342_|getY")).intValue(),((Number)Reflect.call(p,"m_123343_|getZ")).intValue())&&bool(state(level).data,"closed")&&!bool(state(level).data,"victory");}

    // Converts nearby chunks from the legacy flesh shape to the current one, a bounded slice per tick.
    private static void migrate(Object trigger,Object level,State st,long tick){if(!st.working){int bx=(int)Math.floor(coordinate(trigger,0)),bz=(int)Math.floor(coordinate(trigger,2));if(bx<-357||bx>-71||bz<91||bz>375)return;int cx0=Math.floorDiv(bx,16),cz0=Math.floorDiv(bz,16);outer:for(int r=0;r<=4;r++)for(int dx=-r;dx<=r;dx++)for(int dz=-r;dz<=r;dz++)if(Math.max(Math.abs(dx),Math.abs(dz))==r){int cx=cx0+dx,cz=cz0+dz;long key=key(cx,cz);if(cx<-19||cx>-9||cz<9||cz>19||st.done.contains(key)||st.later.getOrDefault(key,0L)>tick||!loaded(level,cx*16,32,cz*16))continue;if(!bool(st.data,"chunk_"+cx+"_"+cz)){st.cx=cx;st.cz=cz;st.cursor=0;st.deferred=false;st.working=true;break outer;}st.done.add(key);}}if(!st.working)return;if(!loaded(level,st.cx*16,32,st.cz*16)){st.working=false;return;}Object[] palette=FleshContent.palette();int changed=0,scanned=0;long stop=System.nanoTime()+3_000_000L;while(st.cursor<256*67&&changed<144&&scanned<12*256&&((scanned&63)!=63||System.nanoTime()<=stop)){int i=st.cursor++;int y=20+i%67,column=i/67,x=st.cx*16+column/16,z=st.cz*16+column%16;scanned++;if(!WormNestShape.region(x,z))continue;int old=LegacyFleshShape45.block(x,y,z),replacement=FleshShape.block(x,y,z);if(old==replacement)continue;Object p=pos(x,y,z);if(!Reflect.call(level,"m_8055_|getBlockState",p).equals(palette[old])||Reflect.call(level,"m_7702_|getBlockEntity",p)!=null)continue;boolean near=false;for(Object pl:players(level))if(sq(coordinate(pl,0)-x)+sq(coordinate(pl,1)-y)+sq(coordinate(pl,2)-z)<36&&!safeNearbyCarve(replacement,y,coordinate(pl,1))){near=true;break;}if(near)st.deferred=true;else if(Boolean.TRUE.equals(Reflect.call(level,"m_7731_|setBlock",p,palette[replacement],2)))changed++;}if(st.cursor>=256*67){long key=key(st.cx,st.cz);if(st.deferred)st.later.put(key,tick+200);else{put(st.data,"chunk_"+st.cx+"_"+st.cz,true);save(st);st.done.add(key);}st.working=false;}}
    /**
     * key packs chunk x into the high 32 bits and z, masked to unsigned, into the low bits, so
     * chunk (-16, 12) gives 0xFFFFFFF00000000C and distinct pairs never collide. safeNearbyCarve
     * lets migrate write replacement 0 near a player only from the feet block upward: with feet at
     * 40.0, y 40 passes because 41 > 40.1, but y 39 fails because 40 > 40.1 is false.
     */
    private static long key(int x,int z){return(long)x<<32^z&0xffffffffL;} public static boolean safeNearbyCarve(int value,int y,double feet){return value==0&&y+1>feet+.1;} private static double sq(double v){return v*v;} private static void log(Throwable t){if(!reported){reported=true;System.err.println("[Ouvinte 4.6] Ninho de minhocas: "+t);t.printStackTrace();}} private WormNest(){}
}
