/*
 * Runs the worm queen boss fight on the server, keeping per-queen state in a Battle that is
 * rebuilt lazily from the entity's persistent data and written back by save. tick drives a cycle
 * of actions (spawn a larva wave, wait for the swarm, hunt, return to the throne, molt) and pushes
 * the action, its age and a shield flag into the queen's synced entity data. Health falling past
 * fixed fractions of maximum advances five phases, while damage48 and blockDamage limit incoming
 * damage. beginDeath and deathTick turn a lethal hit into a timed death sequence before the real
 * death. The remaining public hooks handle owned larvae, the boss bar and cleanup when entities,
 * players or levels leave.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/** Server-side battle AI for the worm queen; the boss itself is a NativeFleshEntity. */
public final class WormQueenBattle {
    public static final String TAG = "ouvinteWormQueen46";
    public static final int WAVE_SIZE = 6;
    public static final int MAX_WAVE_SIZE = 10;
    public static final int HUNT_TICKS = 240;
    /**
     * Length of the death sequence in deathTick calls; deathAge and the stored death age are
     * clamped to it.
     */
    public static final int DEATH_TICKS = 180;
    /**
     * Ticks spent in action 6 before the queen starts a new wave.
     */
    public static final int MOLT_TICKS = 40;
    private record Point(double x, double y, double z) {}
    /**
     * point is the last known position of a larva, used to test whether its chunk is
     * entity-ticking; missing counts consecutive prune passes that found the chunk ticking but the
     * larva absent.
     */
    private static final class Child { Point point; int missing; Child(Point point){ this.point=point; } }
    /** Actions: 1 spawn wave, 2 wait for the swarm, 3 hunt, 4 return to throne, 5 dying, 6 molt. */
    private static final class Battle {
        /**
         * throne is the fixed home point the arena is measured from; age counts ticks since the
         * current action began and is reset by begin.
         */
        Point throne; boolean engaged; int action, age; final Map<UUID,Child> children=new LinkedHashMap<>();
        /**
         * launched counts larvae placed in the current wave; bite is a countdown until the next
         * bite; nextCharge is the action age at which a lunge may start; charge counts down an
         * active lunge; chargeX and chargeZ hold its horizontal velocity.
         */
        int launched, bite, nextCharge, charge, phase=1; double chargeX, chargeZ;
    }
    private static final class Bar {
        /**
         * Each bar starts with the "sleeping" title until updateBar renames it for the current
         * phase.
         */
        final Object event=Reflect.make("net.minecraft.server.level.ServerBossEvent", title("sleeping"), Reflect.stat("net.minecraft.world.BossEvent$BossBarColor","PURPLE"), Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay","PROGRESS"));
        /**
         * Players currently shown the bar, keyed by UUID so a new object for the same player can
         * replace the old one.
         */
        final Map<UUID,Object> players=new HashMap<>();
    }
    /**
     * All three maps hold entities as weak keys, so an entry is dropped once the entity is no
     * longer strongly reachable; clear removes them explicitly.
     */
    private static final Map<Object, Battle> BATTLES=new WeakHashMap<>();
    private static final Map<Object, Bar> BARS=new WeakHashMap<>();
    /**
     * Damage source of the lethal hit, kept so the final death after the sequence can be credited
     * to it.
     */
    private static final Map<Object, Object> DEATH_SOURCES = new WeakHashMap<>();
    private static Object data(Object e){return Reflect.call(e,"getPersistentData");} private static Object level(Object e){return Reflect.call(e,"m_9236_|level");}
    private static UUID id(Object e){return (UUID)Reflect.call(e,"m_20148_|getUUID");}
    private static double number(Object e,String m){return ((Number)Reflect.call(e,m)).doubleValue();}
    private static Point point(Object e){return new Point(number(e,"m_20185_|getX"),number(e,"m_20186_|getY"),number(e,"m_20189_|getZ"));}
    private static Object blockPos(Point q){return Reflect.make("net.minecraft.core.BlockPos",(int)Math.floor(q.x),(int)Math.floor(q.y),(int)Math.floor(q.z));}
    /**
     * Typed readers and writers for the compound returned by data; every persisted battle value
     * goes through these.
     */
    private static boolean bool(Object c,String k){return(Boolean)Reflect.call(c,"m_128471_|getBoolean",k);}private static double decimal(Object c,String k){return((Number)Reflect.call(c,"m_128459_|getDouble",k)).doubleValue();}private static int integer(Object c,String k){return((Number)Reflect.call(c,"m_128451_|getInt",k)).intValue();}private static String string(Object c,String k){return (String)Reflect.call(c,"m_128461_|getString",k);} 
    private static void put(Object c,String k,boolean v){Reflect.call(c,"m_128379_|putBoolean",k,v);}private static void put(Object c,String k,int v){Reflect.call(c,"m_128405_|putInt",k,v);}private static void put(Object c,String k,double v){Reflect.call(c,"m_128347_|putDouble",k,v);}private static void put(Object c,String k,String v){Reflect.call(c,"m_128359_|putString",k,v);}
    private static boolean alive(Object e){return e!=null&&(Boolean)Reflect.call(e,"m_6084_|isAlive");} private static double horizontal(Point a,Point z){return Math.hypot(a.x-z.x,a.z-z.z);} 
    /**
     * dying also accepts the synced action 5 so it works where only synced data is present;
     * deathAge takes the larger of the stored and synced ages, clamped to 0..180; ownedMinion is
     * true for any entity whose owner string is non-empty.
     */
    private static boolean queen(Object e){return e!=null&&e.getClass().getName().equals("com.talvalor.ouvinte.flesh.NativeFleshEntity")&&NativeFlesh.kind(e).equals("flesh_worm_queen");} private static boolean client(Object e){return(Boolean)Reflect.field(level(e),"f_46443_|isClientSide");} public static boolean engaged(Object e){return queen(e)&&bool(data(e),"ouvinteWormQueen46Engaged")&&!defeated(e);} public static boolean defeated(Object e){return bool(data(e),"ouvinteWormQueen46Defeated");} public static boolean dying(Object e){return queen(e)&&(bool(data(e),"ouvinteWormQueen46Dying")||((Number)Reflect.call(e,"queenAction46")).intValue()==5);} public static int deathAge(Object e){return Math.max(0,Math.min(DEATH_TICKS,Math.max(integer(data(e),"ouvinteWormQueen46DeathAge"),((Number)Reflect.call(e,"queenAge46")).intValue())));} public static boolean ownedMinion(Object e){return !string(data(e),"ouvinteWormQueen46Owner").isEmpty();}
    /**
     * Valid combat targets exclude spectators and creative players, unlike musicPlayers, which
     * keeps creative players.
     */
    private static boolean target(Object p){return alive(p)&&!(Boolean)Reflect.call(p,"m_5833_|isSpectator")&&!(Boolean)Reflect.call(p,"m_7500_|isCreative");}

