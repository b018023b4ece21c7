/*
 * Computes camera views from a scene number and timing without touching game state. Each shot
 * moves the camera position and look target between two six-value keyframes with smoothstep
 * easing. sample hands scene 7 to Epilogue454 and builds every other scene through compose. For
 * scenes 1 to 6 it replaces compose's fade with one that rises near shot edges and the scene
 * start.
 */
package com.talvalor.ouvinte.flesh;

/** Pure camera choreography. */
public final class Director451 {
  /**
   * x, y, z is the camera position and tx, ty, tz the point it looks at; shot is an id and fade is
   * a darkening amount.
   */
  public record View(double x,double y,double z,double tx,double ty,double tz,int shot,float fade) {}
  public static final int END_TICKS=Epilogue454.END_TICKS;
  static double clamp(double v){return Math.max(0,Math.min(1,v));}
  /**
   * Smoothstep 3t² − 2t³ on the clamped input; 0.5 maps to 0.5 and 0.25 maps to 0.15625.
   */
  static double ease(double v){double t=clamp(v);return t*t*(3-2*t);}
  static double lerp(double a,double b,double t){return a+(b-a)*ease(t);}
  /**
   * Indices 0 to 2 of each keyframe are position and 3 to 5 the target; t outside 0..1 clamps, so
   * the camera holds at a keyframe.
   */
  static View shot(double t,int id,double[] a,double[] b){return new View(lerp(a[0],b[0],t),lerp(a[1],b[1],t),lerp(a[2],b[2],t),lerp(a[3],b[3],t),lerp(a[4],b[4],t),lerp(a[5],b[5],t),id,0F);}

  /**
   * True for scenes 1 to 7.
   */
  public static boolean cinematic(int scene){return scene>0&&scene<8;}
  /**
   * Boundaries at 120, 240, 400, 500, 600, 700 and 820; phase 450 gives shot 3, and anything from
   * 820 up gives 7.
   */
  public static int endingShot(double phase){return phase<120?0:phase<240?1:phase<400?2:phase<500?3:phase<600?4:phase<700?5:phase<820?6:7;}
  public static View sample(int scene,double phase,int shotIndex,double shotTime){
    if(scene==7)return Epilogue454.view(phase);
    View v=compose(scene,phase,shotIndex,shotTime);
    if(scene==7||scene==0||scene>=8)return v;
    double life=phase;
    // life is the distance in ticks to the nearer edge of the current shot, capped by the scene
    // phase. With a 100-tick shot at shotTime 98, life is 2.
    if(shotIndex>=0)life=Math.min(life,Math.min(FinalLore448.duration(shotIndex)-shotTime,shotTime));
    // Adds a dip at the cut inside scene 2 shot 4, which is where local crosses 0.44.
    if(scene==2&&shotIndex==4)life=Math.min(life,Math.abs(FinalLore448.duration(shotIndex)-shotTime-FinalLore448.duration(shotIndex)*0.44));
    // The fade reaches 0.65 at life 0 and falls to zero at 4 or more; life 2 gives 0.325.
    float fade=(float)(0.65*Math.max(0,1-life/4));
    return new View(v.x(),v.y(),v.z(),v.tx(),v.ty(),v.tz(),v.shot(),fade);
  }

