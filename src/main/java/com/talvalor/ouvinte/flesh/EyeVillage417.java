/*
 * Runs a timed dream scene for server players, keeping all progress in a compound stored under TAG
 * in each player's persistent data. A sleeping player past the cooldown may be pulled into the
 * village dimension. Health, food and the current scene are saved first, and the inventory is
 * cleared. Each player tick then advances a numbered stage: arrival, a prayer followed by reading
 * at a lectern, a move to the awake variant, shrinking flesh walls, and finally exit, which
 * restores the saved state. register hooks the world feature, event listeners and commands. The
 * static sets hold transient per-session bookkeeping.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

public final class EyeVillage417 {
    public static final String DIM = "ouvinte:eye_village";
    public static final String AWAKE = "ouvinte:eye_village_awake";
    public static final String TAG = "eyeVillage417";
    /**
     * Set only at the end of register, so a registration that throws partway is retried on the
     * next call.
     */
    private static boolean registered;
    /**
     * UUIDs already counted as asleep, so one continuous sleep rolls for entry only once; cleared
     * on waking or logout.
     */
    private static final Set<UUID> SLEEPING = new HashSet<>();
    /**
     * UUIDs of players being teleported by this class; lifecycle and protect skip them so the
     * dimension change caused by transfer or exit is not treated as an interruption.
     */
    private static final Set<UUID> TRANSFERRING = new HashSet<>();
    /**
     * Keys of exception class name plus message, so each distinct failure prints its stack trace
     * once.
     */
    private static final Set<String> ERRORS = new HashSet<>();
    static Object level(Object e){return Reflect.call(e,"m_9236_|level");}
    /**
     * World-generation regions are unwrapped to their server level before reading the dimension
     * id, returned as a "namespace:path" string.
     */
    static String dim(Object w){ if(Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(w)) w=Reflect.call(w,"m_6018_|getLevel"); return Reflect.call(Reflect.call(w,"m_46472_|dimension"),"m_135782_|location").toString();}
    /**
     * True for the village dimension or its awake variant; a null level is false.
     */
    public static boolean realm(Object level){return level!=null&&(DIM.equals(dim(level))||AWAKE.equals(dim(level)));}
    /**
     * These only widen an existing decision b to true; they never turn it false.
     */
    public static boolean isolated(boolean b,Object l){return b||realm(l);}
    public static boolean protectedScene(boolean b,Object l){return b||active(l)||ReturnHome418.active(l);}
    static Object data(Object e){return Reflect.call(e,"getPersistentData");}
    /**
     * getCompound yields an empty compound when the key is absent, so a player never entered reads
     * as inactive with zero counters.
     */
    static Object state(Object e){return Reflect.call(data(e),"m_128469_|getCompound",TAG);}
    static Object tag(){return Reflect.make("net.minecraft.nbt.CompoundTag");}
    static void save(Object e,Object s){Reflect.call(data(e),"m_128365_|put",TAG,s);}
    static void set(Object s,String k,int v){Reflect.call(s,"m_128405_|putInt",k,v);} static int num(Object s,String k){return ((Number)Reflect.call(s,"m_128451_|getInt",k)).intValue();}
    static void flag(Object s,String k,boolean v){Reflect.call(s,"m_128379_|putBoolean",k,v);} static boolean flag(Object s,String k){return Boolean.TRUE.equals(Reflect.call(s,"m_128471_|getBoolean",k));}
    /**
     * Only server players can be active; the answer comes from the persisted "active" flag.
     */
    public static boolean active(Object e){return e!=null&&serverPlayer(e)&&flag(state(e),"active");}
    static boolean serverPlayer(Object e){ return e!=null&&Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(e); }
    /**
     * The axis argument picks 0 for X, 1 for Y, and any other value for Z.
     */
    static UUID id(Object e){return(UUID)Reflect.call(e,"m_20148_|getUUID");} static double xyz(Object e,int i){return((Number)Reflect.call(e,i==0?"m_20185_|getX":i==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue();} static long time(Object e){return((Number)Reflect.call(level(e),"m_46467_|getGameTime")).longValue();}
    /**
     * Flag 2 on setBlock sends the change to clients.
     */
    static Object pos(int x,int y,int z){return Reflect.make("net.minecraft.core.BlockPos",x,y,z);} static void block(Object l,int x,int y,int z,String id){Reflect.call(l,"m_7731_|setBlock",pos(x,y,z),NaturalCave48.state(id),2);}
    static Object book(boolean awake,int seed){return BookArchive432.eye(awake,seed);} static Object item(String id,int count){Object item=Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getValue",Reflect.resource(id));return Reflect.make("net.minecraft.world.item.ItemStack",item,count);}
    /**
     * The feature goes through a deferred register on the mod event bus; game events use the Forge
     * bus via on.
     */
    public static synchronized void register(){ if(registered) return; Object r=Reflect.staticCall("net.minecraftforge.registries.DeferredRegister","create",Reflect.stat("net.minecraftforge.registries.ForgeRegistries","FEATURES"),"ouvinte"); Reflect.call(r,"register","eye_village417",(Supplier<Object>)()->Reflect.make("com.talvalor.ouvinte.flesh.EyeVillageFeature417",Reflect.stat("net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration","f_67815_|CODEC"))); Reflect.call(r,"register",Reflect.call(Reflect.staticCall("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext","get"),"getModEventBus"));
        on("net.minecraftforge.event.TickEvent$PlayerTickEvent",EyeVillage417::tickEvent); on("net.minecraftforge.event.RegisterCommandsEvent",EyeVillage417::commands);
        for(String n:new String[]{"Clone","PlayerLoggedInEvent","PlayerLoggedOutEvent","PlayerRespawnEvent","PlayerChangedDimensionEvent"}) on("net.minecraftforge.event.entity.player.PlayerEvent$"+n,EyeVillage417::lifecycle);
        on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock",EyeVillage417::interact);
        for(String n:new String[]{"net.minecraftforge.event.entity.living.LivingAttackEvent","net.minecraftforge.event.entity.living.LivingDeathEvent","net.minecraftforge.event.entity.living.LivingDropsEvent","net.minecraftforge.event.entity.EntityTravelToDimensionEvent","net.minecraftforge.event.level.BlockEvent$BreakEvent","net.minecraftforge.event.level.BlockEvent$EntityPlaceEvent"}) on(n,EyeVillage417::protect);
        for(String n:new String[]{"PlayerLoggedOutEvent","PlayerRespawnEvent","PlayerChangedDimensionEvent"}) on("net.minecraftforge.event.entity.player.PlayerEvent$"+n,ReturnHome418::lifecycle); registered=true; }
    /**
     * Listeners run at highest priority, and the false argument means events already canceled are
     * not delivered.
     */
    static void on(String c,Consumer<Object> f){ Reflect.call(Reflect.stat("net.minecraftforge.common.MinecraftForge","EVENT_BUS"),"addListener",Reflect.stat("net.minecraftforge.eventbus.api.EventPriority","HIGHEST"),false,Reflect.type(c),f); }
    /**
     * The origin snaps to its chunk's minimum corner, for example x = -5 gives floorDiv(-5,16)*16
     * = -16, covering x -16 to -1.
     */
    public static boolean place(Object context){Object level=Reflect.call(context,"m_159774_|level"); if(!realm(level))return false; Object origin=Reflect.call(context,"m_159777_|origin"); int minX=Math.floorDiv(((Number)Reflect.call(origin,"m_123341_|getX")).intValue(),16)*16; int minZ=Math.floorDiv(((Number)Reflect.call(origin,"m_123343_|getZ")).intValue(),16)*16; boolean awake=AWAKE.equals(dim(level));
        // Every position of the 16x16 area from y 64 to 79 is written, so the shape fully replaces
        // that slab.
        for(int x=minX;x<minX+16;x++)for(int z=minZ;z<minZ+16;z++)for(int y=64;y<=79;y++)block(level,x,y,z,EyeVillageShape417.block(x,y,z,awake));
        // Runs after all blocks are set so the block entities exist. Lecterns get a book seeded by
        // x+z. Chests get slot 13 (an awake book, or 2 paper) and slot 10 (3 bread).
        for(int x=minX;x<minX+16;x++)for(int z=minZ;z<minZ+16;z++){ if(EyeVillageShape417.book(x,65,z,awake)){Object b=Reflect.call(level,"m_7702_|getBlockEntity",pos(x,65,z)); if(b!=null)Reflect.call(b,"m_59536_|setBook",book(awake,x+z));} if(EyeVillageShape417.chest(x,65,z)){Object c=Reflect.call(level,"m_7702_|getBlockEntity",pos(x,65,z)); if(c!=null){Reflect.call(c,"m_6836_|setItem",13,awake?book(true,x+z):item("minecraft:paper",2));Reflect.call(c,"m_6836_|setItem",10,item("minecraft:bread",3));}}}
        return true;}
    /**
     * Returns 1 on success and 0 otherwise, which doubles as the command result. Scene, food and
     * health are captured into s before the inventory is cleared. The origin offset is
     * floorMod(slot,4000)*4096, for example slot 4001 gives 4096, and stage 0 uses it as the
     * arrival x.
     */
    public static int enter(Object p){if(WorldPeace452.suppress(p))return 0;if(!serverPlayer(p)||active(p)||SceneIsolation49.protectedPlayer(p))return 0; Object dest=HouseLoop47.sceneLevel(p,DIM);if(dest==null)return 0; Object s=tag(); HouseLoop47.captureScene(p,s); Reflect.call(Reflect.call(p,"m_36324_|getFoodData"),"m_38719_|addAdditionalSaveData",s); Reflect.call(s,"m_128350_|putFloat","dreamHealth",Reflect.call(p,"m_21223_|getHealth")); flag(s,"active",true); set(s,"stage",0); set(s,"age",0); set(s,"origin",Math.floorMod(HouseLoop47.sceneSlot(p),4000)*4096); save(p,s); Reflect.call(Reflect.call(p,"m_150109_|getInventory"),"m_6211_|clearContent"); Reflect.call(Reflect.call(p,"m_150109_|getInventory"),"m_6596_|setChanged"); if(Boolean.TRUE.equals(Reflect.call(p,"m_5803_|isSleeping")))Reflect.call(p,"m_6145_|stopSleepInBed",true,true); HorrorSignals47.send(p,9,60,0); return 1;}
    /**
     * The finally block removes the player from TRANSFERRING even if the teleport throws; velocity
     * is zeroed after arrival.
     */
    static void transfer(Object p,Object level,double x,double y,double z){TRANSFERRING.add(id(p)); try{Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld","transfer",p,level,x,y,z,180F,0F);Reflect.call(p,"m_20334_|setDeltaMovement",0D,0D,0D);}finally{TRANSFERRING.remove(id(p));}}
    /**
     * If restoreScene fails it returns 0 and the state stays active. The cooldown sits beside the
     * TAG compound as game time plus 72000 ticks, one hour at 20 ticks per second.
     */
    public static int exit(Object p){ if(!active(p)) return 0; Object s=state(p); TRANSFERRING.add(id(p)); try{ if(!HouseLoop47.restoreScene(p,s)) return 0; Reflect.call(Reflect.call(p,"m_36324_|getFoodData"),"m_38715_|readAdditionalSaveData",s); Reflect.call(p,"m_21153_|setHealth",Reflect.call(s,"m_128457_|getFloat","dreamHealth")); flag(s,"active",false); save(p,s); Reflect.call(data(p),"m_128356_|putLong",TAG+"Cooldown",time(p)+72000L); HorrorSignals47.send(p,10,28,0);}finally{TRANSFERRING.remove(id(p));} return 1;}
    /**
     * Only the END phase is handled. Any throwable marks an active player for recovery and exits
     * at once, so an error cannot leave them stuck.
     */
    public static void tickEvent(Object e){ if(WorldPeace452.suppress(e))return; if(!"END".equals(String.valueOf(Reflect.field(e,"phase")))) return; Object p=Reflect.field(e,"player"); if(!serverPlayer(p))return; try{CastleChunks417.tick(p);tick(p);ReturnHome418.tick(p);}catch(Throwable t){if(ERRORS.add(t.getClass().getName()+t.getMessage()))t.printStackTrace(); if(active(p)){flag(state(p),"recover",true);exit(p);}}}
    /**
     * Entry is rolled only on the first sleeping tick past the cooldown, passing when
     * floorMod(hash ^ time, 6) is 0, about one time in six. While active, total over 12000 ticks
     * or y below 40 forces an exit.
     */
    static void tick(Object p){ if(WorldPeace452.suppress(p))return; if(!active(p)){ if(!Boolean.TRUE.equals(Reflect.call(p,"m_5803_|isSleeping")))SLEEPING.remove(id(p)); else if(SLEEPING.add(id(p))&&time(p)>((Number)Reflect.call(data(p),"m_128454_|getLong",TAG+"Cooldown")).longValue()&&Math.floorMod(id(p).hashCode()^(int)time(p),6)==0)enter(p); return; } Object s=state(p); if(flag(s,"recover")){exit(p);return;} int age=num(s,"age")+1,stage=num(s,"stage"); set(s,"age",age); set(s,"total",num(s,"total")+1); if(num(s,"total")>12000||xyz(p,1)<40){exit(p);return;}
        // Arrival at origin x + 0.5, y 65, z 35.5 happens at age 30; stage 1 starts at age 60.
        if(stage==0){ if(age==30) transfer(p,HouseLoop47.sceneLevel(p,DIM),num(s,"origin")+0.5,65,35.5); if(age>=60){HorrorSignals47.send(p,10,28,0);set(s,"stage",1);set(s,"age",0);} return;}
        // From stage 1 onward, leaving both realm dimensions ends the scene.
        if(!realm(level(p))){exit(p);return;}
        // prayerPending comes from interact; opening a real lectern menu afterwards sets reading,
        // and closing it moves to stage 2.
        if(stage==1){ Object m=Reflect.field(p,"f_36096_|containerMenu"); boolean lectern=m!=null&&m.getClass().getSimpleName().equals("LecternMenu");boolean realLectern=m!=null&&Reflect.type("net.minecraft.world.inventory.LecternMenu").isInstance(m); if(flag(s,"prayerPending")&&realLectern)flag(s,"reading",true); if(flag(s,"reading")&&!realLectern){set(s,"stage",2);set(s,"age",0);HorrorSignals47.send(p,9,60,0);} return;}
        // Same coordinates, but in the awake level.
        if(stage==2){ if(age==30) transfer(p,HouseLoop47.sceneLevel(p,AWAKE),xyz(p,0),xyz(p,1),xyz(p,2)); if(age>=60){set(s,"stage",3);set(s,"age",0);HorrorSignals47.send(p,10,28,0);} return;}
        // Stage 3 lasts 1200 ticks, or ends from 300 once a second prayer is set. The floored
        // position becomes the wall centre, and the radius starts at 64.
        if(stage==3){ if(age>=1200||(age>=300&&flag(s,"secondPrayer"))){set(s,"stage",4);set(s,"age",0);set(s,"cx",(int)Math.floor(xyz(p,0)));set(s,"cz",(int)Math.floor(xyz(p,2)));set(s,"radius",64);set(s,"wallCursor",0);} return;}
        // builds a square wall of flesh around the centre, up to 1024 blocks per tick, shrinking the radius by 2 after each ring
        if(stage==4){ int r=num(s,"radius"),cx=num(s,"cx"),cz=num(s,"cz"); if(r<=2||EyeVillageShape417.caught(xyz(p,0),xyz(p,2),cx,cz,r)){set(s,"stage",5);set(s,"age",0);HorrorSignals47.send(p,9,40,0);return;} int cursor=num(s,"wallCursor"),side=2*r+1,h=40,perim=side*4,limit=perim*h,n=0; while(n<1024&&cursor<limit){int y=65+(cursor%h),ring=cursor/h,seg=ring/side,i=(ring%side)-r,dx=seg==0?-r:seg==1?r:i,dz=seg==2?-r:seg==3?r:i; Object bp=pos(cx+dx,y,cz+dz); if(Boolean.TRUE.equals(Reflect.call(level(p),"m_46805_|hasChunkAt",bp)))block(level(p),cx+dx,y,cz+dz,cursor%23==0?"ouvinte:flesh_nerve":"ouvinte:living_flesh"); cursor++;n++;} if(cursor>=limit){set(s,"radius",r-2);set(s,"wallCursor",0);}else set(s,"wallCursor",cursor);return;}
        // Stage 5 holds 30 ticks after capture before exiting.
        if(stage==5&&age>=30)exit(p);}
    /**
     * Only prayer positions count: stage 1 sets the first prayer, and stage 3 the second.
     */
    public static void interact(Object e){ Object p=Reflect.call(e,"getEntity"); if(!active(p)||!realm(level(p))) return; Object s=state(p); Object bp=Reflect.call(e,"getPos"); if(EyeVillageShape417.prayer(((Number)Reflect.call(bp,"m_123341_|getX")).intValue(),((Number)Reflect.call(bp,"m_123342_|getY")).intValue(),((Number)Reflect.call(bp,"m_123343_|getZ")).intValue())){if(num(s,"stage")==1)flag(s,"prayerPending",true); if(num(s,"stage")==3)flag(s,"secondPrayer",true);}}
    /**
     * On Clone, an active original's state is copied to the new player with recover set, so the
     * next tick exits and restores.
     */
    public static void lifecycle(Object e){String n=e.getClass().getSimpleName();Object p=Reflect.call(e,"getEntity"); if(!serverPlayer(p))return; if(n.equals("Clone")){Object old=Reflect.call(e,"getOriginal"); if(active(old)){Object s=Reflect.call(state(old),"m_6426_|copy");flag(s,"recover",true);save(p,s);} return;}
        // Logins, respawns and dimension changes not caused by this class mark the scene for
        // recovery.
        if(n.equals("PlayerLoggedOutEvent")){SLEEPING.remove(id(p));return;} if(active(p)&&!TRANSFERRING.contains(id(p))&&(n.equals("PlayerLoggedInEvent")||n.equals("PlayerRespawnEvent")||n.equals("PlayerChangedDimensionEvent"))){Object s=state(p);flag(s,"recover",true);save(p,s);}}
    /**
     * Events expose the player through getEntity or getPlayer. For an active player, cancelable
     * events are canceled; a death also sets health to 1 and requests recovery.
     */
    public static void protect(Object e){ Object p=null; try{p=Reflect.call(e,"getEntity");}catch(RuntimeException missing){try{p=Reflect.call(e,"getPlayer");}catch(RuntimeException stillMissing){}} if(active(p)&&!TRANSFERRING.contains(id(p))){ if(Boolean.TRUE.equals(Reflect.call(e,"isCancelable")))Reflect.call(e,"setCanceled",true); if(e.getClass().getSimpleName().equals("LivingDeathEvent")){Reflect.call(p,"m_21153_|setHealth",1F);flag(state(p),"recover",true);}}}
    /**
     * Builds a literal node requiring permission level 2. A Proxy implements Command, and its run
     * resolves the executing player and returns the action's int.
     */
    private static Object node(String name,ToIntFunction<Object> action){Object builder=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal",name);Reflect.call(builder,"requires",(Predicate<Object>)s->Boolean.TRUE.equals(Reflect.call(s,"m_6761_|hasPermission",2)));Class c=Reflect.type("com.mojang.brigadier.Command");Object command=Proxy.newProxyInstance(c.getClassLoader(),new Class[]{c},(proxy,m,a)->{if(m.getName().equals("run"))return action.applyAsInt(Reflect.call(Reflect.call(a[0],"getSource"),"m_81375_|getPlayerOrException"));if(m.getName().equals("toString"))return name;if(m.getName().equals("hashCode"))return System.identityHashCode(proxy);if(m.getName().equals("equals"))return proxy==a[0];throw new UnsupportedOperationException();});Reflect.call(builder,"executes",command);return builder;}
    /**
     * Skips the lectern wait by jumping straight from stage 1 to 2.
     */
    public static int reveal(Object p){ if(active(p)&&num(state(p),"stage")==1){set(state(p),"stage",2);set(state(p),"age",0);HorrorSignals47.send(p,9,60,0);return 1;} return 0;}
    /**
     * Age 1199 makes the next tick's increment reach 1200, starting the walls.
     */
    public static int wall(Object p){ if(active(p)&&num(state(p),"stage")==3){set(state(p),"age",1199);return 1;} return 0;}
    /**
     * Portuguese and English aliases share the same handlers under the "ouvinte" root.
     */
    public static void commands(Object e){Object root=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","ouvinte");for(String n:new String[]{"duplo_casa","home_double"}){Object b=node(n,ReturnHome418::start);Reflect.call(b,"then",node("avancar",ReturnHome418::advance));Reflect.call(b,"then",node("parar",ReturnHome418::stop));Reflect.call(root,"then",b);}for(String n:new String[]{"vila_olho","eye_village"}){Object b=node(n,EyeVillage417::enter);Reflect.call(b,"then",node("revelar",EyeVillage417::reveal));Reflect.call(b,"then",node("parede",EyeVillage417::wall));Reflect.call(root,"then",b);}for(String n:new String[]{"sair_vila_olho","leave_eye_village"})Reflect.call(root,"then",node(n,EyeVillage417::exit));Object c=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","castelo");Reflect.call(c,"then",node("reparar",CastleChunks417::repair));Reflect.call(root,"then",c);Reflect.call(Reflect.call(e,"getDispatcher"),"register",root);}
    private EyeVillage417(){}
}
