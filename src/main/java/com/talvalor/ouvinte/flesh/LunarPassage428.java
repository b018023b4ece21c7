/*
 * Runs a full-moon portal between the overworld and a separate lunar realm dimension, driven by
 * player tick, lifecycle, hurt and command-registration events. On every eighth day's night a roll
 * seeded by the world seed decides whether a portal opens. If it wins, the overworld scans
 * eligible players for a clear 3x3 spot and records the portal in a per-server Store backed by
 * command storage. Touching the portal calls enter, which saves a visit snapshot per player UUID
 * before transferring; touching the realm exit, dying or falling low calls leave, which returns
 * the player near the saved position. enter, leave, forcePortal and the three event handlers catch
 * Throwable and log it once per label.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/** Ouvinte-owned lunar realm entrance service. */
public final class LunarPassage428 {
    /**
     * Dimension id compared with dim() results to tell whether a player is inside the realm.
     */
    public static final String REALM = "ouvinte:lunar_realm";
    /**
     * Resource key under which the per-server passage data is read from and written to command
     * storage.
     */
    public static final String STORE = "ouvinte:lunar_passage428";
    /**
     * Tick offsets within a 24000-tick day bounding the full-moon window: start inclusive, end
     * exclusive.
     */
    public static final int NIGHT_START = 13000;
    public static final int NIGHT_END = 23000;
    /**
     * Centre of the realm's exit portal; arrivals land at x 0.5, which is 9 blocks from it along
     * x.
     */
    public static final double EXIT_X = -8.5, EXIT_Y = 129.0, EXIT_Z = 0.5;

    /**
     * One Store per server object; weak keys let a discarded server's entry be collected, and the
     * wrapper serialises computeIfAbsent across threads.
     */
    private static final Map<Object,Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Labels already logged, so each failure site prints its stack trace only the first time.
     */
    private static final Set<String> ERRORS = new HashSet<>();

    /**
     * floorDiv keeps negative times on the earlier day: -1 gives day -1 rather than 0.
     */
    public static long day(long time){ return Math.floorDiv(time, 24000L); }
    /**
     * True only on days divisible by 8 between ticks 13000 and 22999 of that day; 205000 is day 8
     * tick 13000 and qualifies, while 38000 is day 1 and does not.
     */
    public static boolean fullMoonNight(long time){
        long tick = Math.floorMod(time, 24000L);
        return Math.floorMod(day(time), 8L)==0L && tick>=NIGHT_START && tick<NIGHT_END;
    }
    /**
     * Deterministic per seed and day: the day is multiplied before the XORs, then two
     * shift-multiply rounds spread the bits before seeding Random. nextInt(5)==0 makes about one
     * full-moon night in five win, and the same seed and day always give the same answer.
     */
    public static boolean wins(long seed, long day){
        long mixed = seed ^ day * -7046029254386353131L ^ 0x4c554e4152343238L;
        mixed = (mixed ^ (mixed >>> 30)) * -4658895280553007687L;
        mixed = (mixed ^ (mixed >>> 27)) * -7723592293110705685L;
        return new Random(mixed ^ (mixed >>> 31)).nextInt(5)==0;
    }
    /**
     * True once per full-moon day: when nothing has been evaluated yet, or when the stored day
     * differs from the current one.
     */
    public static boolean shouldEvaluate(long time, boolean evaluated, long evaluatedDay){
        return fullMoonNight(time) && (!evaluated || evaluatedDay!=day(time));
    }
    /**
     * && binds before ||, so a forced portal lives until game time reaches forcedUntil, while a
     * natural one (forcedUntil 0) lives only during the full-moon night of the day it opened. A
     * forced portal with forcedUntil 3400 closes at now 3400 whatever the moon.
     */
    public static boolean portalAlive(long time,long now,long portalDay,long forcedUntil){
        return forcedUntil>now || forcedUntil==0L && fullMoonNight(time) && day(time)==portalDay;
    }
    /**
     * Box around a portal centre: 1.15 either side in x, only 0.8 in z because the frame is drawn
     * in the x-y plane, and from 0.25 below the base to 3.1 above it.
     */
    public static boolean touches(double x,double y,double z,double px,double py,double pz){
        return Math.abs(x-px)<1.15 && Math.abs(z-pz)<0.8 && y>=py-0.25 && y<py+3.1;
    }

