/*
 * Drives the camera and scripted actors for the late scenes of the final fight. begin runs when a
 * scene starts and sets visibility and opening shots; tick moves the camera each tick by scene and
 * line; scene 7 hands over to epilogue, which cycles five timed shots and ends the fight. They
 * share the Fight's camera actor, julio actor, shot number and scene age.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;

public final class FinalCinematics450 {
    /**
     * Shot 4 runs from 740 to this age, where victory is called.
     */
    static final int EPILOGUE_TICKS = 860;

    static void tick(FinalBoss448.Fight f){if(f.scene==3&&f.lineIndex<=2)camera(f,Math.sin(f.sceneAge*.003)*5,85,20,0,84,0);if(f.scene==4){if(f.lineIndex<=1)camera(f,-33,83,5,-46,82,0);else camera(f,3,84.5,17,0,84,0);}if(f.scene==2){if(f.lineIndex<=1)camera(f,1,83,-33,7,81,-41);else if(f.lineIndex==2||f.lineIndex==3)camera(f,-2,82,-35,-7,81,-43);else camera(f,4.5+Math.sin(f.sceneAge*.002),81.8,-35.5,7,81,-41);}if(f.scene==5){double t=f.sceneAge*.001;camera(f,Math.sin(t+.35)*20,84+Math.min(3,f.sceneAge*.005),Math.cos(t+.35)*20,0,83,0);}if(f.scene==6){if(f.sceneAge>=20+FinalLore448.duration(12)/2&&f.shot!=1){f.shot=1;if(f.julio!=null){FinalEncounter450.remove(f,f.julio);f.julio=null;}f.julio=FinalBoss448.actor(f,"ouvinte_alucinacao450",0,79,8,1);Chronicles432.c(f.julio,"act448",0);FinalBoss448.dot(f.world,f.x,81,8,false,30);}camera(f,6-Math.sin(f.sceneAge*.002)*3,81.8,17,0,81,8);}}
    static void begin(FinalBoss448.Fight f){if(f.bar!=null)Chronicles432.c(f.bar,"m_8321_|setVisible",f.scene!=5&&f.scene!=7);if(f.scene!=7)Chronicles432.c(f.boss,"m_6842_|setInvisible",false);if(f.scene==5){Chronicles432.c(f.boss,"phase448",3);camera(f,12,85,20,0,84,0);}if(f.scene==6){camera(f,7,82.5,20,0,81,8);f.julio=FinalBoss448.actor(f,"lembranca448",0,79,8,6);for(int s:new int[]{-1,1})Chronicles432.c(FinalBoss448.actor(f,"ouvinte_alucinacao450",s*8,79,4,0),"act448",0);}
        // Scene 7 silences the voice and starts the epilogue on the same tick.
        if(f.scene==7){Chronicles432.c(f.boss,"m_6842_|setInvisible",true);f.voice=-1;f.voiceUntil=f.ticks;f.serial++;epilogue(f);}}
    /** Puts the invisible camera actor at (ax, ay, az), looking at (lx, ly, lz); x is relative to the fight. */
    static void camera(FinalBoss448.Fight f,double ax,double ay,double az,double lx,double ly,double lz){if(f.camera==null){f.camera=FinalBoss448.actor(f,"lembranca448",ax,ay,az,0);Chronicles432.c(f.camera,"m_6842_|setInvisible",true);Chronicles432.c(f.player,"m_9213_|setCamera",f.camera);}double dx=lx-ax,dz=lz-az;float yaw=(float)Math.toDegrees(Math.atan2(-dx,dz));float pitch=(float)-Math.toDegrees(Math.atan2(ly-ay,Math.hypot(dx,dz)));double eye=((Number)Chronicles432.c(f.camera,"m_20192_|getEyeHeight")).doubleValue();Chronicles432.c(f.camera,"m_7678_|moveTo",f.x+ax,ay-eye,az,yaw,pitch);Chronicles432.c(f.camera,"m_5616_|setYHeadRot",yaw);Chronicles432.c(f.camera,"m_5618_|setYBodyRot",yaw);}
    static void clearShot(FinalBoss448.Fight f){Chronicles432.c(f.player,"m_9213_|setCamera",f.player);FinalBoss448.clearMemories(f);}
    /**
     * Boundaries at 180, 360, 600 and 740; age 400 gives shot 2.
     */
    static int shot(int age){return age<180?0:age<360?1:age<600?2:age<740?3:4;}
    /**
     * Setup runs only when the shot number changes, so actors spawn once per shot; the lines below
     * animate each tick with a as the fraction of the shot elapsed.
     */
    static void epilogue(FinalBoss448.Fight f){int t=f.sceneAge,shot=shot(t);if(shot!=f.shot){clearShot(f);f.shot=shot;if(shot==0){f.julio=FinalBoss448.actor(f,"lembranca448",5,80,-40,0);for(int i=0;i<3;i++)FinalBoss448.actor(f,"lembranca448",-2+i*2,79,-38,9);}if(shot==1){for(int i=0;i<3;i++)FinalBoss448.actor(f,"lembranca448",-9+i*1.5,80,-43,8);f.julio=FinalBoss448.actor(f,"lembranca448",-3,79,-38,0);}if(shot==2){f.julio=FinalBoss448.actor(f,"lembranca448",7,80,-41,0);}if(shot==3){for(int i=0;i<3;i++)FinalBoss448.actor(f,"lembranca448",39+i*2,79,2,8);}if(shot==4)for(int i=0;i<7;i++)FinalBoss448.dot(f.world,f.x-3+i,80,-39,true,4);FinalBoss448.signal(f);}
        if(shot==0){double a=t/180.;camera(f,1+a*2,82.4,-32-a*2,5,81,-40);if(f.julio!=null){Chronicles432.c(f.julio,"m_7678_|moveTo",f.x+5+a*2,80.0,-40.0,80f,0f);Chronicles432.c(f.julio,"act448",1);}}
        if(shot==1){double a=(t-180)/180.;camera(f,-1-a*2,82.5,-34,-7,80.5,-43);if(f.julio!=null){Chronicles432.c(f.julio,"m_7678_|moveTo",f.x-3+a*9,79.0,-38.0,270f,0f);Chronicles432.c(f.julio,"act448",1);}if(t%6==0)FinalBoss448.dot(f.world,f.x-5+a*11,79.6,-39,false,3);}
        // stage climbs 0 to 6 over 210 ticks, e.g. t 390 gives 30*7/210 = 1; from t 565 the kind
        // check limits the swap to one.
        if(shot==2){int stage=Math.min(6,(t-360)*7/210);camera(f,4.4,82,-35.5,7,81.3,-41);if(t<565){Chronicles432.c(f.julio,"phase448",stage);if(t%12==0)FinalBoss448.dot(f.world,f.x+7,81,-41,false,4);}else if(NativeFlesh.kind(f.julio).equals("lembranca448")){FinalEncounter450.remove(f,f.julio);f.julio=FinalBoss448.actor(f,"ouvinte_alucinacao450",7,80,-41,1);}}
        // At t 720 a copy of the list is iterated, so the loop is unaffected if removal edits
        // f.actors; only the boss and camera remain.
        if(shot==3){double a=(t-600)/140.;camera(f,32,82.8+a,10-a*4,42,81,0);if(t%8==0)for(int i=0;i<3;i++)FinalBoss448.dot(f.world,f.x+39+i*2,80+a*2,2,true,3);if(t==720)for(Object o:new ArrayList<>(f.actors))if(o!=f.boss&&o!=f.camera)FinalEncounter450.remove(f,o);}
        // Ten dots on a radius-17 ring rise 4 blocks over the shot's 120 ticks.
        if(shot==4){double a=(t-740)/120.;camera(f,Math.sin(a*.7)*14,85+a*5,23-a*7,0,80,0);if(t%8==0)for(int i=0;i<10;i++){double ang=Math.PI*i/5;FinalBoss448.dot(f.world,f.x+Math.sin(ang)*17,80+a*4,Math.cos(ang)*17,true,1);}}
        if(t>=EPILOGUE_TICKS)FinalBoss448.victory(f);}
}
