/*
 * Runs two timed hazards of a FinalBoss448 fight: hallucination shades and ground marks. Their
 * state lives in State, reached through fight.fury. Both lists are updated once per call: each
 * entry's age is fight.ticks minus the tick it was born, and ranges of that age pick its behaviour
 * until it expires and is removed. summons() replaces the shade set, shades() moves and damages
 * with it, and marks() adds marks and detonates them. preview() lets a creative tester in test
 * mode jump straight to an ending, a cinematic or a forced pattern.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FinalEncounter450 {
    static final class Mark { final double x;final double z;final int born;Mark(double x,double z,int born){this.x=x;this.z=z;this.born=born;} }
    /**
     * tx/tz and vx/vz are fixed at age 60; hit limits each shade to one damage per dash.
     */
    static final class Shade { final Object mob;final int born;double vx;double vz;double tx;double tz;boolean hit;Shade(Object mob,int born){this.mob=mob;this.born=born;} }
    static final class State {
        final List<Mark> marks = new ArrayList<>();
        final List<Shade> shades = new ArrayList<>();
        int pattern;
        /**
         * -1 means unset; clear() restores it, and preview() sets forced to 1 or 2.
         */
        int cycle = -1;
        int forced = -1;
        double angle, fromX, fromZ, toX, toZ, burst;
        int staggerUntil;
        int riposteUntil;
        int burstUntil;
        int soundUntil;
        final List<Battle451.Glyph> glyphs = new ArrayList<>();
    }
    /**
     * Phase 1 gives 160 ticks, phase 2 gives 144, and any other phase gives 128.
     */
    static int period(FinalBoss448.Fight fight) { return fight.phase == 1 ? 160 : fight.phase == 2 ? 144 : 128; }
    static void clear(FinalBoss448.Fight fight) {
        Battle451.clear(fight); fight.fury.marks.clear(); fight.fury.cycle=-1; fight.fury.forced=-1; fight.fury.burst=0; fight.fury.staggerUntil=fight.fury.riposteUntil=0;
    }
    /**
     * After this removal the uuid is gone from ENTITIES, which is how shades() detects and drops
     * dead shades.
     */
    static void remove(FinalBoss448.Fight fight, Object mob) { FinalBoss448.ENTITIES.remove(Chronicles432.uuid(mob)); fight.actors.remove(mob); Chronicles432.c(mob, "m_146870_|discard"); }
    static void circle(FinalBoss448.Fight f,double x,double z,double radius,boolean red){
        // 28 points spaced π/14 apart close a full ring at height y+0.15.
        for(int i=0;i<28;i++){double a=i*Math.PI/14;FinalBoss448.dot(f.world,x+Math.sin(a)*radius,f.y+0.15,z+Math.cos(a)*radius,red,1);}
    }
    static void summons(FinalBoss448.Fight fight,int pattern){
        // Any shades already present are discarded first, so only the new set exists.
        for(Shade shade:fight.fury.shades)remove(fight,shade.mob);fight.fury.shades.clear();
        double px=Chronicles432.xyz(fight.player,0)-fight.x,pz=Chronicles432.xyz(fight.player,2);
        // Spacing uses pattern but the count stops at 4. With pattern 2, two shades sit 180°
        // apart; with pattern 6, four shades sit 60° apart. Pattern 0 or less skips the loop, so
        // there is no division by zero.
        int count=Math.min(4,pattern);
        for(int i=0;i<count;i++){
            double a=i*Math.PI*2/pattern+fight.combat*0.01;
            double x=px+Math.sin(a)*16,z=pz+Math.cos(a)*16,d=Math.hypot(x,z);
            // keep the shade inside the arena
            if(d>29){x*=29/d;z*=29/d;}
            Object mob=FinalBoss448.actor(fight,HALLUCINATION,x,fight.y,z,fight.phase==3?1:0);
            fight.fury.shades.add(new Shade(mob,fight.ticks));FinalBoss448.dot(fight.world,fight.x+x,fight.y+1,z,false,12);
        }
    }
    static final String HALLUCINATION = FinalContent448.HALLUCINATION;
    static void shades(FinalBoss448.Fight fight){
        double px=Chronicles432.xyz(fight.player,0),pz=Chronicles432.xyz(fight.player,2);
        Iterator<Shade> it=fight.fury.shades.iterator();
        while(it.hasNext()){
            Shade shade=it.next();Object mob=shade.mob;if(!FinalBoss448.ENTITIES.containsKey(Chronicles432.uuid(mob))){it.remove();continue;}
            int age=fight.ticks-shade.born;double x=Chronicles432.xyz(mob,0),z=Chronicles432.xyz(mob,2),dx=px-x,dz=pz-z,d=Math.max(0.001,Math.hypot(dx,dz));
            // At age 145 the shade bursts into red dots and is removed.
            if(age>=145){FinalBoss448.dot(fight.world,x,fight.y+1,z,true,10);remove(fight,mob);it.remove();continue;}
            // pose: 0 idle, 1 approach, 2 dash, 3 fade out
            int pose=0;
            // From age 20 to 59 the shade walks 0.115 per tick toward the player, stopping within
            // 4 blocks.
            if(age>=20&&age<60){pose=1;if(d>4){x+=dx/d*0.115;z+=dz/d*0.115;}}
            // At age 60 it locks the target and a velocity of 0.72 per tick, and places a glyph
            // along that heading.
            if(age==60){shade.tx=px;shade.tz=pz;shade.vx=dx/d*0.72;shade.vz=dz/d*0.72;Battle451.glyph(fight,1,x,z,22,Math.atan2(dx,dz),25,54,0);}
            if(age>=60&&age<85&&age%5==0)FinalBoss448.line(fight,x,z,shade.tx,shade.tz,false);
            // Between ages 85 and 113 it dashes, covering about 29 × 0.72 ≈ 20.9 blocks; a step
            // that would leave the 31-block bound is skipped.
            if(age>=85&&age<114){pose=2;double nx=x+shade.vx,nz=z+shade.vz;if(Math.hypot(nx-fight.x,nz)<31){x=nx;z=nz;}
                // A hit needs the player within 1.05 horizontally and 2.5 vertically, and deals 12
                // damage, or 15 in phase 3.
                if(!shade.hit&&Math.hypot(px-x,pz-z)<1.05&&Math.abs(Chronicles432.xyz(fight.player,1)-fight.y)<2.5){shade.hit=true;FinalBoss448.damage(fight,fight.phase==3?15:12);}}
            // Ages 114 to 125 fall back to pose 0; the fade starts at 126, and the shade turns
            // invisible from 136.
            if(age>=126){pose=3;Chronicles432.c(mob,"m_6842_|setInvisible",age>=136);if(age%4==0)FinalBoss448.dot(fight.world,x,fight.y+1,z,false,4);}
            // Before the dash the shade faces the player; from age 85 it faces its dash direction.
            float yaw=(float)Math.toDegrees(Math.atan2(-(age>=85?shade.vx:dx),age>=85?shade.vz:dz));
            Chronicles432.c(mob,"m_7678_|moveTo",x,fight.y,z,yaw,0f);Chronicles432.c(mob,"m_5616_|setYHeadRot",yaw);Chronicles432.c(mob,"m_5618_|setYBodyRot",yaw);
            Chronicles432.c(mob,"act448",pose);
        }
    }
    static void marks(FinalBoss448.Fight fight,int pattern){
        if(pattern==1||pattern==22||pattern==43)fight.fury.marks.add(new Mark(Chronicles432.xyz(fight.player,0),Chronicles432.xyz(fight.player,2),fight.ticks));
        Iterator<Mark> it=fight.fury.marks.iterator();
        while(it.hasNext()){
            // Each mark lives 66 ticks. Its ring is redrawn every 5 ticks and turns red from age
            // 48, when a column of dots is also drawn.
            Mark mark=it.next();int age=fight.ticks-mark.born;if(age>66){it.remove();continue;}
            if(age%5==0){circle(fight,mark.x,mark.z,3.4,age>=48);if(age>=48)for(int i=0;i<9;i++)FinalBoss448.dot(fight.world,mark.x,fight.y+i*0.7,mark.z,true,2);}
            // Damage is called on every tick from age 48 to 59 while the player stays within 3.4
            // blocks.
            if(age>=48&&age<60&&Math.hypot(Chronicles432.xyz(fight.player,0)-mark.x,Chronicles432.xyz(fight.player,2)-mark.z)<3.4)FinalBoss448.damage(fight,15);
        }
    }
    /**
     * The sweep starts turning after age 50; at age 150 it has moved 1.2 radians.
     */
    static double sweepAngle(State s,int age){return s.angle+Math.max(0,age-50)*0.012;}
    // six 60-degree sectors; alternate ones are dangerous depending on offset parity
    static boolean sectorDanger(double x,double z,int offset){double a=Math.atan2(x,z);if(a<0)a+=Math.PI*2;return Math.min(5,(int)(a/(Math.PI/3)))%2==offset%2;}

    static void tick(FinalBoss448.Fight f) { Battle451.tick(f); }

    /**
     * Returns 1 when it triggers something and 0 otherwise. Any name other than final or memoria
     * first forces phase 3, even an unknown name, which still returns 0.
     */
    public static int preview(Object player, String abilityName) {
        FinalBoss448.Fight f = FinalBoss448.fight(player);
        if (f == null || !f.ready || !f.test || !FinalProgress448.creative(player)) return 0;
        if (abilityName.equals("final")) { f.hp = 0; f.lastMemory = true; FinalBoss448.cinematic(f, 5); return 1; }
        if (abilityName.equals("memoria")) { FinalBoss448.cinematic(f, 6); return 1; }
        FinalBoss448.testPhase(player, 3);
        if (abilityName.equals("alucinacoes")) { f.fury.forced = 2; f.combat = 0; return 1; }
        if (abilityName.equals("habilidades")) { f.fury.forced = 1; f.combat = 0; return 1; }
        return 0;
    }
}
