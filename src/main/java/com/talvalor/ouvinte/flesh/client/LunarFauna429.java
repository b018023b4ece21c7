/*
 * Builds the moon_hare and lantern_stag part trees and poses the matching parts of a live model
 * each frame. append also builds the template tree that index walks by name, mapping slash paths
 * such as moon_hare/body/head to the model's own parts, cached per model. animate turns the
 * entity's horizontal movement into a smoothed walk phase and strength. animatePose then resets
 * every part under the kind and adds rotations and offsets through add, which caches the reflected
 * fields per class. All three caches are shared statics, and the two weak ones drop entries once
 * their model or entity is collected.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Model parts and animation for moon hares and lantern stags. */
public final class LunarFauna429 {
    /**
     * Path-to-part maps per model, weakly keyed so a discarded model's entry can go, and wrapped
     * so each call on the map is synchronized.
     */
    private static final Map<Object, Map<String, Object>> JOINTS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Movement history per entity, weakly keyed like JOINTS.
     */
    private static final Map<Object, Gait> GAITS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Resolved Field per runtime class plus alternative-name string, so a key ends in something
     * like #f_104203_|xRot.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    /**
     * x, z and tick are the last sampled position and whole tick; walk and amount are the current
     * phase and strength, with previous values kept for blending inside a tick; ready marks that a
     * first sample exists.
     */
    private static final class Gait { double x, z; float walk, previousWalk, amount, previousAmount; int tick; boolean ready; }
    public static String[] kinds() { return new String[] {"moon_hare", "lantern_stag"}; }

    /**
     * Every path that index builds starts with one of these two names.
     */
    public static void append(FleshModels.Part root) { hare(root.child("moon_hare", 0F, 24F, 0F)); stag(root.child("lantern_stag", 0F, 24F, 0F)); }

    // slot selects a 128-pixel tile in a four-wide texture grid, inset by 8
    private static void cube(FleshModels.Part p, int slot, float x, float y, float z, float dx, float dy, float dz) {
        // Example: slot 5 gives u=8+1*128=136 and v=8+1*128=136; slot 7 gives u=392 and v=8.
        int u = 8 + slot % 4 * 128, v = 8 + slot / 4 * 128; p.box(u, v, x, y, z, dx, dy, dz);
    }

    private static void hare(FleshModels.Part root) {
        FleshModels.Part body = root.child("body", 0F, -4.2F, 1.1F);
        cube(body,2,-3.0F,-3.2F,-4.0F,6,5.6F,8); cube(body,4,-2.5F,-3.9F,-2.9F,5,1.4F,5.6F); cube(body,5,-2.3F,1.3F,-2.6F,4.6F,1.35F,6);
        FleshModels.Part tail=body.child("tail",0,-.5F,4.5F,.35F,0,0); cube(tail,4,-1.5F,-1.5F,-.8F,3,3,2.4F); cube(tail,8,-.65F,-2.1F,.4F,1.3F,.9F,1.2F);
        FleshModels.Part head=body.child("head",0,-3.5F,-4.1F); cube(head,2,-2.5F,-2.3F,-2.3F,5,4.6F,4.4F); cube(head,7,-1.95F,-1.5F,-2.55F,3.9F,2.8F,.55F); cube(head,5,-1.2F,.2F,-3.3F,2.4F,1.8F,1.3F); cube(head,8,-.35F,.35F,-3.65F,.7F,.65F,.4F);
        // ear is -1 or 1, so each pass builds one side's ear, front leg and back leg, with names
        // like ear-1 and front1 that animatePose looks up.
        for(int ear:new int[]{-1,1}){ cube(head,6,ear<0?-1.65F:1.05F,-.85F,-2.9F,.6F,.5F,.35F); FleshModels.Part e=head.child("ear"+ear,ear*1.35F,-2F,.3F,-.1F,0,ear*.2F);
            cube(e,2,-.85F,-7.1F,-.6F,1.7F,7.3F,1.2F); cube(e,8,-.48F,-6.5F,-.83F,.96F,5.7F,.4F); cube(e,4,-.43F,-8F,-.4F,.86F,1.3F,.8F); cube(e,6,-.17F,-5.7F,-1.06F,.34F,3.8F,.25F);
            FleshModels.Part f=root.child("front"+ear,ear*1.85F,-2.4F,-2.3F); cube(f,2,-.8F,-.2F,-.7F,1.6F,2.2F,1.6F); cube(f,4,-.9F,1.4F,-1.7F,1.8F,1F,2.8F);
            FleshModels.Part b=root.child("back"+ear,ear*2.4F,-2.7F,3F); cube(b,2,-1.4F,-1.9F,-1.6F,2.8F,3.8F,3.3F); cube(b,5,-1.2F,1.4F,-2.9F,2.4F,1.3F,4.2F); }
        // Three small body cubes per side, each row 0.7 lower and 0.75 further back than the last.
        for(int side:new int[]{-1,1}) for(int row=0;row<3;row++) cube(body,6,side<0?-3.08F:2.83F,-2F+row*.7F,1F+row*.75F,.25F,.35F,.35F);
    }