    /**
     * Nest queens delegate the arena test to WormNest; others use a cylinder of radius 32 and
     * half-height 16 around the throne.
     */
    private static boolean inside(Object queen, Object target, Battle battle){
        if(bool(data(queen),"ouvinteWormNest46"))return WormNest.isArenaPlayer(queen,target);
        return horizontal(point(target),battle.throne)<=32.0&&Math.abs(point(target).y-battle.throne.y)<16.0;
    }

    /** Living, non-spectator players inside the arena of an engaged queen; creative players are included. */
    public static List<Object> musicPlayers(Object queen){List<Object>result=new ArrayList<>();if(!engaged(queen)||client(queen))return result;Battle battle=battle(queen);for(Object player:(List<?>)Reflect.call(level(queen),"m_6907_|players")){if(alive(player)&&!(Boolean)Reflect.call(player,"m_5833_|isSpectator")&&inside(queen,player,battle))result.add(player);}return result;}
    /**
     * The first call for a queen records its current position as the throne, so the throne is
     * wherever the queen stood when first ticked. Stored values are clamped; a dying flag forces
     * action 5. A stored phase outside 1..5 is derived from health instead. Children are parsed
     * from "uuid,x,y,z;" entries, at most 10, skipping malformed UUIDs or numbers and non-finite
     * coordinates. An engaged queen with action 0 resumes at 1 with no children, otherwise 2.
     */
    private static Battle battle(Object e){return BATTLES.computeIfAbsent(e,k->{Battle combat=new Battle();Object data=data(e);if(!bool(data,"ouvinteWormQueen46Home")){Point here=point(e);put(data,"ouvinteWormQueen46Home",true);put(data,"ouvinteWormQueen46X",here.x);put(data,"ouvinteWormQueen46Y",here.y);put(data,"ouvinteWormQueen46Z",here.z);} combat.throne=new Point(decimal(data,"ouvinteWormQueen46X"),decimal(data,"ouvinteWormQueen46Y"),decimal(data,"ouvinteWormQueen46Z")); combat.engaged=bool(data,"ouvinteWormQueen46Engaged"); combat.action=Math.max(0,Math.min(6,integer(data,"ouvinteWormQueen46Action"))); combat.age=Math.max(0,Math.min(1200,integer(data,"ouvinteWormQueen46Age"))); if(bool(data,"ouvinteWormQueen46Dying")){combat.action=5;combat.age=Math.max(0,Math.min(DEATH_TICKS,integer(data,"ouvinteWormQueen46DeathAge")));} int storedPhase=integer(data,"ouvinteWormQueen46Phase48"); combat.phase=storedPhase>=1&&storedPhase<=5?storedPhase:QueenPhases47.phase((float)number(e,"m_21223_|getHealth"),(float)number(e,"m_21233_|getMaxHealth")); Reflect.call(e,"queenPhase48",combat.phase);put(data,"ouvinteWormQueen46Phase48",combat.phase); combat.launched=Math.max(0,Math.min(10,integer(data,"ouvinteWormQueen46Launched"))); for(String pair:string(data,"ouvinteWormQueen46Children").split(";")){if(combat.children.size()>=10)break;try{String[]f=pair.split(",");if(f.length==4){Point q=new Point(Double.parseDouble(f[1]),Double.parseDouble(f[2]),Double.parseDouble(f[3]));if(Double.isFinite(q.x)&&Double.isFinite(q.y)&&Double.isFinite(q.z))combat.children.put(UUID.fromString(f[0]),new Child(q));}}catch(IllegalArgumentException ignored){}} if(combat.engaged&&combat.action==0)combat.action=combat.children.isEmpty()?1:2; return combat;});}
    /**
     * Children are written in the same "uuid,x,y,z;" form that battle parses back.
     */
    private static void save(Object e,Battle combat){Object c=data(e);put(c,"ouvinteWormQueen46Engaged",combat.engaged);put(c,"ouvinteWormQueen46Action",combat.action);put(c,"ouvinteWormQueen46Age",combat.age);put(c,"ouvinteWormQueen46Launched",combat.launched); put(c,"ouvinteWormQueen46Phase48",combat.phase); StringBuilder sb=new StringBuilder(); for(var entry:combat.children.entrySet()){Point q=entry.getValue().point;sb.append(entry.getKey()).append(',').append(q.x).append(',').append(q.y).append(',').append(q.z).append(';');}put(c,"ouvinteWormQueen46Children",sb.toString());}
    /**
     * Copies phase, action, age and the shield flag into synced entity data, where the queen's own
     * queenAction46 and queenAge46 accessors read them.
     */
    private static void sync(Object e,Battle combat){Reflect.call(e,"queenPhase48",combat.phase);Object data=Reflect.field(e,"f_19804_|entityData");Reflect.call(data,"m_135381_|set",Reflect.field(e,"QUEEN_ACTION46"),combat.action);Reflect.call(data,"m_135381_|set",Reflect.field(e,"QUEEN_AGE46"),combat.age);Reflect.call(data,"m_135381_|set",Reflect.field(e,"QUEEN_SHIELD46"),shield(combat)?1:0);}
    /**
     * Shielded while any larva is tracked, or while spawning, returning home or molting.
     */
    private static boolean shield(Battle c){return !c.children.isEmpty()||c.action==1||c.action==4||c.action==6;}

