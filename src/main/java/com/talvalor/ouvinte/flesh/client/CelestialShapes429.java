/*
 * Builds the box models of the three guiding guardians and tilts their heads at render time.
 * replaceGuides drops every existing child named with "guiding_" and rebuilds one subtree per
 * entry of IDS through guide, which adds a shared core-and-head body and then a halo from dawn,
 * memory or mercy by pose index. animateGuide later walks the same id, "core", "head" path that
 * guide creates, so renaming those children breaks the animation lookup.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Procedural models for the three guiding guardians. */
public final class CelestialShapes429 {
/**
 * Array order is the pose index passed to guide: 0 dawn, 1 memory, 2 mercy.
 */
private static final String[]IDS={"guiding_dawn","guiding_memory","guiding_mercy"};
/**
 * Caches the pitch field per head class, so the superclass search runs once per class; the
 * concurrent map allows lookups from several threads.
 */
private static final Map<Class<?>,Field>PITCH=new ConcurrentHashMap<>();

public static FleshModels.Part replaceGuides(FleshModels.Part root){
// Removing first keeps repeated calls from stacking duplicate guide subtrees on the same root.
root.children.removeIf(child->child.name.startsWith("guiding_"));
for(int pose=0;pose<IDS.length;pose++)guide(root.child(IDS[pose],0,24,0),pose);
return root;
}

/** Tilts the guide head with the real vanilla model field. */
public static void animateGuide(Object model,Object entity,float walk,float amount,float age,float yaw,float pitch){
String id=NativeFlesh.kind(entity);
if(!id.startsWith("guiding_"))return;
Object body=Reflect.call(Reflect.call(Reflect.call(model,"m_171324_|getChild",id),"m_171324_|getChild","core"),"m_171324_|getChild","head");
Field axis=PITCH.computeIfAbsent(body.getClass(),type->{
// Searches the class and then each superclass, trying both field names at every level, because the
// pitch field may be declared on a parent class.
for(Class<?>current=type;current!=null;current=current.getSuperclass())for(String name:new String[]{"f_104203_","xRot"}){
try{Field found=current.getDeclaredField(name);found.setAccessible(true);return found;}catch(NoSuchFieldException ignored){}
}
// Reached only when no class in the chain declares either name; the exception escapes
// computeIfAbsent, so nothing is cached and the next call searches again.
throw new IllegalStateException("Missing guide head pitch");
});
// Clamps pitch to plus or minus 40 degrees and converts it to radians; for example 60 becomes 40 ×
// π/180 ≈ 0.698, and NaN or infinity becomes 0.
try{axis.setFloat(body,Float.isFinite(pitch)?Math.max(-40,Math.min(40,pitch))*3.1415927F/180:0);}catch(IllegalAccessException error){throw new IllegalStateException(error);}
}

private static void box(FleshModels.Part part,int panel,float x,float y,float z,float width,float height,float depth){
// Lays panels out as a grid of four columns of 128-pixel cells with an 8-pixel inset; panel 5
// gives u = 8 + 1×128 = 136 and v = 8 + 1×128 = 136.
int localU=8+panel%4*128,localV=8+panel/4*128;
part.box(localU,localV,x,y,z,width,height,depth);
}

/** Builds the shared body of a guide and the halo matching its pose. */
private static void guide(FleshModels.Part root,int pose){
// Equivalent to pose + 1, so each guardian gets its own accent panel: 1, 2 or 3.
int shade=pose==0?1:pose==1?2:3;
FleshModels.Part core=root.child("core",0,-12,0);
box(core,4,-1.45F,-4,-1,2.9F,7,2);
box(core,shade,-0.8F,-3.5F,-1.45F,1.6F,5.6F,0.55F);
box(core,0,-0.32F,-2.6F,-1.83F,0.64F,3.5F,0.5F);
for(int side:new int[]{-1,1}){
// Loops over side -1 and 1 to mirror each paired part; the sign flips both the x offset and the
// final rotation value.
FleshModels.Part rail=core.child("rail"+side,side*1.25F,-4.4F,-0.25F,0,0,-side*0.08F);
box(rail,1,-0.23F,0,-1.25F,0.46F,7.9F,2.5F);
}
box(core,1,-2,-4.8F,-1.4F,4,0.6F,2.8F);
box(core,1,-1.75F,2.8F,-1.25F,3.5F,0.7F,2.5F);
FleshModels.Part pendulum=core.child("pendulum",0,4,0,0,0,.7854F);
box(pendulum,shade,-0.75F,-0.75F,-0.7F,1.5F,1.5F,1.4F);
// Must stay named "head" under "core", because animateGuide looks the head up by that path.
FleshModels.Part body=core.child("head",0,-6.6F,-0.1F);
box(body,4,-2.15F,-2.2F,-1.15F,4.3F,3.8F,2.3F);
box(body,shade,-1.6F,-1.6F,-1.55F,3.2F,2.6F,0.55F);
box(body,0,-1.12F,-0.7F,-1.95F,2.24F,0.45F,0.4F);
box(body,0,-0.23F,-1.2F,-2,0.46F,1.45F,0.45F);
for(int side:new int[]{-1,1}){
FleshModels.Part cheek=body.child("cheek"+side,side*2,-0.6F,0,0,0,side*0.2F);
box(cheek,0,-0.45F,-2.1F,-1.4F,0.9F,4.2F,2.8F);
}
box(body,1,-2.5F,-2.65F,-1.4F,5,0.55F,2.8F);
box(body,0,-1.7F,1.55F,-1.1F,3.4F,0.5F,2.2F);
for(int side:new int[]{-1,1}){
FleshModels.Part shoulder=core.child("mantle"+side,side*1.8F,-4,0.4F,0,0,-side*0.17F);
// The negative side starts its boxes at -2.7 so they extend outward from the joint instead of
// inward.
box(shoulder,0,side<0?-2.7F:0,0,-1.1F,2.7F,4.8F,2.2F);
box(shoulder,5,side<0?-2.7F:0.25F,1.3F,-1.25F,2.45F,3.2F,0.4F);
box(shoulder,shade,side<0?-2.7F:2.15F,0.45F,-1.5F,0.55F,4.1F,.35F);
FleshModels.Part pocket=shoulder.child("hem",side*1.55F,4.4F,0,0.08F,0,side*0.06F);
box(pocket,0,-1,0,-0.6F,2,3.8F,1.2F);
box(pocket,5,-0.65F,3.2F,-0.45F,1.3F,2.1F,0.9F);
box(pocket,shade,-0.3F,4.9F,-0.3F,0.6F,1.7F,0.6F);
FleshModels.Part ribbon=shoulder.child("ribbon",side*2,2,0.9F,0.25F,0,side*0.14F);
box(ribbon,shade,-0.4F,0,-0.18F,0.8F,5.8F,0.36F);
box(ribbon,0,-0.3F,5.5F,-0.2F,0.6F,2,0.4F);
}
FleshModels.Part halo=core.child("halo",0,-6.1F,2);
if(pose==0)dawn(halo,body);
else if(pose==1)memory(halo);else mercy(halo,core);
}

/** Sun ring with eight rays and a crest on the head. */
private static void dawn(FleshModels.Part halo,FleshModels.Part head){
arc(halo,"sun",5.5F,0,6.2831855F,20,1,0.65F);
for(int index=0;index<8;index++){
// Eight rays at π/4 steps sit on a 6.15 circle, just outside the 5.5 sun ring; index 2 lands at
// (6.15, 0) and is turned by π/2.
float angle=index*3.1415927F/4F;FleshModels.Part ray=halo.child("ray"+index,(float)Math.sin(angle)*6.15F,-(float)Math.cos(angle)*6.15F,0,0,0,angle);
box(ray,1,-0.5F,-2.1F,-0.35F,1,2.7F,0.7F);
box(ray,0,-0.22F,-3.1F,-0.24F,0.44F,1.35F,0.48F);
}
FleshModels.Part crest=head.child("crest",0,-3,0.05F,0,0,.7854F);
box(crest,1,-0.8F,-0.8F,-.6F,1.6F,1.6F,1.2F);
}

/** Orbit rings carrying five small books and two stars. */
private static void memory(FleshModels.Part halo){
arc(halo,"orbit",6,0,6.2831855F,24,2,0.42F);
arc(halo.child("inner",0,0,-0.7F,0,0.6F,-0.3F),"thread",4.7F,0,6.2831855F,20,0,0.30F);
for(int index=0;index<5;index++){
// Books span angles -0.95 to 0.93 in 0.47 steps; the larger x scale (8) than y (6.8) spreads them
// on a flattened arc.
float angle=(float)(-0.95+index*0.47),radius=6.8F,width=8;
FleshModels.Part book=halo.child("memory"+index,(float)Math.sin(angle)*width,(float)Math.cos(angle)*radius,0.1F,0,0,-angle);
box(book,0,-0.65F,0,-0.25F,1.3F,2.5F,0.5F);
box(book,2,-0.4F,0.5F,-0.53F,0.8F,0.18F,0.2F);
box(book,2,-0.4F,1.15F,-0.53F,0.8F,0.18F,0.2F);
box(book,1,-0.2F,2.6F,-.25F,0.4F,0.75F,0.5F);
}
for(int side:new int[]{-1,1}){
FleshModels.Part star=halo.child("star"+side,side*6.7F,-3.5F,0.1F,0,0,.7854F);
box(star,0,-0.65F,-0.65F,-0.5F,1.3F,1.3F,1);
}
}

/** Feather halo, a tear below it and offering hands on the body. */
private static void mercy(FleshModels.Part halo,FleshModels.Part core){
for(int side:new int[]{-1,1})for(int index=0;index<5;index++){
// Per side, the five feathers move out by 0.57, down by 1.9 and unfold by 0.17 each; index 4 sits
// at spread 6.58, height 3.6, fold 0.1.
float spread=4.3F+index*0.57F,height=-4+index*1.9F,fold=-0.58F+index*0.17F;
FleshModels.Part feather=halo.child("feather"+side+"_"+index,side*spread,height,0.25F,0,0,side*fold);
box(feather,0,-0.7F,-2.1F,-0.5F,1.4F,4.4F,1);
box(feather,3,-0.38F,-1.7F,-0.72F,0.76F,3.5F,0.35F);
}
FleshModels.Part tear=halo.child("tear",0,8.4F,0,0,0,.7854F);
box(tear,3,-1,-1,-0.6F,2,2,1.2F);
box(tear,0,-0.4F,-0.4F,-0.85F,0.8F,0.8F,0.4F);
for(int side:new int[]{-1,1}){
FleshModels.Part hand=core.child("offering"+side,side*2.1F,-1.4F,-2,-0.25F,0,side*0.8F);
box(hand,0,-0.42F,0,-0.4F,0.84F,2.6F,.8F);
box(hand,1,-0.6F,2.2F,-0.6F,1.2F,0.5F,1.2F);
}
}

private static void arc(FleshModels.Part parent,String prefix,float radius,float start,float end,int count,int color,float thickness){
for(int index=0;index<count;index++){
float angle=start+(end-start)*index/count,length=radius*(end-start)/count+0.22F;
// Index 0 sits at the top of the circle (0, -radius), and each box is turned by its angle so it
// lies along the circle.
box(parent.child(prefix+index,(float)Math.sin(angle)*radius,-(float)Math.cos(angle)*radius,0,0,0,angle),color,-length/2,-thickness/2,-0.28F,length,thickness,0.56F);
}
}
private CelestialShapes429(){}}
