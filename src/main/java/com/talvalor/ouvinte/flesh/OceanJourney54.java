/*
 * Runs a player's round trip into the ocean dimension and the boss encounter there, keeping all
 * state in one NBT compound per server, stored in command storage and read and written
 * reflectively. Entering records where the player came from under a per-player "visits" entry. The
 * per-tick handler then keeps active players inside the realm, returns them to the island after a
 * respawn or a fall into the void, and services the world: timed collapse, chest setup, ambient
 * sound and the exit after victory. Seals, the summon, the start and the defeat change server-wide
 * flags; only after "won" is set can a player leave without force. Forge event handlers cancel or
 * trim actions that would break protected blocks or let a player leave early.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Static-only holder; the state that crosses calls lives in the three static collections and in
 * the persisted compound.
 */
public final class OceanJourney54 {
    /**
     * Dimension id compared against the string built by dim(), so inRealm is an exact match on the
     * resource location.
     */
    public static final String DIM = "ouvinte:drowned_expanse";
    /**
     * Command-storage key under which the whole server-wide compound is loaded and saved.
     */
    public static final String STORE = "ouvinte:ocean_journey54";
    /**
     * Item id that interact compares against the held stack before it consumes a seal or summons.
     */
    public static final String PEARL = "ouvinte:brine_pearl";
    /**
     * One ledger per server object; the weak keys let an entry go once nothing else holds that
     * server.
     */
    private static final Map<Object, Ledger> STORES = new WeakHashMap<>();
    /**
     * UUIDs of players currently inside move(); protection() lets their dimension-travel events
     * through so the mod's own teleports are not cancelled.
     */
    private static final Set<String> TRANSFERRING = new HashSet<>();
    /**
     * Labels already logged, so each failure label prints to stderr only once per run.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * storage is the command storage and data the compound loaded from it; data is mutated in
     * place and written back by save. serviced is the game time of the last collapse step, and
     * starting at Long.MIN_VALUE makes the first tick always differ.
     */
    private static final class Ledger { Object storage; Object data; long serviced = Long.MIN_VALUE; }
    private static Object newCompound() { return Reflect.make("net.minecraft.nbt.CompoundTag"); }
    /**
     * Typed wrappers around CompoundTag calls made through Reflect; the numeric getters unbox
     * through Number and cast, so each call must return a boxed number.
     */
    private static Object child(Object c,String k){return Reflect.call(c,"m_128469_|getCompound",k);} private static boolean has(Object c,String k){return Boolean.TRUE.equals(Reflect.call(c,"m_128441_|contains",k));} private static boolean bool(Object c,String k){return Boolean.TRUE.equals(Reflect.call(c,"m_128471_|getBoolean",k));} private static int integer(Object c,String k){return((Number)Reflect.call(c,"m_128451_|getInt",k)).intValue();} private static long number(Object c,String k){return((Number)Reflect.call(c,"m_128454_|getLong",k)).longValue();} private static double decimal(Object c,String k){return((Number)Reflect.call(c,"m_128459_|getDouble",k)).doubleValue();} private static String string(Object c,String k){return(String)Reflect.call(c,"m_128461_|getString",k);} private static void put(Object c,String k,boolean v){Reflect.call(c,"m_128379_|putBoolean",k,v);} private static void put(Object c,String k,int v){Reflect.call(c,"m_128405_|putInt",k,v);} private static void put(Object c,String k,long v){Reflect.call(c,"m_128356_|putLong",k,v);} private static void put(Object c,String k,double v){Reflect.call(c,"m_128347_|putDouble",k,v);} private static void put(Object c,String k,String v){Reflect.call(c,"m_128359_|putString",k,v);} private static void tag(Object c,String k,Object v){Reflect.call(c,"m_128365_|put",k,v);} private static void remove(Object c,String k){Reflect.call(c,"m_128473_|remove",k);}
    /**
     * World and entity helpers; dim yields the dimension's location string, such as
     * "minecraft:overworld". In xyz and axis, index 0 is X, 1 is Y and any other value falls
     * through to Z.
     */
    private static Object level(Object entity){return Reflect.call(entity,"m_9236_|level");} private static String dim(Object world){return Reflect.call(Reflect.call(world,"m_46472_|dimension"),"m_135782_|location").toString();} private static boolean client(Object world){return Boolean.TRUE.equals(Reflect.field(world,"f_46443_|isClientSide"));} private static boolean player(Object entity){return entity!=null&&Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(entity);} private static boolean alive(Object entity){return Boolean.TRUE.equals(Reflect.call(entity,"m_6084_|isAlive"));} private static String id(Object entity){return Reflect.call(entity,"m_20148_|getUUID").toString();} private static long now(Object world){return ((Number)Reflect.call(world,"m_46467_|getGameTime")).longValue();} private static double xyz(Object entity,int axis){return((Number)Reflect.call(entity,axis==0?"m_20185_|getX":axis==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue();} private static Object pos(int x,int y,int z){return Reflect.make("net.minecraft.core.BlockPos",x,y,z);} private static int axis(Object pos,int index){return((Number)Reflect.call(pos,index==0?"m_123341_|getX":index==1?"m_123342_|getY":"m_123343_|getZ")).intValue();}
    // Invokes the first public method with the given return type whose parameters accept the arguments.
    private static Object typed(Object target,String returnType,Object... args){for(Method method:target.getClass().getMethods())if(method.getReturnType().getName().equals(returnType)&&Reflect.fits(method.getParameterTypes(),args))try{return method.invoke(target,args);}catch(ReflectiveOperationException e){throw Reflect.fail("ocean ledger",e);}throw new IllegalStateException("Missing ocean ledger "+returnType);}
    /**
     * Loads the compound only while ledger.data is null, so a server's first call does the
     * reflective lookups and later calls reuse the same in-memory compound. The lookups pick the
     * server method that returns CommandStorage, then the storage method that returns CompoundTag
     * for the STORE key.
     */
    private static Ledger store(Object world){Object server=Reflect.call(world,"m_7654_|getServer");Ledger ledger=STORES.computeIfAbsent(server,key->new Ledger());if(ledger.data==null){ledger.storage=typed(server,"net.minecraft.world.level.storage.CommandStorage");ledger.data=typed(ledger.storage,"net.minecraft.nbt.CompoundTag",Reflect.resource(STORE));}return ledger;}
    /**
     * save writes the whole compound back under STORE through the storage's void method. The
     * writing visit overload re-tags "visits" onto the ledger and saves at once; this keeps the
     * write even when child returned a compound not yet stored under that key. The reading
     * overload returns the player's entry keyed by UUID string.
     */
    private static void save(Ledger ledger){typed(ledger.storage,"void",Reflect.resource(STORE),ledger.data);} private static Object visit(Object entity){return child(child(store(level(entity)).data,"visits"),id(entity));} private static void visit(Object entity,Object visitData){Ledger ledger=store(level(entity));Object visits=child(ledger.data,"visits");tag(visits,id(entity),visitData);tag(ledger.data,"visits",visits);save(ledger);} private static void log(String label,Throwable e){if(REPORTED.add(label)){System.err.println("[Ouvinte ocean] "+label+": "+e);e.printStackTrace();}}
    /**
     * sync and audio catch every failure and log it, so a missing client or sound class never
     * interrupts the caller. Because the sound label includes its name, each failing sound logs
     * once.
     */
    private static Object actor(String name,Object... arguments){return Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanEntities54",name,arguments);} private static void sync(Object entity,int stage){try{Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanClientSync54","sync",entity,stage);}catch(Throwable e){log("client state",e);}} private static void audio(Object entity,String sound,float volume,float pitch){try{Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanAudio54","play",entity,sound,volume,pitch);}catch(Throwable e){log("sound "+sound,e);}}
    /**
     * stage gives 0 outside the realm, then 3 if won, 2 while the fight runs, 1 once any seal is
     * lit, otherwise 0. ritualMask keeps the low three bits, so stored seals 5 mean seals 0 and 2
     * are lit. encounterActive turns false once "won" is set, even if "active" is still true.
     */
    public static boolean inRealm(Object world){return DIM.equals(dim(world));} public static boolean active(Object entity){return player(entity)&&bool(visit(entity),"active");} public static boolean encounterActive(Object world){return inRealm(world)&&bool(store(world).data,"active")&&!bool(store(world).data,"won");} public static boolean blood(Object world){return inRealm(world)&&bool(store(world).data,"blood");} public static boolean won(Object world){return bool(store(world).data,"won");} public static int ritualMask(Object world){return integer(store(world).data,"seals")&7;} public static int stage(Object world){if(!inRealm(world))return 0;return won(world)?3:encounterActive(world)?2:ritualMask(world)!=0?1:0;}
    /**
     * Builds the advancement path under ouvinte:ocean/, for example
     * ouvinte:ocean/leviath_defeated54.
     */
    private static void grant(Object entity,String advancement){FleshJourney.command(entity,"advancement grant @s only ouvinte:ocean/"+advancement);}
    /**
     * The finally block removes the UUID even if the transfer throws, so a failed move cannot
     * leave dimension travel permanently allowed. The player is dismounted first, and velocity and
     * fall distance are cleared after arrival.
     */
    private static void move(Object entity,Object world,double x,double y,double z,float yaw,float pitch){TRANSFERRING.add(id(entity));try{Reflect.call(entity,"m_8127_|stopRiding");Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld","transfer",entity,world,x,y,z,yaw,pitch);Reflect.call(entity,"m_20334_|setDeltaMovement",0d,0d,0d);Reflect.call(entity,"m_183634_|resetFallDistance");}finally{TRANSFERRING.remove(id(entity));}}
    /**
     * Captures the return dimension, position and view angles. If AbyssEntrance54.safeReturn gives
     * an int array of at least three cells, the position becomes that block's centre, so
     * {10,64,-3} saves x 10.5, y 64.0, z -2.5. Any failure keeps the raw position.
     */
    private static Object snapshot(Object entity){Object saved=newCompound();put(saved,"returnDim",dim(level(entity)));put(saved,"x",xyz(entity,0));put(saved,"y",xyz(entity,1));put(saved,"z",xyz(entity,2));put(saved,"yaw",((Number)Reflect.call(entity,"m_146908_|getYRot")).doubleValue());put(saved,"pitch",((Number)Reflect.call(entity,"m_146909_|getXRot")).doubleValue());try{if(Reflect.staticCall("com.talvalor.ouvinte.flesh.AbyssEntrance54","safeReturn",entity)instanceof int[] cell&&cell.length>=3){put(saved,"x",cell[0]+.5d);put(saved,"y",(double)cell[1]);put(saved,"z",cell[2]+.5d);}}catch(Throwable e){}return saved;}
    /**
     * A failure in the trench check counts as outside, which makes an unforced enter refuse
     * protected players.
     */
    private static boolean trench(Object entity){try{return Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.flesh.AbyssEntrance54","inside",level(entity),xyz(entity,0),xyz(entity,1),xyz(entity,2)));}catch(Throwable e){return false;}}
    /**
     * Unforced entry needs the overworld, and protected players must also stand in the trench. The
     * record is saved as active before moving, with a fall grace of 180 ticks from realm time. If
     * the player's level did not change, the record is saved inactive and entry fails. A player
     * already in the realm returns true with nothing changed.
     */
    public static boolean enter(Object entity){return enter(entity,false);} private static boolean enter(Object entity,boolean force){try{if(!player(entity)||!alive(entity))return false;if(inRealm(level(entity)))return true;if(!force&&(!"minecraft:overworld".equals(dim(level(entity)))||(SceneIsolation49.protectedPlayer(entity)&&!trench(entity))))return false;Object realm=HouseLoop47.sceneLevel(entity,DIM);if(realm==null)return false;Reflect.call(realm,"m_46745_|getChunkAt",pos(0,181,0));Object data=snapshot(entity);put(data,"active",true);put(data,"fallUntil",now(realm)+180L);visit(entity,data);move(entity,realm,.5d,230d,.5d,90f,65f);if(level(entity)!=realm){put(data,"active",false);visit(entity,data);return false;}initialize(realm);FleshJourney.command(entity,"effect give @s minecraft:water_breathing 20 0 true");sync(entity,stage(realm));return true;}catch(Throwable e){log("enter",e);return false;}}
    /**
     * item resolves the id through the Forge item registry. journal builds a written book whose
     * six pages are translation keys ending .0 to .5, with "resolved" set so the keys are used as
     * already-resolved page text.
     */
    private static Object item(String id,int count){Object registry=Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS");return Reflect.make("net.minecraft.world.item.ItemStack",Reflect.call(registry,"getValue",Reflect.resource(id)),count);} public static Object journal(){Object book=item("minecraft:written_book",1);Object compound=Reflect.call(book,"m_41784_|getOrCreateTag");Object pages=Reflect.make("net.minecraft.nbt.ListTag");put(compound,"title","The Sea Remembers");put(compound,"author","—");for(int index=0;index<6;index++)Reflect.call(pages,"add",Reflect.staticCall("net.minecraft.nbt.StringTag","m_129297_|valueOf","{\"translate\":\"lore.ouvinte.ocean54.castaway."+index+"\"}"));tag(compound,"pages",pages);put(compound,"resolved",true);return book;}
    /**
     * Each fixture is flagged only after its block entity was found and filled, so a missing chest
     * or lectern is retried on later calls. service calls this every 100 ticks. The chest's chunk
     * is loaded before lookup; the lectern's is not.
     */
    private static void initialize(Object world){Ledger ledger=store(world);if(!bool(ledger.data,"chest")){Object chestPos=pos(5,182,4);Reflect.call(world,"m_46745_|getChunkAt",chestPos);Object chestEntity=Reflect.call(world,"m_7702_|getBlockEntity",chestPos);if(chestEntity!=null){Reflect.call(chestEntity,"m_6836_|setItem",13,journal());Reflect.call(chestEntity,"m_6836_|setItem",10,item("minecraft:cooked_cod",16));Reflect.call(chestEntity,"m_6836_|setItem",16,item("minecraft:iron_sword",1));Reflect.call(chestEntity,"m_6836_|setItem",22,item("minecraft:iron_pickaxe",1));Reflect.call(chestEntity,"m_6596_|setChanged");put(ledger.data,"chest",true);save(ledger);}}if(!bool(ledger.data,"lectern")){Object lecternEntity=Reflect.call(world,"m_7702_|getBlockEntity",pos(3,182,4));if(lecternEntity!=null){Reflect.call(lecternEntity,"m_59536_|setBook",journal());Reflect.call(lecternEntity,"m_6596_|setChanged");put(ledger.data,"lectern",true);save(ledger);}}}
    /**
     * destination starts at the higher of the surface height and the saved y. It then scans 16
     * cells up for two empty cells in a row, for feet and head: saved y 70.3 over a surface of 64
     * starts at 70, and if 70 and 71 are clear it returns (x+.5, 70, z+.5). If no gap is found, it
     * uses the shared spawn one block above its surface.
     */
    private static boolean empty(Object world,Object pos){Object state=Reflect.call(world,"m_8055_|getBlockState",pos);return Boolean.TRUE.equals(Reflect.call(Reflect.call(state,"m_60812_|getCollisionShape",world,pos),"m_83281_|isEmpty"));} private static double[] destination(Object world,Object data){int x=(int)Math.floor(decimal(data,"x")),z=(int)Math.floor(decimal(data,"z"));Reflect.call(world,"m_46745_|getChunkAt",pos(x,64,z));int max=Math.max(((Number)Reflect.call(world,"m_6924_|getHeight",Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types","MOTION_BLOCKING_NO_LEAVES"),Integer.valueOf(x),Integer.valueOf(z))).intValue(),(int)Math.floor(decimal(data,"y")));for(int offset=0;offset<16;offset++)if(empty(world,pos(x,max+offset,z))&&empty(world,pos(x,max+offset+1,z)))return new double[]{x+.5d,(double)(max+offset),z+.5d};Object spawn=Reflect.call(world,"m_220360_|getSharedSpawnPos");int spawnX=axis(spawn,0),spawnZ=axis(spawn,2);Reflect.call(world,"m_46745_|getChunkAt",spawn);int surfaceY=((Number)Reflect.call(world,"m_6924_|getHeight",Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types","MOTION_BLOCKING_NO_LEAVES"),spawnX,spawnZ)).intValue();return new double[]{spawnX+.5d,(double)(surfaceY+1),spawnZ+.5d};}
    /**
     * Without force, leaving needs a won encounter. An empty saved dimension, or one that cannot
     * be loaded, falls back to the overworld, and a record with no x uses the world spawn. The
     * record is cleared only after the move reached the target; the player then gets water
     * breathing and slow falling, and stage 0 is synced.
     */
    public static boolean leave(Object entity,boolean force){try{if(!player(entity)||!alive(entity)||(!active(entity)&&!inRealm(level(entity))))return false;if(!force&&!won(level(entity)))return false;Object data=visit(entity);String returnDim=string(data,"returnDim");Object target=HouseLoop47.sceneLevel(entity,returnDim.isEmpty()?"minecraft:overworld":returnDim);if(target==null)target=HouseLoop47.sceneLevel(entity,"minecraft:overworld");if(target==null)return false;if(!has(data,"x")){Object spawn=Reflect.call(target,"m_220360_|getSharedSpawnPos");put(data,"x",axis(spawn,0)+.5d);put(data,"y",(double)axis(spawn,1));put(data,"z",axis(spawn,2)+.5d);}double[]ds=destination(target,data);move(entity,target,ds[0],ds[1],ds[2],(float)decimal(data,"yaw"),(float)decimal(data,"pitch"));if(level(entity)!=target)return false;put(data,"active",false);remove(data,"respawn");visit(entity,data);FleshJourney.command(entity,"effect give @s minecraft:water_breathing 30 0 true");FleshJourney.command(entity,"effect give @s minecraft:slow_falling 12 0 true");sync(entity,0);return true;}catch(Throwable e){log("leave",e);return false;}}
    /**
     * Returns the player to the island point at (4.5, 183, 0.5) with 100 ticks of fall grace and
     * clears the respawn flag. It does nothing if the realm cannot be loaded.
     */
    private static void island(Object entity,Object data){Object realm=HouseLoop47.sceneLevel(entity,DIM);if(realm==null)return;Reflect.call(realm,"m_46745_|getChunkAt",pos(0,181,0));move(entity,realm,4.5d,183d,.5d,90f,0f);put(data,"fallUntil",now(realm)+100L);remove(data,"respawn");visit(entity,data);}
    /**
     * Ignored after victory, and for a boss that is dead or in another world. Every call refreshes
     * bossId and sets all three seals, but the collapse flag, the advancement and stage-2 sync go
     * out only when the encounter was not already active.
     */
    public static void started(Object world,Object boss){if(!inRealm(world)||boss==null||!alive(boss)||level(boss)!=world)return;Ledger ledger=store(world);if(bool(ledger.data,"won"))return;boolean fresh=!bool(ledger.data,"active");put(ledger.data,"active",true);put(ledger.data,"blood",true);put(ledger.data,"seals",7);put(ledger.data,"bossId",id(boss));if(fresh)put(ledger.data,"collapse",true);save(ledger);if(fresh)for(Object other:(List<?>)Reflect.call(world,"m_6907_|players")){grant(other,"sea_god_awakened54");sync(other,2);}}
    /**
     * Counts only a dead boss whose UUID matches the stored bossId during an active, unwon
     * encounter. It then sets won, grants the advancement and syncs stage 3 to every player in the
     * world.
     */
    public static void defeated(Object world,Object boss){try{if(!inRealm(world)||boss==null||alive(boss)||level(boss)!=world)return;Ledger ledger=store(world);if(!bool(ledger.data,"active")||bool(ledger.data,"won")||!id(boss).equals(string(ledger.data,"bossId")))return;put(ledger.data,"active",false);put(ledger.data,"won",true);put(ledger.data,"blood",true);save(ledger);for(Object other:(List<?>)Reflect.call(world,"m_6907_|players")){grant(other,"leviath_defeated54");sync(other,3);}}catch(Throwable e){log("victory",e);}}
    // Floods up to 48 fragile blocks per call, leaving cells that players have altered untouched.
    private static void collapse(Object world,Ledger ledger){if(!bool(ledger.data,"collapse"))return;List<int[]>list=OceanRealm54.fragile();int integer=integer(ledger.data,"collapseIndex");int min=Math.min(integer+48,list.size());Object touched=child(ledger.data,"touched");for(int index=integer;index<min;index++){int[]cell=list.get(index);Object cellPos=pos(cell[0],cell[1],cell[2]);if(!Boolean.TRUE.equals(Reflect.call(world,"m_46805_|hasChunkAt",cellPos)))return;if(!has(touched,cellKey(cell[0],cell[1],cell[2]))&&Reflect.call(world,"m_7702_|getBlockEntity",cellPos)==null&&Reflect.call(world,"m_8055_|getBlockState",cellPos).equals(NaturalCave48.state(OceanRealm54.material(cell[0],cell[1],cell[2]))))Reflect.call(world,"m_7731_|setBlock",cellPos,NaturalCave48.state("minecraft:water[level=0]"),3);}put(ledger.data,"collapseIndex",min);if(min>=list.size())put(ledger.data,"collapse",false);save(ledger);}
    // Records player-altered cells around the temple so the collapse skips them.
    private static String cellKey(int x,int y,int z){return x+","+y+","+z;} private static void touch(Object world,Object pos){int x=axis(pos,0),y=axis(pos,1),z=axis(pos,2);if(Math.abs(x-144)>24||Math.abs(z)>24||y<81||y>103)return;Ledger ledger=store(world);Object touched=child(ledger.data,"touched");put(touched,cellKey(x,y,z),true);tag(ledger.data,"touched",touched);save(ledger);}
    /**
     * Several players may call this in one tick, but serviced limits the collapse to one step of
     * 48 cells per game tick. With no encounter running, the first ambient check only schedules: a
     * next time of 0 plays nothing. Later gaps are 440 plus floorMod(hash+now, 321), so between
     * 440 and 760 ticks. After victory, standing in the box around (0.5, 181–187, −9.5) triggers
     * an unforced leave.
     */
    private static void service(Object entity){OceanCaverns55.tick(entity);Object world=level(entity);Ledger ledger=store(world);long now=now(world);if(ledger.serviced!=now){ledger.serviced=now;collapse(world,ledger);}if(now%100L==0L){initialize(world);FleshJourney.command(entity,"effect give @s minecraft:water_breathing 12 0 true");}if(now%20L==0L){actor("maintain",entity);sync(entity,stage(world));if(won(world)){Object victoryData=visit(entity);if(!bool(victoryData,"victoryAward")){grant(entity,"leviath_defeated54");put(victoryData,"victoryAward",true);visit(entity,victoryData);}FleshJourney.command(entity,"particle minecraft:reverse_portal 0.5 184 -9.5 0.75 1.2 0.03 0.03 28 force @s");}}if(now%20L==0L&&!encounterActive(world)){Object ambient=visit(entity);long number=number(ambient,"ambientNext");if(number<=now){if(number>0L)audio(entity,Math.floorMod(now/20L,3)==0?"abyss_ambient54":"ocean_distant54",.65f,1f);put(ambient,"ambientNext",now+440L+Math.floorMod(id(entity).hashCode()+(int)now,321));visit(entity,ambient);}}if(won(world)&&Math.abs(xyz(entity,0)-.5d)<1.35d&&Math.abs(xyz(entity,2)+9.5d)<1.1d&&xyz(entity,1)>=181d&&xyz(entity,1)<187d)leave(entity,false);}
    /**
     * Runs at the END phase only. A player found in the realm with no active record gets a fresh
     * one returning to the overworld. Because the ledger is per server, won(world) read from
     * another dimension sees the realm's flag: an active player outside the realm is pulled back
     * to the island until victory and only then marked inactive. Dropping below y 2 also returns
     * the player to the island.
     */
    public static void playerTick(Object event){if(WorldPeace452.suppress(event))return;try{if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;Object player=Reflect.field(event,"player");if(!player(player))return;Object world=level(player);Object data=visit(player);if(!bool(data,"active")&&!inRealm(world))return;if(!alive(player))return;if(!bool(data,"active")&&inRealm(world)){data=newCompound();put(data,"active",true);put(data,"returnDim","minecraft:overworld");visit(player,data);}if(bool(data,"respawn")||(!inRealm(world)&&bool(data,"active")&&!won(world))){island(player,data);return;}if(!inRealm(world)){put(data,"active",false);visit(player,data);sync(player,0);return;}if(number(data,"fallUntil")>now(world))Reflect.call(player,"m_183634_|resetFallDistance");if(xyz(player,1)<2d){island(player,data);return;}service(player);}catch(Throwable e){log("tick",e);}}
    /**
     * On Clone, the original's active record is copied to the new entity's UUID with respawn set.
     * Respawn sets the flag directly, and logging in outside the realm sets it too, so the next
     * tick in playerTick calls island().
     */
    public static void playerEvent(Object event){try{Object entity=Reflect.call(event,"getEntity");if(!player(entity))return;String simpleName=event.getClass().getSimpleName();if(simpleName.equals("Clone")){Object prior=visit(Reflect.call(event,"getOriginal"));if(bool(prior,"active")){put(prior,"respawn",true);visit(entity,prior);}return;}Object data=visit(entity);if(simpleName.equals("PlayerRespawnEvent")&&bool(data,"active")){put(data,"respawn",true);visit(entity,data);}if(simpleName.equals("PlayerLoggedInEvent")&&bool(data,"active")){if(!inRealm(level(entity))){put(data,"respawn",true);visit(entity,data);}sync(entity,stage(level(entity)));}}catch(Throwable e){log("lifecycle",e);}}
    /**
     * Cells that are ritual or story blocks; explosions, breaks and placements treat them as
     * untouchable.
     */
    private static void cancel(Object event){Reflect.call(event,"setCanceled",true);} private static boolean protectedCell(Object pos){int x=axis(pos,0),y=axis(pos,1),z=axis(pos,2);return OceanRealm54.ritualBlock(x,y,z)||OceanRealm54.storyBlock(x,y,z);}
    /**
     * Dispatches on the event's simple class name. Pistons are blocked in the realm within the box
     * x 104–184, y 65–97, z −40–40 around the temple and the box x −14–22, y 166–198, z −14–22
     * around the island. Explosions only lose protected cells from their list. For a multi-place,
     * any protected replaced block cancels the whole event, while the other cells are still
     * recorded by touch.
     */
    public static void protection(Object event){if(WorldPeace452.suppress(event))return;try{String simpleName=event.getClass().getSimpleName();Object entity=null;try{entity=Reflect.call(event,"getEntity");}catch(Throwable e){}if(simpleName.equals("EntityTravelToDimensionEvent")){if(player(entity)&&active(entity)&&!won(level(entity))&&!TRANSFERRING.contains(id(entity)))cancel(event);return;}if(simpleName.equals("LivingFallEvent")){if(player(entity)&&active(entity)&&number(visit(entity),"fallUntil")>now(level(entity))){Reflect.call(event,"setDamageMultiplier",0f);Reflect.call(entity,"m_183634_|resetFallDistance");}return;}if(simpleName.equals("PortalSpawnEvent")){Object portalWorld=Reflect.call(event,"getLevel");if(!client(portalWorld)&&inRealm(portalWorld)&&!won(portalWorld))cancel(event);return;}if(simpleName.equals("Pre")&&event.getClass().getName().contains("PistonEvent")){Object pistonWorld=Reflect.call(event,"getLevel");if(!client(pistonWorld)&&inRealm(pistonWorld)){Object piston=Reflect.call(event,"getPos");int x=axis(piston,0),y=axis(piston,1),z=axis(piston,2);if((Math.abs(x-144)<=40&&Math.abs(y-81)<=16&&Math.abs(z)<=40)||(Math.abs(x-4)<=18&&Math.abs(y-182)<=16&&Math.abs(z-4)<=18))cancel(event);}return;}if(simpleName.equals("Detonate")){Object detonateWorld=Reflect.call(event,"getLevel");if(!client(detonateWorld)&&inRealm(detonateWorld))((List<?>)Reflect.call(event,"getAffectedBlocks")).removeIf(OceanJourney54::protectedCell);return;}if(!simpleName.equals("BreakEvent")&&!simpleName.equals("EntityPlaceEvent")&&!simpleName.equals("EntityMultiPlaceEvent"))return;Object world=Reflect.call(event,"getLevel");if(client(world)||!inRealm(world))return;Object pos=Reflect.call(event,"getPos");if(protectedCell(pos)){cancel(event);return;}touch(world,pos);if(simpleName.equals("EntityMultiPlaceEvent"))for(Object snapshot:(Iterable<?>)Reflect.call(event,"getReplacedBlockSnapshots")){Object snapshotPos=Reflect.call(snapshot,"getPos");if(protectedCell(snapshotPos))cancel(event);else touch(world,snapshotPos);}}catch(Throwable e){log("protection",e);}}
    /**
     * itemId gives the registry key string that interact compares with PEARL; consume takes
     * exactly one item from the stack.
     */
    private static String itemId(Object stack){return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getKey",Reflect.call(stack,"m_41720_|getItem")).toString();} private static void consume(Object stack){Reflect.call(stack,"m_41774_|shrink",1);}
    // Each seal sets one bit of the ritual mask; all three lit allow the summon at the altar.
    public static void interact(Object event){try{if(!event.getClass().getSimpleName().equals("RightClickBlock"))return;Object entity=Reflect.call(event,"getEntity");if(!player(entity)||!alive(entity)||!inRealm(level(entity)))return;Object pos=Reflect.call(event,"getPos"),world=level(entity);int x=axis(pos,0),y=axis(pos,1),z=axis(pos,2);if(!OceanRealm54.ritualBlock(x,y,z))return;cancel(event);if(won(world)||encounterActive(world))return;Object hand=Reflect.call(event,"getHand"),stack=Reflect.call(entity,"m_21120_|getItemInHand",hand);if(!PEARL.equals(itemId(stack))||Boolean.TRUE.equals(Reflect.call(stack,"m_41619_|isEmpty")))return;Ledger ledger=store(world);int ritualMask=ritualMask(world);for(int index=0;index<3;index++){int[]seal=OceanRealm54.SEALS[index];if(x==seal[0]&&y==seal[1]&&z==seal[2]){if((ritualMask&(1<<index))!=0)return;consume(stack);put(ledger.data,"seals",ritualMask|(1<<index));save(ledger);Reflect.call(world,"m_7731_|setBlock",pos,NaturalCave48.state("minecraft:sea_lantern"),3);audio(entity,"ocean_vegetation54",.65f,1f);sync(entity,stage(world));return;}}if(x==144&&z==0&&(y==81||y==82)&&ritualMask==7){Object leviath=actor("summonLeviath",world,entity);if(leviath!=null){consume(stack);started(world,leviath);}}}catch(Throwable e){log("ritual interaction",e);}}
    /**
     * Needs permission level 2 and returns 1 on success, 0 otherwise, including for unknown text.
     * Apart from exit and enter, each subcommand first force-enters a player who is outside the
     * realm. "boss" summons through OceanEntities54 without seals and without calling started.
     */
    public static int command(Object source,String text){try{if(!Boolean.TRUE.equals(Reflect.call(source,"m_6761_|hasPermission",2)))return 0;Object player=Reflect.call(source,"m_81375_|getPlayerOrException");if(text.equals("exit")||text.equals("sair"))return leave(player,true)?1:0;if(text.equals("enter")||text.equals("entrar"))return enter(player,true)?1:0;if(!inRealm(level(player))&&!enter(player,true))return 0;if(text.equals("temple")||text.equals("templo")){move(player,level(player),144.5d,86d,12.5d,180f,0f);FleshJourney.command(player,"effect give @s minecraft:water_breathing 20 0 true");return 1;}if(text.equals("ritual")){FleshJourney.command(player,"give @s ouvinte:brine_pearl 4");move(player,level(player),144.5d,84d,12.5d,180f,0f);return 1;}if(!text.equals("boss"))return 0;return actor("summonLeviath",level(player),player)!=null?1:0;}catch(Throwable e){log("test command",e);return 0;}}
    /**
     * Blocks instantiation, since every member is static.
     */
    private OceanJourney54(){}
}
