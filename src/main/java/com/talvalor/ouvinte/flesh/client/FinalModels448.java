/*
 * Builds one fixed tree of named parts and tinted boxes for several related entity shapes, bakes
 * it into a layer definition, then poses and draws the baked model. SPEC is assembled once by
 * build(). layer() turns it into a mesh in which every part gains one child per palette material,
 * and index() and materials() later walk the same tree to find baked parts by slash-separated path
 * and by material. pose() must run before render(): it resets every indexed part, shows only the
 * top-level group chosen from the entity kind and phase, and applies its motion. render() then
 * draws that group once per material, toggling skipDraw so each pass holds one material tinted by
 * COLORS, and clears every skipDraw flag in a finally block.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.EyeEntity448;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FinalModels448 {
  /**
   * Top-level group names; pose() makes exactly one of them visible, and render() draws the first
   * visible one found in this order.
   */
  static final String[] IDS = {"eye","unbound","memory","echo","prop","seal"};
  /**
   * Rows of red, green and blue multipliers indexed by material number, which is a box's u divided
   * by 128; render() multiplies the caller's tint by the row, and an index of 17 or more throws
   * ArrayIndexOutOfBoundsException.
   */
  static final float[][] COLORS = {
 {0.055F,0.042F,0.052F},{0.71F,0.65F,0.48F},{0.95F,0.67F,0.18F},{0.008F,0.008F,0.012F},
 {0.36F,0.065F,0.085F},{0.34F,0.24F,0.17F},{0.64F,0.53F,0.42F},{0.96F,0.87F,0.5F},
 {0.12F,0.12F,0.14F},{0.37F,0.4F,0.39F},{0.19F,0.32F,0.18F},{0.12F,0.22F,0.34F},
 {0.35F,0.14F,0.25F},{0.58F,0.12F,0.1F},{0.55F,0.58F,0.6F},{0.45F,0.7F,0.85F},{0.8F,0.65F,0.9F}};
  /**
   * Built during class initialization before INDEX, MATERIALS and FIELDS are assigned, so build()
   * and its helpers must not touch those fields or they would see null.
   */
  static final FleshModels.Part SPEC=build();
  /**
   * Keyed weakly by baked model instance, so a model's path lookup is dropped once the model is
   * collected; the synchronized wrapper serializes access from pose() and render().
   */
  static final Map<Object,Map<String,Object>> INDEX=Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Per model and per top-level group, the material children of every part in that group,
   * collected by material number on the first render().
   */
  static final Map<Object,Map<String,Map<Integer,List<Object>>>> MATERIALS=Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Caches the Field found for each class-name-plus-name-list key used by put(); if the mapping
   * function throws because no name matches, no entry is stored.
   */
  static final Map<String,Field> FIELDS=new ConcurrentHashMap<>();
  public static FleshModels.Part specification(){return SPEC;}
  /**
   * Returns a copy so callers cannot alter the shared palette row; m outside 0 to 16 throws.
   */
  public static float[] palette(int m){return COLORS[m].clone();}
  static FleshModels.Part node(FleshModels.Part parent,String name,double x,double y,double z){return parent.child(name,(float)x,(float)y,(float)z);}
  static FleshModels.Part node(FleshModels.Part parent,String name,double x,double y,double z,double rx,double ry,double rz){return parent.child(name,(float)x,(float)y,(float)z,(float)rx,(float)ry,(float)rz);}
  // The palette index is encoded in the texture u coordinate (128 per material).
  static void box(FleshModels.Part p,int tile,double x,double y,double z,double dx,double dy,double dz){p.box(tile*128,0,(float)x,(float)y,(float)z,(float)dx,(float)dy,(float)dz);}
  /**
   * Places a child at a, pitched by atan2(dz, horizontal length) and rolled by -atan2(dx, dy),
   * holding a box of square cross-section scale that runs len along its local y axis; for example,
   * a at the origin and b at (0,16,4) give len about 16.49, pitch about 0.245 and roll 0.
   */
  static void beam(FleshModels.Part root,String name,int tile,double ax,double ay,double az,double bx,double by,double bz,double scale){double dx=bx-ax,dy=by-ay,dz=bz-az,len=Math.sqrt(dx*dx+dy*dy+dz*dz);FleshModels.Part segment=node(root,name,ax,ay,az,Math.atan2(dz,Math.hypot(dx,dy)),0,-Math.atan2(dx,dy));box(segment,tile,-scale/2,0,-scale/2,scale,len,scale);}
  /**
   * Approximates a circle in the host's x-y plane with segments chords, the host rotated about x
   * by roll; radius 65 with 32 segments gives chords 2*65*sin(pi/32), about 12.7 long.
   */
  static void ring(FleshModels.Part root,String name,double radius,int segments,int tile,double scale,double roll){FleshModels.Part host=node(root,name,0,0,0,roll,0,0);for(int i=0;i<segments;i++){double a=Math.PI*2*i/segments,b=Math.PI*2*(i+1)/segments;beam(host,"rib"+i,tile,Math.cos(a)*radius,Math.sin(a)*radius,0,Math.cos(b)*radius,Math.sin(b)*radius,0,scale);}}
  static void eye(FleshModels.Part root,boolean thorns){
    // Fifteen columns at x from -49 to 49 trace an ellipse with half-widths 55 and 31, since 3025
    // is 55 squared: x=0 gives h=31 and x=49 gives about 14.1. Each column gets a tile 0 shell 6
    // taller than a tile 1 inner face.
    for(int i=-7;i<=7;i++){double x=i*7,h=31*Math.sqrt(Math.max(0,1-x*x/3025));box(root,0,x-3.6,-h-3,-9,7.2,h*2+6,17);box(root,1,x-3.55,-h,-11,7.1,h*2,8);}
    // Seven columns trace a disc of radius 19; x=15 gives h=sqrt(136), about 11.7.
    for(int i=-3;i<=3;i++){double x=i*5,h=Math.sqrt(19*19-x*x);box(root,2,x-2.55,-h,-12,5.1,h*2,2);}
    // The tile 7 highlight is the one material render() draws at full brightness.
    box(root,3,-4,-21,-13,8,42,2);box(root,7,-7,-13,-13.5,2,9,.6);
    // Each lid sits at y=side*31, and each leaf is offset by side*(h-31), which puts its origin on
    // the ellipse rim at y=side*h; its box reaches h back toward the centre, so pose() can open or
    // close the lid by scaling the leaves in y.
    for(int side:new int[]{-1,1}){FleshModels.Part lid=node(root,"lid"+side,0,side*31,-5);for(int i=-7;i<=7;i++){double x=i*7,h=31*Math.sqrt(Math.max(0,1-x*x/3025));FleshModels.Part leaf=node(lid,"leaf"+i,x,side*(h-31),-9);box(leaf,0,-3.6,side>0?-h:0,-.4,7.2,h,1.2);}}
    // Eight thorns spaced pi/4 apart around an ellipse with half-widths 52 and 32, each turned by
    // a-pi/2 and made of a thick root beam and a thinner tip beam.
    if(thorns)for(int i=0;i<8;i++){double a=i*Math.PI/4;FleshModels.Part thorn=node(root,"thorn"+i,Math.cos(a)*52,Math.sin(a)*32,2,0,0,a-Math.PI/2);beam(thorn,"root",1,0,0,0,0,16,4,3);beam(thorn,"tip",2,0,16,4,0,24,7,1.5);}
  }
  static FleshModels.Part build(){
    FleshModels.Part root=new FleshModels.Part("root",0,0,0,0,0,0);
    // The eye group gets thorns and a halo of radius 65 tilted by 0.25; TrueEye450.build then adds
    // its own parts to the root.
    FleshModels.Part eye=node(root,"eye",0,-48,0);eye(eye,true);ring(eye,"halo",65,32,2,2,.25);TrueEye450.build(root);
    // The echo reuses the eye geometry without thorns; scale() shrinks this kind to 0.26.
    FleshModels.Part echo=node(root,"echo",0,1,0);eye(echo,false);
    FleshModels.Part memory=node(root,"memory",0,24,0);
    box(memory,5,-4,-24,-2,8,12,4);FleshModels.Part head=node(memory,"head",0,-24,0);box(head,6,-4,-8,-4,8,8,8);box(head,8,-4.3,-8.4,-4.2,8.6,2,8.4);FleshModels.Part identity=node(head,"identity",0,0,0);
    // The facial detail boxes share one identity node, so pose() can hide them all at once from
    // phase 8 on.
    box(identity,3,-3.7,-5,-4.25,3,2,.4);box(identity,3,.7,-5,-4.25,3,2,.4);box(identity,8,-.8,-4.7,-4.4,1.6,.45,.5);box(identity,8,-5.2,-6,-1.5,1.5,4,3);box(identity,8,3.7,-6,-1.5,1.5,4,3);box(identity,8,-4.4,-8.8,-.6,8.8,.6,1.2);
    // Names come from side, giving arm-1, arm1, leg-1 and leg1, and pose() looks them up by
    // exactly those strings.
    for(int side:new int[]{-1,1}){FleshModels.Part arm=node(memory,"arm"+side,side*5,-23,0);box(arm,5,-1.5,-1,-1.7,3,8,3.4);box(arm,6,-1.4,7,-1.5,2.8,5,3);FleshModels.Part leg=node(memory,"leg"+side,side*2,-12,0);box(leg,8,-1.8,0,-1.8,3.6,11,3.6);box(leg,0,-1.9,10,-3.2,3.8,2,5);}
    // Seven short tile 4 beams stacked 1.45 apart plus one long strip; pose() shows this group
    // once cast exceeds 0.15.
    FleshModels.Part infection=node(memory,"infection",0,-23,0);for(int i=0;i<7;i++)beam(infection,"rib"+i,4,-3,-i*1.45,-2.25,3,-i*1.45-1,-2.3,.48);box(infection,4,-.5,-8,-2.5,1,19,.8);
    FleshModels.Part prop=node(root,"prop",0,24,0);
    FleshModels.Part book=node(prop,"book",0,0,0,0,.2,0);box(book,5,-3,-1,-4,6,1,8);box(book,1,-2.7,-1.6,-3.7,5.4,.6,7.4);box(book,5,-3,-1.9,-4,6,.3,8);
    FleshModels.Part slime=node(prop,"slime",0,0,0);for(int i=0;i<5;i++)box(slime,i%2==0?4:0,-3+i,-1.5+i%2*.4,-2+i%3,2.5,1.2,3);
    MemoryCast454.build(memory,head,prop);
    // pose() reveals the three shards one by one as act passes 0, 30 and 60.
    FleshModels.Part seal=node(root,"seal",0,8,0);ring(seal,"orbit",12,16,4,1.5,.25);for(int i=0;i<3;i++){FleshModels.Part shard=node(seal,"shard"+i,(i-1)*5,-i*2,0,0,.5+i,.7);box(shard,2,-2,-9,-2,4,18,4);box(shard,7,-.7,-6,-2.2,1.4,12,.4);}
    // The ward rings go under eye and under the unbound group. The stream lookup throws
    // NoSuchElementException if none of the calls above added a top-level part named unbound.
    box(seal,0,-8,12,-8,16,4,16);FleshModels.Part ward=node(eye,"ward",0,0,0);ring(ward,"ring",74,32,4,2,0);ring(ward,"meridian",76,32,2,1.2,Math.PI/2);FleshModels.Part unbound=root.children.stream().filter(c->c.name.equals("unbound")).findFirst().orElseThrow();FleshModels.Part core=node(unbound,"ward",0,-24,0);ring(core,"ring",96,40,4,2.2,0);ring(core,"meridian",98,40,2,1.4,Math.PI/2);return root;
  }
  /**
   * Bakes each top-level spec part under the mesh root and creates a 16 by 16 layer; bake()
   * textures every box at offset 0,0 and uses u only to sort boxes into material children.
   */
  public static Object layer(){Object mesh=Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");Object def=Reflect.call(mesh,"m_171576_|getRoot");for(FleshModels.Part p:SPEC.children)bake(def,p);return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition","m_171565_|create",mesh,16,16);}
  // Each part gets one child per material so the groups can be drawn with separate tints.
  static void bake(Object parent,FleshModels.Part p){Object builder=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");float[] r=p.pose;Object pose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",r[0],r[1],r[2],r[3],r[4],r[5]);Object definition=Reflect.call(parent,"m_171599_|addOrReplaceChild",p.name,builder,pose);Map<Integer,List<FleshModels.Box>> groups=new LinkedHashMap<>();for(FleshModels.Box b:p.boxes)groups.computeIfAbsent(b.u()/128,key->new ArrayList<>()).add(b);for(var group:groups.entrySet()){Object materialBuilder=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");for(FleshModels.Box b:group.getValue()){Reflect.call(materialBuilder,"m_171514_|texOffs",0,0);Reflect.call(materialBuilder,"m_171481_|addBox",b.x(),b.y(),b.z(),b.dx(),b.dy(),b.dz());}Object materialPose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",0F,0F,0F,0F,0F,0F);Reflect.call(definition,"m_171599_|addOrReplaceChild","material"+group.getKey(),materialBuilder,materialPose);}for(FleshModels.Part child:p.children)bake(definition,child);}
  /**
   * Every kind shares one texture, and render() supplies colour through the palette tint.
   */
  public static Object texture(Object entry){return Reflect.resource("ouvinte:textures/entity/lunar_white428.png");}
  /**
   * Only the kind eco_do_olho448 is drawn at 0.26 scale; every other kind stays at 1.
   */
  public static void scale(Object entry,Object poseStack){float age=NativeFlesh.kind(entry).equals("eco_do_olho448")?.26F:1F;Reflect.call(poseStack,"m_85841_|scale",age,age,age);}
  public static float deathFlip(Object entry){return 0F;}
  /**
   * Records each baked part under its slash path, such as eye/lid-1/leaf3, recursing through spec
   * children only, so the material children are not indexed.
   */
  static void index(Object parent,FleshModels.Part p,String path,Map<String,Object>out){Object part=Reflect.call(parent,"m_171324_|getChild",p.name);out.put(path,part);for(FleshModels.Part c:p.children)index(part,c,path+"/"+c.name,out);}
  static Map<String,Object>index(Object root){LinkedHashMap<String,Object>out=new LinkedHashMap<>();for(FleshModels.Part p:SPEC.children)index(root,p,p.name,out);return out;}
  /**
   * The LinkedHashSet keeps one entry per material even when a part has many boxes of it, matching
   * the single material child that bake() created.
   */
  static void materials(Object parent,FleshModels.Part p,Map<Integer,List<Object>>out){Object part=Reflect.call(parent,"m_171324_|getChild",p.name);Set<Integer>materials=new LinkedHashSet<>();for(FleshModels.Box b:p.boxes)materials.add(b.u()/128);for(int material:materials)out.computeIfAbsent(material,k->new ArrayList<>()).add(Reflect.call(part,"m_171324_|getChild","material"+material));for(FleshModels.Part c:p.children)materials(part,c,out);}
  static Map<String,Map<Integer,List<Object>>>materials(Object root){Map<String,Map<Integer,List<Object>>>out=new LinkedHashMap<>();for(FleshModels.Part p:SPEC.children){LinkedHashMap<Integer,List<Object>>groups=new LinkedHashMap<>();materials(root,p,groups);out.put(p.name,groups);}return out;}
  // Field names are "obfuscated|mapped" alternatives; the first one found is cached per class.
  static void put(Object part,String names,Object value){if(part==null)throw new IllegalStateException("Missing haunt joint "+names);String key=part.getClass().getName()+names;Field field=FIELDS.computeIfAbsent(key,k->{for(String name:names.split("\\|"))try{Field found=part.getClass().getField(name);found.trySetAccessible();return found;}catch(NoSuchFieldException ignored){}throw new IllegalStateException(key);});try{field.set(part,value);}catch(ReflectiveOperationException exception){throw new IllegalStateException(exception);}}
  /**
   * Adds delta to the field's current float value; a path missing from parts yields null, and
   * put() then throws IllegalStateException.
   */
  static void add(Map<String,Object>parts,String path,String field,float delta){Object part=parts.get(path);put(part,field,((Number)Reflect.field(part,field)).floatValue()+delta);}
  static float sin(double time){return(float)Math.sin(time);}
  /**
   * A shielded EyeEntity448 reports phase plus 10. For olho_final448, pose() maps phases 11 to 13
   * back down, so a shielded phase 2 becomes 12, shows the wards and is then posed as phase 2.
   */
  public static void animate(Object model,Object entry,float swing,float amount,float age,float yaw,float pitch){pose(model,NativeFlesh.kind(entry),((Number)Reflect.call(entry,"phase448")).intValue()+(entry instanceof EyeEntity448 eye&&eye.shield455()?10:0),((Number)Reflect.call(entry,"act448")).intValue(),age);}
  /**
   * Every part is reset first, so no rotation, scale or hidden flag carries over from the previous
   * call. Kinds not matched by name fall back to eye below phase 3 and to unbound otherwise. In
   * the memory branch cast grows with phase: phase 3 gives 0.5, stretching the body to 1.4 and the
   * arms to 1.45. Lid leaves scale to 0.55 for act 1, 0.9 for act 10 to 110, 0.85 for act 3, and
   * otherwise blink between about 0.015 and 0.065.
   */
  public static void pose(Object model,String kind,int phase,int act,float age){Map<String,Object>parts=INDEX.computeIfAbsent(model,FinalModels448::index);for(Object part:parts.values()){Reflect.call(part,"m_233569_|resetPose");put(part,"f_233553_|xScale",1F);put(part,"f_233554_|yScale",1F);put(part,"f_233555_|zScale",1F);put(part,"f_104207_|visible",true);}boolean warded=kind.equals("olho_final448")&&phase>=11&&phase<=13;if(warded)phase-=10;put(parts.get("eye/ward"),"f_104207_|visible",warded);put(parts.get("unbound/ward"),"f_104207_|visible",warded);String active=kind.equals("selo_do_olho455")?"seal":kind.equals("lembranca_objeto451")?"prop":kind.equals("lembranca448")?"memory":kind.equals("eco_do_olho448")?"echo":phase<3?"eye":"unbound";for(String id:IDS)put(parts.get(id),"f_104207_|visible",id.equals(active));if(active.equals("seal")){add(parts,"seal/orbit","f_104205_|zRot",age*.018F);for(int i=0;i<3;i++){put(parts.get("seal/shard"+i),"f_104207_|visible",act>i*30);add(parts,"seal/shard"+i,"f_104204_|yRot",age*.025F);}return;}if(active.equals("prop")){MemoryCast454.props(parts,phase);put(parts.get("prop/book"),"f_104207_|visible",phase==0);put(parts.get("prop/slime"),"f_104207_|visible",phase==1);if(phase==1){put(parts.get("prop/slime"),"f_233553_|xScale",1F+sin(age*.16)*.2F);put(parts.get("prop/slime"),"f_233555_|zScale",1F-sin(age*.16)*.1F);}return;}if(active.equals("memory")){MemoryCast454.costumes(parts,phase);if(phase>=9){MemoryCast454.pose(parts,phase,act,age);return;}int step=Math.min(6,phase);float cast=phase>=8?0:step/6F;put(parts.get("memory/head/identity"),"f_104207_|visible",phase<8);put(parts.get("memory/infection"),"f_104207_|visible",cast>.15F);put(parts.get("memory"),"f_233554_|yScale",1F+cast*.8F);put(parts.get("memory/head"),"f_104205_|zRot",sin(age*.025)*cast*.12F);if(act==1||act==2)for(int side:new int[]{-1,1})add(parts,"memory/leg"+side,"f_104203_|xRot",sin(age*(act==2?.48:.28))*side*(act==2?.7F:.4F));for(int side:new int[]{-1,1}){Object arm=parts.get("memory/arm"+side);put(arm,"f_233554_|yScale",1F+cast*.9F);put(arm,"f_104205_|zRot",side*(.05F+cast*.16F));}if(act==3){add(parts,"memory/head","f_104203_|xRot",.45F);add(parts,"memory/arm-1","f_104203_|xRot",-1.15F+sin(age*.23)*.06F);add(parts,"memory/arm1","f_104203_|xRot",-.6F);}if(act==4||act==5){add(parts,"memory/head","f_104203_|xRot",.3F);add(parts,"memory/arm-1","f_104203_|xRot",-1F);add(parts,"memory/arm1","f_104205_|zRot",-.65F);if(act==5)add(parts,"memory","f_104205_|zRot",sin(age*.4)*.08F);}if(phase==8)put(parts.get("memory"),"f_104203_|xRot",1.5F);return;}if(active.equals("eye")){put(parts.get("eye/halo"),"f_104207_|visible",phase==2);add(parts,"eye/halo","f_104205_|zRot",age*.006F);}add(parts,active,"f_104201_|y",sin(age*.025)*2F);String drum=active.equals("unbound")?active+"/core":active;float lid=act==1?.55F:act>=10&&act<=110?.9F:act==3?.85F:.04F+sin(age*.03)*.025F;for(int side:new int[]{-1,1})for(int i=-7;i<=7;i++)put(parts.get(drum+"/lid"+side+"/leaf"+i),"f_233554_|yScale",lid);if(active.equals("unbound"))TrueEye450.animate(parts,act,age);}
  // Renders the visible model once per material, hiding all other material groups and tinting by the palette.
  public static void render(Object model,Object stack,Object consumer,int light,int overlay,float r,float g,float b,float a){Map<String,Object>parts=INDEX.computeIfAbsent(model,FinalModels448::index);Map<String,Map<Integer,List<Object>>>allGroups=MATERIALS.computeIfAbsent(model,FinalModels448::materials);Map<Integer,List<Object>>groups=null;for(String id:IDS)if(Boolean.TRUE.equals(Reflect.field(parts.get(id),"f_104207_|visible"))){groups=allGroups.get(id);break;}if(groups==null)return;try{for(var element:groups.values())for(Object material:element)put(material,"f_233556_|skipDraw",true);for(var element:groups.entrySet()){for(Object material:element.getValue())put(material,"f_233556_|skipDraw",false);float[]c=COLORS[element.getKey()];int glow=element.getKey()==7?0xF000F0:light;Reflect.call(model,"m_104306_|render",stack,consumer,glow,overlay,r*c[0],g*c[1],b*c[2],a);for(Object material:element.getValue())put(material,"f_233556_|skipDraw",true);}}finally{for(var element:groups.values())for(Object material:element)put(material,"f_233556_|skipDraw",false);}}
}