    /** True when the queen ignores this damage: while dying, before engagement or while shielded. */
    public static boolean blockDamage(Object e,Object source,float amount){if(!queen(e)||client(e))return false;if(dying(e))return true;if("genericKill".equals(Reflect.call(source,"m_19385_|getMsgId")))return false;Battle c=battle(e);if(!c.engaged)return true;return shield(c);} 
    /**
     * Health at which the given phase ends; with 500 maximum health, phase 1 ends at 400 and phase
     * 4 at 100.
     */
    private static double boundary(Object e,int phase){return number(e,"m_21233_|getMaxHealth")*(1.0-0.2*phase);}

    /** Caps damage so a single hit can never skip a phase boundary; genericKill is never capped. */
    public static void damage48(Object event){Object e=Reflect.call(event,"getEntity");if(!queen(e)||client(e)||dying(e))return;if("genericKill".equals(Reflect.call(Reflect.call(event,"getSource"),"m_19385_|getMsgId")))return;Battle c=battle(e);if(c.phase>=5)return;float amount=((Number)Reflect.call(event,"getAmount")).floatValue();float safe=(float)Math.max(0.0,number(e,"m_21223_|getHealth")-boundary(e,c.phase));if(!Float.isFinite(amount)||amount>safe)Reflect.call(event,"setAmount",safe);} 
    /**
     * Health is reset to the old phase's boundary, for example 400 when leaving phase 1 at 500
     * maximum health, at least 1. All tracked larvae are discarded, then the queen molts (action
     * 6); molting blocks a second advance until it ends.
     */
    private static void advancePhase(Object e,Battle c){if(c.phase>=5||c.action==6)return;float rearmed=(float)Math.max(1.0,boundary(e,c.phase));for(UUID id:new ArrayList<>(c.children.keySet())){Object child=Reflect.call(level(e),"m_8791_|getEntity",id);if(child!=null&&alive(child))Reflect.call(child,"m_146870_|discard");}c.children.clear();c.phase++;Reflect.call(e,"m_21153_|setHealth",rearmed);Reflect.call(e,"queenPhase48",c.phase);begin(e,c,6);QueenPhases47.entered(e,c.phase);QueenMoltPosition48.relocate(e,c.throne.x,c.throne.y,c.throne.z);sound(e,"mother_scream",1.2F,0.85F-0.09F*c.phase);} 
    /**
     * Health is set midway inside the chosen phase: maximum times (1.1 - 0.2 * phase), so phase 2
     * at 500 maximum gives 350, between 400 and 300. An interrupted molt jumps straight to
     * hunting.
     */
    public static boolean setPhase48(Object e,int phase){if(!queen(e)||client(e)||dying(e)||!alive(e))return false;Battle c=battle(e);c.phase=Math.max(1,Math.min(5,phase));Reflect.call(e,"m_21153_|setHealth",(float)(number(e,"m_21233_|getMaxHealth")*(1.1-0.2*c.phase)));Reflect.call(e,"queenPhase48",c.phase);if(c.action==6){c.action=3;c.age=0;}save(e,c);sync(e,c);QueenPhases47.refresh(e);QueenMoltPosition48.relocate(e,c.throne.x,c.throne.y,c.throne.z);return true;}
    /**
     * The stored ForceDeath48 flag makes beginDeath treat the death as lethal regardless of phase.
     */
    public static boolean forceDeath48(Object e,Object source){if(!queen(e)||client(e)||dying(e))return false;put(data(e),"ouvinteWormQueen46ForceDeath48",true);return beginDeath(e,source);} 