    private static void stag(FleshModels.Part root) {
        FleshModels.Part body = root.child("body", 0F, -14.8F, 1F);
        cube(body,0,-3.7F,-3.6F,-6F,7.4F,7.1F,12.5F); cube(body,5,-3.2F,-4.1F,-5.2F,6.4F,1.2F,10.8F); cube(body,1,-2.9F,2F,-4.8F,5.8F,2F,9.4F); cube(body,2,-1F,-4.55F,-5F,2,.65F,11F);
        for(int side:new int[]{-1,1}) for(int row=0;row<4;row++) cube(body,3,side<0?-3.9F:3.55F,-2.5F+row*.8F,-3F+row*1.5F,.35F,.3F,1.25F);
        FleshModels.Part tail=body.child("tail",0,-1.9F,7F,.45F,0,0); cube(tail,5,-.6F,-.1F,-.1F,1.2F,4.2F,1.2F); cube(tail,4,-.75F,3.3F,-.1F,1.5F,2.1F,1.3F);
        FleshModels.Part neck=body.child("neck",0,-3F,-4.5F,-.3F,0,0); cube(neck,1,-2.1F,-7.7F,-2F,4.2F,8.7F,4F); cube(neck,2,-.8F,-7.2F,-2.35F,1.6F,7.2F,.55F);
        FleshModels.Part head=neck.child("head",0,-8F,-.7F,.18F,0,0); cube(head,5,-2.3F,-2.4F,-3F,4.6F,4.2F,5F); cube(head,0,-1.65F,-.8F,-5.4F,3.3F,2.7F,3.2F); cube(head,2,-1.45F,-.55F,-5.7F,2.9F,1.7F,.5F); cube(head,7,-1.6F,1F,-5.7F,3.2F,.65F,.6F);
        for(int side:new int[]{-1,1}) { cube(head,6,side<0?-2.55F:2.17F,-1F,-2F,.38F,.65F,1.2F); FleshModels.Part ear=head.child("ear"+side,side*2,-1.6F,.1F,0,0,side*.7F);
            cube(ear,5,-.7F,-3.7F,-.45F,1.4F,3.7F,.9F); cube(ear,8,-.37F,-3.3F,-.65F,.74F,2.8F,.3F);
            FleshModels.Part ant=head.child("antler"+side,side*1.3F,-2.3F,.6F,-.15F,0,side*.17F); cube(ant,3,-.45F,-7.7F,-.45F,.9F,7.8F,.9F); cube(ant,2,-.28F,-9F,-.3F,.56F,1.6F,.6F);
            // Three tines per antler, each 1.9 higher up the shaft, with the last angle argument
            // growing by 0.1 per tine and signed by side.
            for(int t=0;t<3;t++){ FleshModels.Part tine=ant.child("tine"+t,0,-3F-t*1.9F,0,0,0,side*(.6F+t*.1F)); cube(tine,3,-.32F,-3.1F,-.32F,.64F,3.3F,.64F); cube(tine,6,-.2F,-3.9F,-.2F,.4F,1.1F,.4F);} }
        FleshModels.Part lantern=neck.child("lantern",0,.4F,-3.3F,.3F,0,0); cube(lantern,3,-.15F,-2F,-.15F,.3F,2.8F,.3F); cube(lantern,6,-.75F,.4F,-.75F,1.5F,2.2F,1.5F); cube(lantern,3,-1.1F,.1F,-1.1F,2.2F,.4F,2.2F); cube(lantern,3,-1.1F,2.4F,-1.1F,2.2F,.4F,2.2F);
        // Four thin corner posts at x and z of plus or minus 0.9, shifted by -0.15.
        for(int x:new int[]{-1,1}) for(int z:new int[]{-1,1}) cube(lantern,3,x*.9F-.15F,.2F,z*.9F-.15F,.3F,2.5F,.3F);
        // Legs are named front-1, front1, back-1 and back1, the same as the hare's, so animatePose
        // uses one set of paths for both kinds.
        for(int side:new int[]{-1,1}) for(int depth:new int[]{-1,1}){ FleshModels.Part leg=root.child((depth<0?"front":"back")+side,side*2.6F,-12.2F,depth<0?-3.7F:5.5F); cube(leg,1,-.9F,-.2F,-.95F,1.8F,6.1F,1.9F); cube(leg,5,-.65F,5.4F,-.65F,1.3F,5.3F,1.3F); cube(leg,3,-.75F,10.1F,-.75F,1.5F,.7F,1.5F); cube(leg,7,-1F,10.7F,-1.3F,2F,1.5F,2.4F); }
    }