  static View compose(int scene,double phase,int shotIndex,double shotTime){
    // An index outside DURATIONS falls back to a duration of 1.
    double shotDuration=shotIndex>=0&&shotIndex<FinalLore448.DURATIONS.length?FinalLore448.duration(shotIndex):1;
    // local counts down from 1 at the shot's start to 0 at its end, so shot(local, ...) moves the
    // camera from keyframe b toward a.
    double local=clamp(Math.max(0,shotDuration-shotTime)/shotDuration);
    // A 64-tick push-in whose fade climbs from 0 at phase 52 to 1 at phase 64.
    if(scene==8){return let(shot(phase/64,80,new double[]{0.5,80.62,23.5,0,83.3,0},new double[]{4,83.5,13,0,84,0}),(float)clamp((phase-52)/12));}
    // The split is at phase 40, and the second shot starts on the first one's end keyframe. The
    // fade starts at 1 and clears over the first 12 ticks.
    if(scene==9)return phase<40?let(shot(phase/40,90,new double[]{-17,89,22,0,84,-13},new double[]{5,84,27,0,83.5,-3}),(float)Math.max(0,1-phase/12)):let(shot((phase-40)/48,91,new double[]{5,84,27,0,83.5,-3},new double[]{0.5,80.62,23.5,0,83.3,0}),(float)Math.max(0,1-phase/12));
    if(scene==7){View v=switch(endingShot(phase)){
      case 0->shot(phase/120,70,new double[]{-11,80.6,-43,-6,80.0,-49},new double[]{-3,80.8,-39,5,80,-43});
      case 1->shot((phase-120)/120,71,new double[]{-32.5,80.6,-13,-35,80,-18},new double[]{-33.5,80.25,-15.8,-35,80,-18});
      case 2->shot((phase-240)/160,72,new double[]{37,80.9,-16,40,80.6,-19},new double[]{38.1,81.05,-17,40,80.7,-19});
      case 3->shot((phase-400)/100,73,new double[]{38.8,80.9,-17.4,40.3,80.1,-19.5},new double[]{38.7,80.4,-18.2,40.3,79.2,-19.5});
      case 4->shot((phase-500)/100,74,new double[]{-35,83,7,-46,82,0},new double[]{-37,82.5,3,-46,82,0});
      case 5->shot((phase-600)/100,75,new double[]{8,83,23,0,82,0},new double[]{14,89,22,0,79,0});
      case 6->shot((phase-700)/120,76,new double[]{-32,81.1,-12,-39,79.8,-19},new double[]{-32.8,82,-13,-39,79,-19});
      default->shot((phase-820)/120,77,new double[]{-7,81,-40,0,81,-50},new double[]{5,82,-41,0,81,-50});
    }; int dist=1000; for(int b:new int[]{0,120,240,400,500,600,700,820,940})dist=Math.min(dist,(int)Math.abs(phase-b)); return let(v,dist<9?(1-dist/9F)*0.85F:0); }
    if(scene==1)return shot(phase/280,10,new double[]{-9,80.6,22,0,83,0},new double[]{-3,82.8,16,0,83.3,0});
    // Because local counts down, the second half (id 21) plays first and the id 20 half ends the
    // shot.
    if(scene==2){if(shotIndex==4){ if(local<0.44)return shot(local/0.44,20,new double[]{-11,80.7,-43,-6,80,-49},new double[]{-3,80.8,-39,5,80,-43});return shot((local-0.44)/0.56,21,new double[]{-32,81,-12,-35,80.3,-18},new double[]{-33.3,80.4,-15.5,-35,80.2,-18});}
      if(shotIndex==6)return shot(local,22,new double[]{36.9,81,-15.8,40,80.7,-19},new double[]{38,81,-16.8,40,80.8,-19});
      if(shotIndex==8)return shot(local,23,new double[]{37.8,81.4,-15.3,40,81.2,-19},new double[]{35,82.1,-11,40,81.5,-19});
      return shot(local,19,new double[]{-5,82,18,0,83,0},new double[]{4,83,18,0,83,0});}
    // The same countdown applies here: id 31 plays while local is at least 0.22, then id 30
    // finishes.
    if(scene==3)return local<0.22?shot(local/0.22,30,new double[]{-8,80.4,16,0,83,0},new double[]{-5,82.5,18,0,84,0}):shot((local-0.22)/0.78,31,new double[]{-5,82.5,18,0,84,0},new double[]{5,85,22,0,84.2,0});
    if(scene==5)return shot(phase/580,50,new double[]{-8,83,19,0,85,0},new double[]{5,84.2,16,0,83.4,0});
    if(scene==6)return shot(phase/300,60,new double[]{5,81.4,17,0,81,8},new double[]{1.5,81,13,0,81,8});
    // Scene 4 and any scene not matched above use this 300-tick shot.
    return shot(phase/300,40,new double[]{7,82,20,0,83,0},new double[]{-5,83,17,0,84,0});
  }
  /**
   * Copies a view, replacing only its fade.
   */
  static View let(View v,float f){return new View(v.x(),v.y(),v.z(),v.tx(),v.ty(),v.tz(),v.shot(),f);}
}
