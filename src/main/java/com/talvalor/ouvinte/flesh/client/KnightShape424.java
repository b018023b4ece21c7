/*
 * Builds a fixed armoured-knight model by hanging named child parts, each with an offset and three
 * rotation angles, off a given root part and filling them with boxes whose type index selects the
 * material. Most pieces are made once per side, with s = -1 or 1 mirroring the x offset and the
 * sign of some angles, so "arm-1" is the left arm and "arm1" the right. The lance is then found by
 * name inside the arm tree, so it can only be added after the arms exist. The wings and halo are
 * built by a separate entry point, and animate later sets rotations on parts by their path names,
 * using the rest angles given here as its base values.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class KnightShape424 {
  /**
   * Material indices passed straight through to CastleVisual419.box; CLOTH is used only by the
   * cloak.
   */
  private static final int IRON = 0, EDGE = 1, GOLD = 2, VOID = 3, SOUL = 4, CLOTH = 10;

  /**
   * Keeps the long call sites short by delegating unchanged; the first three floats are the box's
   * corner and the last three its size.
   */
  private static void box(FleshModels.Part p, int t, float x, float y, float z, float ax, float ay, float az) {
    CastleVisual419.box(p, t, x, y, z, ax, ay, az);
  }

  /**
   * The torso hangs 25 units above the root, and everything except the legs hangs from it, so
   * posing the body carries the head, arms, lance and cloak with it.
   */
  public static void build(FleshModels.Part good) {
    var body = good.child("body", 0, -25, 0);
    box(body,VOID,-8,-24,-4.6f,16,25,9.2f);
    box(body,IRON,-10,-22,-5.8f,20,13,11.6f);
    for(int s:new int[]{-1,1}){
      var breast=body.child("breast"+s,5.8f*s,-19,-6.2f,-0.07f,0.12f*s,-0.08f*s);box(breast,IRON,-5.8f,-4,-1,11.6f,12,2.4f);box(breast,EDGE,-5.6f,-4.2f,-1.2f,11.2f,1.2f,2.7f);box(breast,GOLD,-4.9f,-2.4f,-1.3f,1,9,0.5f);
      var gorget=body.child("gorget"+s,6.8f*s,-24.4f,-1.8f,0,0,0.1f*s);box(gorget,IRON,-3.1f,-6.5f,-4.5f,6.2f,8,10.8f);box(gorget,EDGE,-3.3f,-6.6f,-4.7f,6.6f,1.4f,11.2f);box(gorget,GOLD,-2.7f,-3.2f,-4.9f,5.4f,.7f,.5f);
    }
    box(body,EDGE,-1.1f,-23.3f,-8,2.2f,13,1.8f);
    var seal=body.child("oathSeal",0,-15,-8.6f,0,0,0.7854f);box(seal,GOLD,-2.3f,-2.3f,-0.5f,4.6f,4.6f,1.2f);box(seal,VOID,-1.6f,-1.6f,-0.7f,3.2f,3.2f,0.3f);box(seal,SOUL,-0.35f,-1.2f,-0.9f,0.7f,2.4f,0.3f);
    // Three overlapping waist plates, each 1.2 narrower and 3.3 lower than the last: widths 16,
    // 14.8 and 13.6 at y -10, -6.7 and -3.4.
    for(int i=0;i<3;i++){float w=16-i*1.2f;var l=body.child("waistLame"+i,0,-10+i*3.3f,-4.7f,-0.08f,0,0);box(l,IRON,-w/2,0,-1.4f,w,4.2f,10.6f);box(l,EDGE,-w/2,0.1f,-1.7f,w,0.8f,0.6f);}
    box(body,GOLD,-8,-0.7f,-5.7f,16,2.1f,11.4f);
    box(body,IRON,-2.7f,-1,-6.4f,5.4f,3.5f,1.2f);box(body,EDGE,-1.7f,-0.5f,-6.7f,3.4f,2.4f,0.5f);
    helmet(body.child("head",0,-26,-0.2f));
    int[] sides={-1,1};
    // The legs go on the root rather than the body, so they stay put when the body is posed; this
    // loop must run before the lance lookup below, or that lookup fails.
    for(int s:sides){tasset(body,s);arm(body,s);leg(good,s);}
    //the lance hangs from the hand of the left arm
    var lance=child(child(child(body,"arm-1"),"fore"),"hand").child("lance",0,1,-1.8f,-0.09f,0,0);lance(lance);
    // The cloak starts at the shoulders behind the back and tilts 0.1 radians about x, so it hangs
    // away from the armour.
    var cloak=body.child("cloak",0,-24,6.7f,0.1f,0,0);cloak(cloak);
  }

  /**
   * Returns the first direct child with that exact name and throws NoSuchElementException when
   * there is none; it does not search deeper than one level.
   */
  private static FleshModels.Part child(FleshModels.Part parent, String name) {
    return parent.children.stream().filter(child -> child.name.equals(name)).findFirst().orElseThrow();
  }

  private static void helmet(FleshModels.Part h){
    box(h,VOID,-4.8f,-16,-3.8f,9.6f,14,7.6f);
    box(h,IRON,-6,-16.2f,-4.8f,2,15,10);box(h,IRON,4,-16.2f,-4.8f,2,15,10);
    box(h,IRON,-4,-17,-3.8f,8,2,8.8f);box(h,IRON,-4,-15,3.5f,8,14,1.8f);
    box(h,EDGE,-5.6f,-18,-3.7f,11.2f,1.5f,8);
    box(h,IRON,-3.9f,-19,-2.8f,7.8f,1.8f,6.4f);
    for(int s:new int[]{-1,1}){
      box(h.child("brow"+s,2.7f*s,-12.8f,-5.3f,0,0,-0.13f*s),EDGE,-2.9f,-1.2f,-0.7f,5.8f,2.2f,1.5f);
      // Three thin slits spaced 1.8 apart cut into each cheek plate, at y -0.5, 1.3 and 3.1.
      var cheek=h.child("cheek"+s,3.9f*s,-8.6f,-5.1f,0,0.2f*s,-0.08f*s);box(cheek,IRON,-1.6f,-2.2f,-0.8f,3.2f,8.4f,1.8f);box(cheek,EDGE,-1.7f,5,-1,3.4f,1.3f,2.2f);for(int i=0;i<3;i++)box(cheek,VOID,-0.9f,-0.5f+i*1.8f,-0.95f,1.8f,0.65f,0.3f);
      var fl=h.child("flange"+s,5.3f*s,-6.5f,2.8f,0.08f,0.12f*s,0.2f*s);box(fl,IRON,-1.2f,-7.5f,-0.8f,2.4f,10,4.3f);box(fl,GOLD,-1.4f,-7.5f,-1,2.8f,0.9f,4.6f);
    }
    box(h,SOUL,-0.32f,-11.5f,-4,0.64f,7.5f,0.3f);box(h,EDGE,-0.65f,-12.7f,-5.9f,1.3f,4.5f,1.3f);
    box(h,IRON,-3.8f,-2.8f,-4.8f,7.6f,2.8f,9.4f);
    var crest=h.child("crest",0,-18,1.4f,-0.16f,0,0);box(crest,IRON,-1.2f,-9,-2.7f,2.4f,10,6.8f);box(crest,EDGE,-1.4f,-9.1f,-3,2.8f,1.4f,7.2f);box(crest,IRON,-0.9f,-13,-1.6f,1.8f,5,4.2f);box(crest,GOLD,-1.2f,-7,-3.1f,2.4f,6,0.6f);
  }

  private static void tasset(FleshModels.Part b,int s){
    var t=b.child("tasset"+s,5.4f*s,1,-3,0,0,-0.08f*s);
    // Three hip plates that narrow by 0.65 each (8.4, 7.75, 7.1), step down 3.5 and move 0.25
    // further forward, each trimmed along its lower edge.
    for(int i=0;i<3;i++){float w=8.4f-i*0.65f;box(t,IRON,-w/2,i*3.5f,-2.2f-i*0.25f,w,4.2f,3);box(t,EDGE,-w/2,i*3.5f+3.3f,-2.5f-i*0.25f,w,0.8f,3.4f);}
    box(t,GOLD,-0.45f,0.6f,-3.1f,0.9f,8.5f,0.6f);var pl=b.child("hipGuard"+s,8.2f*s,1,0,0,0,-0.24f*s);box(pl,IRON,-2,0,-3.3f,4,9,7);box(pl,EDGE,-2.2f,7.8f,-3.5f,4.4f,1.4f,7.4f);
  }

  private static void arm(FleshModels.Part b,int s){
    // Pivots at the shoulder, 13.6 out from the centre line and tilted outward by 0.11 radians, so
    // the two arms splay symmetrically.
    var a=b.child("arm"+s,13.6f*s,-22,0,0,0,-0.11f*s);box(a,VOID,-2.4f,0,-2.4f,4.8f,13,4.8f);
    box(a,IRON,-3.1f,2,-3.2f,6.2f,9.7f,6.4f);
    var sh=a.child("shoulder",1.4f*s,-1.4f,0,0,0,-0.07f*s);
    box(sh,IRON,-5.6f,-4.3f,-5.2f,11.2f,7.4f,10.4f);box(sh,IRON,-4.5f,-6.5f,-4.3f,9,3,8.6f);
    box(sh,EDGE,-5.9f,1.4f,-5.5f,11.8f,1.5f,11);box(sh,GOLD,-5.7f,-3,-5.5f,11.4f,0.8f,0.6f);
    var sk=sh.child("skirt",3.4f*s,1,0,0,0,-0.2f*s);
      box(sk,IRON,-2.8f,0,-5,5.6f,6,10);box(sk,EDGE,-3,4.8f,-5.2f,6,1.4f,10.4f);
    if(s==1){var rp=sh.child("rampart",2.7f,-5,-1.5f,0,0,0.14f);box(rp,IRON,-3.1f,-6.4f,-2.8f,6.2f,7.8f,7.8f);box(rp,EDGE,-3.3f,-6.6f,-3,6.6f,1.2f,8.2f);box(rp,GOLD,-2.5f,-5,-3.1f,5,0.7f,0.5f);} //raised guard on the right shoulder only
    var fr=a.child("fore",0,11,0,-0.15f,0,0);box(fr,VOID,-2.1f,-0.2f,-2.1f,4.2f,10,4.2f);
    box(fr,IRON,-3.7f,0.4f,-3.8f,7.4f,8.8f,7.6f);
    box(fr,EDGE,-4,-0.2f,-4.1f,8,2.4f,8.2f);
    box(fr,IRON,-1.1f,2,-4.5f,2.2f,6.5f,1.3f);
    box(fr,GOLD,-3.6f,7.3f,-4,7.2f,0.7f,8);
    var hand=fr.child("hand",0,9,0);
    box(hand,IRON,-2.8f,0,-2.7f,5.6f,4,5.4f);
    for(int i=0;i<3;i++){box(hand,EDGE,-2.6f+i*1.75f,2.8f,-3,1.35f,2.7f,1.6f);box(hand,IRON,-2.6f+i*1.75f,4.6f,-2.2f,1.35f,1.5f,2.4f);}
    // Three square rings down the outer side of the forearm, each built from two uprights and two
    // crossbars; every odd ring is turned about π/4 around y, so they alternate facing.
    for(int i=0;i<3;i++){var s2=fr.child("shackle"+i,3.7f*s,4.8f+i*2.5f,1.8f,0,i%2*0.7854f,0);box(s2,EDGE,-0.8f,-1.1f,-0.3f,0.45f,2.5f,0.6f);box(s2,EDGE,0.35f,-1.1f,-0.3f,0.45f,2.5f,0.6f);box(s2,EDGE,-0.8f,-1.1f,-0.3f,1.6f,0.45f,0.6f);box(s2,EDGE,-0.8f,0.95f,-0.3f,1.6f,0.45f,0.6f);}
  }

  private static void leg(FleshModels.Part g,int s){
    // Legs pivot at y -24, one unit below the body's origin, spread 5.8 to each side and tilted
    // very slightly outward.
    var l=g.child("leg"+s,5.8f*s,-24,0,0,0,-0.025f*s);box(l,VOID,-2.6f,0,-2.8f,5.2f,23,5.6f);
    box(l,IRON,-3.7f,0,-3.6f,7.4f,9.8f,7.2f);
    box(l,EDGE,-3.8f,7.8f,-3.8f,7.6f,1.4f,7.6f);
    var sh=l.child("shin",0,10,0);
    box(sh,IRON,-3.3f,1,-3.5f,6.6f,10.6f,7);box(sh,EDGE,-4.3f,-1.5f,-4.8f,8.6f,4.6f,3.4f);
    var kc=sh.child("knee",0,-0.5f,-5.2f,0,0,0.7854f);box(kc,IRON,-2,-2,-0.7f,4,4,1.6f); //knee cop
    box(sh,GOLD,-0.55f,3,-3.9f,1.1f,7.5f,0.6f);
    box(sh,IRON,-3.9f,10.8f,-6,7.8f,3.2f,9.5f); //sabaton
    box(sh,IRON,-3.4f,11.7f,-9,6.8f,2.3f,4);box(sh,EDGE,-2.7f,12.4f,-11,5.4f,1.6f,3);
  }

  private static void lance(FleshModels.Part l){
    box(l,IRON,-0.9f,-53,-0.9f,1.8f,75,1.8f); //shaft
    box(l,VOID,-1.3f,-4,-1.3f,2.6f,13,2.6f); //grip
    // Five rings spaced 2.6 apart at y -3, -0.4, 2.2, 4.8 and 7.4, all inside the grip that spans
    // -4 to 9.
    for(int i=0;i<5;i++)box(l,GOLD,-1.4f,-3+i*2.6f,-1.4f,2.8f,0.7f,2.8f);
    box(l,GOLD,-1.7f,-53,-1.7f,3.4f,4,3.4f); //point socket
    box(l,EDGE,-1.6f,20,-1.6f,3.2f,4,3.2f);
    // The blade is its own part at the shaft's far end, y -53, so its tiers and barbs sit beyond
    // the point socket.
    var p=l.child("blade",0,-53,0);
    box(p,IRON,-3.5f,-7,-1.7f,7,8.5f,3.4f);box(p,EDGE,-3,-14,-1.3f,6,8,2.6f);box(p,EDGE,-2,-20,-1,4,7,2);box(p,EDGE,-1,-25,-0.7f,2,6,1.4f);box(p,SOUL,-0.35f,-22,-1.85f,0.7f,22,0.3f);
    for(int s:new int[]{-1,1}){var br=p.child("barb"+s,3*s,-5,0,0,0,-0.45f*s);box(br,IRON,-0.8f,-7,-1,1.6f,8,2);box(br,GOLD,-1,-1.4f,-1.2f,2,2,2.4f);}
  }

  private static void cloak(FleshModels.Part c){
    box(c,CLOTH,-10,0,0,20,20,1.4f);
    box(c,CLOTH,-11,4,0.3f,2,19,1.5f);box(c,CLOTH,9,4,0.3f,2,19,1.5f);
    // Five strips at x -8, -4, 0, 4 and 8; lengths cycle 11, 13, 15, 11, 13, and the tip width
    // alternates 2.1 and 1.2. The rest tilt 0.1 or 0.17 must match the base that animate uses.
    for(int i=0;i<5;i++){var s=c.child("strip"+i,-8+i*4,19,0.3f,0.1f+i%2*0.07f,0,0);box(s,CLOTH,-1.9f,0,0,3.8f,11+i%3*2,1.3f);box(s,CLOTH,-1.9f,11+i%3*2,0,i%2==0?2.1f:1.2f,3,1.3f);} //ragged hem
    box(c,GOLD,-9.2f,2,-0.2f,0.6f,24,0.3f);box(c,GOLD,8.6f,2,-0.2f,0.6f,21,0.3f);
  }

  /**
   * Adds two wings and a broken halo to whatever part is passed in. The halo places shards every
   * π/5 radians on a radius of 15 and skips indices 3 and 7, which leaves eight shards. On each
   * wing, s < 0 moves each box's start so that it always extends outward from its pivot.
   */
  public static void wings(FleshModels.Part w){
    for(int s:new int[]{-1,1}){
      var a=w.child("wing"+s,6*s,0,0,0,-0.24f*s,0.12f*s);
      box(a,IRON,s<0?-25:0,-2.4f,-2.5f,25,4.8f,5);
      box(a,EDGE,s<0?-24:1,-2.8f,-2.8f,23,1.4f,5.6f);
      box(a,GOLD,s<0?-23:2,-1.2f,-3.1f,21,0.8f,0.6f);
      var f=a.child("elbow",24*s,0,0,0,0.13f*s,-0.34f*s);
      box(f,IRON,s<0?-24:0,-1.6f,-1.8f,24,3.2f,3.6f);
      box(f,EDGE,-3,-3.2f,-3,6,6.4f,6); //elbow joint
      // Seven feathers hang from the upper wing, not the elbow, spaced 5.6 apart and fanning out
      // by 0.075 radians each, with lengths shrinking from 34 to 21.4.
      for(int m=0;m<7;m++){float len=34-m*2.1f;var fg=a.child("pinion"+m,(8+m*5.6f)*s,0,1,0,0.08f*s,(0.23f+m*0.075f)*s);
        box(fg,IRON,s<0?-4.8f:0,0,-1,4.8f,7.5f,2);
        box(fg,SOUL,s<0?-4.2f:0,6,-0.65f,4.2f,len-6,1.3f);
        box(fg,EDGE,s<0?-1:0,1,-0.95f,1,len+2,1.9f);
        box(fg,SOUL,s<0?-2.9f:0,len-1,-0.6f,2.9f,5.2f,1.2f);
        box(fg,SOUL,s<0?-1.6f:0,len+3.8f,-0.5f,1.6f,4.4f,1);
      }
    }var h=w.child("broken_halo",0,-24,2,0,0,0.12f);
    //ten shards on a circle, two left out to break the ring
    for(int i=0;i<10;i++){if(i==3||i==7)continue;float ang=(float)(i*Math.PI/5);var m=h.child("shard"+i,(float)Math.cos(ang)*15,(float)Math.sin(ang)*15,0,0,0,ang);box(m,IRON,-1.6f,-3.8f,-1,3.2f,7.6f,2);box(m,GOLD,-1.8f,-3.8f,-1.2f,0.7f,7.6f,0.4f);box(m,SOUL,-0.35f,-3,-1.3f,0.7f,6,0.3f);}
  }

  /**
   * Writes x rotations into the map, keyed by part paths under "ghost_knight56/body/", for the
   * breastplates and the cloak strips. A slow sine of f gives a breathing offset of up to ±0.025,
   * added to the -0.07 rest angle from build.
   */
  public static void animate(Map<String, Object> a, int attack, int frame, int ticks, float f, float partial) {
    String root="ghost_knight56/body/";
    // Frame 8 leaves every pose value untouched.
    if(frame==8)return;
    float breath=(float)Math.sin(f*0.045f)*0.025f;
    CastleVisual419.rot(a,root+"breast-1","x",-0.07f+breath);
    CastleVisual419.rot(a,root+"breast1","x",-0.07f+breath);
    // Each strip keeps its rest tilt from cloak, sways with a sine that is phase-shifted by 0.5
    // per strip, and gains up to 0.1 more as partial rises, with partial clamped to 0..1.
    for(int i=0;i<5;i++)CastleVisual419.rot(a,root+"cloak/strip"+i,"x",0.1f+i%2*0.07f+(float)Math.sin(f*0.055f-i*0.5f)*0.035f+Math.min(1,Math.max(0,partial))*0.1f);
  }
  private KnightShape424(){}
}