    public static boolean animate(Object model,Object entity,String kind,float swing,float amount,float age,float yaw,float pitch){
        // Unknown kinds return false before any gait state is created.
        if(!isFauna(kind)) return false; Gait g=GAITS.computeIfAbsent(entity,e->new Gait());
        // Example: age 10.25 gives tick 10 and part 0.25; a non-finite age counts as 0.
        double x=((Number)Reflect.call(entity,"m_20185_|getX")).doubleValue(),z=((Number)Reflect.call(entity,"m_20189_|getZ")).doubleValue(); int tick=(int)Math.floor(safe(age)); float part=safe(age)-tick;
        // The first sample only records the position, so the first step is measured from here
        // instead of from the origin.
        if(!g.ready){g.x=x;g.z=z;g.tick=tick;g.ready=true;}
        // The gait advances only when the whole tick changes; frames within one tick just blend.
        if(tick!=g.tick){int ticks=tick-g.tick;
            double distance=Math.hypot(x-g.x,z-g.z);g.previousWalk=g.walk;g.previousAmount=g.amount;
            // A step counts only for 1 to 5 elapsed ticks and at most 1.5 moved; anything else
            // resets everything to rest. Example: 2 ticks and 0.12 moved give motion min(1,
            // 0.12/0.24)=0.5, so an amount of 0 becomes 0.325 and walk grows by 0.696. Motion
            // under 0.015 snaps amount to 0.
            if(ticks>0&&ticks<=5&&!(distance>1.5)){float motion=(float)Math.min(1.0,distance/(ticks*.12));g.amount=motion<.015F?0F:g.amount+(motion-g.amount)*.65F;g.walk+=(float)distance*5.8F;}else{g.amount=0F;g.previousAmount=0F;g.walk=0F;g.previousWalk=0F;}g.x=x;g.z=z;g.tick=tick;}
        // Blends last tick's values toward the current ones by part, so the pose moves smoothly
        // between ticks.
        float useSwing=g.previousWalk+(g.walk-g.previousWalk)*part,useAmount=g.previousAmount+(g.amount-g.previousAmount)*part;
        // The caller's swing and amount are replaced here by the tracked values.
        animatePose(model,kind,useSwing,useAmount,age,yaw,pitch);
        // Runs after animatePose, so this pitch adds to the fresh pose: when getCastleState56
        // gives 1 and the blended strength is under 0.05, the hare's head tilts 0.25 further and
        // the stag's neck 0.62.
        if(((Number)Reflect.call(entity,"getCastleState56")).intValue()==1&&useAmount<.05F) add(index(model),kind.equals("moon_hare")?kind+"/body/head":kind+"/body/neck","f_104203_|xRot",kind.equals("moon_hare")?.25F:.62F);
        return true; }