    /**
     * Server-only and only for living, undefeated queens.
     */
    public static void tick(Object e){if(client(e)||!alive(e)||defeated(e))return;
        // During the death sequence health is held at 0; deathTick advances the sequence.
        if(dying(e)){Reflect.call(e,"m_21153_|setHealth",0.0F);return;}
        // near collects valid targets inside the arena; age is the entity's own tick count, used
        // for the 10-tick pruning and saving cadence.
        Battle c=battle(e); Object level=level(e); int age=((Number)Reflect.field(e,"f_19797_|tickCount")).intValue(); List<Object>near=new ArrayList<>(); for(Object player:(List<?>)Reflect.call(level,"m_6907_|players")) if(target(player)&&inside(e,player,c))near.add(player);
        // On peaceful or with nobody in the arena the queen stands still and the bar is emptied,
        // but engagement and the current action are kept.
        if(Reflect.call(level,"m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful")||near.isEmpty()){stop(e);sync(e,c);updateBar(e,List.of(),c);return;}
        // Engagement needs a player within 18 blocks horizontally and 12 vertically of the throne,
        // and WormNest.engage must accept it; then a wave starts with a scream.
        if(!c.engaged){stop(e);Object first=null;for(Object player:near)if(horizontal(point(player),c.throne)<=18.0&&Math.abs(point(player).y-c.throne.y)<12.0){first=player;break;}if(first==null||!WormNest.engage(e)){sync(e,c);return;}c.engaged=true;begin(e,c,1);sound(e,"mother_scream",1.5F,0.42F);save(e,c);} 
        // The 0.001 margin lets health that lands exactly on a boundary, as damage48 produces,
        // trigger the advance.
        if(c.phase<5&&c.action!=6&&number(e,"m_21223_|getHealth")<=boundary(e,c.phase)+0.001)advancePhase(e,c);
        int phase=c.phase; BossCueSession.observeQueen(e,near);
        // near is non-empty here because of the earlier return, so the closest player by
        // horizontal distance always exists.
        if(age%10==0)prune(e,level,c); Object first=near.stream().min(Comparator.comparingDouble(player->horizontal(point(e),point(player)))).orElseThrow();
        if(c.bite>0)c.bite--; c.age++;
        switch(c.action){
            // Launch attempts start at age 30 and repeat when age % 12 == 6 (30, 42, 54...);
            // launched only rises on success, so a failed spot is retried at the next slot. The
            // wave ends at the phase's size or age 208, going to wait if larvae remain.
            case 1 -> {stop(e);face(e,point(first));if(c.age%10==0)particles(level,point(e),"f_123744_|SMOKE",15);if(c.age>=30&&c.age%12==6&&c.launched<QueenPhases47.waveSize(phase)&&launch(e,level,c,first))c.launched++;if(c.launched>=QueenPhases47.waveSize(phase)||c.age>=208)begin(e,c,c.children.isEmpty()?3:2);}
            // Waiting ends as soon as prune has removed every tracked larva.
            case 2 -> {stop(e);face(e,point(first));if(c.children.isEmpty()){begin(e,c,3);sound(e,"mother_scream",1.4F,0.65F);}}
            // Hunting lasts the phase's hunt length, then the queen heads home.
            case 3 -> {hunt(e,level,c,first);if(c.age>=QueenPhases47.huntTicks(phase)){begin(e,c,4);sound(e,"flesh_breath",1.0F,0.5F);}}
            case 4 -> returnToThrone(e,level,c);
            // While molting the queen is repositioned every 10 ticks and a new wave begins after
            // MOLT_TICKS.
            case 6 -> {stop(e);face(e,point(first));if(c.age%8==0)particles(level,point(e),"f_123744_|SMOKE",22);if(c.age%10==0)QueenMoltPosition48.relocate(e,c.throne.x,c.throne.y,c.throne.z);if(c.age>=MOLT_TICKS)begin(e,c,1);}
            default -> begin(e,c,1);
        } sync(e,c); updateBar(e,near,c); if(age%10==0)save(e,c);}

