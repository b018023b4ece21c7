/*
 * Plays phase-specific encounter music from horror signals: route records the encounter seed,
 * phase and an 8-second lease. tick, called each client tick, counts the lease down, starts the
 * phase's track when needed, and crossfades it against the previous one. All state is static and
 * shared, and reset clears it whenever the encounter, level or player stops matching.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.HorrorSignals47;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

/** Phase-specific encounter music driven by horror signals 12 and 13. */
public final class DragonMusic420 {
/**
 * world and encounter identify the current fight; music is the current track and outgoing the one
 * fading out; fade counts 0–40 ticks of crossfade.
 */
static Object world,music,outgoing;static int encounter,lease,retry,phase,playing,fade;
static Object mc(){return Reflect.staticCall("net.minecraft.client.Minecraft","m_91087_|getInstance");}
static Object manager(){return Reflect.call(mc(),"m_91106_|getSoundManager");}
static void stop(Object instance){if(instance!=null){Reflect.call(instance,"finish");Reflect.call(manager(),"m_120399_|stop",instance);}}
public static boolean route(HorrorSignals47.Signal signal){
    if(WorldPeace452.clientQuiet453())return false;if(signal.cue()!=12&&signal.cue()!=13)return false;
    // Cue 13 clears state only if it carries the current encounter's seed; it is still reported as
    // handled either way.
    if(signal.cue()==13){if(encounter==signal.seed())reset();return true;}
    Object level=Reflect.field(mc(),"f_91073_|level");if(level==null)return true;
    if(world!=level||encounter!=signal.seed())reset();world=level;encounter=signal.seed();
    // Duration 650 gives 650 / 200 = 3, clamped to the range 1–4; each cue 12 renews the lease to
    // 160 ticks.
    phase=Math.max(1,Math.min(4,signal.duration()/200));lease=8*20;return true;
}
public static boolean active(){return lease>0;}
public static void tick(Object mc,Object level){
    if(WorldPeace452.clientQuiet453())return;if(lease<=0)return;Object player=Reflect.field(mc,"f_91074_|player");if(level!=world||player==null||!Boolean.TRUE.equals(Reflect.call(player,"m_6084_|isAlive")))
    {reset();return;}if(Boolean.TRUE.equals(Reflect.call(mc,"m_91104_|isPaused")))return;if(--lease==0){reset();return;}
    // The retry count delays restart checks for 60 ticks after a track starts.
    Object manager=manager();if(retry>0)retry--;
    // Starts a track on a phase change, or when the retry wait has ended and the current track is
    // missing or no longer active; phase 4 is not restarted once it ends.
    if(playing!=phase||(retry==0&&(music==null||(!Boolean.TRUE.equals(Reflect.call(manager,"m_120403_|isActive",music))&&phase!=4)))){
        stop(outgoing);outgoing=music;String id=phase==1?"vesper_battle420":phase==2?"vesper_phase2_422":phase==3?"vesper_phase3_422":"vesper_death422";
        // The starting gain 0.018 equals 0.72 × 1/40, the value the fade step below gives on this
        // same tick.
        music=Reflect.make("com.talvalor.ouvinte.flesh.client.EncounterMusicSound",id,phase!=4);Reflect.call(music,"gain",.018f);Reflect.call(manager,"m_120367_|play",music);playing=phase;fade=0;retry=60;
    }
    // Gains are linear: at fade 10 the new track plays at 0.18 and the outgoing one at 0.54; at
    // fade 40 the old one is stopped.
    if(music!=null){fade=Math.min(40,fade+1);Reflect.call(music,"gain",.72f*fade/40f);}
    if(outgoing!=null){Reflect.call(outgoing,"gain",.72f*(1-fade/40f));if(fade>=40){stop(outgoing);outgoing=null;}}
}
/**
 * Setting lease to 0 also makes active() false and makes tick return early until the next cue 12.
 */
public static void reset(){stop(music);stop(outgoing);music=null;outgoing=null;world=null;lease=0;retry=0;phase=0;playing=0;fade=0;}
}
