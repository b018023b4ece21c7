/*
 * Runs a per-cave story in the overworld. A player who enters a generated cave becomes its owner,
 * and walking into the house and back out turns the cave's decoration blocks into their burned
 * variants. The scene then ends by expelling everyone inside, sealing the entrance and reverting
 * the altered blocks. Each cave's state is a compound kept in the server's command storage under
 * the anchor's x_z key. Each player carries a flag compound under TAG, plus exit, return and
 * cooldown entries in persistent data. The per-player tick drives joining, phase changes and
 * exits, and calls service once per game tick per level to advance every stored scene, while event
 * handlers detach players on lifecycle changes and record player block edits so burning and
 * restoring leave them alone.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AshenGarden47 {
    /**
     * Anything in the DIM dimension counts as legacy and is routed through recoverLegacy instead
     * of the cave logic.
     */
    public static final String DIM = "ouvinte:ashen_garden", TAG = "ashenGarden47";
    /**
     * BUDGET caps how many decoration entries burn scans, and how many loaded cells restore
     * checks, per call. TIMEOUT is 12000 owner ticks, after which the visit is ended with leave.
     * CLOSE_TICKS is how long a queued exit waits before the first transfer attempt.
     */
    public static final int BUDGET = 384, TIMEOUT = 6 * 2000, CLOSE_TICKS = 14;
    private static final String RETURN = "ashenGarden48Return";
    private static final String STORE = "ouvinte:natural_garden48";
    /**
     * EXIT holds the player's pending-exit compound; ISOLATION holds the game time until which
     * isolated49 stays true after departure.
     */
    private static final String EXIT = "garden49Exit", ISOLATION = "garden49IsolationUntil";

    /**
     * One World per level object; weak keys let an unloaded level drop its cache entry.
     */
    private static final Map<Object, World> WORLDS = new WeakHashMap<>();
    /**
     * Default block states by registry id, filled on first use by material.
     */
    private static final Map<String, Object> MATERIALS = new HashMap<>();
    /**
     * Failure labels already printed, so each kind of failure logs its stack trace once.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * Players for whom the area music signal was started; membership decides whether leaving a
     * cave sends the stop signal.
     */
    private static final Set<Object> MUSIC_VISITORS51 = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Built once by changes and shared by every cave, since all offsets are relative to the
     * anchor.
     */
    private static List<Change> decorations;

    /**
     * One decoration entry: an offset from the cave anchor and the block ids it holds before and
     * after burning.
     */
    private static final class Change {
        final int x, y, z; final String before, after;
        Change(int x,int y,int z,String before,String after){this.x=x;this.y=y;this.z=z;this.before=before;this.after=after;}
    }

    private static Object tag(){return Reflect.make("net.minecraft.nbt.CompoundTag");}
    private static Object data(Object p){return FleshJourney.data(p);}
    private static Object n(Object p){return compound(data(p),TAG);}
    /**
     * CompoundTag.getCompound yields a fresh empty tag for a missing key, so reads on absent data
     * give 0, false or an empty string instead of failing.
     */
    private static Object compound(Object t,String k){return Reflect.call(t,"m_128469_|getCompound",k);}
    private static void save(Object p,Object t){Reflect.call(data(p),"m_128365_|put",TAG,t);}
    private static Object level(Object e){return Reflect.call(e,"m_9236_|level");}
    private static Object pos(int x,int y,int z){return Reflect.make("net.minecraft.core.BlockPos",x,y,z);}
    private static String dim(Object l){return Reflect.call(Reflect.call(l,"m_46472_|dimension"),"m_135782_|location").toString();}
    private static boolean bool(Object t,String k){return Boolean.TRUE.equals(Reflect.call(t,"m_128471_|getBoolean",k));}
    private static boolean has(Object t,String k){return Boolean.TRUE.equals(Reflect.call(t,"m_128441_|contains",k));}
    private static int integer(Object t,String k){return ((Number)Reflect.call(t,"m_128451_|getInt",k)).intValue();}
    private static long number(Object t,String k){return ((Number)Reflect.call(t,"m_128454_|getLong",k)).longValue();}
    private static String string(Object t,String k){return (String)Reflect.call(t,"m_128461_|getString",k);}
    private static void put(Object t,String k,int v){Reflect.call(t,"m_128405_|putInt",k,v);}
    private static void put(Object t,String k,long v){Reflect.call(t,"m_128356_|putLong",k,v);}
    private static void put(Object t,String k,boolean v){Reflect.call(t,"m_128379_|putBoolean",k,v);}
    private static void put(Object t,String k,String v){Reflect.call(t,"m_128359_|putString",k,v);}
    private static void putTag(Object t,String k,Object v){Reflect.call(t,"m_128365_|put",k,v);}
    private static void remove(Object t,String k){Reflect.call(t,"m_128473_|remove",k);}
    private static double xyz(Object e,int a){return ((Number)Reflect.call(e,a==0?"m_20185_|getX":a==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue();}
    private static int axis(Object p,int a){return ((Number)Reflect.call(p,a==0?"m_123341_|getX":a==1?"m_123342_|getY":"m_123343_|getZ")).intValue();}
    private static String id(Object p){return Reflect.call(p,"m_20148_|getUUID").toString();}
    private static boolean player(Object p){return p!=null&&Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(p);}
    private static boolean alive(Object p){return Boolean.TRUE.equals(Reflect.call(p,"m_6084_|isAlive"));}
    private static boolean exempt(Object p){return Boolean.TRUE.equals(Reflect.call(p,"m_7500_|isCreative"))||Boolean.TRUE.equals(Reflect.call(p,"m_5833_|isSpectator"));}
    private static boolean loaded(Object l,int x,int y,int z){return Boolean.TRUE.equals(Reflect.call(l,"m_46805_|hasChunkAt",pos(x,y,z)));}
    private static long now(Object l){return ((Number)Reflect.call(l,"m_46467_|getGameTime")).longValue();}
    private static Object block(Object l,Object p){return Reflect.call(l,"m_8055_|getBlockState",p);}
    private static void set(Object l,Object p,Object s){Reflect.call(l,"m_7731_|setBlock",p,s,2);}
    /**
     * Picks the first public method whose return type has the given name and whose parameters fit
     * the arguments; this is how the command storage get and set methods are reached. No match
     * throws IllegalStateException.
     */
    private static Object typed(Object target,String r,Object...a){for(Method m:target.getClass().getMethods()){if(m.getReturnType().getName().equals(r)&&Reflect.fits(m.getParameterTypes(),a)){try{return m.invoke(target,a);}catch(ReflectiveOperationException e){throw Reflect.fail("garden storage",e);}}}throw new IllegalStateException("Missing garden storage method "+r);}
    /**
     * Copies the key set so callers can remove keys from the compound while iterating over it.
     */
    private static Set<String> keys(Object t){return new HashSet<String>((Set<String>)typed(t,"java.util.Set"));}
    private static List<Object> players(Object l){return(List<Object>)Reflect.call(l,"m_6907_|players");}
    private static void log(String s,Throwable e){if(REPORTED.add(s)){System.err.println("[Ouvinte 4.9 garden] "+s+": "+e);e.printStackTrace();}}
    /**
     * Only the default state is looked up, so ids carrying block-state properties cannot be
     * represented here.
     */
    private static Object material(String id){return MATERIALS.computeIfAbsent(id,k->Reflect.call(Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getValue",Reflect.resource(k)),"m_49966_|defaultBlockState"));}
    private static void text(Object p,String key){Reflect.call(p,"m_5661_|displayClientMessage",Reflect.staticCall("net.minecraft.network.chat.Component","m_237115_|translatable",key),true);}
    private static void shadow(String a,Object p){Reflect.staticCall("com.talvalor.ouvinte.flesh.GardenShadow47",a,p);}
    // Caves are keyed by the anchor's x and z only.
    private static String key(int[] a){return a[0]+"_"+a[2];}
    private static int[] anchor(Object p){return NaturalCave48.anchorAt(level(p),xyz(p,0),xyz(p,1),xyz(p,2));}

    /**
     * Inside a cave the music signal is sent on first entry and again whenever game time is a
     * multiple of 20. With no anchor, the stop signal goes out only if the player was in the set,
     * so it is sent once per exit.
     */
    private static void areaMusic51(Object player, int[] anchor) {
        if (anchor != null) {
            if (MUSIC_VISITORS51.add(player) || now(level(player)) % 20L == 0L)
                HorrorSignals47.send(player, 11, 80, 0);
            return;
        }
        if (MUSIC_VISITORS51.remove(player)) HorrorSignals47.send(player, 11, 0, 0);
    }

    /**
     * storage and data are bound on first use. tick holds the last game time service ran and
     * starts at Long.MIN_VALUE, so the first call always proceeds.
     */
    private static final class World { Object storage,data; long tick=Long.MIN_VALUE; }
    private static int[] anchorTag(Object scene){return new int[]{integer(scene,"cx"),integer(scene,"cy"),integer(scene,"cz")};}
    /**
     * While data is null, fetches the server's command storage and reads the compound under STORE.
     * Later edits change that compound in place, and persist writes it back.
     */
    private static World world(Object level){World w=WORLDS.computeIfAbsent(level,ignored->new World());if(w.data==null){w.storage=typed(Reflect.call(level,"m_7654_|getServer"),"net.minecraft.world.level.storage.CommandStorage");w.data=typed(w.storage,"net.minecraft.nbt.CompoundTag",Reflect.resource(STORE));}return w;}
    private static void persist(World w){typed(w.storage,"void",Reflect.resource(STORE),w.data);}
    /**
     * With create false, a missing scene comes back as an unsaved empty compound, so phase reads
     * as 0 and every flag as false. With create true, the new scene starts at phase 0 and cursor 0
     * and is written at once.
     */
    private static Object scene(Object level,int[] a,boolean create){World w=world(level);String k=key(a);Object s=compound(w.data,k);if(!has(w.data,k)&&create){put(s,"cx",a[0]);put(s,"cy",a[1]);put(s,"cz",a[2]);put(s,"phase",0);put(s,"cursor",0);putTag(w.data,k,s);persist(w);}return s;}
    /**
     * The storage key is rebuilt from the scene's own cx and cz, so a scene always saves back to
     * its own slot.
     */
    private static void saveScene(Object level,Object scene){World w=world(level);putTag(w.data,key(anchorTag(scene)),scene);persist(w);}

    /**
     * Any failure reads as inactive.
     */
    public static boolean active(Object p){try{return player(p)&&bool(n(p),"active");}catch(Throwable e){return false;}}
    /**
     * A player counts as isolated while active, while an exit is pending, or until game time
     * reaches the ISOLATION timestamp, which depart sets 80 ticks ahead.
     */
    public static boolean isolated49(Object p){try{return player(p)&&(active(p)||bool(compound(data(p),EXIT),"pending")||now(level(p))<number(data(p),ISOLATION));}catch(Throwable e){return false;}}
    /**
     * An error reports the cave as closed, unlike the neighbouring checks, which fall back to
     * false.
     */
    public static boolean closed49(Object level,int[] a){try{return a!=null&&bool(scene(level,a,false),"closed49");}catch(Throwable e){log("closed cave",e);return true;}}
    /**
     * A cave with no stored scene reads as selectable because both flags default to false.
     */
    public static boolean selectable49(Object level,int[] a){try{Object s=scene(level,a,false);return!bool(s,"closed49")&&!bool(s,"complete");}catch(Throwable e){return false;}}
    /**
     * Cell offsets are relative to the anchor, matching the keys touch writes.
     */
    public static boolean untouched49(Object level,int[] a,int x,int y,int z){try{return!has(compound(scene(level,a,false),"touched"),cell(x,y,z));}catch(Throwable e){return false;}}

    public static boolean inGarden(Object l){return l!=null&&DIM.equals(dim(l));}
    /**
     * Legacy means the player is in the old garden dimension, or holds an active flag without
     * natural48.
     */
    private static boolean legacy(Object p){return inGarden(level(p))||bool(n(p),"active")&&!bool(n(p),"natural48");}
    public static boolean sameCave(Object p,Object other){return other!=null&&level(p)==level(other)&&sameCave(p,xyz(other,0),xyz(other,1),xyz(other,2));}
    /**
     * True only when the player is on an active natural visit, the point lies in a cave, and that
     * cave's anchor equals both the player's current anchor and the cave key saved at join.
     */
    public static boolean sameCave(Object p,double x,double y,double z){try{if(!active(p)||!bool(n(p),"natural48"))return false;int[] target=NaturalCave48.anchorAt(level(p),x,y,z);int[] own=anchor(p);return target!=null&&own!=null&&Arrays.equals(target,own)&&key(target).equals(string(n(p),"cave"));}catch(Throwable e){return false;}}

    /**
     * Refuses dead players, players in the house loop and legacy players. The return point is
     * stored only after NaturalCave48.teleport succeeds.
     */
    public static boolean teleportToCave(Object player){
        if(!player(player)||!alive(player)||HouseLoop47.active(player)||legacy(player))return false;
        try{
            Object ret=compound(data(player),RETURN);
            // An existing valid return point is kept, so repeated visits still return the player
            // to where the first one started.
            if(!bool(ret,"valid")){ret=tag();put(ret,"dimension",dim(level(player)));put(ret,"valid",true);for(int i=0;i<3;i++)Reflect.call(ret,"m_128347_|putDouble","return"+i,xyz(player,i));Reflect.call(ret,"m_128347_|putDouble","yaw",((Number)Reflect.call(player,"m_146908_|getYRot")).doubleValue());Reflect.call(ret,"m_128347_|putDouble","pitch",((Number)Reflect.call(player,"m_146909_|getXRot")).doubleValue());}
            if(!NaturalCave48.teleport(player))return false;
            putTag(data(player),RETURN,ret);return true;
        }catch(Throwable e){log("cave visit",e);return false;}
    }
    public static boolean begin(Object player){return teleportToCave(player);}
    /**
     * Claiming works only on a scene at phase 0 with no owner that is neither complete nor closed.
     * The player's flags record the cave key and anchor, so later ticks can tell when the player
     * has left it.
     */
    private static void join(Object player,int[] a){Object level=level(player);Object scene=scene(level,a,true);if(integer(scene,"phase")!=0||!string(scene,"owner").isEmpty()||bool(scene,"complete")||bool(scene,"closed49"))return;Object s=tag();put(s,"natural48",true);put(s,"active",true);put(s,"cave",key(a));put(s,"cx",a[0]);put(s,"cy",a[1]);put(s,"cz",a[2]);save(player,s);put(scene,"owner",id(player));put(scene,"age",0);saveScene(level,scene);text(player,"message.ouvinte.garden.enter");}
    /**
     * The owner must match the stored UUID, be alive, be neither creative nor spectator, be active
     * with the same cave key, and stand in that anchor now. Otherwise this returns null, which
     * service treats as the owner being gone.
     */
    private static Object owner(Object level,Object scene){for(Object p:players(level))if(id(p).equals(string(scene,"owner"))&&alive(p)&&!exempt(p)&&active(p)&&key(anchorTag(scene)).equals(string(n(p),"cave"))){int[] a=anchor(p);if(a!=null&&Arrays.equals(a,anchorTag(scene)))return p;}return null;}

    /**
     * Keeps only offsets whose before and after ids both exist, differ and carry no property
     * brackets. The list is sorted by y ascending so burn works upward from the lowest layer.
     */
    private static List<Change> changes(){if(decorations==null){List<Change> list=new ArrayList<>();for(int[]c:NaturalCaveShape48.decorationChanges()){int x=c[0],y=c[1],z=c[2];String before=NaturalCaveShape48.block(x,y,z,128,false),after=NaturalCaveShape48.block(x,y,z,128,true);if(before!=null&&after!=null&&!before.equals(after)&&!before.contains("[")&&!after.contains("["))list.add(new Change(x,y,z,before,after));}list.sort(Comparator.comparingInt(c->c.y));decorations=Collections.unmodifiableList(list);}return decorations;}
    /**
     * Offset keys for the altered and touched compounds. burn walks the shared list from cursor:
     * at cursor 768 on a 1000-entry list, end is min(1000, 768+384) = 1000, so it reports
     * completion. It skips touched, already-altered, unloaded or ungenerated cells, cells with
     * block entities and blocks not in their before state. It saves the altered record before
     * setting any block.
     */
    private static String cell(int x,int y,int z){return x+","+y+","+z;}

    // Applies up to BUDGET decoration changes per call, resuming from the stored cursor.
    private static boolean burn(Object level,Object scene){List<Change>list=changes();int cursor=integer(scene,"cursor");int end=Math.min(list.size(),cursor+BUDGET);int[]anchor=anchorTag(scene);Object altered=compound(scene,"altered");Object touched=compound(scene,"touched");List<Change>due=new ArrayList<>();for(;cursor<end;cursor++){Change c=list.get(cursor);String id=cell(c.x,c.y,c.z);int x=anchor[0]+c.x,y=anchor[1]+c.y,z=anchor[2]+c.z;if(has(touched,id)||has(altered,id)||!loaded(level,x,y,z)||!NaturalCave48.isGenerated(level,x,z))continue;Object pos=pos(x,y,z);Object current=block(level,pos);if(Reflect.call(level,"m_7702_|getBlockEntity",pos)!=null||!current.equals(material(c.before)))continue;put(altered,id,c.before+"|"+c.after);due.add(c);}put(scene,"cursor",cursor);putTag(scene,"altered",altered);saveScene(level,scene);for(Change c:due)set(level,pos(anchor[0]+c.x,anchor[1]+c.y,anchor[2]+c.z),material(c.after));return cursor>=list.size();}
    // Reverts altered blocks top-down, skipping cells a player has edited since.
    private static boolean restore(Object level,Object scene){Object altered=compound(scene,"altered");Object touched=compound(scene,"touched");int[]anchor=anchorTag(scene);int checked=0;List<String>order=new ArrayList<>(keys(altered));order.sort(Comparator.<String>comparingInt(id->Integer.parseInt(id.split(",")[1])).reversed());for(String id:order){if(checked>=BUDGET)break;String[]p=id.split(",");String[]state=string(altered,id).split("\\|",2);if(p.length!=3||state.length!=2){remove(altered,id);continue;}int x=anchor[0]+Integer.parseInt(p[0]),y=anchor[1]+Integer.parseInt(p[1]),z=anchor[2]+Integer.parseInt(p[2]);if(!loaded(level,x,y,z))continue;checked++;Object pos=pos(x,y,z);if(!has(touched,id)&&Reflect.call(level,"m_7702_|getBlockEntity",pos)==null&&block(level,pos).equals(material(state[1])))set(level,pos,material(state[0]));remove(altered,id);}putTag(scene,"altered",altered);saveScene(level,scene);return keys(altered).isEmpty();}

    /**
     * Compares level identity first, then the player's current anchor with the scene's anchor.
     */
    private static boolean inside(Object level,Object player,int[]anchor){if(level(player)!=level)return false;int[]a=anchor(player);return a!=null&&Arrays.equals(a,anchor);}
    /**
     * Runs only on ticks that are multiples of 20, signalling every living player inside the cave.
     */
    private static void silence(Object level,Object scene){if(now(level)%20L!=0L)return;int[]anchor=anchorTag(scene);for(Object p:players(level))if(alive(p)&&inside(level,p,anchor))HorrorSignals47.send(p,6,80,0);}
    /**
     * Returns early when an exit is already pending, so repeated calls from exitTick never push
     * the start time back.
     */
    private static void queueExit(Object player,Object scene){if(bool(compound(data(player),EXIT),"pending"))return;Object s=tag();int[]a=anchorTag(scene);put(s,"pending",true);put(s,"cx",a[0]);put(s,"cy",a[1]);put(s,"cz",a[2]);put(s,"started",now(level(player)));putTag(data(player),EXIT,s);HorrorSignals47.send(player,6,80,0);HorrorSignals47.send(player,9,100,0);}
    /**
     * Guarded to run once. It sets phase 6 with closed49 and complete, then every living player
     * inside gets shadow cleanup and a queued exit. service calls it when an owner disappears
     * during phase 2 or 3.
     */
    private static void beginEnding(Object level,Object scene){if(integer(scene,"phase")==6||bool(scene,"closed49"))return;put(scene,"phase",6);put(scene,"closed49",true);put(scene,"complete",true);put(scene,"endingAt",now(level));saveScene(level,scene);int[]anchor=anchorTag(scene);for(Object p:players(level))if(alive(p)&&inside(level,p,anchor)){shadow("cleanup",p);queueExit(p,scene);}}
    /**
     * Returns false when no exterior point exists, or when the transfer leaves the player in
     * another level or still inside a cave. Only after a confirmed exit are the flags cleared and
     * the isolation, cooldown, ignore and grace timers set from the current game time.
     */
    private static boolean depart(Object player,Object level,Object scene){int[]a=anchorTag(scene);double[]exit=NaturalCave48.exterior(level,a);if(exit==null)return false;Reflect.call(player,"m_8127_|stopRiding");Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld","transfer",player,level,exit[0],exit[1],exit[2],((Number)Reflect.call(player,"m_146908_|getYRot")).floatValue(),0.0f);Reflect.call(player,"m_20334_|setDeltaMovement",0.0,0.0,0.0);if(level(player)!=level||anchor(player)!=null)return false;areaMusic51(player,null);shadow("cleanup",player);Object s=n(player);put(s,"active",false);save(player,s);remove(data(player),EXIT);remove(data(player),RETURN);put(data(player),ISOLATION,now(level)+80);put(data(player),"garden48Cooldown",now(level)+1200);put(data(player),"garden48IgnoreCave",key(a));put(data(player),"graceUntil",now(level)+120);HorrorSignals47.send(player,6,36,0);HorrorSignals47.send(player,10,36,0);text(player,"message.ouvinte.garden.vanished49");return true;}
    /**
     * Waits CLOSE_TICKS, then tries depart on each call. Example: started 1000, now 1014 gives age
     * 14 and a first attempt. If attempts still fail at age 80, say at 1080, the player is
     * released with retryAt 1120. After retryAt, a missing exterior pushes the retry 40 ticks on,
     * while an available one restarts the count. A negative age restarts the timer at now.
     */
    private static void exitTick(Object player,Object level,Object scene){queueExit(player,scene);Object s=compound(data(player),EXIT);long now=now(level);if(bool(s,"released")){if(now<number(s,"retryAt"))return;if(NaturalCave48.exterior(level,anchorTag(scene))==null){put(s,"retryAt",now+40);putTag(data(player),EXIT,s);return;}put(s,"released",false);put(s,"started",now);putTag(data(player),EXIT,s);HorrorSignals47.send(player,9,100,0);return;}long age=now-number(s,"started");if(age<0L){put(s,"started",now);putTag(data(player),EXIT,s);HorrorSignals47.send(player,9,100,0);return;}if(age>=CLOSE_TICKS&&!depart(player,level,scene)&&age>=80L){HorrorSignals47.send(player,5,1,0);put(s,"released",true);put(s,"retryAt",now+40);putTag(data(player),EXIT,s);}}
    /**
     * Iterates a copy of the player list because departures move players between levels. The
     * entrance is sealed only once no one remains inside; the scene then drops to phase 4 with no
     * owner, so service restores the burned blocks.
     */
    private static void finishEnding(Object level,Object scene){int[]anchor=anchorTag(scene);boolean remaining=false;for(Object p:new ArrayList<>(players(level)))if(alive(p)&&inside(level,p,anchor)){exitTick(p,level,scene);if(inside(level,p,anchor))remaining=true;}if(!remaining&&NaturalCave48.sealEntrance(level,anchor)){put(scene,"sealed49",true);put(scene,"phase",4);put(scene,"cursor",0);put(scene,"owner","");saveScene(level,scene);}}

    // Phases: 0 waiting, 1 in house, 2 burning, 3 burned, 4 restoring, 5 restored, 6 ending.
    private static void service(Object level){World w=world(level);long now=now(level);if(w.tick==now)return;w.tick=now;for(String key:keys(w.data)){Object s=compound(w.data,key);if(!has(s,"cx"))continue;Object owner=owner(level,s);int p=integer(s,"phase");if(p==0||p==1||p==5)if(!bool(s,"closed49")&&now%20L==0L)plants(level,s);if(p==2||p==3||p==6)silence(level,s);if(owner==null){if(p==1){put(s,"phase",0);put(s,"owner","");saveScene(level,s);}else if(p==0&&!string(s,"owner").isEmpty()){put(s,"owner","");saveScene(level,s);}else if(p==2||p==3)beginEnding(level,s);}p=integer(s,"phase");if(p==6)finishEnding(level,s);else if(p==2&&burn(level,s)){put(s,"phase",3);put(s,"cursor",0);saveScene(level,s);if(owner!=null)text(owner,"message.ouvinte.garden.ashes");}else if(p==3){if(burn(level,s)){put(s,"cursor",0);saveScene(level,s);}}else if(p==4&&restore(level,s)){put(s,"phase",5);put(s,"complete",true);put(s,"owner","");saveScene(level,s);if(!bool(s,"closed49"))plants(level,s);}}}

    /**
     * Legacy and non-overworld players are handled first, then service advances all scenes, then
     * the player's own state. Joining is tried every 20 ticks unless the cave is the ignored one
     * or the cooldown is still running. For the owner, phase 0 becomes 1 inside the house, and 1
     * becomes 2 on stepping out, which clears the plants. In phase 3 the shadow spawns once the
     * owner is over 22 blocks horizontally from its spawn point, and its tick returning true
     * starts the ending. Any failure detaches an active player.
     */
    public static void tick(Object p){if(!player(p))return;try{if(legacy(p)){areaMusic51(p,null);if(alive(p))recoverLegacy(p);return;}Object level=level(p);if(!"minecraft:overworld".equals(dim(level))){areaMusic51(p,null);if(active(p))detach(p);if(bool(compound(data(p),EXIT),"pending")){remove(data(p),EXIT);HorrorSignals47.send(p,5,1,0);}return;}service(level);int[]current=anchor(p);areaMusic51(p,current);if(!alive(p)){if(active(p)||bool(compound(data(p),EXIT),"pending"))detach(p);remove(data(p),EXIT);return;}if(current!=null&&!closed49(level,current))NaturalCave48.repair49(level,current);if(current!=null&&closed49(level,current)){exitTick(p,level,scene(level,current,false));return;}if(bool(compound(data(p),EXIT),"pending")){remove(data(p),EXIT);HorrorSignals47.send(p,5,1,0);}if(exempt(p)||HouseLoop47.active(p)){if(active(p))detach(p);return;}if(!active(p)){if(current==null){remove(data(p),"garden48IgnoreCave");return;}if(now(level)%20L==0L&&!key(current).equals(string(data(p),"garden48IgnoreCave"))&&now(level)>=number(data(p),"garden48Cooldown"))join(p,current);return;}Object s=n(p);if(current==null||!key(current).equals(string(s,"cave"))){detach(p);return;}Object scene=scene(level,current,false);if(!id(p).equals(string(scene,"owner"))){put(s,"active",false);save(p,s);return;}int age=integer(scene,"age")+1;put(scene,"age",age);if(age>TIMEOUT){leave(p);return;}double lx=xyz(p,0)-current[0],y=xyz(p,1)-current[1],z=xyz(p,2)-current[2];int phase=integer(scene,"phase");if(phase==0&&NaturalCaveShape48.inHouse(lx,y,z)){put(scene,"phase",1);saveScene(level,scene);}else if(phase==1&&NaturalCaveShape48.outsideHouse(lx,y,z)){put(scene,"phase",2);put(scene,"cursor",0);clearPlants(level,scene);saveScene(level,scene);for(Object other:players(level))if(alive(other)&&inside(level,other,current))HorrorSignals47.send(other,6,80,0);HorrorSignals47.send(p,4,60,222);}else if(phase==3){int[]call=NaturalCaveShape48.shadowSpawn();if(!bool(scene,"shadow")&&Math.hypot(lx-call[0],z-call[2])>22){Reflect.staticCall("com.talvalor.ouvinte.flesh.GardenShadow47","spawn",p,level,current[0]+call[0]+.5,current[1]+ (double)call[1],current[2]+call[2]+.5);put(scene,"shadow",true);saveScene(level,scene);}if(bool(scene,"shadow")&&Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.flesh.GardenShadow47","tick",p))){shadow("cleanup",p);beginEnding(level,scene);}}}catch(Throwable e){log("tick",e);if(active(p))detach(p);}}

    /**
     * Handles natural visits only. If the player still owns the scene, a burning or burned scene
     * goes straight to its ending and an earlier phase resets to 0; ownership is cleared either
     * way. The player then ignores this cave and cannot join again for 1200 ticks.
     */
    private static void detach(Object p){try{Object s=n(p);if(!bool(s,"natural48"))return;shadow("cleanup",p);Object overworld=HouseLoop47.sceneLevel(p,"minecraft:overworld");if(overworld!=null){Object scene=scene(overworld,anchorTag(s),false);if(id(p).equals(string(scene,"owner"))){if(integer(scene,"phase")==2||integer(scene,"phase")==3)beginEnding(overworld,scene);if(integer(scene,"phase")<2)put(scene,"phase",0);put(scene,"owner","");saveScene(overworld,scene);}}put(s,"active",false);save(p,s);put(data(p),"garden48IgnoreCave",string(s,"cave"));put(data(p),"garden48Cooldown",now(level(p))+1200);HorrorSignals47.send(p,5,1,0);}catch(Throwable e){log("detach",e);}}
    /**
     * Tries the saved return point first and accepts it only when it is in the overworld, lies
     * outside every cave, is applied by HouseLoop47.restoreScene, and actually leaves the player
     * outside a cave. Otherwise a player who was in or owned a cave is moved to its exterior by
     * depart.
     */
    public static boolean leave(Object player){
        if(!player(player)||!alive(player))return false;
        try{
            if(legacy(player)){recoverLegacy(player);return!legacy(player);}
            // When an active player has already left the cave area, the anchor saved in the flags
            // lets depart still target that cave.
            int[]anchor=anchor(player);if(anchor==null&&active(player)&&bool(n(player),"natural48"))anchor=anchorTag(n(player));boolean owned=anchor!=null;
            NaturalCave48.cancel(player);detach(player);
            Object ret=compound(data(player),RETURN);Object overworld=HouseLoop47.sceneLevel(player,"minecraft:overworld");
            if(bool(ret,"valid")&&"minecraft:overworld".equals(string(ret,"dimension"))&&overworld!=null&&NaturalCave48.anchorAt(overworld,((Number)Reflect.call(ret,"m_128459_|getDouble","return0")).doubleValue(),((Number)Reflect.call(ret,"m_128459_|getDouble","return1")).doubleValue(),((Number)Reflect.call(ret,"m_128459_|getDouble","return2")).doubleValue())==null&&HouseLoop47.restoreScene(player,ret)&&anchor(player)==null){remove(data(player),RETURN);remove(data(player),EXIT);HorrorSignals47.send(player,5,1,0);return true;}
            // Creating the scene if absent gives depart a scene whose cx, cy and cz hold this
            // anchor.
            if(owned&&overworld!=null)return depart(player,overworld,scene(overworld,anchor,true));
            remove(data(player),EXIT);HorrorSignals47.send(player,5,1,0);return false;
        }catch(Throwable e){log("leave",e);return false;}
    }
    public static void recover(Object p){leave(p);}
    /**
     * Discards up to six plant entities recorded in the flags. If restoreScene fails, the flags
     * stay active so the next tick tries again.
     */
    private static void recoverLegacy(Object p){if(!alive(p))return;Object s=n(p);shadow("cleanup",p);Object garden=HouseLoop47.sceneLevel(p,DIM);if(garden!=null)for(int i=0;i<6;i++)discard(garden,string(s,"plant"+i));if(!HouseLoop47.restoreScene(p,s))return;put(s,"active",false);put(s,"recover",false);save(p,s);put(data(p),"redTrapped",bool(s,"redTrapped"));HorrorSignals47.send(p,5,1,0);}

    /**
     * Empty or non-UUID ids, such as the "dead" marker clearPlants writes, yield null.
     */
    private static Object entity(Object level,String id){if(id.isEmpty())return null;try{return Reflect.call(level,"m_8791_|getEntity",UUID.fromString(id));}catch(IllegalArgumentException ignored){return null;}}
    private static void discard(Object level,String id){Object e=entity(level,id);if(e!=null)Reflect.call(e,"m_146870_|discard");}
    /**
     * A slot is filled only when its chunk is loaded and generated, its key is absent, and both
     * the spot and the block above are air. Even slots get carnivorous_plant and odd ones
     * killing_vine. The UUID is stored only when the level accepts the entity.
     */
    private static void plants(Object level,Object scene){int[]anchor=anchorTag(scene);int[][]eye=NaturalCaveShape48.plants();boolean changed=false;for(int i=0;i<eye.length;i++){String key="plant"+i;int[]p=eye[i];int x=anchor[0]+p[0],y=anchor[1]+p[1],z=anchor[2]+p[2];if(!loaded(level,x,y,z)||!NaturalCave48.isGenerated(level,x,z)||has(scene,key))continue;Object base=pos(x,y,z),top=pos(x,y+1,z);if(!Boolean.TRUE.equals(Reflect.call(block(level,base),"m_60795_|isAir"))||!Boolean.TRUE.equals(Reflect.call(block(level,top),"m_60795_|isAir")))continue;Object entity=Reflect.call(NativeFlesh.type(i%2==0?"carnivorous_plant":"killing_vine"),"m_20615_|create",level);if(entity==null)continue;Reflect.call(entity,"m_7678_|moveTo",x+.5,(double)y,z+.5,0f,0f);Reflect.call(entity,"m_21530_|setPersistenceRequired");Object flags=Reflect.call(entity,"getPersistentData");put(flags,"gardenPlant47",true);put(flags,"gardenPlant48",true);put(flags,"gardenPlantCave48",key(anchor));put(flags,"gardenPlantSlot48",i);if(Boolean.TRUE.equals(Reflect.call(level,"m_7967_|addFreshEntity",entity))){put(scene,key,id(entity));changed=true;}}if(changed)saveScene(level,scene);}
    /**
     * A slot whose plant was still alive, or whose chunk is unloaded, is freed for a later
     * respawn. A slot whose plant is already gone is marked "dead", and plants skips it from then
     * on. The caller saves the scene.
     */
    private static void clearPlants(Object level,Object scene){int[]anchor=anchorTag(scene);int[][]eye=NaturalCaveShape48.plants();for(int i=0;i<eye.length;i++){String key="plant"+i;Object entity=entity(level,string(scene,key));int[]p=eye[i];boolean released=entity!=null&&alive(entity)||!loaded(level,anchor[0]+p[0],anchor[1]+p[1],anchor[2]+p[2]);if(entity!=null)Reflect.call(entity,"m_146870_|discard");if(released)remove(scene,key);else put(scene,key,"dead");}}
    /**
     * Plants count as living while the cave is open and in phase 0, 1 or 5.
     */
    public static boolean plantsLiving(Object level,double x,double y,double z){try{int[]cave=NaturalCave48.anchorAt(level,x,y,z);if(cave==null)return false;Object scene=scene(level,cave,false);int phase=integer(scene,"phase");return!bool(scene,"closed49")&&(phase<2||phase==5);}catch(Throwable e){return false;}}
    /**
     * Entities without the gardenPlant48 flag are always valid. Flagged ones must stand in their
     * own cave, in an open scene at phase 0, 1 or 5, and still be the UUID recorded in their slot.
     */
    public static boolean plantValid(Object plant){try{Object flags=Reflect.call(plant,"getPersistentData");if(!bool(flags,"gardenPlant48"))return true;Object level=level(plant);int[]cave=NaturalCave48.anchorAt(level,xyz(plant,0),xyz(plant,1),xyz(plant,2));if(cave==null||!key(cave).equals(string(flags,"gardenPlantCave48")))return false;Object scene=scene(level,cave,false);int phase=integer(scene,"phase");return!bool(scene,"closed49")&&(phase<2||phase==5)&&id(plant).equals(string(scene,"plant"+integer(flags,"gardenPlantSlot48")));}catch(Throwable e){return false;}}

    public static void interact(Object event){}
    public static void playerEvent(Object event){
        // Dispatches on the event's simple class name.
        try{Object player=Reflect.call(event,"getEntity");if(!player(player))return;String type=event.getClass().getSimpleName();if(type.equals("PlayerLoggedOutEvent"))MUSIC_VISITORS51.remove(player);
            // On clone, a legacy active flag is copied with recover set, while a natural visit is
            // detached on the old player and copied as inactive. Any pending exit is dropped and
            // the return point carries over.
            if(type.equals("Clone")){Object old=Reflect.call(event,"getOriginal");Object s=n(old);if(bool(s,"active")&&!bool(s,"natural48")){Object copy=Reflect.call(s,"m_6426_|copy");put(copy,"recover",true);save(player,copy);}else if(bool(s,"natural48")){detach(old);Object copy=Reflect.call(n(old),"m_6426_|copy");put(copy,"active",false);save(player,copy);}remove(data(player),EXIT);HorrorSignals47.send(player,5,1,0);if(has(data(old),RETURN))putTag(data(player),RETURN,Reflect.call(compound(data(old),RETURN),"m_6426_|copy"));return;}
            if(type.equals("PlayerLoggedOutEvent")&&active(player)&&!legacy(player))detach(player);if(type.equals("PlayerRespawnEvent")&&active(player)&&!legacy(player))detach(player);
            // On login any natural visit is detached, and a player who logs in inside a closed
            // cave gets a fresh queued exit.
            if(type.equals("PlayerLoggedInEvent")&&!legacy(player)){if(active(player))detach(player);remove(data(player),EXIT);HorrorSignals47.send(player,5,1,0);int[]current=anchor(player);if(current!=null&&closed49(level(player),current))queueExit(player,scene(level(player),current,false));}
            if(type.equals("PlayerLoggedOutEvent")||type.equals("PlayerRespawnEvent")){remove(data(player),EXIT);HorrorSignals47.send(player,5,1,0);}
        }catch(Throwable e){log("lifecycle",e);}
    }

    /**
     * Creates the scene if needed, so edits in caves with no stored scene are still recorded,
     * keyed by offset from the anchor.
     */
    private static void touch(Object l,Object pos){int x=axis(pos,0),y=axis(pos,1),z=axis(pos,2);int[]a=NaturalCave48.anchorAt(l,x,y,z);if(a==null)return;Object s=scene(l,a,true);Object touched=compound(s,"touched");put(touched,cell(x-a[0],y-a[1],z-a[2]),true);putTag(s,"touched",touched);saveScene(l,s);}
    /**
     * Player and level are resolved through several accessors because event types differ. In the
     * garden dimension every cancelable event is cancelled, except dimension travel flagged
     * internalTransfer. Elsewhere, uncancelled break and place events mark their positions,
     * including each replaced snapshot of a multi-place, as touched.
     */
    public static void protection(Object event){try{Object player=null,level=null;try{player=Reflect.call(event,"getEntity");}catch(Throwable ignored){}if(!player(player))try{Object other=Reflect.call(event,"getPlayer");if(player(other))player=other;}catch(Throwable ignored){}if(player!=null)try{level=level(player);}catch(Throwable ignored){}if(level==null)try{level=Reflect.call(event,"getLevel");}catch(Throwable ignored){}if(level==null)return;if(inGarden(level)){String type=event.getClass().getSimpleName();if(type.equals("EntityTravelToDimensionEvent")&&player(player)&&bool(data(player),"internalTransfer"))return;if(Boolean.TRUE.equals(Reflect.call(event,"isCancelable")))Reflect.call(event,"setCanceled",true);return;}String type=event.getClass().getSimpleName();if(!type.equals("BreakEvent")&&!type.equals("EntityPlaceEvent")&&!type.equals("EntityMultiPlaceEvent"))return;try{if(Boolean.TRUE.equals(Reflect.call(event,"isCanceled")))return;}catch(Throwable ignored){}touch(level,Reflect.call(event,"getPos"));if(type.equals("EntityMultiPlaceEvent"))try{for(Object snapshot:(Iterable<Object>)Reflect.call(event,"getReplacedBlockSnapshots"))touch(level,Reflect.call(snapshot,"getPos"));}catch(Throwable ignored){}}catch(Throwable e){log("edit ledger",e);}}

    private AshenGarden47(){}
}