    /**
     * Every action change resets age and charge and allows the first lunge at age 20; launched
     * resets only for a new wave. State is saved and synced at once so a reload resumes the new
     * action.
     */
    private static void begin(Object e,Battle c,int action){c.action=action;c.age=0;c.charge=0;c.nextCharge=20;stop(e);if(action==1)c.launched=0;save(e,c);sync(e,c);} 
    /**
     * Horizontal velocity is zeroed but vertical is kept, so the queen still falls.
     */
    private static void stop(Object e){Reflect.call(Reflect.call(e,"m_21573_|getNavigation"),"m_26573_|stop");Point q=point(e);Reflect.call(Reflect.call(e,"m_21566_|getMoveControl"),"m_6849_|setWantedPosition",q.x,q.y,q.z,0.0);Object velocity=Reflect.call(e,"m_20184_|getDeltaMovement");Reflect.call(e,"m_20334_|setDeltaMovement",0.0,((Number)Reflect.field(velocity,"f_82480_|y")).doubleValue(),0.0);} 
    /**
     * Yaw is the atan2 angle minus 90 degrees: a target straight along +z gives atan2 of 90, so
     * yaw 0.
     */
    private static void face(Object e,Point q){Point s=point(e);float yaw=(float)(Math.toDegrees(Math.atan2(q.z-s.z,q.x-s.x))-90.0);Reflect.call(e,"m_146922_|setYRot",yaw);Reflect.call(e,"m_5616_|setYBodyRot",yaw);} 

    /**
     * A lunge sets charge to 36 and decrements it each tick: values 35..18 are an 18-tick windup
     * with crit particles, 17..0 an 18-tick dash at the stored velocity. When charge hits 0 the
     * next lunge waits for the phase cooldown. A lunge needs distance 7 to 28 and line of sight;
     * otherwise the queen repaths every 5 ticks at speed 1.15 + 0.04 * (phase - 1), for example
     * 1.23 in phase 3.
     */
    private static void hunt(Object e,Object level,Battle c,Object target){Point me=point(e),targetPosition=point(target);double distance=horizontal(me,targetPosition);int phase=QueenPhases47.phase(e);face(e,targetPosition);if(c.charge>0){stop(e);c.charge--;if(c.charge>=18){if(c.charge%5==0)particles(level,me,"f_123745_|CRIT",14);}else{Reflect.call(e,"m_20334_|setDeltaMovement",c.chargeX,0.02,c.chargeZ);if(c.charge%3==0)particles(level,me,"f_123784_|POOF",8);}if(c.charge==0)c.nextCharge=c.age+QueenPhases47.chargeCooldown(phase);} 
        else {if(c.age>=c.nextCharge&&distance>7.0&&distance<28.0&&(Boolean)Reflect.call(e,"m_142582_|hasLineOfSight",target)){c.chargeX=(targetPosition.x-me.x)/distance*QueenPhases47.lungeSpeed(phase);c.chargeZ=(targetPosition.z-me.z)/distance*QueenPhases47.lungeSpeed(phase);c.charge=36;stop(e);sound(e,"flesh_breath",1.1F,0.5F);}else if(c.age%5==0)Reflect.call(Reflect.call(e,"m_21573_|getNavigation"),"m_26519_|moveTo",targetPosition.x,targetPosition.y,targetPosition.z,1.15+0.04*(phase-1));}
        // A bite needs distance under 4.4, height difference under 5, an expired bite cooldown and
        // line of sight; the knockback divides by at least 0.1 so a target at the same spot is not
        // divided by zero. Leaving the arena sends the queen home.
        if(distance<4.4&&Math.abs(targetPosition.y-me.y)<5.0&&c.bite==0&&(Boolean)Reflect.call(e,"m_142582_|hasLineOfSight",target)){Reflect.call(e,"m_7327_|doHurtTarget",target);c.bite=QueenPhases47.biteCooldown(phase);double length=Math.max(0.1,distance);Reflect.call(target,"m_5997_|push",(targetPosition.x-me.x)/length*0.65,0.28,(targetPosition.z-me.z)/length*0.65);sound(e,"flesh_shift",1.0F,0.55F);} if(!inside(e,e,c))begin(e,c,4);} 
    /**
     * Arriving within 2.5 blocks horizontally and 3 vertically starts a wave; after 140 ticks
     * without arriving the queen resumes hunting.
     */
    private static void returnToThrone(Object e,Object level,Battle c){if(horizontal(point(e),c.throne)<2.5&&Math.abs(point(e).y-c.throne.y)<3.0){begin(e,c,1);return;}if(c.age%8==0)Reflect.call(Reflect.call(e,"m_21573_|getNavigation"),"m_26519_|moveTo",c.throne.x,c.throne.y,c.throne.z,1.1);if(c.age>140)begin(e,c,3);} 
    /**
     * Spawn angle is offset by (launched % 3 - 1) * 0.26 radians, so successive larvae fan left,
     * centre, right, 3.5 blocks out and 4.7 above the queen. Failure to find a loaded chunk,
     * create the larva, clear collision or add it returns false before the larva is tracked. Owner
     * UUID and throne are copied into the larva for minionTick.
     */
    private static boolean launch(Object queen,Object level,Battle c,Object target){Point s=point(queen),q=point(target);double angle=Math.atan2(q.z-s.z,q.x-s.x)+(c.launched%3-1)*0.26;double x=s.x+Math.cos(angle)*3.5,z=s.z+Math.sin(angle)*3.5,y=s.y+4.7;Point spawn=new Point(x,y,z);if(!(Boolean)Reflect.call(level,"m_46805_|hasChunkAt",blockPos(spawn)))return false;Object larva=Reflect.call(NativeFlesh.type("flesh_worm_larva"),"m_20615_|create",level);if(larva==null)return false;Reflect.call(larva,"m_7678_|moveTo",x,y,z,(float)Math.toDegrees(angle)-90f,0f);if(!(Boolean)Reflect.call(level,"m_45772_|noCollision",Reflect.call(larva,"m_20191_|getBoundingBox")))return false;Reflect.call(larva,"m_21530_|setPersistenceRequired");Object data=data(larva);put(data,"ouvinteWormQueen46Owner",id(queen).toString());put(data,"ouvinteWormQueen46X",c.throne.x);put(data,"ouvinteWormQueen46Y",c.throne.y);put(data,"ouvinteWormQueen46Z",c.throne.z);Reflect.call(larva,"m_6710_|setTarget",target);Reflect.call(larva,"m_20334_|setDeltaMovement",Math.cos(angle)*0.65,0.45,Math.sin(angle)*0.65);if(!(Boolean)Reflect.call(level,"m_7967_|addFreshEntity",larva))return false;c.children.put(id(larva),new Child(spawn));save(queen,c);sound(queen,"flesh_shift",0.85F,1.05F);particles(level,spawn,"f_123784_|POOF",15);return true;} 

