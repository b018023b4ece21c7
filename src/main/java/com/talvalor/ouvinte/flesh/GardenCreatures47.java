/*
 * Runs the per-tick behaviour of three garden creature kinds and spawns rare eye worms and tunnel
 * giants near players in the consumed world. Every game call goes through Reflect, using a string
 * of two alternative method names joined by "|". tick keeps a small attack state machine in the
 * entity's persistent data and mirrors it to synced entity data: state 0 is idle, state 1 is the
 * windup, and state 2 is the strike, which returns to idle after 18 ticks. Plants and vines are
 * pinned to the position recorded on their first tick, while worms roam but are clamped to
 * MAX_STEP per tick. playerTick rolls the spawn chances, and the two spawn methods share clear()
 * for placement checks. Runtime errors are caught, and each category is logged once.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class GardenCreatures47 {
    public static final String GARDEN="ouvinte:ashen_garden";
    public static final String EYE_WORM="flesh_eye_worm";
    public static final String PLANT="carnivorous_plant";
    public static final String VINE="killing_vine";
    /**
     * MAX_STEP is EYE_WORM_SPEED spread over 20 ticks (3.3 / 20 ≈ 0.165), and it caps a worm's
     * horizontal movement per tick.
     */
    public static final double EYE_WORM_SPEED=3.3,MAX_STEP=0.16499999999999998;
    /**
     * TAG is prefixed to every key the typed readers and put overloads use, so "Action" is stored
     * as "ouvinteGarden47Action"; RANDOM feeds all spawn rolls and spawn positions.
     */
    private static final String TAG="ouvinteGarden47"; private static final Random RANDOM=new Random();
    /**
     * LOGGED records the error categories already printed ("tick", "spawn"), so a repeating
     * failure prints once per run instead of every tick.
     */
    private static final Set<String> LOGGED=new HashSet<>(); private GardenCreatures47(){}
    /**
     * owns calls equals on kind, so a null kind throws rather than returning false.
     */
    public static boolean owns(String kind){return kind.equals(EYE_WORM)||kind.equals(PLANT)||kind.equals(VINE);}       private static Object level(Object entity){return Reflect.call(entity,"m_9236_|level");} private static String dim(Object level){return String.valueOf(Reflect.call(Reflect.call(level,"m_46472_|dimension"),"m_135782_|location"));} private static Object data(Object entity){return Reflect.call(entity,"getPersistentData");} private static double posX(Object entity){return((Number)Reflect.call(entity,"m_20185_|getX")).doubleValue();}
    private static double posY(Object entity){return((Number)Reflect.call(entity,"m_20186_|getY")).doubleValue();}
    private static double posZ(Object entity){return((Number)Reflect.call(entity,"m_20189_|getZ")).doubleValue();}
    /**
     * A CompoundTag getter returns 0, false or "" for a missing key, so a fresh creature starts
     * idle with Age and Cooldown at 0 and is not yet Rooted.
     */
    private static int readInt(Object tag,String key){return((Number)Reflect.call(tag,"m_128451_|getInt",TAG+key)).intValue();}
    private static double readDouble(Object tag,String key){return((Number)Reflect.call(tag,"m_128459_|getDouble",TAG+key)).doubleValue();}
    private static boolean readBool(Object tag,String key){return(Boolean)Reflect.call(tag,"m_128471_|getBoolean",TAG+key);}
    private static String readString(Object tag,String key){return(String)Reflect.call(tag,"m_128461_|getString",TAG+key);}
    /**
     * Each put overload writes under the same TAG prefix as the readers, so a key must be read
     * back with the reader of the matching type.
     */
    private static void put(Object tag,String key,int value){Reflect.call(tag,"m_128405_|putInt",TAG+key,value);} private static void put(Object tag,String key,double value){Reflect.call(tag,"m_128347_|putDouble",TAG+key,value);} private static void put(Object tag,String key,boolean value){Reflect.call(tag,"m_128379_|putBoolean",TAG+key,value);} private static void put(Object tag,String key,String value){Reflect.call(tag,"m_128359_|putString",TAG+key,value);}
    private static UUID uuid(Object entity){return(UUID)Reflect.call(entity,"m_20148_|getUUID");}
    /**
     * distance returns the squared distance, and callers compare it with a squared range; for
     * example, reach 2.1 becomes 4.41.
     */
    private static double distance(Object first,Object second){double x=posX(first)-posX(second),y=posY(first)-posY(second),z=posZ(first)-posZ(second);return x*x+y*y+z*z;}
    /**
     * victim accepts only players that are alive and neither in creative nor in spectator mode,
     * for targeting, striking and spawn gating alike.
     */
    private static List<Object> players(Object level){return(List<Object>)Reflect.call(level,"m_6907_|players");}    private static boolean victim(Object entity){return (Boolean)Reflect.call(entity,"m_6084_|isAlive")&&!(Boolean)Reflect.call(entity,"m_7500_|isCreative")&&!(Boolean)Reflect.call(entity,"m_5833_|isSpectator");}
    /**
     * stop halts navigation, zeroes motion and clears the target, which holds a rooted plant still
     * and freezes a worm during its windup.
     */
    private static void stop(Object entity){Reflect.call(Reflect.call(entity,"m_21573_|getNavigation"),"m_26573_|stop");Reflect.call(entity,"m_20334_|setDeltaMovement",0.0,0.0,0.0);Reflect.call(entity,"m_6710_|setTarget",new Object[]{null});}    private static void sound(Object entity,String id,float volume,float pitch){Reflect.call(entity,"m_5496_|playSound",Reflect.staticCall("com.talvalor.ouvinte.Content","sound",id),volume,pitch);}
    /**
     * sync looks up its data accessors through the entity's QUEEN_ACTION46 and QUEEN_AGE46 fields,
     * so any entity passed to tick must declare both.
     */
    private static void sync(Object entity,int action,int age){Object data=Reflect.field(entity,"f_19804_|entityData");Reflect.call(data,"m_135381_|set",Reflect.field(entity,"QUEEN_ACTION46"),action);Reflect.call(data,"m_135381_|set",Reflect.field(entity,"QUEEN_AGE46"),age);}
    /**
     * limit keeps direction and shortens only longer vectors; for example, (0.3, 0.4) has length
     * 0.5 and becomes (0.099, 0.132). A non-finite length yields (0, 0) rather than propagating
     * NaN.
     */
    public static double[] limit(double x,double z){double distance=Math.hypot(x,z);if(!Double.isFinite(distance))return new double[]{0,0};if(distance<=MAX_STEP)return new double[]{x,z};return new double[]{x/distance*MAX_STEP,z/distance*MAX_STEP};}
    /**
     * windup is measured in ticks and reach in blocks; any kind other than vine or plant, which
     * includes the eye worm, gets 20 ticks and 2.1 blocks.
     */
    public static int windup(String kind){return kind.equals(VINE)?35:kind.equals(PLANT)?30:20;} public static double reach(String kind){return kind.equals(VINE)?5.0:kind.equals(PLANT)?2.8:2.1;}
    /**
     * tick resets age to 0 when it enters action 2, so this is true for exactly one tick per
     * strike.
     */
    public static boolean strikeAt(int action,int age){return action==2&&age==0;}
    /**
     * The search starts its bound at radius squared, so only players strictly inside the radius
     * and in line of sight are chosen; it returns null when there is no such player.
     */
    private static Object nearest(Object origin,Object level,double radius){Object best=null;double bestDistance=radius*radius;for(Object player:players(level)) if(victim(player)){double d=distance(origin,player);if(d<bestDistance&&(Boolean)Reflect.call(origin,"m_142582_|hasLineOfSight",player)){best=player;bestDistance=d;}}return best;}
    /** PLANTS DECIDE AND STRIKE WITHOUT REFLECTIVELY MOVING TOWARD THEIR PREY. */
    public static void tick(Object entity){try{Object level=level(entity);if((Boolean)Reflect.field(level,"f_46443_|isClientSide")||!(Boolean)Reflect.call(entity,"m_6084_|isAlive"))return;if(Reflect.call(level,"m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful")){Reflect.call(entity,"m_146870_|discard");return;}String kind=NativeFlesh.kind(entity);Object data=data(entity);int tick=((Number)Reflect.field(entity,"f_19797_|tickCount")).intValue();boolean worm=kind.equals(EYE_WORM);if(!worm){if((Boolean)Reflect.call(data,"m_128471_|getBoolean","gardenPlant48")&&!AshenGarden47.plantValid(entity)){Reflect.call(entity,"m_146870_|discard");return;}if(!readBool(data,"Rooted")){put(data,"Rooted",true);put(data,"RootX",posX(entity));put(data,"RootY",posY(entity));put(data,"RootZ",posZ(entity));Reflect.call(entity,"m_21530_|setPersistenceRequired");}Reflect.call(entity,"m_20242_|setNoGravity",true);stop(entity);Reflect.call(entity,"m_6034_|setPos",readDouble(data,"RootX"),readDouble(data,"RootY"),readDouble(data,"RootZ"));if(!GardenResidents440.habitat(level,posX(entity),posY(entity),posZ(entity))){sync(entity,0,0);return;}}else clampWorm(entity,data);double range=worm?32.0:reach(kind)+1.5;Object target=nearest(entity,level,range);if(!worm&&target!=null&&!GardenResidents440.habitat(level,posX(target),posY(target),posZ(target)))target=null;int action=readInt(data,"Action"),age=readInt(data,"Age")+1,cooldown=Math.max(0,readInt(data,"Cooldown")-1);if(action==0&&cooldown==0&&target!=null&&distance(entity,target)<=reach(kind)*reach(kind)){action=1;age=0;put(data,"Target",uuid(target).toString());sound(entity,worm?"eye_worm47":"garden_rustle47",0.72F,worm?0.72F:0.85F);}else if(action==1&&age>=windup(kind)){action=2;age=0;cooldown=worm?65:kind.equals(VINE)?95:75;}else if(action==2&&age>=18){action=0;age=0;}if(action==1&&worm)stop(entity);if(strikeAt(action,age)){sound(entity,worm?"eye_worm47":"plant_snap47",0.82F,worm?1.05F:kind.equals(VINE)?0.60F:0.90F);Object victim=null;for(Object player:players(level))if(victim(player)&&uuid(player).toString().equals(readString(data,"Target")))victim=player;if(victim!=null&&(worm||GardenResidents440.habitat(level,posX(victim),posY(victim),posZ(victim)))&&distance(entity,victim)<=reach(kind)*reach(kind)&&(Boolean)Reflect.call(entity,"m_142582_|hasLineOfSight",victim)){Object source=Reflect.call(Reflect.call(entity,"m_269291_|damageSources"),"m_269333_|mobAttack",entity);Reflect.call(victim,"m_6469_|hurt",source,worm?5.0F:kind.equals(VINE)?5.0F:7.0F);if(kind.equals(VINE)){double dx=posX(entity)-posX(victim),dz=posZ(entity)-posZ(victim),d=Math.max(0.01,Math.hypot(dx,dz));Reflect.call(victim,"m_5997_|push",dx/d*0.30,0.035,dz/d*0.30);Object effect=Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","MOB_EFFECTS"),"getValue",Reflect.resource("minecraft:slowness"));Reflect.call(victim,"m_7292_|addEffect",Reflect.make("net.minecraft.world.effect.MobEffectInstance",effect,35,0,false,true));}}}if(target!=null){Reflect.call(Reflect.call(entity,"m_21563_|getLookControl"),"m_24950_|setLookAt",posX(target),posY(target)+0.8,posZ(target),18.0F,20.0F);if(worm&&action==0&&tick%5==0)Reflect.call(Reflect.call(entity,"m_21573_|getNavigation"),"m_26519_|moveTo",posX(target),posY(target),posZ(target),0.85);}else if(worm)stop(entity);if(tick%240==70&&HorrorDirector47.allowAmbient(entity))sound(entity,worm?"eye_worm47":"garden_rustle47",0.42F,worm?0.56F:0.68F);put(data,"Action",action);put(data,"Age",age);put(data,"Cooldown",cooldown);sync(entity,action,age);if(worm)clampVelocity(entity);}catch(RuntimeException error){if(LOGGED.add("tick"))System.err.println("[Ouvinte 4.7] Garden creatures: "+error);}}
    /**
     * A move is measured only when the previous position was recorded on the immediately preceding
     * tick. Jumps of 4 or more blocks, such as teleports, are left alone, and smaller moves are
     * pulled back to LastX/LastZ plus limit(dx, dz). The current position and tick are then
     * recorded for the next call.
     */
    private static void clampWorm(Object entity,Object data){double x=posX(entity),z=posZ(entity);int tick=((Number)Reflect.field(entity,"f_19797_|tickCount")).intValue();if(readBool(data,"Measured")&&tick==readInt(data,"MeasureTick")+1){double dx=x-readDouble(data,"LastX"),dz=z-readDouble(data,"LastZ");if(Math.hypot(dx,dz)<4.0){double[] clamped=limit(dx,dz);if(clamped[0]!=dx||clamped[1]!=dz){x=readDouble(data,"LastX")+clamped[0];z=readDouble(data,"LastZ")+clamped[1];Reflect.call(entity,"m_6034_|setPos",x,posY(entity),z);}}}put(data,"Measured",true);put(data,"MeasureTick",tick);put(data,"LastX",x);put(data,"LastZ",z);clampVelocity(entity);}
    /**
     * The vertical velocity is kept unchanged, so falling and jumping are not capped.
     */
    private static void clampVelocity(Object entity){Object velocity=Reflect.call(entity,"m_20184_|getDeltaMovement");double[] clamped=limit(((Number)Reflect.field(velocity,"f_82479_|x")).doubleValue(),((Number)Reflect.field(velocity,"f_82481_|z")).doubleValue());Reflect.call(entity,"m_20334_|setDeltaMovement",clamped[0],((Number)Reflect.field(velocity,"f_82480_|y")).doubleValue(),clamped[1]);}
    /** Occasionally spawns a tunnel giant or a rare eye worm near a player in the consumed world. */
    public static void playerTick(Object player){
        // This check sits outside the try, so an exception from it is not caught or logged here.
        if(WorldPeace452.suppress(player))return;
        // Spawning needs a living, non-creative, non-spectator player in the consumed world on a
        // difficulty other than peaceful.
        try{int tick=((Number)Reflect.field(player,"f_19797_|tickCount")).intValue(); Object level=level(player); if(!victim(player)||!dim(level).equals("ouvinte:consumed_world"))return; if(Reflect.call(level,"m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful"))return;
        // The tunnel giant gets a 1-in-3 roll every 900 ticks, and the eye worm a 1-in-5 roll
        // every 1200 ticks. Both rolls can happen on the same tick at multiples of 3600.
        if(tick%900==0&&RANDOM.nextInt(3)==0)spawnTunnelGiant(player); if(tick%1200!=0||RANDOM.nextInt(5)!=0)return;
        // Skip while an eye worm, worm queen or mother is already nearby.
        if(FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_eye_worm,distance=..128]")>0)return;
        if(FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_worm_queen,distance=..72]")>0)return;
        if(FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_mother,distance=..96]")>0)return;
        spawnEyeWorm(player);}catch(RuntimeException error){if(LOGGED.add("spawn"))System.err.println("[Ouvinte 4.7] Rare eye worm: "+error);}}
    /**
     * The method tries up to 20 random angles. x and z each draw their own distance of 18 to 32
     * blocks, so the point is not exactly on a circle. It scans from 5 above the player to 5 below
     * and stops at the first spot with a 3×3 solid floor and 2 air blocks. It does not check
     * peaceful itself, and it returns the result of addFreshEntity.
     */
    public static boolean spawnEyeWorm(Object player){if(WorldPeace452.suppress(player))return false;Object level=level(player); if(!dim(level).equals("ouvinte:consumed_world"))return false; for(int attempt=0;attempt<20;attempt++){double angle=RANDOM.nextDouble()*Math.PI*2;int x=(int)Math.floor(posX(player)+Math.cos(angle)*(18+RANDOM.nextInt(15))),z=(int)Math.floor(posZ(player)+Math.sin(angle)*(18+RANDOM.nextInt(15)));for(int dy=5;dy>=-5;dy--){int y=(int)Math.floor(posY(player))+dy;if(clear(level,x,y,z,2)){Object worm=Reflect.call(NativeFlesh.type(EYE_WORM),"m_20615_|create",level);if(worm==null)return false;Reflect.call(worm,"m_7678_|moveTo",x+0.5,(double)y,z+0.5,0F,0F);return (Boolean)Reflect.call(level,"m_7967_|addFreshEntity",worm);}}}return false;}
    /**
     * Spawns a worm giant in open space below the surface, outside nest arenas and
     * away from other giants, queens and mothers.
     */
    public static boolean spawnTunnelGiant(Object player){
        if(WorldPeace452.suppress(player))return false;
        Object level=level(player);
        if(!dim(level).equals("ouvinte:consumed_world"))return false;
        // The player must be at least 6 blocks below the surface; with a surface at 70, a player
        // at y 64 or higher gets no giant.
        if(posY(player)>=FleshShape.surface((int)Math.floor(posX(player)),(int)Math.floor(posZ(player)))-6)return false;
        // Each command returns a count greater than zero when a matching entity exists within
        // range, and any match blocks the spawn.
        if(FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_worm_giant,distance=..112]")>0||
                FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_worm_queen,distance=..72]")>0||
                FleshJourney.command(player,"execute if entity @e[type=ouvinte:flesh_mother,distance=..96]")>0)return false;
        // There are up to 40 candidate columns, each axis offset drawn separately at 20 to 36
        // blocks from the player.
        for(int attempt=0;attempt<40;attempt++){
            double angle=RANDOM.nextDouble()*Math.PI*2;
            int x=(int)Math.floor(posX(player)+Math.cos(angle)*(20+RANDOM.nextInt(17)));
            int z=(int)Math.floor(posZ(player)+Math.sin(angle)*(20+RANDOM.nextInt(17)));
            // The scan runs from 8 above the player to 10 below, topmost first.
            for(int dy=8;dy>=-10;dy--){
                int y=(int)Math.floor(posY(player))+dy;
                // Candidates also use the 6-block depth rule, measured at the candidate column,
                // and skip worm nest arenas.
                if(y>=FleshShape.surface(x,z)-6||WormNestShape.arena(x,y,z))continue;
                boolean open=true;
                // Running clear on each of the 3×3 centres means the whole 5×5 footprint needs a
                // solid floor and 4 air blocks. The break only leaves the inner loop, and the open
                // flag ends the outer one.
                for(int dx=-1;dx<=1&&open;dx++)for(int dz=-1;dz<=1;dz++)if(!clear(level,x+dx,y,z+dz,4)){open=false;break;}
                if(!open)continue;
                Object giant=Reflect.call(NativeFlesh.type("flesh_worm_giant"),"m_20615_|create",level);
                if(giant==null)return false;
                Reflect.call(giant,"m_7678_|moveTo",x+0.5,(double)y,z+0.5,0F,0F);
                // The flesh_natural tag marks giants spawned by this routine.
                Reflect.call(giant,"m_20049_|addTag","flesh_natural");
                // The method returns at the first valid spot, even if addFreshEntity fails, rather
                // than trying further candidates.
                return(Boolean)Reflect.call(level,"m_7967_|addFreshEntity",giant);
            }
        }
        return false;
    }
    /**
     * For each column of the 3×3 area, the block below y must be loaded, not air and free of
     * fluid, and height blocks from y upward must be air. An unloaded floor chunk rejects the
     * spot.
     */
    private static boolean clear(Object level,int x,int y,int z,int height){for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++){Object floor=Reflect.make("net.minecraft.core.BlockPos",x+dx,y-1,z+dz),state;if(!(Boolean)Reflect.call(level,"m_46805_|hasChunkAt",floor)||(Boolean)Reflect.call(state=Reflect.call(level,"m_8055_|getBlockState",floor),"m_60795_|isAir")||!(Boolean)Reflect.call(Reflect.call(state,"m_60819_|getFluidState"),"m_76178_|isEmpty"))return false;for(int dy=0;dy<height;dy++)if(!(Boolean)Reflect.call(Reflect.call(level,"m_8055_|getBlockState",Reflect.make("net.minecraft.core.BlockPos",x+dx,y+dy,z+dz)),"m_60795_|isAir"))return false;}return true;}
}
