/*
 * Runs a boss dragon as a tick-driven state machine kept in the entity's persistent data. Each
 * server tick, tick() finds the nearest eligible player near the recorded home point and advances
 * one attack state, and enter() resets the per-state clock. Attacks flow from ORBIT through
 * telegraph states into damage states and back. Each attack ends in EXPOSED or ORBIT, EXPOSED
 * leads to GROUND_HUNT, and falling health forces TRANSITION. beginDeath() and deathTick() then
 * play a 160-tick death sequence.
 */
package com.talvalor.ouvinte.flesh;

public final class DragonBoss422 {
    /**
     * State ids are stored under "vesper422State" and mirrored to the entity through
     * setCastleState56, so the two must match. GROUND_STILL is only ever mirrored, never stored.
     */
    public static final int INTRO=0, ORBIT=1, WINDUP=2, DIVE=3, EXPOSED=4, INHALE=5, BREATH=6, NOVA=7, DEATH=8, TRANSITION=9, GROUND_HUNT=10, BITE=11, GROUND_STILL=12;
    public static boolean isDragon(Object e){ return CastleEntities56.kind(e).equals("ossuary_dragon419"); }
    /**
     * enter() zeroes the clock. tick() adds one before the first state tick runs, so a state's
     * first tick sees clock 1.
     */
    static int get(Object e,String n){return CastleEntities56.integer(CastleExpansion419.data(e),"vesper422"+n);} static void put(Object e,String n,int v){CastleEntities56.put(CastleExpansion419.data(e),"vesper422"+n,v);} static double home(Object e,String a){return CastleEntities56.decimal(CastleExpansion419.data(e),"castle56Home"+a);} static int state(Object e){return ((Number)CastleExpansion419.c(e,"getCastleState56")).intValue();} static void enter(Object e,int s){put(e,"State",s);put(e,"Clock",0);CastleExpansion419.c(e,"setCastleState56",s);CastleExpansion419.c(e,"setCastleClock56",0);}
    /**
     * Phase bands use strict thresholds. For max 1000, hp 660 is phase 2 and hp 661 is phase 1.
     * For hp 500: 500>660 fails and 500>330 holds, giving phase 2.
     */
    public static int phase(float hp,float max){return hp>max*.66F?1:hp>max*.33F?2:3;}
    /**
     * Compares the horizontal offset (fx,fz) with the facing (tx,tz) by their cosine. Above .88 is
     * within about 28 degrees. Zero-length vectors are rejected so the division stays defined.
     */
    public static boolean cone(double fx,double fz,double tx,double tz,double range){double f=Math.hypot(fx,fz),t=Math.hypot(tx,tz);return f<range&&f>.01&&t>.01&&(fx*tx+fz*tz)/(f*t)>.88;}
    /**
     * Hits only a band within 1.6 blocks of the expanding radius, from half a block below the
     * floor up to 1.7 above it.
     */
    public static boolean wave(double distance,double radius,double heightAboveFloor){return Math.abs(distance-radius)<1.6&&heightAboveFloor<1.7&&heightAboveFloor>-.5;}
    /**
     * Looks up the particle type by "minecraft:"+id in the Forge registry and spawns n particles
     * with spread s on each axis.
     */
    static void fx(Object e,String id,double x,double y,double z,int n,double s){CastleExpansion419.c(CastleExpansion419.w(e),"m_8767_|sendParticles",CastleExpansion419.c(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","PARTICLE_TYPES"),"getValue",Reflect.resource("minecraft:"+id)),x,y,z,n,s,s,s,.015);}
    /**
     * Places 16 single particles evenly spaced every 22.5 degrees around the circle.
     */
    static void ring(Object e,double x,double y,double z,double r,String id){for(int i=0;i<16;i++){double a=i*Math.PI/8;fx(e,id,x+Math.cos(a)*r,y,z+Math.sin(a)*r,1,.04);}}
    /**
     * Aim0..2 freeze the target position at the moment an attack starts, so later states strike
     * where the target was, not where it is.
     */
    static void lock(Object e,Object target){for(int i=0;i<3;i++)CastleEntities56.put(CastleExpansion419.data(e),"vesper422Aim"+i,CastleExpansion419.xyz(target,i));} static double aim(Object e,int i){return CastleEntities56.decimal(CastleExpansion419.data(e),"vesper422Aim"+i);}
    /**
     * Damage is skipped without line of sight, so cover blocks every attack routed through hit().
     */
    static void hit(Object e,Object target,float damage){if(Boolean.TRUE.equals(CastleExpansion419.c(e,"m_142582_|hasLineOfSight",target)))CastleEntities56.damage(e,target,damage);} static void roar(Object e,float volume){CastleExpansion419.sound(e,"minecraft:entity.ender_dragon.growl",volume);}
    /**
     * Incoming damage is capped at 80 before the multiplier. 100 damage while EXPOSED becomes
     * 80*1.35=108, and while ORBIT 80*0.7=56. No damage lands during INTRO, TRANSITION or DEATH.
     */
    public static float damage(Object e,float original){int s=state(e);if(s==DEATH||s==INTRO||s==TRANSITION)return 0;float reduced=Math.min(80,original);return reduced*(s==EXPOSED?1.35F:s==ORBIT?.7F:1);}
    /** Health revision 423: raises max health to 1000 once, keeping the current health ratio. */
    public static void normalizeHealth(Object e){if(get(e,"HealthRevision")>=423)return;float oldMax=((Number)CastleExpansion419.c(e,"m_21233_|getMaxHealth")).floatValue(),oldHp=((Number)CastleExpansion419.c(e,"m_21223_|getHealth")).floatValue();Object attr=CastleExpansion419.c(e,"m_21051_|getAttribute",Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes","f_22276_|MAX_HEALTH"));CastleExpansion419.c(attr,"m_22100_|setBaseValue",1000D);float newMax=((Number)CastleExpansion419.c(e,"m_21233_|getMaxHealth")).floatValue();CastleExpansion419.c(e,"m_21153_|setHealth",Math.max(0F,Math.min(newMax,oldMax>0?oldHp/oldMax*newMax:newMax)));put(e,"HealthRevision",423);}

    /**
     * Runs once per server tick. It initializes on the first call, captures the home point,
     * rescans targets, and advances the current state.
     */
    public static void tick(Object e,Object server,int age){
        normalizeHealth(e);
        if(get(e,"Initialized")==0){put(e,"Initialized",1);put(e,"Phase",1);enter(e,INTRO);}
        // A zero home Y counts as unset, so the current position becomes home.
        if(home(e,"Y")==0)for(int i=0;i<3;i++)CastleEntities56.put(CastleExpansion419.data(e),"castle56Home"+new String[]{"X","Y","Z"}[i],CastleExpansion419.xyz(e,i));
        double hx=home(e,"X"),hy=home(e,"Y"),hz=home(e,"Z"),groundY=hy-12;
        int st=get(e,"State"),clock=get(e,"Clock")+1,ph=phase(((Number)CastleExpansion419.c(e,"m_21223_|getHealth")).floatValue(),((Number)CastleExpansion419.c(e,"m_21233_|getMaxHealth")).floatValue());
        // A phase increase only interrupts the active states. clock is set to 1 because this tick
        // already counts inside TRANSITION.
        if(ph>get(e,"Phase")&&st!=INTRO&&st!=TRANSITION){put(e,"Phase",ph);enter(e,TRANSITION);st=TRANSITION;clock=1;}
        CastleExpansion419.c(e,"setCastlePhase56",ph);CastleExpansion419.c(e,"setCastleState56",st);put(e,"Clock",clock);CastleExpansion419.c(e,"setCastleClock56",clock);if(age%20==0)CastleExpansion419.updateBar(e);
        // best starts at 160 squared, so players 160 blocks away or more are never chosen.
        boolean peaceful="PEACEFUL".equalsIgnoreCase(CastleExpansion419.c(CastleExpansion419.w(e),"m_46791_|getDifficulty").toString());Object target=null;double best=160*160;
        // Candidates must stand no lower than 2 below the arena floor and within 65 blocks of home
        // horizontally. The nearest by squared distance wins.
        for(Object p:CastleExpansion419.players(CastleExpansion419.w(e)))if(!peaceful&&CastleExpansion419.target(p)&&CastleExpansion419.xyz(p,1)>=groundY-2&&Math.hypot(CastleExpansion419.xyz(p,0)-hx,CastleExpansion419.xyz(p,2)-hz)<=65){double d=CastleEntities56.squared(e,p);if(d<best){best=d;target=p;}}
        if(st!=INTRO&&st!=TRANSITION){
        // With no target the dragon circles home at radius 14 and drops back to ORBIT.
        if(target==null){double a=age*.018;CastleExpansion419.seek(e,hx+Math.cos(a)*14,hy+4+Math.sin(a*.7)*2,hz+Math.sin(a)*14,.5);if(st!=ORBIT)enter(e,ORBIT);BossMoves429.dragon(e);return;}
        switch(st){
            // The orbit centre is pulled 45% toward the target. The attack wait is 80-ph*10 ticks
            // (70, 60 or 50). The counter picks 1 WINDUP, 2 INHALE, 3 NOVA (WINDUP in phase 1), 4
            // INHALE, 5 WINDUP, 6 NOVA in phase 2 or 3.
            case ORBIT -> {double a=age*.018,tx=hx+(CastleExpansion419.xyz(target,0)-hx)*.45,tz=hz+(CastleExpansion419.xyz(target,2)-hz)*.45;CastleExpansion419.seek(e,tx+Math.cos(a)*16,hy+2+Math.sin(a)*2,tz+Math.sin(a)*16,.7);if(clock>=80-ph*10){lock(e,target);int attack=get(e,"Attack")+1;put(e,"Attack",attack);enter(e,ph>=2&&attack%3==0?NOVA:attack%2==0?INHALE:WINDUP);}}
            // Hovers for 40 ticks while rings mark the locked spot, raised to at least floor+.2 so
            // they stay visible.
            case WINDUP -> {CastleEntities56.stop(e);CastleEntities56.face(e,aim(e,0)-CastleExpansion419.xyz(e,0),aim(e,2)-CastleExpansion419.xyz(e,2));if(clock==1)CastleExpansion419.sound(e,"minecraft:entity.ender_dragon.flap",1.4F);if(clock%8==0)ring(e,aim(e,0),Math.max(groundY+.2,aim(e,1)+.15),aim(e,2),4.5,"soul_fire_flame");if(clock>=40)enter(e,DIVE);}
            // The impact at clock 24 hits every targetable player within 10 blocks (squared
            // distance under 100) for 16+ph*3.
            case DIVE -> {CastleExpansion419.seek(e,aim(e,0),Math.max(groundY+1,aim(e,1)),aim(e,2),1.55+ph*.12);if(clock%4==0)fx(e,"cloud",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+1,CastleExpansion419.xyz(e,2),8,2.0);if(clock==24){roar(e,1.2F);for(Object p:CastleExpansion419.players(CastleExpansion419.w(e)))if(CastleExpansion419.target(p)&&CastleEntities56.squared(e,p)<100)hit(e,p,16+ph*3);ring(e,CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+.2,CastleExpansion419.xyz(e,2),7,"cloud");}if(clock>=28)enter(e,EXPOSED);}
            // Sinks to the floor, and stays vulnerable for 70-ph*10 ticks.
            case EXPOSED -> {CastleExpansion419.seek(e,CastleExpansion419.xyz(e,0),groundY,CastleExpansion419.xyz(e,2),.4);if(clock%16==0)fx(e,"soul",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+2,CastleExpansion419.xyz(e,2),5,1);if(clock>=70-ph*10)enter(e,GROUND_HUNT);}
            // Smoke dots every 4 blocks, out to 24, preview the breath line. l is at least 1, so
            // the division never blows up when the aim is very close.
            case INHALE -> {CastleExpansion419.seek(e,hx+8,groundY+1,hz,.8);CastleEntities56.face(e,aim(e,0)-CastleExpansion419.xyz(e,0),aim(e,2)-CastleExpansion419.xyz(e,2));if(clock%8==0){fx(e,"soul",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+3,CastleExpansion419.xyz(e,2),12,2);double dx=aim(e,0)-CastleExpansion419.xyz(e,0),dz=aim(e,2)-CastleExpansion419.xyz(e,2),l=Math.max(1,Math.hypot(dx,dz));for(int step=4;step<=24;step+=4)fx(e,"smoke",CastleExpansion419.xyz(e,0)+dx/l*step,groundY+.25,CastleExpansion419.xyz(e,2)+dz/l*step,2,.3);}if(clock>=50)enter(e,BREATH);}
            // The bearing sweeps from about -0.39 rad (clock 1) to +0.4 rad (clock 70) around the
            // locked aim. Every 15 ticks players within 5 blocks vertically and inside the
            // 28-block cone are hit.
            case BREATH -> {CastleEntities56.stop(e);double dx=aim(e,0)-CastleExpansion419.xyz(e,0),a=Math.atan2(aim(e,2)-CastleExpansion419.xyz(e,2),dx)+(clock/70.0-.5)*.8,dx2=Math.cos(a),dz2=Math.sin(a);CastleEntities56.face(e,dx2,dz2);if(clock==1)roar(e,1.5F);if(clock%5==0)for(int i=3;i<=27;i+=3)fx(e,"soul_fire_flame",CastleExpansion419.xyz(e,0)+dx2*i,CastleExpansion419.xyz(e,1)+1.5,CastleExpansion419.xyz(e,2)+dz2*i,3,.3+i*.035);if(clock%15==0)for(Object p:CastleExpansion419.players(CastleExpansion419.w(e)))if(CastleExpansion419.target(p)&&Math.abs(CastleExpansion419.xyz(p,1)-CastleExpansion419.xyz(e,1))<5&&cone(CastleExpansion419.xyz(p,0)-CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(p,2)-CastleExpansion419.xyz(e,2),dx2,dz2,28))hit(e,p,7+ph*2);if(clock>=70)enter(e,EXPOSED);}
            // Charges for 50 ticks. The ring then grows .65 per tick: r=2.6 at clock 54, up to
            // 22.75 at clock 85. Wave hits are checked every 4 ticks.
            case NOVA -> {CastleExpansion419.seek(e,hx,groundY+1,hz,.6);if(clock<=50){if(clock%10==0)ring(e,hx,groundY+.15,hz,3,"soul_fire_flame");if(clock==1)roar(e,1.3F);}else{CastleEntities56.stop(e);double r=(clock-50)*.65;if(clock%4==0){ring(e,hx,groundY+.15,hz,r,"soul_fire_flame");for(Object p:CastleExpansion419.players(CastleExpansion419.w(e)))if(CastleExpansion419.target(p)&&wave(Math.hypot(CastleExpansion419.xyz(p,0)-hx,CastleExpansion419.xyz(p,2)-hz),r,CastleExpansion419.xyz(p,1)-groundY))hit(e,p,12+ph*2);}}if(clock>=85)enter(e,EXPOSED);}
            // ex and ez are read before seek. "moving" compares the position after the call with
            // them. Only the mirrored state flips to GROUND_STILL, and the stored state stays
            // GROUND_HUNT. break still reaches BossMoves429.dragon.
            case GROUND_HUNT -> {double ex=CastleExpansion419.xyz(e,0),ez=CastleExpansion419.xyz(e,2),enter_distance=Math.hypot(CastleExpansion419.xyz(target,0)-ex,CastleExpansion419.xyz(target,2)-ez);if(enter_distance<9&&Math.abs(CastleExpansion419.xyz(target,1)-CastleExpansion419.xyz(e,1))<5){lock(e,target);enter(e,BITE);break;}CastleExpansion419.seek(e,CastleExpansion419.xyz(target,0),groundY,CastleExpansion419.xyz(target,2),.42+ph*.06);boolean moving=Math.hypot(CastleExpansion419.xyz(e,0)-ex,CastleExpansion419.xyz(e,2)-ez)>.015;CastleExpansion419.c(e,"setCastleState56",moving?GROUND_HUNT:GROUND_STILL);if(moving&&clock%16==0){CastleExpansion419.sound(e,"minecraft:block.bone_block.step",.9F);fx(e,"cloud",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+.2,CastleExpansion419.xyz(e,2),4,1.5);}if(clock>=110||Math.abs(CastleExpansion419.xyz(target,1)-groundY)>5)enter(e,ORBIT);}
            // The bite lands at clock 22 on players within 2 blocks, or in an 11-block cone toward
            // the locked aim.
            case BITE -> {CastleEntities56.stop(e);double dx=aim(e,0)-CastleExpansion419.xyz(e,0),dz=aim(e,2)-CastleExpansion419.xyz(e,2);CastleEntities56.face(e,dx,dz);if(clock==1)CastleExpansion419.sound(e,"minecraft:entity.ender_dragon.growl",1.1F);if(clock==22){for(Object p:CastleExpansion419.players(CastleExpansion419.w(e)))if(CastleExpansion419.target(p)&&Math.abs(CastleExpansion419.xyz(p,1)-CastleExpansion419.xyz(e,1))<5&&(Math.hypot(CastleExpansion419.xyz(p,0)-CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(p,2)-CastleExpansion419.xyz(e,2))<2||cone(CastleExpansion419.xyz(p,0)-CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(p,2)-CastleExpansion419.xyz(e,2),dx,dz,11)))hit(e,p,14+ph*3);CastleExpansion419.sound(e,"minecraft:entity.phantom.bite",1.4F);}if(clock>=40)enter(e,ORBIT);}
            // Any unrecognised stored state falls back to ORBIT.
            default -> enter(e,ORBIT);
        }
        BossMoves429.dragon(e);return;
        }
        // Intro and phase transition: slow circle above home with flame rings and ash.
        double a=age*.025;CastleExpansion419.seek(e,hx+Math.cos(a)*5,hy+3,hz+Math.sin(a)*5,.3);if(clock==1)roar(e,1.5F);
        // The ring radius grows with the clock: 2.6 at clock 10, 5.6 at clock 60.
        if(clock%10==0){ring(e,CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+2,CastleExpansion419.xyz(e,2),2+clock*.06,"soul_fire_flame");fx(e,"ash",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+3,CastleExpansion419.xyz(e,2),12,3);}
        // INTRO lasts 80 ticks and TRANSITION 60.
        if(clock>=(st==INTRO?80:60))enter(e,ORBIT);
        BossMoves429.dragon(e);
    }

    /** Begins the server-side death sequence once; returns false after it has finished. */
    public static boolean beginDeath(Object e){
        // Moves are cleared before the client check, so this runs on both sides.
        BossMoves429.clear(e);
        if(CastleEntities56.client(CastleExpansion419.w(e)))return true;
        if(get(e,"DeathDone")!=0)return false;
        // Only the first call records the death floor. It is the lower of the current height and
        // the heightmap top at the dragon's column, so the dragon never rises. This call also
        // detaches the boss bar.
        if(get(e,"Dying")==0){put(e,"Dying",1);double floor=((Number)CastleExpansion419.c(CastleExpansion419.w(e),"m_6924_|getHeight",Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types","MOTION_BLOCKING_NO_LEAVES"),(int)Math.floor(CastleExpansion419.xyz(e,0)),(int)Math.floor(CastleExpansion419.xyz(e,2)))).doubleValue();CastleEntities56.put(CastleExpansion419.data(e),"vesper423DeathFloor",Math.min(CastleExpansion419.xyz(e,1),floor));enter(e,DEATH);CastleEntities56.stop(e);Object bar=CastleExpansion419.bars.remove(e);if(bar!=null)CastleExpansion419.c(bar,"m_7706_|removeAllPlayers");CastleExpansion419.shown.remove(e);roar(e,1.7F);}return true;
    }
    /**
     * The client only reads the synced clock. On the server, beginDeath() is a no-op after its
     * first call. Its enter(DEATH) zeroes the clock, so the first counted tick is 1.
     */
    public static boolean deathTick(Object e){if(CastleEntities56.client(CastleExpansion419.w(e)))return ((Number)CastleExpansion419.c(e,"getCastleClock56")).intValue()>=160;if(get(e,"DeathDone")!=0)return true;beginDeath(e);int c=get(e,"Clock")+1;put(e,"Clock",c);CastleExpansion419.c(e,"setCastleClock56",c);CastleExpansion419.c(e,"setCastleState56",DEATH);CastleEntities56.stop(e);double floor=CastleEntities56.decimal(CastleExpansion419.data(e),"vesper423DeathFloor");
        // The dragon sinks to rest on its recorded death floor.
        if(CastleExpansion419.xyz(e,1)>floor+.1&&c<65)CastleExpansion419.move(e,0.0,-Math.min(CastleExpansion419.xyz(e,1)-floor,Math.min(1.5,.25+c*.02)),0.0);
        // The timeline runs pulse every 20 ticks, souls every 12 until 95, bone cracks at 38 and
        // 65, death sound at 75, and ash from 112. At 160 DeathDone is set and final death is
        // applied with a generic damage source.
        if(c%20==0)DragonAudio420.pulse(e);if(c<95&&c%12==0)fx(e,"soul",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+2,CastleExpansion419.xyz(e,2),3,1.5);if(c==38||c==65)CastleExpansion419.sound(e,"minecraft:block.bone_block.break",1.2F);if(c==75){CastleExpansion419.sound(e,"minecraft:entity.ender_dragon.death",.8F);fx(e,"cloud",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+.4,CastleExpansion419.xyz(e,2),18,3);}if(c>=112&&c%10==0)fx(e,"ash",CastleExpansion419.xyz(e,0),CastleExpansion419.xyz(e,1)+1,CastleExpansion419.xyz(e,2),12,3);if(c>=160){put(e,"DeathDone",1);CastleExpansion419.c(e,"castleFinalDeath56",CastleExpansion419.c(CastleExpansion419.c(e,"m_269291_|damageSources"),"m_269264_|generic"));return true;}return false;}

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DragonBoss422() {}
}