    /**
     * A loaded larva resets missing and updates its point, or is dropped if dead. An absent larva
     * whose chunk is not entity-ticking is kept indefinitely; one absent from a ticking chunk is
     * dropped after 8 consecutive passes, about 80 ticks.
     */
    private static void prune(Object e,Object level,Battle c){for(Iterator<Map.Entry<UUID,Child>>iterator=c.children.entrySet().iterator();iterator.hasNext();){var entry=iterator.next();Child child=entry.getValue();Object entity=Reflect.call(level,"m_8791_|getEntity",entry.getKey());if(entity!=null){child.missing=0;if(alive(entity))child.point=point(entity);else iterator.remove();continue;}boolean ticking=(Boolean)Reflect.call(level,"m_143340_|isPositionEntityTicking",blockPos(child.point));if(!ticking){child.missing=0;continue;
            }if(++child.missing>=8)iterator.remove();} save(e,c);} 

    /** Larva owned by a queen: targets the nearest arena player and heads back to the throne when outside the arena or without a target. */
    public static void minionTick(Object minion){if(client(minion))return;Object level=level(minion);Object data=data(minion);UUID ownerId;try{ownerId=UUID.fromString(string(data,"ouvinteWormQueen46Owner"));}catch(IllegalArgumentException ignored){return;}Object owner=Reflect.call(level,"m_8791_|getEntity",ownerId);if(owner==null){Reflect.call(minion,"m_6710_|setTarget",new Object[]{null});Reflect.call(Reflect.call(minion,"m_21573_|getNavigation"),"m_26573_|stop");return;}if(!alive(owner)||defeated(owner)){Reflect.call(minion,"m_146870_|discard");return;}Battle c=battle(owner);Child child=c.children.get(id(minion));if(child!=null){child.point=point(minion);child.missing=0;}Object nearest=null;double distance=Double.POSITIVE_INFINITY;for(Object player:(List<?>)Reflect.call(level,"m_6907_|players"))if(target(player)&&inside(owner,player,c)){double actual=horizontal(point(minion),point(player));if(actual<distance){distance=actual;nearest=player;}}Reflect.call(minion,"m_6710_|setTarget",nearest);if(!inside(owner,minion,c)||nearest==null)Reflect.call(Reflect.call(minion,"m_21573_|getNavigation"),"m_26519_|moveTo",c.throne.x,c.throne.y,c.throne.z,1.1);} 

    /**
     * For example phase 3 while molting yields the key "boss.ouvinte.worm_queen.phase_3_molt".
     */
    private static Object title(String state){return Reflect.staticCall("net.minecraft.network.chat.Component","m_237115_|translatable","boss.ouvinte.worm_queen."+state);} 
    /**
     * bar.players.put returns the previous object, so addPlayer runs only for a new or replaced
     * player; UUIDs not in near are removed. Progress is health over maximum health (at least 1),
     * clamped to 0..1.
     */
    private static void updateBar(Object e,List<?> near,Battle c){Bar bar=BARS.computeIfAbsent(e,k->new Bar());Set<UUID>seen=new HashSet<>();for(Object player:near){UUID id=id(player);seen.add(id);Object previous=bar.players.get(id);if(previous!=null&&previous!=player)Reflect.call(bar.event,"m_6539_|removePlayer",previous);if(bar.players.put(id,player)!=player)Reflect.call(bar.event,"m_6543_|addPlayer",player);}for(UUID id:new ArrayList<>(bar.players.keySet()))if(!seen.contains(id))Reflect.call(bar.event,"m_6539_|removePlayer",bar.players.remove(id));Reflect.call(bar.event,"m_6456_|setName",title("phase_"+c.phase+(c.action==6?"_molt":"")));Reflect.call(bar.event,"m_142711_|setProgress",(float)Math.max(0.0,Math.min(1.0,number(e,"m_21223_|getHealth")/Math.max(1.0,number(e,"m_21233_|getMaxHealth"))))); } 

