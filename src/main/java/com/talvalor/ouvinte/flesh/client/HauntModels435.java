package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.HauntEntities435;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/** The twelve apparitions of HauntEntities435 and the castle ghost: one root per id, tinted per material on lunar_white428. */
public final class HauntModels435 {
  /** The HauntEntities435 ids, then castle_ghost56, which HauntClient435 also sends here. */
  static final String[] IDS = Stream.concat(Arrays.stream(HauntEntities435.IDS), Stream.of("castle_ghost56")).toArray(String[]::new);
  /** Tints indexed by the material packed into u (128 per material); 6 (eye glow) and 10 (ghost) draw at full brightness. */
  static final float[][] COLORS = {
 {0.015F,0.014F,0.02F},{0.7F,0.67F,0.6F},{0.2F,0.2F,0.22F},{0.06F,0.055F,0.065F},{0.8F,0.76F,0.64F},{0.4F,0.04F,0.05F},
 {1F,0.92F,0.62F},{0.5F,0.38F,0.16F},{0.28F,0.18F,0.11F},{0.85F,0.8F,0.66F},{0.55F,0.72F,0.74F},{0.56F,0.26F,0.27F}};
  static final int VOID=0,SKIN=1,CLOTH=2,BLACK=3,BONE=4,BLOOD=5,GLOW=6,BRASS=7,WOOD=8,PAPER=9,GHOST=10,FLESH=11;
  /** Built before INDEX, MATERIALS and FIELDS are assigned, so build() must not use them. */
  static final FleshModels.Part SPEC=build();
  static final Map<Object,Map<String,Object>> INDEX=Collections.synchronizedMap(new WeakHashMap<>());
  static final Map<Object,Map<String,Map<Integer,List<Object>>>> MATERIALS=Collections.synchronizedMap(new WeakHashMap<>());
  static final Map<String,Field> FIELDS=new ConcurrentHashMap<>();
  static FleshModels.Part node(FleshModels.Part parent,String name,double x,double y,double z){return parent.child(name,(float)x,(float)y,(float)z);}
  static FleshModels.Part node(FleshModels.Part parent,String name,double x,double y,double z,double rx,double ry,double rz){return parent.child(name,(float)x,(float)y,(float)z,(float)rx,(float)ry,(float)rz);}
  static void box(FleshModels.Part p,int tile,double x,double y,double z,double dx,double dy,double dz){p.box(tile*128,0,(float)x,(float)y,(float)z,(float)dx,(float)dy,(float)dz);}
  /**
   * Legs from the root (hip at -leg), a torso of the given length above the hip, a head on it and two
   * arms each with a forearm; returns the body. Side -1 is the model's left (-x).
   */
  static FleshModels.Part figure(FleshModels.Part r,double leg,double torso,double width,int cloth,int skin){
    for(int s:new int[]{-1,1}){FleshModels.Part l=node(r,"leg"+s,s*width*.25,-leg,0);box(l,cloth,-1.1,0,-1.1,2.2,leg*.5+.2,2.2);box(node(l,"shin",0,leg*.5,0),cloth,-1,0,-1,2,leg*.5,2);}
    FleshModels.Part body=node(r,"body",0,-leg,0);box(body,cloth,-width/2,-torso,-1.6,width,torso,3.2);box(node(body,"head",0,-torso,0),skin,-2.5,-5.5,-2.5,5,5.5,5);
    for(int s:new int[]{-1,1}){FleshModels.Part a=node(body,"arm"+s,s*(width/2+1),-torso+1,0);box(a,cloth,-1,-.5,-1,2,torso*.5,2);box(node(a,"forearm",0,torso*.5,0),skin,-.9,0,-.9,1.8,torso*.5,1.8);}
    return body;
  }
  static FleshModels.Part find(FleshModels.Part p,String path){for(String s:path.split("/"))p=p.children.stream().filter(c->c.name.equals(s)).findFirst().orElseThrow();return p;}
  static FleshModels.Part build(){
    FleshModels.Part root=new FleshModels.Part("root",0,0,0,0,0,0);
    // cortesao_vazio435: a tall courtier in a black coat and ruff, the head a blank pale oval
    FleshModels.Part r=node(root,IDS[0],0,24,0),b=figure(r,20,17,6.5,BLACK,SKIN);box(find(b,"head"),SKIN,-2.8,-8,-2.8,5.6,2.6,5.6);box(node(b,"collar",0,-17,0),PAPER,-4,-1,-3,8,1.5,6);box(b,BLACK,-3.6,0,-1.9,7.2,8,3.8);
    // sentinela_oco435: armoured husk, a black hollow in the chest, one glowing slit in the helm, a spear in the right hand
    r=node(root,IDS[1],0,24,0);b=figure(r,21,18,8,CLOTH,CLOTH);box(b,VOID,-2.5,-15,-1.8,5,8,.4);FleshModels.Part helm=find(b,"head");box(helm,CLOTH,-3,-6.6,-3,6,1.4,6);box(helm,GLOW,-2,-4,-2.7,4,.6,.3);
    FleshModels.Part spear=node(find(b,"arm1/forearm"),"spear",0,9,0);box(spear,WOOD,-.4,-24,-.4,.8,40,.8);box(spear,BONE,-.8,-28,-.3,1.6,4,.6);
    // dobrado435: long thin legs, the torso folded backward at the hip so the head hangs upside down behind them
    r=node(root,IDS[2],0,24,0);b=figure(r,26,14,6,BLACK,SKIN);b.pose[3]=-2.4F;for(int s:new int[]{-1,1})find(b,"arm"+s).pose[3]=2.2F;
    // andarilho_inverso435: a body in a bridge, belly up, on four limbs, the head hanging upside down at the front
    r=node(root,IDS[3],0,24,0);b=node(r,"body",0,-14,0);box(b,BLACK,-3.5,-2,-6,7,3.5,12);box(node(b,"head",0,1.5,-6,0,0,3.14159),SKIN,-2.5,-5.5,-2.5,5,5.5,5);
    for(int s:new int[]{-1,1})for(int f=-1;f<=1;f+=2){FleshModels.Part l=node(b,"limb"+s+"_"+f,s*3.2,1.5,f*5,0,0,-s*.25);box(l,SKIN,-.9,0,-.9,1.8,7.5,1.8);box(node(l,"knee",0,7,0,0,0,s*.25),SKIN,-.8,0,-.8,1.6,7,1.6);}
    // batedor435: a thin figure with an overlong right arm ending in a heavy fist
    r=node(root,IDS[4],0,24,0);b=figure(r,16,15,6,CLOTH,SKIN);FleshModels.Part fore=find(b,"arm1/forearm");box(fore,SKIN,-.9,7.5,-.9,1.8,5,1.8);box(node(fore,"fist",0,12.5,0),SKIN,-1.8,0,-1.8,3.6,3.6,3.6);
    // rastejante_teto435: clings to the ceiling; the root is rolled over so its feet meet the top of the box
    r=node(root,IDS[5],0,4.8,0,0,0,3.14159);b=node(r,"body",0,-10,0);box(b,FLESH,-3.5,-3,-9,7,5,18);FleshModels.Part h=node(b,"head",0,-.5,-9);box(h,SKIN,-2.5,-2.5,-5,5,5,5);box(h,VOID,-1.5,0,-5.2,3,1.2,.3);
    for(int s:new int[]{-1,1})for(int i=0;i<3;i++){FleshModels.Part l=node(b,"leg"+s+"_"+i,s*3.5,0,-6+i*6,0,0,-s*1.0);box(l,SKIN,-.7,0,-.7,1.4,8,1.4);box(node(l,"knee",0,8,0,0,0,s*1.6),SKIN,-.6,0,-.6,1.2,8,1.2);}
    // folheador435: hunched over an open book, turning its pages
    r=node(root,IDS[6],0,24,0);b=figure(r,13,13,6,CLOTH,SKIN);b.pose[3]=.45F;for(int s:new int[]{-1,1})find(b,"arm"+s).pose[3]=-1.1F;
    FleshModels.Part book=node(b,"book",0,-5,-6,-.5,0,0);box(book,WOOD,-4,-.6,-3,8,.6,6);for(int k=0;k<3;k++)box(node(book,"page"+k,0,-.7,0),PAPER,0,-.2,-2.8,3.8,.2,5.6);
    // olho_do_fundo435: a black mass with five glowing eyes
    r=node(root,IDS[7],0,24,0);FleshModels.Part mass=node(r,"mass",0,-11,0);box(mass,VOID,-7,-9,-5,14,18,10);box(mass,VOID,-9,-6,-3,18,12,8);
    double[][] eyes={{-3.5,-4},{3,-5},{0,0},{-4.5,3.5},{4,3}};for(int i=0;i<5;i++){FleshModels.Part e=node(mass,"eye"+i,eyes[i][0],eyes[i][1],-5.2);box(e,GLOW,-1.2,-.8,-.3,2.4,1.6,.4);box(node(e,"pupil",0,0,-.35),VOID,-.35,-.7,-.1,.7,1.4,.2);}
    // sineiro435: a hooded bell-ringer in a robe to the ground, a bell in the right hand
    r=node(root,IDS[8],0,24,0);b=figure(r,18,18,7,BLACK,SKIN);box(b,BLACK,-4.5,0,-3,9,17.5,6);h=find(b,"head");box(h,BLACK,-3.2,-6.5,-3.2,6.4,7.2,6.6);box(h,VOID,-2,-4.5,-3.3,4,3.5,.2);
    FleshModels.Part bell=node(find(b,"arm1/forearm"),"bell",0,9,0);box(bell,WOOD,-.4,0,-.4,.8,3,.8);FleshModels.Part cup=node(bell,"cup",0,3,0);box(cup,BRASS,-2.5,0,-2.5,5,4.5,5);box(cup,BRASS,-3,4,-3,6,1,6);box(node(cup,"clapper",0,1,0),BRASS,-.5,0,-.5,1,4.5,1);
    // carregador_luto435: veiled mourner holding a coffin over the head with both arms
    r=node(root,IDS[9],0,24,0);b=figure(r,19,17,6.5,BLACK,SKIN);box(find(b,"head"),BLACK,-3,-6,-3,6,9,6);box(b,BLACK,-3.5,-17,1.6,7,25,.6);for(int s:new int[]{-1,1})find(b,"arm"+s).pose[3]=-2.9F;
    box(node(b,"coffin",0,-33,0),WOOD,-3.5,-2.5,-12,7,3,24);
    // mandibula_alada435: a flying jaw on two leather wings
    r=node(root,IDS[10],0,24,0);FleshModels.Part jaw=node(r,"jaw",0,-5,0),up=node(jaw,"upper",0,0,0),low=node(jaw,"lower",0,.5,1.5);box(up,BONE,-3,-2,-4,6,2,6);box(low,FLESH,-3,0,-5.5,6,1.5,6);
    for(int i=0;i<5;i++){box(up,BONE,-2.6+i*1.3,0,-3.8,.6,1.3,.6);box(low,BONE,-2.6+i*1.3,-1.2,-5.3,.6,1.2,.6);}
    for(int s:new int[]{-1,1}){FleshModels.Part w=node(jaw,"wing"+s,s*3,-1,0);box(w,BLACK,s<0?-9:0,0,-2,9,.4,5);box(w,BONE,s<0?-9:0,-.3,-2.3,9,.6,.6);}
    // respirante435: a bloated body on short legs, its chest a pair of lungs behind bare ribs
    r=node(root,IDS[11],0,24,0);b=figure(r,10,18,12,FLESH,FLESH);FleshModels.Part chest=node(b,"chest",0,-10,-1.6);box(chest,FLESH,-6.5,-6,-4,13,12,4.5);for(int i=0;i<5;i++)box(chest,BONE,-6,-5+i*2.4,-4.3,12,.7,.5);box(find(b,"head"),VOID,-1.5,-2.5,-2.6,3,2,.2);
    // castle_ghost56: a legless ghost in a long coat, its hem in strips, two dark eyes
    r=node(root,IDS[12],0,24,0);b=node(r,"body",0,-22,0);box(b,GHOST,-4,-16,-2.2,8,16,4.4);for(int i=0;i<5;i++)box(node(b,"hem"+i,-4+i*2,0,0),GHOST,-1,0,-2.3,2,12-i%2*3,4.6);
    h=node(b,"head",0,-16,0);box(h,GHOST,-3,-6.5,-3,6,6.5,6);box(h,VOID,-2,-4.2,-3.1,1.4,1.2,.2);box(h,VOID,.6,-4.2,-3.1,1.4,1.2,.2);for(int s:new int[]{-1,1})box(node(b,"arm"+s,s*5,-15,0,-.3,0,0),GHOST,-1,-.5,-1,2,13,2);
    return root;
  }
  /** All boxes use texOffs 0,0 on a 16×16 layer; the colour is the material's tint. Only SPEC's children are baked. */
  public static Object layer(){Object mesh=Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");Object def=Reflect.call(mesh,"m_171576_|getRoot");for(FleshModels.Part p:SPEC.children)bake(def,p);return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition","m_171565_|create",mesh,16,16);}
  // Each part gets one child per material so the groups can be drawn with separate tints.
  static void bake(Object parent,FleshModels.Part p){Object builder=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");float[] r=p.pose;Object pose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",r[0],r[1],r[2],r[3],r[4],r[5]);Object definition=Reflect.call(parent,"m_171599_|addOrReplaceChild",p.name,builder,pose);Map<Integer,List<FleshModels.Box>> groups=new LinkedHashMap<>();for(FleshModels.Box b:p.boxes)groups.computeIfAbsent(b.u()/128,key->new ArrayList<>()).add(b);for(var group:groups.entrySet()){Object materialBuilder=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");for(FleshModels.Box b:group.getValue()){Reflect.call(materialBuilder,"m_171514_|texOffs",0,0);Reflect.call(materialBuilder,"m_171481_|addBox",b.x(),b.y(),b.z(),b.dx(),b.dy(),b.dz());}Object materialPose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",0F,0F,0F,0F,0F,0F);Reflect.call(definition,"m_171599_|addOrReplaceChild","material"+group.getKey(),materialBuilder,materialPose);}for(FleshModels.Part child:p.children)bake(definition,child);}
  public static Object texture(Object entity){return Reflect.resource("ouvinte:textures/entity/lunar_white428.png");}
  /** Every apparition is modelled at its own size. */
  public static void scale(Object entity,Object poseStack){Reflect.call(poseStack,"m_85841_|scale",1F,1F,1F);}
  public static float deathFlip(Object entity){return 0F;}
  static void index(Object parent,FleshModels.Part p,String path,Map<String,Object>out){Object part=Reflect.call(parent,"m_171324_|getChild",p.name);out.put(path,part);for(FleshModels.Part c:p.children)index(part,c,path+"/"+c.name,out);}
  static Map<String,Object>index(Object root){LinkedHashMap<String,Object>out=new LinkedHashMap<>();for(FleshModels.Part p:SPEC.children)index(root,p,p.name,out);return out;}
  static void materials(Object parent,FleshModels.Part p,Map<Integer,List<Object>>out){Object part=Reflect.call(parent,"m_171324_|getChild",p.name);Set<Integer>materials=new LinkedHashSet<>();for(FleshModels.Box b:p.boxes)materials.add(b.u()/128);for(int material:materials)out.computeIfAbsent(material,k->new ArrayList<>()).add(Reflect.call(part,"m_171324_|getChild","material"+material));for(FleshModels.Part c:p.children)materials(part,c,out);}
  static Map<String,Map<Integer,List<Object>>>materials(Object root){Map<String,Map<Integer,List<Object>>>out=new LinkedHashMap<>();for(FleshModels.Part p:SPEC.children){LinkedHashMap<Integer,List<Object>>groups=new LinkedHashMap<>();materials(root,p,groups);out.put(p.name,groups);}return out;}
  // Field names are "obfuscated|mapped" alternatives; the first one found is cached per class.
  static void put(Object part,String names,Object value){if(part==null)throw new IllegalStateException("Missing haunt joint "+names);String key=part.getClass().getName()+names;Field field=FIELDS.computeIfAbsent(key,k->{for(String name:names.split("\\|"))try{Field found=part.getClass().getField(name);found.trySetAccessible();return found;}catch(NoSuchFieldException ignored){}throw new IllegalStateException(key);});try{field.set(part,value);}catch(ReflectiveOperationException exception){throw new IllegalStateException(exception);}}
  static void add(Map<String,Object>parts,String path,String field,float delta){Object part=parts.get(path);put(part,field,((Number)Reflect.field(part,field)).floatValue()+delta);}
  static float sin(double time){return(float)Math.sin(time);}
  /**
   * Resets every part to rest pose and unit scale, leaves only the entity's root visible, then
   * poses it from age, walk and head angles (apparitions carry no other state to the client).
   */
  public static void animate(Object model,Object entity,float swing,float amount,float age,float yaw,float pitch){
    Map<String,Object>j=INDEX.computeIfAbsent(model,HauntModels435::index);for(Object part:j.values()){Reflect.call(part,"m_233569_|resetPose");put(part,"f_233553_|xScale",1F);put(part,"f_233554_|yScale",1F);put(part,"f_233555_|zScale",1F);}
    String k=NativeFlesh.kind(entity);for(String id:IDS)put(j.get(id),"f_104207_|visible",id.equals(k));int kind=Arrays.asList(IDS).indexOf(k);if(kind<0)return;
    float t=Float.isFinite(age)?age:0F,p=Float.isFinite(swing)?swing:0F,w=Math.max(0F,Math.min(1F,Float.isFinite(amount)?amount:0F)),look=Math.max(-1F,Math.min(1F,(Float.isFinite(yaw)?yaw:0F)*.01745F)),nod=Math.max(-.6F,Math.min(.6F,(Float.isFinite(pitch)?pitch:0F)*.01745F));String r=k+"/";
    // The figures share the leg/arm names of figure(): legs swing in opposite phase, arms against them.
    if(kind!=3&&kind!=5&&kind!=7&&kind!=10&&kind!=12){for(int s:new int[]{-1,1}){float step=sin(p*.6662F+(s<0?0:Math.PI))*w;add(j,r+"leg"+s,"f_104203_|xRot",step*.9F);add(j,r+"leg"+s+"/shin","f_104203_|xRot",Math.max(0F,-step)*.7F);add(j,r+"body/arm"+s,"f_104203_|xRot",-step*.5F);}add(j,r+"body/head","f_104204_|yRot",look);add(j,r+"body/head","f_104203_|xRot",nod);}
    switch(kind){
      case 0->{add(j,r+"body/head","f_104205_|zRot",sin(t*.02)*.15F);add(j,r+"body","f_104203_|xRot",Math.max(0F,sin(t*.015))*.18F);}
      // The sentinel twitches its head in short bursts.
      case 1->add(j,r+"body/head","f_104204_|yRot",sin(t*.31)>.8F?sin(t*2.3)*.5F:0F);
      case 2->{add(j,r+"body","f_104205_|zRot",sin(t*.04)*.06F);for(int s:new int[]{-1,1})add(j,r+"body/arm"+s,"f_104205_|zRot",s*sin(t*.05+s)*.1F);}
      case 3->{add(j,r+"body/head","f_104204_|yRot",-look);for(int s:new int[]{-1,1})for(int f=-1;f<=1;f+=2){float step=sin(p*.8F+(s*f>0?0:Math.PI))*w;add(j,r+"body/limb"+s+"_"+f,"f_104203_|xRot",step*.5F);add(j,r+"body/limb"+s+"_"+f+"/knee","f_104203_|xRot",Math.max(0F,step)*.4F);}add(j,r+"body","f_104201_|y",sin(t*.1)*.4F);}
      // Three knocks at the start of every 60 ticks: the long arm held forward, the forearm striking.
      case 4->{float c=t%60F,knock=c<24F?Math.max(0F,sin(c%8F/8F*Math.PI)):0F;add(j,r+"body/arm1","f_104203_|xRot",-1.3F);add(j,r+"body/arm1/forearm","f_104203_|xRot",-knock*.7F);}
      case 5->{add(j,r+"body/head","f_104204_|yRot",look*.5F);for(int s:new int[]{-1,1})for(int i=0;i<3;i++){float step=sin(p*.9F+i*2.1F+(s<0?0:Math.PI))*w+sin(t*.07+i+s)*.05F;add(j,r+"body/leg"+s+"_"+i,"f_104204_|yRot",step*.4F);add(j,r+"body/leg"+s+"_"+i,"f_104205_|zRot",-s*Math.max(0F,step)*.3F);}}
      // Pages lift from the right cover and fall to the left one after another.
      case 6->{for(int i=0;i<3;i++){float c=(t*.02F+i/3F)%1F;add(j,r+"body/book/page"+i,"f_104205_|zRot",-(float)Math.PI*Math.min(1F,Math.max(0F,c*1.6F-.3F)));}add(j,r+"body/arm1/forearm","f_104205_|zRot",sin(t*.12)*.15F);}
      case 7->{for(int i=0;i<5;i++){float blink=(t+i*37)%97F<4F?.15F:1F;put(j.get(r+"mass/eye"+i),"f_233554_|yScale",blink);add(j,r+"mass/eye"+i+"/pupil","f_104200_|x",Math.max(-.8F,Math.min(.8F,look*.8F))+sin(t*.05+i)*.2F);}add(j,r+"mass","f_104201_|y",sin(t*.05)*.5F);}
      // The bell swings on the lifted arm and the clapper lags behind it.
      case 8->{add(j,r+"body/arm1","f_104203_|xRot",-.6F);add(j,r+"body/arm1/forearm/bell","f_104205_|zRot",sin(t*.25)*.5F);add(j,r+"body/arm1/forearm/bell/cup/clapper","f_104205_|zRot",sin(t*.25-.8)*.35F);}
      case 9->{add(j,r+"body","f_104205_|zRot",sin(t*.02)*.02F);add(j,r+"body/coffin","f_104201_|y",sin(t*.03)*.3F);}
      case 10->{add(j,r+"jaw","f_104201_|y",sin(t*.2)*1.2F);add(j,r+"jaw","f_104204_|yRot",look);add(j,r+"jaw/lower","f_104203_|xRot",Math.max(0F,sin(t*.5))*.6F);for(int s:new int[]{-1,1})add(j,r+"jaw/wing"+s,"f_104205_|zRot",s*sin(t*1.3)*.7F);}
      // The chest swells and empties; the head tips back on each breath.
      case 11->{float breath=sin(t*.08);put(j.get(r+"body/chest"),"f_233553_|xScale",1F+breath*.1F);put(j.get(r+"body/chest"),"f_233555_|zScale",1F+breath*.25F);add(j,r+"body/head","f_104203_|xRot",-Math.max(0F,breath)*.25F);}
      case 12->{add(j,r+"body","f_104201_|y",sin(t*.06)*1.2F);add(j,r+"body/head","f_104204_|yRot",look);add(j,r+"body/head","f_104203_|xRot",nod);for(int i=0;i<5;i++)add(j,r+"body/hem"+i,"f_104203_|xRot",sin(t*.07-i*.6)*.12F+w*.3F);for(int s:new int[]{-1,1})add(j,r+"body/arm"+s,"f_104203_|xRot",sin(t*.04+s)*.08F);}
      default->{}
    }
  }
  /** Renders the visible root once per material, hiding the other material groups and tinting by the palette. */
  public static void render(Object model,Object stack,Object consumer,int light,int overlay,float r,float g,float b,float a){Map<String,Object>parts=INDEX.computeIfAbsent(model,HauntModels435::index);Map<String,Map<Integer,List<Object>>>allGroups=MATERIALS.computeIfAbsent(model,HauntModels435::materials);Map<Integer,List<Object>>groups=null;for(String id:IDS)if(Boolean.TRUE.equals(Reflect.field(parts.get(id),"f_104207_|visible"))){groups=allGroups.get(id);break;}if(groups==null)return;try{for(var element:groups.values())for(Object material:element)put(material,"f_233556_|skipDraw",true);for(var element:groups.entrySet()){for(Object material:element.getValue())put(material,"f_233556_|skipDraw",false);float[]c=COLORS[element.getKey()];int glow=element.getKey()==GLOW||element.getKey()==GHOST?0xF000F0:light;Reflect.call(model,"m_104306_|render",stack,consumer,glow,overlay,r*c[0],g*c[1],b*c[2],a);for(Object material:element.getValue())put(material,"f_233556_|skipDraw",true);}}finally{for(var element:groups.values())for(Object material:element)put(material,"f_233556_|skipDraw",false);}}
  private HauntModels435(){}
}