    /**
     * Passes the pipe-joined name pair unchanged to Reflect.call; the helpers below each wrap one
     * game call and cast its result.
     */
    private static Object call(Object target, String names, Object... args){ return Reflect.call(target, names, args); }
    private static Object level(Object entity){ return call(entity,"m_9236_|level"); }
    private static Object pos(int x,int y,int z){ return Reflect.make("net.minecraft.core.BlockPos", x,y,z); }
    private static Object compound(Object owner,String key){ return call(owner,"m_128469_|getCompound",key); }
    private static boolean has(Object owner,String key){ return (Boolean)call(owner,"m_128441_|contains",key); }
    private static boolean bool(Object owner,String key){ return (Boolean)call(owner,"m_128471_|getBoolean",key); }
    private static long lng(Object owner,String key){ return ((Number)call(owner,"m_128454_|getLong",key)).longValue(); }
    private static double dbl(Object owner,String key){ return ((Number)call(owner,"m_128459_|getDouble",key)).doubleValue(); }
    private static String str(Object owner,String key){ return (String)call(owner,"m_128461_|getString",key); }
    private static void put(Object owner,String key,boolean value){ call(owner,"m_128379_|putBoolean",key,value); }
    private static void put(Object owner,String key,long value){ call(owner,"m_128356_|putLong",key,value); }
    private static void put(Object owner,String key,double value){ call(owner,"m_128347_|putDouble",key,value); }
    private static void put(Object owner,String key,String value){ call(owner,"m_128359_|putString",key,value); }
    private static void tag(Object owner,String key,Object value){ call(owner,"m_128365_|put",key,value); }
    /**
     * Every caller passes a level; returns its dimension location as text, comparable with REALM.
     */
    private static String dim(Object entity){ return call(call(entity,"m_46472_|dimension"),"m_135782_|location").toString(); }
    private static long now(Object level){ return ((Number)call(level,"m_46467_|getGameTime")).longValue(); }
    /**
     * Axis 0, 1 and 2 select x, y and z; any other value also reads z.
     */
    private static double xyz(Object entity,int axis){ return ((Number)call(entity,axis==0?"m_20185_|getX":axis==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue(); }
    private static String id(Object player){ return call(player,"m_20148_|getUUID").toString(); }
    private static boolean serverPlayer(Object value){ return value!=null && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(value); }
    private static boolean alive(Object player){ return (Boolean)call(player,"m_6084_|isAlive"); }
    private static boolean exempt(Object player){ return (Boolean)call(player,"m_7500_|isCreative") || (Boolean)call(player,"m_5833_|isSpectator"); }
    private static boolean loaded(Object level,int x,int y,int z){ return (Boolean)call(level,"m_46805_|hasChunkAt",pos(x,y,z)); }
    /**
     * The overworld level is the home of the shared Store and the game-time clock, even for
     * players inside the realm.
     */
    private static Object overworld(Object requester){ return HouseLoop47.sceneLevel(requester,"minecraft:overworld"); }

    private static void log(String where, Throwable error){
        if (ERRORS.add(where)) {
            System.err.println("[Ouvinte lunar passage] "+where+": "+error);
            error.printStackTrace();
        }
    }

    /**
     * Picks storage accessors by signature instead of by name: the first public method whose
     * return type name matches and whose parameters accept args is invoked. getMethods has no
     * defined order, so if two methods match, either may run. Reflection failures are rethrown
     * through Reflect.fail, and no match raises IllegalStateException.
     */
    private static Object typed(Object value,String type,Object... args){
        for (Method method: value.getClass().getMethods()) {
            if (method.getReturnType().getName().equals(type) && Reflect.fits(method.getParameterTypes(), args)) {
                try { return method.invoke(value,args); } catch (ReflectiveOperationException error){ throw Reflect.fail("lunar storage", error); }
            }
        }
        throw new IllegalStateException("Missing lunar storage method: "+type);
    }

    /**
     * Keyed by the server rather than the level, so every level passed in shares one Store. The
     * tag is read from storage only on first use; after that all reads and writes go to the
     * in-memory copy, and save writes it back.
     */
    private static Store store(Object level){
        Object server = call(level,"m_7654_|getServer");
        Store store = STORES.computeIfAbsent(server, ignored -> new Store());
        if (store.data==null) {
            store.storage = typed(server,"net.minecraft.world.level.storage.CommandStorage");
            store.data = typed(store.storage,"net.minecraft.nbt.CompoundTag",Reflect.resource(STORE));
        }
        return store;
    }

    /**
     * Invokes the storage's void method taking the key and the tag, writing the whole data tag
     * back under STORE.
     */
    private static void save(Store store){ typed(store.storage,"void",Reflect.resource(STORE),store.data); }
    /**
     * Visit record for the player's UUID inside the visits compound.
     */
    private static Object visit(Store store,Object player){ return compound(compound(store.data,"visits"),id(player)); }
    /**
     * Puts visits back into data after setting the entry, so the change is kept even when visits
     * was a newly made compound, then saves at once.
     */
    private static void saveVisit(Store store,Object player,Object value){
        Object visits = compound(store.data,"visits");
        tag(visits,id(player),value); tag(store.data,"visits",visits); save(store);
    }

    /**
     * Passable cell: no fluid and an empty collision shape; air passes, while a full block or
     * water does not.
     */
    private static boolean empty(Object level,int x,int y,int z){
        Object position = pos(x,y,z), state = call(level,"m_8055_|getBlockState",position);
        return (Boolean)call(call(state,"m_60819_|getFluidState"),"m_76178_|isEmpty") &&
                (Boolean)call(call(state,"m_60812_|getCollisionShape",level,position),"m_83281_|isEmpty");
    }
    /**
     * Standable cell: chunk loaded, feet and head cells passable, and the block below dry, solid
     * and at least 0.99 tall. A bottom slab, whose top is at 0.5, is rejected.
     */
    private static boolean safe(Object level,int x,int y,int z){
        if (!loaded(level,x,y,z) || !empty(level,x,y,z) || !empty(level,x,y+1,z)) return false;
        Object ground = pos(x,y-1,z), state = call(level,"m_8055_|getBlockState",ground);
        if (!(Boolean)call(call(state,"m_60819_|getFluidState"),"m_76178_|isEmpty")) return false;
        Object shape = call(state,"m_60812_|getCollisionShape",level,ground);
        if ((Boolean)call(shape,"m_83281_|isEmpty") || ((Number)Reflect.field(call(shape,"m_83215_|bounds"),"f_82292_|maxY")).doubleValue()<0.99) return false;
        // Substring match on the full registry key, so any block id containing one of these words
        // is refused.
        String block = call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getKey",call(state,"m_60734_|getBlock")).toString();
        return !block.contains("magma") && !block.contains("cactus") && !block.contains("campfire") &&
                !block.contains("fire") && !block.contains("powder_snow") && !block.contains("berry") &&
                !block.contains("wither_rose");
    }
    /**
     * Heightmap height that skips leaves, used as the standing y for a column.
     */
    private static int surface(Object level,int x,int z){
        return ((Number)call(level,"m_6924_|getHeight",
                Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types","MOTION_BLOCKING_NO_LEAVES"),x,z)).intValue();
    }

    /**
     * Tries rings at 12, then 18, then 8 blocks, each in 8 directions 45 degrees apart, starting
     * straight ahead. Facing is (-sin yaw, cos yaw), so yaw 0 at distance 12 checks x+0, z+12
     * first. A candidate needs a loaded chunk, a surface within 20 blocks of the player's y, and a
     * 3x3 footprint where each column is safe at y and passable from y+2 to y+4. Returns the first
     * match at block-centre x and z, or null.
     */
    private static double[] portalSpot(Object player){
        Object level = level(player);
        int originX = (int)Math.floor(xyz(player,0)), originY=(int)Math.floor(xyz(player,1)), originZ=(int)Math.floor(xyz(player,2));
        double yaw=Math.toRadians(((Number)call(player,"m_146908_|getYRot")).doubleValue());
        for (int distance: new int[]{12,18,8}) for (int direction=0; direction<8; direction++) {
            double angle=yaw+direction*Math.PI/4;
            int x=originX+(int)Math.round(-Math.sin(angle)*distance), z=originZ+(int)Math.round(Math.cos(angle)*distance);
            if (!loaded(level,x,originY,z)) continue;
            // Skips cliffs and pits more than 20 blocks above or below the player.
            int y=surface(level,x,z); if (Math.abs(y-originY)>20) continue;
            boolean valid=true;
            // break leaves only the innermost loop; valid=false in both loop conditions ends the
            // footprint scan.
            for (int dx=-1;dx<=1&&valid;dx++) for (int dz=-1;dz<=1&&valid;dz++) {
                if (!safe(level,x+dx,y,z+dz)){ valid=false; break; }
                for (int up=2;up<=4;up++) if (!empty(level,x+dx,y+up,z+dz)){ valid=false; break; }
            }
            if (valid) return new double[]{x+.5,y,z+.5};
        }
        return null;
    }

    /**
     * Cooldown is a game time stored on the visit; entry is allowed once now reaches it.
     */
    private static boolean canEnter(Object player,Store store,long now){
        if (WorldPeace452.suppress(player)) return false;
        return alive(player) && !(Boolean)call(player,"m_5833_|isSpectator") && !(Boolean)call(player,"m_5803_|isSleeping") && !SceneIsolation49.protectedPlayer(player) &&
                lng(visit(store,player),"cooldown")<=now;
    }
    /**
     * Creative and spectator players never cause a portal to open here; creative players can still
     * enter an open one through canEnter.
     */
    private static boolean eligible(Object player,Store store,long now){ return !exempt(player) && canEnter(player,store,now); }

    /**
     * Saves before drawing; the draw uses time 0, so the inner marker shows at its starting angle.
     */
    private static void open(Store store,Object level,double[] spot,long day,long forcedUntil){
        put(store.data,"open",true); put(store.data,"portalDay",day); put(store.data,"forcedUntil",forcedUntil);
        for (int index=0;index<3;index++) put(store.data,"portal"+index,spot[index]);
        save(store); draw(level,spot[0],spot[1],spot[2],0L);
    }
    /**
     * The store.tick guard makes the body run once per game tick even though every player's tick
     * calls it. The steps run in order: close an expired portal, roll once per full-moon day, try
     * to open, redraw.
     */
    private static void service(Store store,Object level,long now,long worldTime){
        if (store.tick==now) return; store.tick=now;
        if (bool(store.data,"open") && !portalAlive(worldTime,now,lng(store.data,"portalDay"),lng(store.data,"forcedUntil"))) { put(store.data,"open",false); save(store); }
        // The stored result lets later ticks and restarts reuse the day's roll.
        if (shouldEvaluate(worldTime,has(store.data,"evaluatedDay"),lng(store.data,"evaluatedDay"))) {
            long day=day(worldTime); long seed=((Number)call(level,"m_7328_|getSeed")).longValue();
            put(store.data,"evaluatedDay",day); put(store.data,"won",wins(seed,day)); save(store);
        }
        // The spot search repeats every 100 ticks until an eligible player has a clear spot; the
        // first such player in the level's list gets the portal and the message.
        if (!bool(store.data,"open") && fullMoonNight(worldTime) && bool(store.data,"won") &&
                lng(store.data,"evaluatedDay")==day(worldTime) && now>=store.nextSpotCheck) {
            store.nextSpotCheck=now+100; double[] spot = null; Object chosen = null;
            // spot is assigned inside the condition, so after break it holds the chosen player's
            // location.
            for (Object player: (List<?>)call(level,"m_6907_|players")) if (eligible(player,store,now) && (spot=portalSpot(player))!=null){ chosen=player; break; }
            if (chosen!=null) { open(store,level,spot,day(worldTime),0L); message(chosen,"A pale seam opens in the night."); }
        }
        // playerTick calls service only on multiples of 5, so this redraw happens on multiples of
        // 10, and only while the portal's chunk is loaded.
        if (bool(store.data,"open") && Math.floorMod(now,10)==0 &&
                loaded(level,(int)dbl(store.data,"portal0"),(int)dbl(store.data,"portal1"),(int)dbl(store.data,"portal2")))
            draw(level,dbl(store.data,"portal0"),dbl(store.data,"portal1"),dbl(store.data,"portal2"),now);
    }

    /**
     * Looks up the particle type by name in the Forge registry and sends count particles with the
     * given spread and speed.
     */
    private static void particle(Object level,String id,double x,double y,double z,int count,double dx,double dy,double dz,double speed){
        Object type = call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","PARTICLE_TYPES"),"getValue",Reflect.resource("minecraft:"+id));
        call(level,"m_8767_|sendParticles",type,x,y,z,count,dx,dy,dz,speed);
    }
    /**
     * Everything is drawn at a fixed z, so the frame stands in the x-y plane.
     */
    private static void draw(Object level,double x,double y,double z,long now){
        // Arc of the portal frame.
        double start=Math.PI*.37,sweep=Math.PI*1.26;
        for(int i=0;i<16;i++){
            // p goes from 0.37π to 1.63π in 15 steps; i 0 lands near x+0.62, y+3.55 and i 15 near
            // x+0.62, y+0.25, so the arc curves round the left and leaves a gap on the +x side.
            double p=start+sweep*i/15;
            particle(level,"end_rod",x+1.55*Math.cos(p),y+1.9+1.8*Math.sin(p),z,1,0,0,0,0);
            if(i%2==0) particle(level,"enchant",x+.52+1.12*Math.cos(p),y+1.9+1.5*Math.sin(p),z,1,0,0,0,0);
        }
        // Small rotating marker inside the frame.
        double rotate=now*.018;
        // Four points a quarter turn apart, turning 0.018 radians per game tick, so one full turn
        // takes about 349 ticks.
        for(int i=0;i<4;i++){
            double p=rotate+i*Math.PI/2;
            particle(level,"end_rod",x+.38+.28*Math.cos(p),y+1.95+.42*Math.sin(p),z-.04,1,0,0,0,0);
        }
        // Nine portal particles spread over the frame's area, thin in z.
        particle(level,"portal",x,y+1.7,z,9,.7,1.15,.09,.02);
    }

    /**
     * Holds what leave needs to send the player back: source dimension, exact position, view
     * angles and an active flag.
     */
    private static Object snapshot(Object player){
        Object tag=Reflect.make("net.minecraft.nbt.CompoundTag"); put(tag,"dimension",dim(level(player)));
        for(int i=0;i<3;i++) put(tag,"return"+i,xyz(player,i));
        put(tag,"yaw",((Number)call(player,"m_146908_|getYRot")).doubleValue());
        put(tag,"pitch",((Number)call(player,"m_146909_|getXRot")).doubleValue()); put(tag,"active",true); return tag;
    }

    /**
     * Dismounts and closes any open container before the move, then zeroes motion and fall
     * distance so the arrival carries no speed or fall damage.
     */
    private static void transfer(Object player,Object level,double x,double y,double z,float yaw,float pitch){
        call(player,"m_8127_|stopRiding"); call(player,"m_6915_|closeContainer");
        Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld","transfer",player,level,x,y,z,yaw,pitch);
        call(player,"m_20334_|setDeltaMovement",0.0,0.0,0.0); call(player,"m_183634_|resetFallDistance");
    }

    /**
     * Refuses players already in the realm or protected by SceneIsolation49. It loads the arrival
     * chunk, then saves an active visit with 100 ticks of grace before the move, so if the server
     * stops mid-transfer the record already says the player is away. The previous record is copied
     * first and restored whenever the player did not end up in the realm.
     */
    public static boolean enter(Object player){
        if (WorldPeace452.suppress(player)) return false;
        try {
            if (!serverPlayer(player) || !alive(player) || REALM.equals(dim(level(player))) || SceneIsolation49.protectedPlayer(player)) return false;
            Object destination=HouseLoop47.sceneLevel(player,REALM), source=overworld(player);
            if (destination==null || source==null) return false;
            call(destination,"m_46745_|getChunkAt",pos(0,128,0));
            Store store=store(source); Object old=call(visit(store,player),"m_6426_|copy");
            Object active=snapshot(player); put(active,"grace",now(source)+100); saveVisit(store,player,active);
            try {
                transfer(player,destination,0.5,129.0,0.5,-90f,0f);
            } catch (RuntimeException transferError) {
                // A failure after arrival is only logged; a failure before arrival restores the
                // old visit and rethrows to the outer catch, which logs it and returns false.
                if (level(player)!=destination) { saveVisit(store,player,old); throw transferError; }
                log("post-transfer recovery", transferError);
            }
            if (level(player)==destination) return true;
            saveVisit(store,player,old); return false;
        }
        catch (Throwable error){ log("enter",error); return false; }
    }

    /**
     * Uses the saved return position, or the world spawn column at surface height when none is
     * saved, and loads that chunk before searching. Searches square rings out to radius 6 (ring 0
     * is the centre column, ring 1 its eight neighbours), trying heights 0, +1, -1 up to ±4 and
     * then +8, and returns the first safe cell's centre or null.
     */
    private static double[] safeReturn(Object level,Object visit){
        int x=(int)Math.floor(dbl(visit,"return0")), y=(int)Math.floor(dbl(visit,"return1")), z=(int)Math.floor(dbl(visit,"return2"));
        // The empty tag from leave's fallback takes this branch.
        if (!has(visit,"return0")) { Object spawn=call(level,"m_220360_|getSharedSpawnPos"); x=((Number)call(spawn,"m_123341_|getX")).intValue(); z=((Number)call(spawn,"m_123343_|getZ")).intValue(); call(level,"m_46745_|getChunkAt",spawn); y=surface(level,x,z); }
        else call(level,"m_46745_|getChunkAt",pos(x,y,z));
        for(int ring=0;ring<=6;ring++) for(int dx=-ring;dx<=ring;dx++) for(int dz=-ring;dz<=ring;dz++) {
            if(Math.max(Math.abs(dx),Math.abs(dz))!=ring) continue;
            for(int dy:new int[]{0,1,-1,2,-2,3,-3,4,-4,8}) if(safe(level,x+dx,y+dy,z+dz)) return new double[]{x+dx+.5,y+dy,z+dz+.5};
        }
        return null;
    }

    /**
     * Resolves the saved dimension, using the overworld when it is absent, unavailable or the
     * realm itself; if no safe cell is found there, it tries the overworld spawn instead.
     */
    public static boolean leave(Object player){
        try {
            if (!serverPlayer(player) || !alive(player) || !REALM.equals(dim(level(player)))) return false;
            Object source=overworld(player); if (source==null) return false;
            Store store=store(source); Object visit=visit(store,player);
            String returnDimension=has(visit,"dimension")?str(visit,"dimension"):"minecraft:overworld";
            Object destination=HouseLoop47.sceneLevel(player,returnDimension);
            if (destination==null || REALM.equals(returnDimension)) { destination=source; }
            double[] target=safeReturn(destination,visit);
            if(target==null){ destination=source; target=safeReturn(destination,Reflect.make("net.minecraft.nbt.CompoundTag")); } // Fall back to the overworld spawn.
            if(target==null) return false;
            // Mark the visit for recovery until the transfer is confirmed.
            put(visit,"recover",true); saveVisit(store,player,visit);
            // If the transfer throws or leaves the player in place, recover stays true, and
            // playerTick calls leave again on its next 5-tick step.
            transfer(player,destination,target[0],target[1],target[2],(float)dbl(visit,"yaw"),(float)dbl(visit,"pitch"));
            if(level(player)!=destination) return false;
            // awaitPortalExit stops a player who lands inside the open portal from re-entering
            // until they step out; grace covers 80 ticks against fall damage, and cooldown blocks
            // entry for 200 ticks.
            put(visit,"active",false); put(visit,"recover",false); put(visit,"awaitPortalExit",true);
            put(visit,"grace",now(source)+80); put(visit,"cooldown",now(source)+200); saveVisit(store,player,visit); return true;
        } catch (Throwable error) { log("leave",error); return false; }
    }

    /**
     * Opens a portal at the caller's spot that ignores the moon and lasts 2400 game ticks, for
     * example from now 1000 until 3400.
     */
    public static boolean forcePortal(Object player){
        try {
            if (!serverPlayer(player) || !alive(player) || !"minecraft:overworld".equals(dim(level(player))) || SceneIsolation49.protectedPlayer(player)) return false;
            double[] spot=portalSpot(player); if(spot==null) return false; Object level=level(player);
            // The day comes from day time but forcedUntil from game time, matching how service
            // reads them.
            open(store(level),level,spot,day(((Number)call(level,"m_46468_|getDayTime")).longValue()),now(level)+2400); return true;
        } catch(Throwable error){ log("test portal",error); return false; }
    }
    /**
     * Acts only in the END phase. Fall distance is reset every tick during grace; everything else
     * runs every 5 overworld game ticks.
     */
    public static void playerTick(Object event){ if(WorldPeace452.suppress(event)) return; try{
        if(!"END".equals(String.valueOf(Reflect.field(event,"phase")))) return; Object player=Reflect.field(event,"player");
        if(!serverPlayer(player) || !alive(player)) return; Object level=level(player); Object source=overworld(player); if(source==null) return;
        long now=now(source); Store store=store(source); Object visit=visit(store,player);
        if(lng(visit,"grace")>now) call(player,"m_183634_|resetFallDistance"); if(Math.floorMod(now,5)!=0) return;
        if(REALM.equals(dim(level))) {
            // Pending recovery, death or falling below the realm floor sends the player back.
            if(bool(visit,"recover")||bool(visit,"death")||xyz(player,1)<72.0) { leave(player); return; }
            // Grace keeps new arrivals from being sent straight back by the exit.
            if(lng(visit,"grace")<=now&&touches(xyz(player,0),xyz(player,1),xyz(player,2),EXIT_X,EXIT_Y,EXIT_Z)){ leave(player); return; }
            // realmTick makes exit drawing and resident upkeep happen once per tick per server,
            // however many players are in the realm: drawing every 10 ticks and
            // LunarEntities428.ensureResidents every 20.
            if(store.realmTick!=now){ store.realmTick=now; if(Math.floorMod(now,10)==0&&loaded(level,-9,129,0)) draw(level,EXIT_X,EXIT_Y,EXIT_Z,now); if(Math.floorMod(now,20)==0) Reflect.staticCall("com.talvalor.ouvinte.flesh.LunarEntities428","ensureResidents",level); }
            return;
        }
        // An active visit seen outside the realm means the player left by another route, so the
        // flags are cleared and the 200-tick cooldown starts.
        if(bool(visit,"active")) { put(visit,"active",false); put(visit,"recover",false); put(visit,"death",false); put(visit,"cooldown",now+200); saveVisit(store,player,visit); }
        service(store,source,now,((Number)call(source,"m_46468_|getDayTime")).longValue());
        // Only players in the overworld can touch the portal.
        boolean inside=false; if("minecraft:overworld".equals(dim(level))&&bool(store.data,"open")) inside=touches(xyz(player,0),xyz(player,1),xyz(player,2),dbl(store.data,"portal0"),dbl(store.data,"portal1"),dbl(store.data,"portal2"));
        // Cleared once the player stands outside the portal box, re-arming entry.
        if(bool(visit,"awaitPortalExit")&&!inside){ put(visit,"awaitPortalExit",false); saveVisit(store,player,visit); }
        if(inside&&!bool(visit,"awaitPortalExit")&&canEnter(player,store,now)) enter(player);
    } catch(Throwable error){ log("tick",error); } }

    /**
     * Handles only Clone, PlayerRespawnEvent and PlayerLoggedInEvent, matched by simple class
     * name, and only for players with an active visit. A death clone sets death, so the realm tick
     * sends the player out; a respawn or login outside the realm closes the visit with the usual
     * cooldown.
     */
    public static void playerEvent(Object event){ try{
        String className=event.getClass().getSimpleName(); if(!className.equals("Clone")&&!className.equals("PlayerRespawnEvent")&&!className.equals("PlayerLoggedInEvent")) return;
        Object player=call(event,"getEntity"); if(!serverPlayer(player)) return; Object source=overworld(player); if(source==null) return;
        Store store=store(source); Object visit=visit(store,player); if(!bool(visit,"active")) return;
        if(className.equals("Clone")&&(Boolean)call(event,"isWasDeath")){ put(visit,"death",true); saveVisit(store,player,visit); }
        if(!className.equals("Clone")&&!REALM.equals(dim(level(player)))){ put(visit,"active",false); put(visit,"death",false); put(visit,"recover",false); put(visit,"cooldown",now(source)+200); saveVisit(store,player,visit); }
    } catch(Throwable error){ log("lifecycle",error); } }

    /** Cancels fall and void damage during arrival grace or below the lunar realm floor. */
    public static void protection(Object event){ try{
        if(!event.getClass().getSimpleName().equals("LivingHurtEvent")) return;
        Object player=call(event,"getEntity"); if(!serverPlayer(player)) return;
        // Damage is matched by message id; only fall and outOfWorld are considered.
        String damage=String.valueOf(call(call(event,"getSource"),"m_19385_|getMsgId"));
        if(!damage.equals("fall")&&!damage.equals("outOfWorld")) return;
        Object source=overworld(player); if(source==null) return;
        // Cancels while grace is still running in any dimension, or when the player is below y 72
        // in the realm; the latter also calls leave so the player is not left falling.
        if(lng(visit(store(source),player),"grace")>now(source)||REALM.equals(dim(level(player)))&&xyz(player,1)<72.0){
            call(event,"setCanceled",true); call(player,"m_183634_|resetFallDistance");
            if(REALM.equals(dim(level(player)))&&xyz(player,1)<72.0) leave(player);
        }
    }catch(Throwable error){ log("fall protection",error); } }

    /**
     * Sends the text as a literal system message.
     */
    private static void message(Object player,String text){ call(player,"m_213846_|sendSystemMessage",Reflect.staticCall("net.minecraft.network.chat.Component","m_237113_|literal",text)); }
    private static Object literal(String name){ return Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal",name); }
    /**
     * Builds a brigadier Command as a dynamic proxy. run resolves the source's player, which
     * throws for non-player sources, and returns body's int; equals and hashCode use identity, and
     * any other method throws.
     */
    private static void execute(Object node,ToIntFunction<Object> body){
        Class<?> command=Reflect.type("com.mojang.brigadier.Command");
        Object proxy=Proxy.newProxyInstance(command.getClassLoader(),new Class<?>[]{command},(value,method,args)->{
            if(method.getName().equals("run")) return body.applyAsInt(call(call(args[0],"getSource"),"m_81375_|getPlayerOrException"));
            if(method.getName().equals("toString")) return "Lunar passage command";
            if(method.getName().equals("hashCode")) return System.identityHashCode(value);
            if(method.getName().equals("equals")) return value==args[0];
            throw new UnsupportedOperationException(method.getName());
        }); call(node,"executes",proxy);
    }
    /**
     * Enters the realm first if needed and loads the chunk at x 400. It asks
     * LunarEntities428.spawnBoss for a boss, and when the result is neither null nor false, moves
     * the player to z -25.5 facing +Z.
     */
    private static boolean boss(Object player){
        if(!REALM.equals(dim(level(player))) && !enter(player)) return false;
        Object level=level(player); call(level,"m_46745_|getChunkAt",pos(400,128,0)); Object boss=Reflect.staticCall("com.talvalor.ouvinte.flesh.LunarEntities428","spawnBoss",level);
        if(boss==null||Boolean.FALSE.equals(boss)) return false; transfer(player,level,400.5,129,-25.5,0f,0f); return true;
    }
    /**
     * Registers /ouvinte lunar enter|leave|portal|boss; requires on the lunar node demands
     * permission level 2 for all four. Each subcommand sends a status message and returns 1 on
     * success, 0 otherwise.
     */
    public static void register(Object event){ Object root=literal("ouvinte"), passage=literal("lunar");
        call(passage,"requires",(Predicate<Object>)source->(Boolean)call(source,"m_6761_|hasPermission",2));
        for(String name:new String[]{"enter","leave","portal","boss"}){ Object child=literal(name); execute(child,source->{ boolean ok=name.equals("enter")?enter(source):name.equals("leave")?leave(source):name.equals("portal")?forcePortal(source):boss(source); message(source,ok?"Lunar passage: "+name+" ready.":"Lunar passage unavailable here. Finish the current encounter, or find a clear place in the Overworld."); return ok?1:0; }); call(passage,"then",child); }
        call(root,"then",passage); call(call(event,"getDispatcher"),"register",root);
    }

    /**
     * Per-server state: the storage object and its loaded tag, plus tick markers that are never
     * saved. tick and realmTick start at Long.MIN_VALUE so the first tick never matches;
     * nextSpotCheck starts at 0 so the first spot search is not delayed.
     */
    private static final class Store { Object storage,data; long tick=Long.MIN_VALUE,realmTick=Long.MIN_VALUE,nextSpotCheck; }
    /**
     * Holds only static members; never instantiated.
     */
    private LunarPassage428() {}
}