    /**
     * The reset comes first because add only adds to the current value; without it the offsets
     * would pile up frame after frame.
     */
    public static boolean animatePose(Object model,String kind,float swing,float amount,float age,float yaw,float pitch){ if(!isFauna(kind))return false; Map<String,Object> j=index(model); j.entrySet().stream().filter(entry->entry.getKey().startsWith(kind+"/")).forEach(entry->Reflect.call(entry.getValue(),"m_233569_|resetPose"));
        // Example: yaw 80 clamps to 55, giving a head yRot of 0.55. The stag's head sits under its
        // neck, so its path differs from the hare's.
        amount=clamp(amount,0,1); swing=safe(swing); age=safe(age); yaw=clamp(yaw,-55F,55F); pitch=clamp(pitch,-30F,30F); String b=kind+"/body", h=b+(kind.equals("moon_hare")?"/head":"/neck/head");
        add(j,h,"f_104204_|yRot",yaw*.01F); add(j,h,"f_104203_|xRot",pitch*.008F);
        // Example: with amount 1 and swing 1, sin(1.5) is about 0.997, so the body rises by about
        // 1.15 (negative y) and tilts by about 0.1. lift keeps only the upward half of the wave
        // while hop swings both ways, front legs move against the back legs, and the ear sway is
        // offset by side.
        if(kind.equals("moon_hare")){float hop=(float)Math.sin(swing*1.5F)*amount,lift=Math.max(0,(float)Math.sin(swing*1.5F))*amount;add(j,b,"f_104201_|y",-lift*1.15F);add(j,b,"f_104203_|xRot",hop*.1F);for(int side:new int[]{-1,1}){add(j,kind+"/front"+side,"f_104203_|xRot",-hop*.45F);add(j,kind+"/back"+side,"f_104203_|xRot",hop*.6F);add(j,h+"/ear"+side,"f_104203_|xRot",-lift*.15F+(float)Math.sin(age*.032F+side)*.035F);}return true;}
        // The sign flips by side and between front and back, so diagonal legs pair: front1 and
        // back-1 both get about +gait/2. The body bobs with |gait|, the lantern sways with gait
        // plus an idle term, and the tail and ears move on age alone.
        float gait=(float)Math.sin(swing)*amount;for(int side:new int[]{-1,1}){add(j,kind+"/front"+side,"f_104203_|xRot",gait*side*.55F);add(j,kind+"/back"+side,"f_104203_|xRot",-gait*side*.5F);add(j,h+"/ear"+side,"f_104205_|zRot",(float)Math.sin(age*.027F+side)*.035F);}add(j,b,"f_104201_|y",Math.abs(gait)*.24F);add(j,b+"/neck/lantern","f_104203_|xRot",gait*.15F+(float)Math.sin(age*.045F)*.025F);add(j,b+"/tail","f_104204_|yRot",(float)Math.sin(age*.037F)*.09F);return true; }
    private static boolean isFauna(String k){return k.equals("moon_hare")||k.equals("lantern_stag");}
    /**
     * Builds the template once per model and looks its top-level kinds up on the model itself.
     */
    private static Map<String,Object> index(Object model){return JOINTS.computeIfAbsent(model,ignored->{FleshModels.Part root=new FleshModels.Part("root",0,0,0,0,0,0);append(root);HashMap<String,Object> out=new HashMap<>();for(FleshModels.Part p:root.children)index(model,p,p.name,out);return out;});}
    /**
     * Looks each template name up on the matching real parent, so the model's tree must hold every
     * part that append creates, under the same names.
     */
    private static void index(Object parent,FleshModels.Part p,String path,Map<String,Object> out){Object part=Reflect.call(parent,"m_171324_|getChild",p.name);out.put(path,part);for(FleshModels.Part c:p.children)index(part,c,path+"/"+c.name,out);}
    /**
     * A missing path is skipped silently. Otherwise each |-separated name is tried in order, first
     * on the class and then on its superclasses. If none exists an IllegalStateException is
     * thrown, and since nothing is cached the search repeats on the next call. The value is added
     * to the field's current float.
     */
    private static void add(Map<String,Object>j,String path,String fields,float value){Object p=j.get(path);if(p==null)return;Field f=FIELDS.computeIfAbsent(p.getClass().getName()+"#"+fields,k->{for(String n:fields.split("\\|")){for(Class<?> c=p.getClass();c!=null;c=c.getSuperclass()){try{Field x=c.getDeclaredField(n);x.setAccessible(true);return x;}catch(NoSuchFieldException ignored){}}}throw new IllegalStateException("Model joint field: "+fields);});try{f.setFloat(p,f.getFloat(p)+value);}catch(ReflectiveOperationException e){throw new IllegalStateException(e);}}
    /**
     * Turns NaN and infinities into 0 so they cannot spread into the pose.
     */
    private static float safe(float value){return Float.isFinite(value)?value:0F;}
    /**
     * Non-finite values become 0 before clamping, so clamp(NaN,-55,55) is 0.
     */
    private static float clamp(float value,float min,float max){return Math.max(min,Math.min(max,safe(value)));}private LunarFauna429(){}
}