    /**
     * Tries each "|"-separated name, walking up the class hierarchy for each, and sets the first
     * declared field found.
     */
    private static void field(Object target,String names,Object value){for(String name:names.split("\\|")){Class<?>type=target.getClass();while(type!=null){try{Field field=type.getDeclaredField(name);field.trySetAccessible();field.set(target,value);return;}catch(NoSuchFieldException missing){type=type.getSuperclass();}catch(IllegalAccessException denied){throw new IllegalStateException(names,denied);}}}throw new IllegalStateException("Missing queen death field "+names);} 
    /** Stops every movement term and pins the corpse to its recorded death position. */
    private static void freezeDeath(Object e){stop(e);Reflect.call(e,"m_6710_|setTarget",new Object[]{null});Reflect.call(e,"m_20242_|setNoGravity",true);Reflect.call(e,"m_20334_|setDeltaMovement",0.0,0.0,0.0);Object c=data(e);Point recorded=point(e),desired=new Point(decimal(c,"ouvinteWormQueen46DeathX"),decimal(c,"ouvinteWormQueen46DeathY"),decimal(c,"ouvinteWormQueen46DeathZ"));if(Double.isFinite(desired.x)&&Double.isFinite(desired.y)&&Double.isFinite(desired.z)&&(recorded.x!=desired.x||recorded.y!=desired.y||recorded.z!=desired.z))Reflect.call(e,"m_6034_|setPos",desired.x,desired.y,desired.z);field(e,"f_20919_|deathTime",0);} 
    public static boolean beginDeath(Object e,Object source){
        // On the client, and for a queen already dying or defeated, this returns true without
        // changing state.
        if(!queen(e))return false; if(client(e))return true; Object c=data(e); if(bool(c,"ouvinteWormQueen46Dying")||defeated(e))return true;
        // Only genericKill or the forced-death flag count as lethal before phase 5.
        Battle battle=battle(e); boolean lethal=bool(c,"ouvinteWormQueen46ForceDeath48")||(source!=null&&"genericKill".equals(Reflect.call(source,"m_19385_|getMsgId")));
        // A non-lethal death before phase 5 is absorbed: during a molt health is restored to the
        // previous phase's boundary, otherwise the phase advances.
        if(!lethal&&battle.phase<5){if(battle.action==6)Reflect.call(e,"m_21153_|setHealth",(float)boundary(e,battle.phase-1));else advancePhase(e,battle);return true;}
        // The death position is stored so freezeDeath can pin the body there after reloads.
        Point death=point(e); put(c,"ouvinteWormQueen46Dying",true); put(c,"ouvinteWormQueen46DeathAge",0); put(c,"ouvinteWormQueen46DeathX",death.x); put(c,"ouvinteWormQueen46DeathY",death.y); put(c,"ouvinteWormQueen46DeathZ",death.z);
        if(source!=null)DEATH_SOURCES.put(e,source); battle.action=5; battle.age=0; battle.bite=0; battle.charge=0; battle.launched=0;
        // Larvae are discarded before the list is cleared, so none outlive the queen.
        for(UUID id:new ArrayList<>(battle.children.keySet())){Object entity=Reflect.call(level(e),"m_8791_|getEntity",id);if(entity!=null&&alive(entity))Reflect.call(entity,"m_146870_|discard");}
        battle.children.clear(); Reflect.call(e,"m_21153_|setHealth",0.0F); save(e,battle); sync(e,battle); clearBar(e); freezeDeath(e); sound(e,"mother_scream",1.2F,0.38F);
        // Music observers are refreshed from musicPlayers, which returns nothing once engaged
        // turns false.
        BossCueSession.observeQueen(e,musicPlayers(e)); return true;}
    /** Returns true once the death sequence has finished and the real death may proceed. */
    public static boolean deathTick(Object e){
        if(!queen(e))return true;
        // On the client the sequence finishes only when synced data reports action 5 at age 180 or
        // more.
        if(client(e)){int action=((Number)Reflect.call(e,"queenAction46")).intValue();int age=((Number)Reflect.call(e,"queenAge46")).intValue();if(action==5&&age>=DEATH_TICKS)return true;field(e,"f_20919_|deathTime",0);return false;}
        Object c=data(e); if(bool(c,"ouvinteWormQueen46DeathDone"))return true;
        // A death reaching here without a prior beginDeath starts the sequence now with no source.
        if(!bool(c,"ouvinteWormQueen46Dying"))beginDeath(e,null);
        // If beginDeath absorbed the death into a phase change, no sequence runs and the real
        // death is held back.
        if(!bool(c,"ouvinteWormQueen46Dying")){field(e,"f_20919_|deathTime",0);return false;}
        // The age advances by one per call from the stored value, capped at DEATH_TICKS, and is
        // saved each call so a reload continues where it stopped.
        Battle battle=battle(e); freezeDeath(e); clearBar(e); battle.action=5; battle.age=Math.min(DEATH_TICKS,Math.max(0,integer(c,"ouvinteWormQueen46DeathAge"))+1); put(c,"ouvinteWormQueen46DeathAge",battle.age); save(e,battle); sync(e,battle);
        BossCueSession.observeQueen(e,musicPlayers(e));
        // Smoke every 12 ticks until age 120, with larger bursts at 90 and 150.
        if(battle.age<120&&battle.age%12==0)particles(level(e),point(e),"f_123744_|SMOKE",10);
        if(battle.age==90||battle.age==150){particles(level(e),point(e),"f_123784_|POOF",48);sound(e,"flesh_shift",1.1F,battle.age==90?0.5F:0.35F);}
        if(battle.age<DEATH_TICKS)return false;
        // After 180 calls the body ruptures, DeathDone is set so later calls return true at once,
        // and the final death uses the stored source or a generic one.
        QueenPhases47.rupture(e); put(c,"ouvinteWormQueen46DeathDone",true); Object source=DEATH_SOURCES.remove(e); if(source==null)source=Reflect.call(Reflect.call(e,"m_269291_|damageSources"),"m_269264_|generic"); Reflect.call(e,"queenFinalDeath462",source); return true;}
    /** Marks the queen defeated, discards its larvae and ends the encounter. */
    public static void died(Object e){if(!queen(e)||client(e)||defeated(e))return;put(data(e),"ouvinteWormQueen46Defeated",true);put(data(e),"ouvinteWormQueen46Engaged",false);Battle c=BATTLES.get(e);if(c!=null)for(UUID id:c.children.keySet()){Object m=Reflect.call(level(e),"m_8791_|getEntity",id);if(m!=null&&alive(m))Reflect.call(m,"m_146870_|discard");}BossCueSession.finished(e);WormNest.victory(e);clear(e);} 
    private static void clearBar(Object e){Bar bar=BARS.remove(e);if(bar!=null){Reflect.call(bar.event,"m_7706_|removeAllPlayers");bar.players.clear();}}
    /**
     * clear saves battle state unless the queen is defeated. When an owned larva leaves, its last
     * point is saved so prune can find its chunk later. Logout or dimension change removes the
     * player from every bar. Level unload clears every queen in that level. Particles are only
     * sent to loaded chunks, one block above the point.
     */
    public static void clear(Object e){Battle c=BATTLES.remove(e);if(c!=null&&!defeated(e))save(e,c);DEATH_SOURCES.remove(e);clearBar(e);}public static void entityLeave(Object event){Object e=Reflect.call(event,"getEntity");if(queen(e))clear(e);else if(!client(e)&&ownedMinion(e)){UUID ownerId;try{ownerId=UUID.fromString(string(data(e),"ouvinteWormQueen46Owner"));}catch(IllegalArgumentException ignored){return;}Object owner=Reflect.call(level(e),"m_8791_|getEntity",ownerId);Battle c=BATTLES.get(owner);if(c==null)return;Child child=c.children.get(id(e));if(child!=null){child.point=point(e);child.missing=0;save(owner,c);}}}public static void playerEvent(Object event){String name=event.getClass().getSimpleName();if(!name.equals("PlayerLoggedOutEvent")&&!name.equals("PlayerChangedDimensionEvent"))return;Object player=Reflect.call(event,"getEntity");for(Bar bar:BARS.values())if(bar.players.get(id(player))==player){bar.players.remove(id(player));Reflect.call(bar.event,"m_6539_|removePlayer",player);}}public static void levelUnload(Object event){Object level=Reflect.call(event,"getLevel");for(Object q:new ArrayList<>(BATTLES.keySet()))if(level(q)==level)clear(q);for(Object q:new ArrayList<>(BARS.keySet()))if(level(q)==level)clear(q);} private static void particles(Object level,Point q,String field,int count){if((Boolean)Reflect.call(level,"m_46805_|hasChunkAt",blockPos(q)))Reflect.call(level,"m_8767_|sendParticles",Reflect.stat("net.minecraft.core.particles.ParticleTypes",field),q.x,q.y+1.0,q.z,count,1.5,1.2,1.5,0.03);} private static void sound(Object e,String type,float volume,float pitch){Reflect.call(e,"m_5496_|playSound",Reflect.staticCall("com.talvalor.ouvinte.Content","sound",type),volume,pitch);} private WormQueenBattle(){}
}
