/*
 * Runs a server-side boss fight for a leviath entity as a per-tick state machine, driven by tick
 * and reaching the game through reflection and OceanEntities54 helpers. Each tick it collects
 * living, non-spectator players inside a cylindrical arena around a stored home point, refreshes a
 * boss bar for those who track the entity, and advances the current attack against the nearest
 * target. REST chooses the next attack from a rotation that depends on the health phase. Fight
 * objects live in weak maps keyed by entity and are written to the entity's persistent data on
 * each state change and every ten ticks. Death is a separate sinking sequence, started by
 * beginDeath and advanced by deathTick, and entities that OceanBosses55 reports as secondary are
 * handed to it instead.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class OceanBattle54 {
    // Fight states: rest, warning, charge, whirlpool, brood, breach; then death.
    public static final int REST = 0, WARNING = 1, CHARGE = 2,
        WHIRLPOOL = 3, BROOD = 4, BREACH = 5, DEATH = 6;
    /**
     * Length of the death sequence: deathTick caps the death age here and finishes when it is
     * reached, and the client side reports done once the synced age reaches it.
     */
    public static final int DEATH_TICKS = 120;
    /**
     * Weak keys let a fight be dropped once its entity is no longer referenced; clear and
     * levelUnload also remove entries explicitly.
     */
    private static final Map<Object, Fight> FIGHTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Bar> BARS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Damage source kept from beginDeath so that the final death call at the end of deathTick can
     * reuse it; clear also removes it.
     */
    private static final Map<Object, Object> SOURCES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * saveFight persists only state, age, cycle and children, so followups, chained, aim, velocity
     * and hit cooldowns restart empty after a reload.
     */
    private static final class Fight {
        /**
         * followups counts the extra warning-and-charge rounds still queued; chained selects the
         * short warning and the shorter aim prediction.
         */
        int state, age, cycle, followups, warningDuration;
        boolean chained, observed;
        UUID observedVictim;
        /**
         * During WARNING and CHARGE, aim holds a direction vector; during BREACH it holds an
         * absolute world position. last and velocity track the target between ticks.
         */
        double aimX, aimY, aimZ, lastX, lastY, lastZ, velocityX, velocityY, velocityZ;
        // Per-target hit cooldown, as the level game time until which the target is immune.
        final Map<UUID, Long> hits = new HashMap<>();
        // UUIDs of the worms spawned by the brood attack.
        final Set<UUID> children = new HashSet<>();
    }

    /**
     * tracked holds the players reported by tracking events, and shown holds the players currently
     * added to the event, both keyed by UUID and compared by object identity.
     */
    private static final class Bar {
        final Object event = Reflect.make("net.minecraft.server.level.ServerBossEvent", Reflect.staticCall("net.minecraft.network.chat.Component","m_237115_|translatable","entity.ouvinte.leviath"), Reflect.stat("net.minecraft.world.BossEvent$BossBarColor","RED"), Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay","NOTCHED_6"));
        final Map<UUID, Object> tracked = new HashMap<>(), shown = new HashMap<>();
    }

    /**
     * Health ratio with max floored at 1: above two thirds gives 1, above one third gives 2,
     * otherwise 3; for example 50 of 100 gives 0.5, which is phase 2.
     */
    public static int phase(float health, float max) { float r=health/Math.max(1,max); return r>0.6666667F?1:r>0.33333334F?2:3; }
    /**
     * REST is 0, so REST+X is just X. Phase 3 with cycle 5 gives floorMod(5,4)=1, which is BREACH.
     */
    public static int nextAttack(int phase, int cycle) {
        if (phase==1) return cycle%2==0?REST+WARNING:REST+WHIRLPOOL;
        if (phase==2) return switch (Math.floorMod(cycle,3)) { case 0 -> REST+WARNING; case 1 -> REST+WHIRLPOOL; default -> REST+BROOD; };
        return switch (Math.floorMod(cycle,4)) { case 0 -> REST+WARNING; case 1 -> REST+BREACH; case 2 -> REST+WHIRLPOOL; default -> REST+BROOD; };
    }
    /**
     * Rest shortens as phase rises: 100, 75, then 55 ticks.
     */
    public static int restTicks(int phase) { return phase==1?100:phase==2?75:55; }

    public static boolean dying(Object e) {
        // True while the death sequence runs, shown either by the persisted dying flag or by the
        // entity's own state reporting DEATH.
        return OceanBosses55.secondary(e) ? OceanBosses55.dying(e) : (OceanEntities54.leviath(e)&&(OceanEntities54.bool(OceanEntities54.data(e),"ocean54Dying")||((Number)Reflect.call(e,"oceanState54")).intValue()==DEATH));
    }

    private static Fight fight(Object e) {
        // Loads the fight from persistent data on first use for each entity object and reuses it
        // after that.
        return FIGHTS.computeIfAbsent(e, ignored -> {
            Object data=OceanEntities54.data(e); Fight f=new Fight();
            f.state=OceanEntities54.integer(data,"ocean54State"); f.age=OceanEntities54.integer(data,"ocean54Age"); f.cycle=OceanEntities54.integer(data,"ocean54Cycle");
            // A reloaded fight always resumes from rest.
            if (f.state!=REST) { f.state=REST; f.age=0; }
            // An empty brood string splits to a single blank element, which is skipped; malformed
            // UUIDs are ignored.
            for (String id:OceanEntities54.string(data,"ocean54Brood").split(";")) try { if(!id.isBlank())f.children.add(UUID.fromString(id)); } catch(IllegalArgumentException ignore){}
            return f;
        });
    }

    private static void saveFight(Object e, Fight f) {
        // Children are joined with ';' so that fight can parse them back.
        Object data=OceanEntities54.data(e); OceanEntities54.put(data,"ocean54State",f.state); OceanEntities54.put(data,"ocean54Age",f.age); OceanEntities54.put(data,"ocean54Cycle",f.cycle); OceanEntities54.put(data,"ocean54Brood",String.join(";",f.children.stream().map(UUID::toString).toList()));
    }

    /**
     * Pushes state and age to the entity, where dying and the client side of deathTick read them.
     */
    private static void sync(Object e, Fight f) { Reflect.call(e,"setOceanState54",f.state); Reflect.call(e,"setOceanAge54",f.age); }

    /**
     * Every transition zeroes age, stops movement, persists and syncs. WARNING reads chained when
     * it computes its duration, so callers set chained before begin.
     */
    private static void begin(Object e, Fight f, int state) {
        if(state==REST){f.followups=0;f.chained=false;}
        if(state==WARNING)f.warningDuration=warningTicks(OceanEntities54.phase(e),f.chained);
        f.state=state; f.age=0; OceanEntities54.stop(e); saveFight(e,f); sync(e,f);
        if(state==WARNING||state==BREACH)OceanEntities54.sound(e,"leviath_charge54",1.6F,state==BREACH?0.75F:0.95F);
        else if(state==WHIRLPOOL)OceanEntities54.sound(e,"leviath_awaken54",1.1F,0.7F);
    }

    private static boolean inside(Object e, Object target) {
        Object data=OceanEntities54.data(e);
        // The arena is a vertical cylinder of radius 116 around the home X/Z, strictly between
        // heights 24 and 192; home Y is not used.
        return Math.hypot(OceanEntities54.coord(target,0)-OceanEntities54.decimal(data,"ocean54X"),OceanEntities54.coord(target,2)-OceanEntities54.decimal(data,"ocean54Z"))<=116.0
            &&OceanEntities54.coord(target,1)>24&&OceanEntities54.coord(target,1)<192;
    }

    public static void tick(Object e) {
        // Only the authoritative server copy of a living, non-dying leviath runs the fight.
        Object level=OceanEntities54.level(e); if(OceanEntities54.client(level)||!OceanEntities54.alive(e)||dying(e)||!OceanEntities54.authoritative(e))return;
        // Records the current position as home whenever the home flag is unset.
        Object data=OceanEntities54.data(e); if(!OceanEntities54.bool(data,"ocean54Home"))OceanEntities54.home(e,OceanEntities54.coord(e,0),OceanEntities54.coord(e,1),OceanEntities54.coord(e,2));
        // nearby, which feeds the bar, holds every living non-spectator player in the arena;
        // targets keeps only those that OceanEntities54.target accepts.
        Fight f=fight(e); List<Object> nearby=new ArrayList<>(),targets=new ArrayList<>(); for(Object p:(List<?>)Reflect.call(level,"m_6907_|players"))if(OceanEntities54.alive(p)&&!Boolean.TRUE.equals(Reflect.call(p,"m_5833_|isSpectator"))&&inside(e,p)){nearby.add(p);if(OceanEntities54.target(p))targets.add(p);}
        updateBar(e,nearby); int tick=((Number)Reflect.field(e,"f_19797_|tickCount")).intValue();
        // Without a target (or on peaceful) the leviath rests and drifts back near its home.
        if(OceanEntities54.peaceful(level)||targets.isEmpty()){if(f.state!=REST)begin(e,f,REST);Object d=data;OceanEntities54.swim(e,OceanEntities54.decimal(d,"ocean54X")+15,OceanEntities54.decimal(d,"ocean54Y"),OceanEntities54.decimal(d,"ocean54Z"),0.14);if(tick%20==0)OceanEntities54.remember(e);return;}

        // targets is known to be non-empty here, so orElseThrow cannot fire. observe runs before
        // age++, so velocity is sampled on every active tick.
        Object target=targets.stream().min(Comparator.comparingDouble(candidate->OceanEntities54.squared(e,candidate))).orElseThrow(); int phase=OceanEntities54.phase(e); observe(f,target); f.age++;
        switch(f.state){
            case REST -> {
                // Holds a standoff along the current bearing from the target: 10.5 blocks while
                // orbiting, then 22 for the last 20 ticks before attacking. In phase 2 it orbits
                // while age is below 55.
                double dx=OceanEntities54.coord(e,0)-OceanEntities54.coord(target,0),dz=OceanEntities54.coord(e,2)-OceanEntities54.coord(target,2),len=Math.max(.01,Math.hypot(dx,dz)); boolean orbit=f.age<restTicks(phase)-20; double dist=orbit?10.5:22;
                // The target Y is the player's Y plus 1, minus the 7.5-block body offset also used
                // for particle height.
                OceanEntities54.swim(e,OceanEntities54.coord(target,0)+dx/len*dist,clampY(OceanEntities54.coord(target,1)+1-7.5),OceanEntities54.coord(target,2)+dz/len*dist,orbit?.42:.6);
                OceanEntities54.face(e,OceanEntities54.coord(target,0)-OceanEntities54.coord(e,0),OceanEntities54.coord(target,2)-OceanEntities54.coord(e,2));
                // The post-increment uses the current cycle, then advances it. A WARNING opener
                // queues phase-1 followups, so phase 3 gives three charges in total.
                if(f.age>=restTicks(phase)){int next=nextAttack(phase,f.cycle++);f.followups=next==WARNING?phase-1:0;f.chained=false;begin(e,f,next);}
            }
            case WARNING -> {
                OceanEntities54.stop(e);OceanEntities54.face(e,OceanEntities54.coord(target,0)-OceanEntities54.coord(e,0),OceanEntities54.coord(target,2)-OceanEntities54.coord(e,2));
                if(f.age%5==0)particles(e,"bubble",24,8,3,8);
                // Eight ticks before the end it aims at the target's predicted position, 6 or 8
                // ticks ahead. With a 44-tick warning this happens at age 36. The length is
                // floored at 1, so offsets shorter than a block are not scaled up.
                int end=f.warningDuration;if(f.age==end-8){double pred=f.chained?6:8;double tx=OceanEntities54.coord(target,0)+f.velocityX*pred-OceanEntities54.coord(e,0),ty=OceanEntities54.coord(target,1)+1-7.5+f.velocityY*pred-OceanEntities54.coord(e,1),tz=OceanEntities54.coord(target,2)+f.velocityZ*pred-OceanEntities54.coord(e,2),l=Math.max(1,Math.sqrt(tx*tx+ty*ty+tz*tz));f.aimX=tx/l;f.aimY=ty/l;f.aimZ=tz/l;}
                if(f.age>=end)begin(e,f,CHARGE);
            }
            // Steers 4 blocks ahead along the aim each tick for 30 ticks. Phase 3 moves at speed
            // 1.5 and deals 16 damage, with a 36-tick cooldown per player.
            case CHARGE -> {OceanEntities54.swim(e,OceanEntities54.coord(e,0)+f.aimX*4,clampY(OceanEntities54.coord(e,1)+f.aimY*4),OceanEntities54.coord(e,2)+f.aimZ*4,chargeSpeed(phase));for(Object p:targets)if(LeviathSize541.touchesHead(e,p,.5))hit(e,f,p,chargeDamage(phase),36,1.05);if(f.age>=30){if(f.followups>0){f.followups--;f.chained=true;begin(e,f,WARNING);}else begin(e,f,REST);}}
            case WHIRLPOOL -> {
                OceanEntities54.stop(e);OceanEntities54.face(e,OceanEntities54.coord(target,0)-OceanEntities54.coord(e,0),OceanEntities54.coord(target,2)-OceanEntities54.coord(e,2));
                // Bubbles build up for 40 ticks, then a ring is drawn every 5 ticks. Phase 3 adds
                // a second ring that lags 22 ticks once age reaches 62.
                if(f.age%5==0){if(f.age>=40){ring(e,ringRadius(f.age,phase));if(phase==3&&f.age>=62)ring(e,ringRadius(f.age-22,phase));}else particles(e,"bubble",35,9,3,9);}
                // Players between 10.25 and 50 blocks away horizontally, and within 12 vertically,
                // are pulled inward. They take damage when within 1.4 of a ring's radius and 6
                // vertically.
                if(f.age>=40&&f.age<=135)for(Object p:targets){double dx=OceanEntities54.coord(e,0)-OceanEntities54.coord(p,0),dz=OceanEntities54.coord(e,2)-OceanEntities54.coord(p,2),d=Math.hypot(dx,dz),dy=Math.abs(OceanEntities54.coord(p,1)+1-OceanEntities54.coord(e,1)-7.5);if(d<50&&d>10.25&&dy<12)Reflect.call(p,"m_5997_|push",dx/d*(.035+phase*.008),-.003,dz/d*(.035+phase*.008));if((Math.abs(d-ringRadius(f.age,phase))<1.4||(phase==3&&f.age>=62&&Math.abs(d-ringRadius(f.age-22,phase))<1.4))&&dy<6)hit(e,f,p,phase==3?9:7,36,.48);}
                if(f.age>=150)begin(e,f,REST);
            }
            // At age 35 it tops the brood back up to four, spawning worms a quarter turn apart at
            // 12.25 blocks. With one survivor, three spawn, at 0, 90 and 180 degrees. Each worm
            // expires after 600 ticks, and the leviath's brood deadline is moved to match.
            case BROOD -> {OceanEntities54.stop(e);if(f.age%8==0)particles(e,"bubble",24,3,2,3);if(f.age==35){pruneChildren(e,f);int open=Math.max(0,4-f.children.size());for(int i=0;i<open;i++){double a=Math.PI*i/2,x=OceanEntities54.coord(e,0)+Math.cos(a)*12.25,z=OceanEntities54.coord(e,2)+Math.sin(a)*12.25;Object child=OceanEntities54.spawn(level,"ocean_worm",x,OceanEntities54.coord(e,1)+7.5,z);if(child!=null){OceanEntities54.put(OceanEntities54.data(child),"ocean54Owner",OceanEntities54.uuid(e).toString());OceanEntities54.put(OceanEntities54.data(child),"ocean54Expires",OceanEntities54.time(level)+600L);OceanEntities54.put(OceanEntities54.data(e),"ocean54BroodUntil",OceanEntities54.time(level)+600L);f.children.add(OceanEntities54.uuid(child));}}saveFight(e,f);OceanEntities54.sound(e,"ocean_worm54",1.4F,.65F);}if(f.age>=70){f.followups=0;f.chained=true;begin(e,f,WARNING);}}

            // For the first 35 ticks it tracks the target and rises 26 above it, capped at 174. It
            // hovers until age 65, then dives at the last recorded spot until 95, and ends in a
            // chained warning at 105.
            case BREACH -> {if(f.age<=35){f.aimX=OceanEntities54.coord(target,0);f.aimY=clampY(OceanEntities54.coord(target,1)+1-7.5);f.aimZ=OceanEntities54.coord(target,2);OceanEntities54.swim(e,f.aimX,Math.min(174.0,f.aimY+26),f.aimZ,.85);}else if(f.age<65){OceanEntities54.stop(e);if(f.age%4==0)particles(e,"bubble",45,5,2,5);}else if(f.age<95){OceanEntities54.swim(e,f.aimX,f.aimY,f.aimZ,1.3);if(f.age%4==0)particles(e,"bubble",45,9,3,9);for(Object p:targets)if(LeviathSize541.touchesHead(e,p,1.5))hit(e,f,p,16,50,1.1);}if(f.age>=105){f.followups=0;f.chained=true;begin(e,f,WARNING);}}
            // Any unknown state, including DEATH reaching here, resets to rest.
            default -> begin(e,f,REST);
        }
        // Leash: past 106 blocks horizontally from home it drops to rest and heads back.
        // Persistence and brood pruning run every 10 ticks, and state is synced every tick.
        double ox=OceanEntities54.decimal(data,"ocean54X"),oz=OceanEntities54.decimal(data,"ocean54Z");if(Math.hypot(OceanEntities54.coord(e,0)-ox,OceanEntities54.coord(e,2)-oz)>106.0){begin(e,f,REST);OceanEntities54.swim(e,ox,clampY(OceanEntities54.coord(e,1)),oz,.8);}        if(tick%10==0){saveFight(e,f);pruneChildren(e,f);}if(tick%20==0)OceanEntities54.remember(e);sync(e,f);
    }

    private static double clampY(double y){return Math.max(32,Math.min(163.0,y));}
    /**
     * Warning length: 26 ticks when chained, otherwise 44, 38 or 32 by phase.
     */
    public static int warningTicks(int phase, boolean chained){return chained?26:phase==1?44:phase==2?38:32;}
    /**
     * Phase is clamped to 1..3, giving speeds of 1.1, 1.3 and 1.5.
     */
    public static double chargeSpeed(int phase){return 1.1+.2*(Math.max(1,Math.min(3,phase))-1);}
    public static float chargeDamage(int phase){return phase==1?12:phase==2?14:16;}
    /**
     * The radius starts at 10.25 at age 40, grows by .65+.06*phase per tick and wraps every 45
     * ticks. Phase 2 at age 60 gives 10.25+20*.77=25.65.
     */
    private static double ringRadius(int age,int phase){return 10.25+Math.floorMod(age-40,45)*(.65+phase*.06);}
    /**
     * Caps the per-tick displacement at 0.6 on each axis, so a sudden jump does not throw off the
     * prediction.
     */
    private static double boundedVelocity(double value){return Math.max(-.6,Math.min(.6,value));}
    /**
     * Velocity is the displacement since the last sample, measured only if the same victim was
     * sampled before; a new victim resets it to zero.
     */
    private static void observe(Fight f,Object target){UUID id=OceanEntities54.uuid(target);double x=OceanEntities54.coord(target,0),y=OceanEntities54.coord(target,1),z=OceanEntities54.coord(target,2);if(f.observed&&id.equals(f.observedVictim)){f.velocityX=boundedVelocity(x-f.lastX);f.velocityY=boundedVelocity(y-f.lastY);f.velocityZ=boundedVelocity(z-f.lastZ);}else f.velocityX=f.velocityY=f.velocityZ=0;f.lastX=x;f.lastY=y;f.lastZ=z;f.observedVictim=id;f.observed=true;}
    /**
     * The cooldown is stored as the level time until which the target is immune. Knockback points
     * away from the leviath, with an upward component of .12.
     */
    private static void hit(Object e,Fight f,Object target,float damage,int cooldown,double push){long now=OceanEntities54.time(OceanEntities54.level(e));UUID id=OceanEntities54.uuid(target);if(now<f.hits.getOrDefault(id,0L))return;f.hits.put(id,now+cooldown);OceanEntities54.damage(e,target,damage);double dx=OceanEntities54.coord(target,0)-OceanEntities54.coord(e,0),dz=OceanEntities54.coord(target,2)-OceanEntities54.coord(e,2),l=Math.max(1,Math.hypot(dx,dz));Reflect.call(target,"m_5997_|push",dx/l*push,.12,dz/l*push);}

    // Unloaded children are kept until the brood expires; dead ones are forgotten.
    private static void pruneChildren(Object e,Fight f){boolean despawn=OceanEntities54.time(OceanEntities54.level(e))>=OceanEntities54.longValue(OceanEntities54.data(e),"ocean54BroodUntil");for(Iterator<UUID> it=f.children.iterator();it.hasNext();){Object child=Reflect.call(OceanEntities54.level(e),"m_8791_|getEntity",it.next());if(despawn||(child!=null&&!OceanEntities54.alive(child))){if(despawn&&child!=null)Reflect.call(child,"m_146870_|discard");it.remove();}}if(f.children.size()>4)throw new IllegalStateException("Leviath brood cap exceeded");}
    /**
     * Looks up a vanilla particle type through the Forge registry and emits it 7.5 blocks above
     * the entity, with a spread of x, y, z and speed .03.
     */
    static void particles(Object e,String id,int count,double x,double y,double z){Object type=Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","PARTICLE_TYPES"),"getValue",Reflect.resource("minecraft:"+id));Reflect.call(OceanEntities54.level(e),"m_8767_|sendParticles",type,OceanEntities54.coord(e,0),OceanEntities54.coord(e,1)+7.5,OceanEntities54.coord(e,2),count,x,y,z,.03);}
    /**
     * Places 32 bubble bursts evenly around the circle, π/16 radians apart, at body height.
     */
    private static void ring(Object e,double radius){Object type=Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","PARTICLE_TYPES"),"getValue",Reflect.resource("minecraft:bubble"));for(int i=0;i<32;i++){double a=Math.PI*i/16;Reflect.call(OceanEntities54.level(e),"m_8767_|sendParticles",type,OceanEntities54.coord(e,0)+Math.cos(a)*radius,OceanEntities54.coord(e,1)+7.5,OceanEntities54.coord(e,2)+Math.sin(a)*radius,3,.4,1.1,.4,.03);}}

    public static boolean beginDeath(Object e, Object source) {
        // Returns false only for non-leviath entities. Client or non-authoritative copies, and
        // deaths already begun or finished, return true without changing anything.
        if(OceanBosses55.secondary(e))return OceanBosses55.beginDeath(e,source);if(!OceanEntities54.leviath(e))return false;Object level=OceanEntities54.level(e);if(OceanEntities54.client(level))return true;if(!OceanEntities54.authoritative(e))return true;Object data=OceanEntities54.data(e);if(OceanEntities54.bool(data,"ocean54DeathDone")||OceanEntities54.bool(data,"ocean54Dying"))return true;
        // Death Y adds back the sinking already done (age*.035), so deathTick resumes from the
        // current height. With age 40 the stored Y is y+1.4, and at age 41 the entity sits at
        // y-.035.
        OceanEntities54.put(data,"ocean54Dying",true);OceanEntities54.put(data,"ocean54DeathX",OceanEntities54.coord(e,0));OceanEntities54.put(data,"ocean54DeathY",OceanEntities54.coord(e,1)+OceanEntities54.integer(data,"ocean54DeathAge")*.035);OceanEntities54.put(data,"ocean54DeathZ",OceanEntities54.coord(e,2));if(source!=null)SOURCES.put(e,source);Fight f=fight(e);f.state=DEATH;f.age=OceanEntities54.integer(data,"ocean54DeathAge");removeChildren(e,f);Reflect.call(e,"m_21153_|setHealth",0F);OceanEntities54.stop(e);saveFight(e,f);sync(e,f);clearBar(e);OceanEntities54.remember(e);OceanEntities54.sound(e,"leviath_death54",2F,.9F);return true;
    }

    /**
     * Zeroes the entity's death timer each death tick, trying both field names on each class from
     * the runtime class upward; throws if neither field exists.
     */
    private static void deathTime(Object e){for(Class<?> c=e.getClass();c!=null;c=c.getSuperclass())for(String field:new String[]{"f_20919_","deathTime"})try{Field f=c.getDeclaredField(field);f.trySetAccessible();f.setInt(e,0);return;}catch(NoSuchFieldException ignore){}catch(IllegalAccessException ex){throw new IllegalStateException(ex);}throw new IllegalStateException("Missing native deathTime");}
    /**
     * Returns false while the sequence is still running and true once it has finished or the
     * entity is not a leviath.
     */
    public static boolean deathTick(Object e){
        if(OceanBosses55.secondary(e))return OceanBosses55.deathTick(e);if(!OceanEntities54.leviath(e))return true;Object level=OceanEntities54.level(e);
        // On the client it reports done once the synced age reaches DEATH_TICKS; until then it
        // holds the death timer at zero.
        if(OceanEntities54.client(level)){if(((Number)Reflect.call(e,"oceanAge54")).intValue()>=DEATH_TICKS)return true;deathTime(e);return false;}Object data=OceanEntities54.data(e);if(OceanEntities54.bool(data,"ocean54DeathDone"))return true;if(!OceanEntities54.authoritative(e))return false;
        // The body is pinned at the death X/Z and sinks .035 per tick, 4.2 blocks over 120 ticks,
        // never below Y 28.
        if(!OceanEntities54.bool(data,"ocean54Dying"))beginDeath(e,null);Fight f=fight(e);f.state=DEATH;f.age=Math.min(DEATH_TICKS,OceanEntities54.integer(data,"ocean54DeathAge")+1);OceanEntities54.put(data,"ocean54DeathAge",f.age);deathTime(e);OceanEntities54.stop(e);Reflect.call(e,"m_6034_|setPos",OceanEntities54.decimal(data,"ocean54DeathX"),Math.max(28,OceanEntities54.decimal(data,"ocean54DeathY")-f.age*.035),OceanEntities54.decimal(data,"ocean54DeathZ"));if(f.age%8==0)particles(e,"bubble",55,6,3,6);sync(e,f);saveFight(e,f);if(f.age%20==0)OceanEntities54.remember(e);if(f.age<DEATH_TICKS)return false;
        // The done flag makes later calls return true at once. The final death uses the remembered
        // source, or a generic one.
        OceanEntities54.put(data,"ocean54DeathDone",true);particles(e,"squid_ink",120,6,4,6);particles(e,"bubble",160,9,5,9);Object source=SOURCES.remove(e);if(source==null)source=Reflect.call(Reflect.call(e,"m_269291_|damageSources"),"m_269264_|generic");Reflect.call(e,"oceanFinalDeath54",source);return true;
    }

    /**
     * Discards the worms that are currently loaded and forgets all brood ids.
     */
    private static void removeChildren(Object e,Fight f){for(UUID id:f.children){Object child=Reflect.call(OceanEntities54.level(e),"m_8791_|getEntity",id);if(child!=null)Reflect.call(child,"m_146870_|discard");}f.children.clear();}
    /**
     * A player is shown only while tracked by that same object. An older object with the same UUID
     * is removed before the new one is added, and addPlayer fires only when the shown entry
     * changes.
     */
    private static void updateBar(Object e,List<Object> players){Bar bar=BARS.computeIfAbsent(e,ignored->new Bar());Set<UUID> seen=new HashSet<>();for(Object p:players){UUID id=OceanEntities54.uuid(p);if(bar.tracked.get(id)!=p)continue;seen.add(id);Object old=bar.shown.get(id);if(old!=null&&old!=p)Reflect.call(bar.event,"m_6539_|removePlayer",old);if(bar.shown.put(id,p)!=p)Reflect.call(bar.event,"m_6543_|addPlayer",p);}
    // Only players that are both tracking the leviath and inside the arena keep the bar.
    for(UUID id:new ArrayList<>(bar.shown.keySet()))if(!seen.contains(id))Reflect.call(bar.event,"m_6539_|removePlayer",bar.shown.remove(id));float health=((Number)Reflect.call(e,"m_21223_|getHealth")).floatValue(),max=((Number)Reflect.call(e,"m_21233_|getMaxHealth")).floatValue();Reflect.call(bar.event,"m_142711_|setProgress",Math.max(0,Math.min(1,health/Math.max(1,max))));}
    /**
     * Acts only when the stored object is this player, so an event for an older player object
     * leaves a newer one in place.
     */
    private static void stopTracking(Object e,Object p){Bar bar=BARS.get(e);if(bar==null)return;UUID id=OceanEntities54.uuid(p);if(bar.tracked.get(id)==p)bar.tracked.remove(id);if(bar.shown.get(id)==p)Reflect.call(bar.event,"m_6539_|removePlayer",bar.shown.remove(id));}
    /**
     * Dispatches on the event's simple class name. StartTracking on a non-dying leviath records
     * the player and unshows a replaced object so that updateBar re-adds it. Logout or a dimension
     * change drops the player from every bar.
     */
    public static void playerEvent(Object event){String n=event.getClass().getSimpleName();Object player=Reflect.call(event,"getEntity");if(n.equals("StartTracking")||n.equals("StopTracking")){Object target=Reflect.call(event,"getTarget");if(!OceanEntities54.leviath(target))return;if(n.equals("StopTracking"))stopTracking(target,player);else if(!dying(target)){Bar bar=BARS.computeIfAbsent(target,ignored->new Bar());Object old=bar.tracked.put(OceanEntities54.uuid(player),player);if(old!=null&&old!=player&&bar.shown.containsKey(OceanEntities54.uuid(player)))Reflect.call(bar.event,"m_6539_|removePlayer",bar.shown.remove(OceanEntities54.uuid(player)));}}else if(n.equals("PlayerLoggedOutEvent")||n.equals("PlayerChangedDimensionEvent")){for(Object e:new ArrayList<>(BARS.keySet()))stopTracking(e,player);}}
    /**
     * Detaches every viewer from the event before forgetting the bar.
     */
    private static void clearBar(Object e){Bar bar=BARS.remove(e);if(bar!=null){Reflect.call(bar.event,"m_7706_|removeAllPlayers");bar.shown.clear();bar.tracked.clear();}}
    /**
     * On the server, saves the fight before forgetting it, so a reload picks up the latest cycle
     * and brood.
     */
    public static void clear(Object e){if(OceanBosses55.secondary(e)){OceanBosses55.clear(e);return;}Fight f=FIGHTS.remove(e);if(f!=null&&!OceanEntities54.client(OceanEntities54.level(e)))saveFight(e,f);SOURCES.remove(e);clearBar(e);}
    /**
     * Saves the leviath through remember, then drops its runtime state.
     */
    public static void entityLeave(Object event){Object e=Reflect.call(event,"getEntity");if(OceanEntities54.leviath(e)){OceanEntities54.remember(e);clear(e);}}
    /**
     * Clears fights in the unloading level, then any bars left without a fight.
     */
    public static void levelUnload(Object event){Object level=Reflect.call(event,"getLevel");for(Object e:new ArrayList<>(FIGHTS.keySet()))if(OceanEntities54.level(e)==level)clear(e);for(Object e:new ArrayList<>(BARS.keySet()))if(OceanEntities54.level(e)==level)clearBar(e);}    private OceanBattle54() { }
}
