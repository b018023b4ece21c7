/*
 * Runs client-side horror cues. signal() takes a cue number, duration and seed and arms per-cue
 * countdowns in the remaining, total and seeds arrays, and tick() counts them down once per
 * unpaused end-of-tick. The render hooks (hud, camera, fogColor, hand, playerPose, playerPre and
 * playerPost) read each cue's age and remaining time to scale overlays, camera sway, fog tint,
 * hand motion and a bent player pose. For the local player's body, playerPre swaps the renderer's
 * model field for a cached replacement and pushes the original onto a per-renderer stack;
 * playerPost pops it back, and tick restores any swap left over. resetEffects, also reached
 * through disconnect, writes back saved poses and models and clears all shared state.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.HorrorSignals47;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class HorrorClient47
{
    /**
     * Countdown in ticks per cue number 0 to 10; a cue is active while its entry is above zero.
     */
    private static final int[] remaining=new int[11];
    /**
     * Length each cue started with, so age() = total - remaining; total 40 with remaining 30 gives
     * age 10.
     */
    private static final int[] total=new int[11];
    /**
     * Cue 1 uses its seed to scatter questions, and cue 7 compares its seed with an entity id to
     * mark that entity.
     */
    private static final int[] seeds=new int[11];
    /**
     * Name alternatives split on '|' by field(), which tries them in order; indices 0-2 are
     * position, 3-5 rotation and 6-8 scale.
     */
    private static final String[] PART_VALUES={
        "f_104200_|x","f_104201_|y","f_104202_|z",
        "f_104203_|xRot","f_104204_|yRot","f_104205_|zRot",
        "f_233553_|xScale","f_233554_|yScale","f_233555_|zScale"};
    /**
     * Per model, the original nine values of every part it changed, keyed by part identity.
     */
    private static final Map<Object,Map<Object,float[]>> poses=new WeakHashMap<>();
    /**
     * Per renderer, a pair of the model the replacement was built for and the replacement itself.
     */
    private static final Map<Object,Object[]> playerModels=new WeakHashMap<>();
    /**
     * Per renderer, a stack of models swapped out; its last element is the model that was in place
     * before any swap.
     */
    private static final Map<Object,Deque<Object>> originals=new IdentityHashMap<>();
    /**
     * Keyed by class name, '#' and the name list, so each owner class resolves a field once.
     */
    private static final Map<String,Field> fields=new HashMap<>();
    private static UUID playerId;
    /**
     * clock drives sway phases, missingTicks counts ticks without player or level, and opening
     * counts down 20 ticks of eyelid reopening.
     */
    private static int clock,missingTicks,opening;
    /**
     * Cue 9 closes over 12 ticks; cue 10 holds for 8 and then opens over 20, giving the fixed 28
     * ticks set in signal.
     */
    private static final int GARDEN_CLOSE_TICKS=12,GARDEN_HOLD_TICKS=8,GARDEN_OPEN_TICKS=20;
    /**
     * lastHandPose lets hand() skip a pose stack it has already transformed.
     */
    private static Object silenceDimension,lastHandPose;
    /**
     * Eyelid closure at the moment cue 3 arrived, faded to zero while opening runs.
     */
    private static float openingFrom;
    private static boolean logged;

    private static Object mc(){return Reflect.staticCall("net.minecraft.client.Minecraft","m_91087_|getInstance");}
    private static boolean reduced(){return(Boolean)Reflect.call(Reflect.stat("com.talvalor.ouvinte.ClientOptions","REDUCED"),"get");}
    private static Object player(){return Reflect.field(mc(),"f_91074_|player");}
    private static boolean alive(Object e){return e!=null&&(boolean)Reflect.call(e,"m_6084_|isAlive")&&!(boolean)Reflect.call(e,"m_5833_|isSpectator");}

    /**
     * Cue 5 resets everything, and cue 0 or a zero duration is ignored. With no player, only cues
     * 3, 6 and 10 are accepted, and only once a player has been seen. A player with a different
     * UUID from the remembered one first triggers disconnect.
     */
    public static void signal(HorrorSignals47.Signal s){
    // Cues 11 to 13 must return before any array access, since the cue arrays only hold indices 0 to 10.
    if(s.cue() == 11){HorrorMusic51.garden(s.duration());return;}
    if(s.cue() > 11){DragonMusic420.route(s);return;}
    if(s.cue()==5){resetEffects();return;}
        Object p=player();
        if(s.cue()==0||s.duration()==0)return;
        if(p==null){
            if(playerId==null||(s.cue()!=10&&s.cue()!=6&&s.cue()!=3))return;
        }else{
            if(!alive(p))return;
            UUID id=(UUID)Reflect.call(p,"m_20148_|getUUID");
            if(playerId!=null&&!playerId.equals(id))disconnect();
            playerId=id;
        }
        missingTicks=0;
        int c=s.cue();
        boolean wasSilent=silent();
        // The eyelid cues exclude each other: 3 starts reopening from the current closure and
        // cancels cues 1 and 2; 2, 9 and 10 cancel any reopening, and 9 and 10 cancel each other.
        if(c==3){openingFrom=eyelid(0);opening=20;remaining[2]=0;remaining[1]=0;}
        else if(c==2){opening=0;openingFrom=0;}
        else if(c==9){opening=0;openingFrom=0;remaining[10]=0;}
        else if(c==10){remaining[9]=0;opening=0;openingFrom=0;}
        // Cue 10 ignores the signalled duration and runs GARDEN_HOLD_TICKS plus GARDEN_OPEN_TICKS.
        remaining[c]=total[c]=c==10?28:s.duration();
        seeds[c]=s.seed();
        // The dimension is recorded so tick can end the silence on leaving it; sound is stopped
        // only if silence was not already active, because wasSilent was read before remaining[6]
        // was set.
        if(c==6){
            Object level=Reflect.field(mc(),"f_91073_|level");
            if(level!=null)silenceDimension=Reflect.call(level,"m_46472_|dimension");
            if(!wasSilent)stopAllSound();
            Reflect.staticCall("com.talvalor.ouvinte.client.NightmareMusic","end");
            Reflect.staticCall("com.talvalor.ouvinte.client.ApproachMusic","end");
        }
    }

    public static void tick(Object event){
        // Only the END phase counts, so each tick is processed once.
        if(!Reflect.field(event,"phase").toString().equals("END"))return;
        // Undoes renderer swaps that playerPost did not pop; the keys are copied because
        // restoreRenderer removes entries.
        for(Object r:new ArrayList<>(originals.keySet()))restoreRenderer(r);
        Object mc=mc(),p=Reflect.field(mc,"f_91074_|player"),level=Reflect.field(mc,"f_91073_|level");
        HorrorMusic51.tick(mc,level);
        if(p==null||level==null){
            // After more than 80 consecutive ticks without player or level, all effects reset.
            if(++missingTicks>80)disconnect();
            return;
        }
        missingTicks=0;
        // Leaving the dimension the silence started in ends the silence and the eyelid cues.
        if(silenceDimension!=null&&!silenceDimension.equals(Reflect.call(level,"m_46472_|dimension"))){remaining[6]=remaining[9]=remaining[10]=0;silenceDimension=null;}
        // A different player UUID resets everything and skips this tick's countdown.
        if(playerId!=null&&!playerId.equals(Reflect.call(p,"m_20148_|getUUID"))){disconnect();return;}
        if(!alive(p)){
            resetEffects();
            return;
        }
        // Pausing freezes clock and every countdown.
        if((boolean)Reflect.call(mc,"m_91104_|isPaused"))return;
        clock++;
        if(silent())Reflect.call(Reflect.call(mc,"m_91397_|getMusicManager"),"m_120186_|stopPlaying");
        // The loop starts at 1, so index 0 is never counted down.
        for(int i=1;i<remaining.length;i++)if(remaining[i]>0)remaining[i]--;
        if(!silent())silenceDimension=null;
        if(opening>0)opening--;
    }

    public static boolean silent(){return remaining[6]>0;}
    private static void stopAllSound(){Reflect.call(Reflect.call(mc(),"m_91106_|getSoundManager"),"m_120405_|stop");Reflect.call(Reflect.call(mc(),"m_91397_|getMusicManager"),"m_120186_|stopPlaying");}
    public static void playSound(Object instance){if(silent())Reflect.call(instance,"setSound",new Object[]{null});else HorrorMusic51.playSound(instance);}
    private static int age(int id){return Math.max(0,total[id]-remaining[id]);}
    /**
     * Smoothstep 3x²-2x³ after clamping to 0..1, with NaN or infinity mapped to 0; 0.25 gives
     * 0.15625.
     */
    public static float smooth(float p){float x=Float.isFinite(p)?Math.max(0,Math.min(1,p)):0;return x*x*(3-2*x);}
    /**
     * Fades in over 16 ticks and out over 24; elapsed 8 of 100 gives min(smooth(0.5),
     * smooth(3.83)) = min(0.5, 1) = 0.5.
     */
    public static float envelope(int elapsed,int duration){return Math.min(smooth(elapsed/16f),smooth((duration-elapsed)/24f));}
    /**
     * Reads the partial tick clamped to 0..1, or 0 when the event call throws.
     */
    private static float frame(Object e){try{return Math.max(0,Math.min(1,((Number)Reflect.call(e,"getPartialTick")).floatValue()));}catch(RuntimeException ignored){return 0;}}

    /**
     * Closure runs from 0 (open) to 1 (shut), with precedence 9, 10, 2, then reopening. During cue
     * 10's first 8 ticks the argument is negative, smooth gives 0, and the lid stays at 1. Cue 2
     * closes over total-1 ticks, kept between 1 and 60.
     */
    public static float eyelid(float partial){
    if(remaining[9]>0)return smooth((age(9)+partial)/(float)GARDEN_CLOSE_TICKS);
    if(remaining[10]>0)return 1-smooth((age(10)+partial-GARDEN_HOLD_TICKS)/(float)GARDEN_OPEN_TICKS);
    if(remaining[2]>0)return smooth((age(2)+partial)/Math.min(60,Math.max(1,total[2]-1)));
        // With opening at 10 and partial 0, this gives openingFrom*smooth(0.5) = half the starting
        // closure.
        return opening>0?openingFrom*smooth((opening-partial)/20f):0;
    }

    /**
     * One more question every 28 ticks (70 reduced), capped at 12 (3); i=60 gives 1+60/28 = 3.
     */
    public static int questionCount(int i,boolean red){return Math.min(red?3:12,1+Math.max(0,i)/(red?70:28));}

    // Places question i in a grid of up to 3 columns and 6 rows, scattered by the seed.
    public static int[] questionPosition(int i,int sw,int sh,int width,int seed){
        // Three columns need room for three text widths plus 36 px, two need two widths plus 24;
        // rows are the height minus 56 px in 22 px steps, clamped to 1..6.
        int cols=sw>=width*3+36?3:sw>=width*2+24?2:1,rows=Math.max(1,Math.min(6,(sh-56)/22)),n=cols*rows;
        // A step of 5 spreads consecutive questions apart. When n is a multiple of 5, i*5 would
        // reach only n/5 cells (n=10 gives only 0 and 5), so a step of 1 is used instead.
        int cell=Math.floorMod(i*5+seed,n);
        if(n%5==0)cell=Math.floorMod(i+seed,n);
        // Centres the text in its column and keeps 2 px from the edges; rows start at 28 px, are
        // at least 18 px apart, and stop at sh-11.
        int w=Math.max(1,sw/cols),x=cell%cols,y=cell/cols,px=Math.max(2,Math.min(Math.max(2,sw-width-2),x*w+(w-width)/2)),
            py=Math.max(2,Math.min(Math.max(2,sh-11),28+y*Math.max(18,(sh-56)/rows)));
        return new int[]{px,py};
    }

    private static Object text(String k){return Reflect.staticCall("com.talvalor.ouvinte.Text","client",k,new Object[0]);}
    private static String words(String k){return(String)Reflect.call(text(k),"getString");}
    /**
     * Empty or inverted rectangles are skipped.
     */
    private static void fill(Object g,int x1,int y1,int x2,int y2,int col){if(x2>x1&&y2>y1)Reflect.call(g,"m_280509_|fill",x1,y1,x2,y2,col);}

    public static void hud(Object event){
        Object p=player();
        // Stops for a dead player; with no player, draws only while the eyelid is still closed.
        if(p!=null&&!alive(p)||p==null&&eyelid(frame(event))<=0)return;
        Object mc=mc(),g=Reflect.call(event,"getGuiGraphics"),w=Reflect.call(mc,"m_91268_|getWindow"),f=Reflect.field(mc,"f_91062_|font");
        int sw=((Number)Reflect.call(w,"m_85445_|getGuiScaledWidth")).intValue(),sh=((Number)Reflect.call(w,"m_85446_|getGuiScaledHeight")).intValue();
        if(sw<12||sh<12)return;
        boolean red=reduced();float partial=frame(event);
        // Cue 8 tints the screen up to alpha 22, shaped by envelope and shifted into the top byte.
        if(remaining[8]>0)fill(g,0,0,sw,sh,(int)(22*envelope(age(8),total[8]))<<24|0x89522a);
        if(remaining[1]>0){
            String s=words("hud.ouvinte.who_are_you");int width=((Number)Reflect.call(f,"m_92895_|width",s)).intValue(),age=age(1),
                n=Math.min(questionCount(age,red),(sw>=width*3+36?3:sw>=width*2+24?2:1)*Math.max(1,Math.min(6,(sh-56)/22)));
            for(int i=0;i<n;i++){
                // Each question fades in over 20 ticks after its own delay of i*28 ticks (i*70
                // reduced); below alpha 8 it is skipped.
                int a=(int)(255*smooth((age+partial-i*(red?70:28))/20));
                if(a<8)continue;
                int[] p2=questionPosition(i,sw,sh,width,seeds[1]);
                Reflect.call(g,"m_280056_|drawString",f,s,p2[0],p2[1],a<<24|0xe74949,true);
            }
        }
        if(remaining[3]>0){int a=(int)(255*envelope(age(3),total[3]));if(a>=8)Reflect.call(g,"m_280653_|drawCenteredString",f,text("hud.ouvinte.who_am_i"),sw/2,sh/2-4,a<<24|0xe74949);}
        float lid=eyelid(partial);
        // Black bars close from the top and bottom, each sh/2 times the lid value; below 0.98 a 2
        // px translucent edge softens each bar's inner side.
        if(lid>0){int bar=(int)Math.ceil(sh*.5f*lid);fill(g,0,0,sw,bar,0xff000000);fill(g,0,sh-bar,sw,sh,0xff000000);if(lid<.98f){fill(g,0,bar,sw,Math.min(sh-bar,bar+2),0x66000000);fill(g,0,Math.max(bar,sh-bar-2),sw,sh-bar,0x66000000);}}
    }

    public static void camera(Object event){
        if(reduced()||remaining[4]<=0)return;
        // Roll peaks at 0.8 and pitch at 0.35, scaled by cue 4's envelope, with phases driven by
        // clock plus the partial tick.
        float i=envelope(age(4),total[4]),t=clock+frame(event),roll=(float)Math.sin(t*.064)*.8f*i,pitch=(float)Math.sin(t*.049+.7)*.35f*i;
        Reflect.call(event,"setRoll",((Number)Reflect.call(event,"getRoll")).floatValue()+roll);
        Reflect.call(event,"setPitch",((Number)Reflect.call(event,"getPitch")).floatValue()+pitch);
    }

    /**
     * Blends the fog toward a fixed warm colour by up to 12% under cue 8's envelope.
     */
    public static void fogColor(Object event){if(remaining[8]<=0||reduced())return;float i=.12f*envelope(age(8),total[8]);Reflect.call(event,"setRed",((Number)Reflect.call(event,"getRed")).floatValue()*(1-i)+.72f*i);Reflect.call(event,"setGreen",((Number)Reflect.call(event,"getGreen")).floatValue()*(1-i)+.44f*i);Reflect.call(event,"setBlue",((Number)Reflect.call(event,"getBlue")).floatValue()*(1-i)+.22f*i);}
    
    public static void hand(Object event){
        if(reduced()||remaining[4]<=0)return;float i=envelope(age(4),total[4]);Object pose=Reflect.call(event,"getPoseStack");
        // The same pose stack seen twice in a row is skipped, so the translate and scale are not
        // stacked.
        if(pose==lastHandPose)return;
        lastHandPose=pose;
        Reflect.call(pose,"m_252880_|translate",(float)Math.sin(clock*.05)*.025f*i,-.04f*i,0f);Reflect.call(pose,"m_85841_|scale",1-.08f*i,1+.22f*i,1f);
    }

    /**
     * Tries each '|'-separated name on the owner's class and its superclasses, caches the first
     * match and throws IllegalStateException when none exists.
     */
    private static Field field(Object owner,String names){String key=owner.getClass().getName()+"#"+names;Field field=fields.get(key);if(field!=null)return field;for(String name:names.split("\\|")){for(Class<?>c=owner.getClass();c!=null;c=c.getSuperclass()){try{field=c.getDeclaredField(name);field.trySetAccessible();fields.put(key,field);return field;}catch(NoSuchFieldException ignored){}}}throw new IllegalStateException("Missing cinematic field "+key);}
    private static void set(Object owner,String names,Object value){try{field(owner,names).set(owner,value);}catch(IllegalAccessException e){throw new IllegalStateException(e);}}
    private static float get(Object part,int i){return((Number)Reflect.field(part,PART_VALUES[i])).floatValue();}
    private static void add(Object part,int i,float v){set(part,PART_VALUES[i],get(part,i)+v);}
    private static Object part(Object model,String name){return Reflect.field(model,name);}
    /**
     * Saves a part's nine values only the first time it is seen for this model, so resetPose
     * restores the values from before any offsets were added.
     */
    private static Object remember(Map<Object,float[]> saved,Object part){if(!saved.containsKey(part)){float[]values=new float[9];for(int i=0;i<9;i++)values[i]=get(part,i);saved.put(part,values);}return part;}
    /**
     * Does nothing for a model with no saved parts.
     */
    public static void resetPose(Object model){Map<Object,float[]> saved=poses.remove(model);if(saved==null)return;for(var part:saved.entrySet())for(int i=0;i<9;i++)set(part.getKey(),PART_VALUES[i],part.getValue()[i]);}
    /**
     * Remembers the overlay part before copying the moved base part's transform onto it.
     */
    private static void copyOverlay(Object model,Map<Object,float[]> saved,String field,Object source){Reflect.call(remember(saved,part(model,field)),"m_104315_|copyFrom",source);}

    public static void playerPose(Object model,Object entity,float partial){
        // Full strength for the entity whose id equals cue 7's seed, cue 4's envelope for the
        // local player, and nothing otherwise.
        boolean local=entity==player(),marked=remaining[7]>0&&((Number)Reflect.call(entity,"m_19879_|getId")).intValue()==seeds[7];float effective=marked?1:local&&remaining[4]>0?envelope(age(4),total[4]):0;
        if(effective<=0)return;
        if(reduced())effective*=.35f;
        if(!Float.isFinite(partial))partial=0;
        Map<Object,float[]> saved=poses.computeIfAbsent(model,ignored->new IdentityHashMap<>());
        Object head=remember(saved,part(model,"f_102808_|head")),body=remember(saved,part(model,"f_102810_|body")),ra=remember(saved,part(model,"f_102811_|rightArm")),la=remember(saved,part(model,"f_102812_|leftArm")),rl=remember(saved,part(model,"f_102813_|rightLeg")),ll=remember(saved,part(model,"f_102814_|leftLeg"));
        // Index 5 is zRot, 4 yRot and 1 y: the head tilts sideways, turns and drops 1.8 units.
        add(head,5,(.65f+(float)Math.sin(partial*.065f)*.035f)*effective);add(head,4,-.32f*effective);add(head,1,-1.8f*effective);
        // Index 7 is yScale, so the body is also stretched vertically.
        add(body,5,-.17f*effective);add(body,3,.18f*effective);set(body,PART_VALUES[7],get(body,7)+.10f*effective);
        add(ra,5,1.05f*effective);add(ra,3,-.48f*effective);add(ra,1,-1.20f*effective);set(ra,PART_VALUES[7],get(ra,7)+.23f*effective);
        add(la,5,-.80f*effective);add(la,3,.55f*effective);add(la,1,.80f*effective);set(la,PART_VALUES[7],get(la,7)+.13f*effective);
        add(rl,5,.15f*effective);add(ll,5,-.22f*effective);add(ll,3,.18f*effective);
        // Overlays are copied after their base parts move, so hat, sleeves, pants and jacket
        // follow.
        copyOverlay(model,saved,"f_102809_|hat",head);copyOverlay(model,saved,"f_103374_|leftSleeve",la);copyOverlay(model,saved,"f_103375_|rightSleeve",ra);copyOverlay(model,saved,"f_103376_|leftPants",ll);copyOverlay(model,saved,"f_103377_|rightPants",rl);copyOverlay(model,saved,"f_103378_|jacket",body);
    }
    public static void doublePose(Object model,Object entity,float partial){playerPose(model,entity,partial);}

    /**
     * Finds the entity model set by return type rather than method name, using the first public
     * no-argument method that returns it.
     */
    private static Object models(Object mc){for(var m:mc.getClass().getMethods())if(m.getParameterCount()==0&&m.getReturnType().getName().equals("net.minecraft.client.model.geom.EntityModelSet"))try{return m.invoke(mc);}catch(ReflectiveOperationException e){throw new IllegalStateException(e);}throw new IllegalStateException("Missing Minecraft entity model set");}
    /**
     * Uses the model name from the connection's player info, or the default skin for the UUID when
     * no info is available.
     */
    private static boolean slim(Object player){Object listener=Reflect.call(mc(),"m_91403_|getConnection"),info=listener==null?null:Reflect.call(listener,"m_104949_|getPlayerInfo",Reflect.call(player,"m_20148_|getUUID"));return"slim".equals(info==null?Reflect.staticCall("net.minecraft.client.resources.DefaultPlayerSkin","m_118629_|getSkinModelName",Reflect.call(player,"m_20148_|getUUID")):Reflect.call(info,"m_105336_|getModelName"));}
    /**
     * Calls the first public one-argument void method taking a HumanoidModel, passing the source
     * model.
     */
    private static void copyProperties(Object target,Object source){for(var m:target.getClass().getMethods())if(m.getParameterCount()==1&&m.getReturnType()==void.class&&m.getParameterTypes()[0].getName().equals("net.minecraft.client.model.HumanoidModel"))try{m.invoke(target,source);return;}catch(ReflectiveOperationException e){throw new IllegalStateException(e);}throw new IllegalStateException("Missing humanoid model property copy");}

    public static void playerPre(Object event){
        // Undoes any swap still pending on this renderer before deciding again.
        Object r=Reflect.call(event,"getRenderer");restoreRenderer(r);
        if(remaining[4]<=0||Reflect.call(event,"getEntity")!=player()||(boolean)Reflect.call(event,"isCanceled"))return;
        Object current=Reflect.field(r,"f_115290_|model");
        // The replacement is rebuilt when the cached pair was made for a different model. The
        // current model's properties are copied onto it, and the original is pushed before the
        // swap so playerPost can pop it. A failure is printed once per reset and leaves the
        // original in place.
        try{Object[]cached=playerModels.get(r);if(cached==null||cached[0]!=current){boolean slim=slim(player());Object layer=Reflect.stat("net.minecraft.client.model.geom.ModelLayers",slim?"f_171166_|PLAYER_SLIM":"f_171162_|PLAYER");Object baked=Reflect.call(models(mc()),"m_171103_|bakeLayer",layer);cached=new Object[]{current,Reflect.make("com.talvalor.ouvinte.flesh.client.HorrorPlayerModel47",baked,slim)};playerModels.put(r,cached);}copyProperties(current,cached[1]);originals.computeIfAbsent(r,x->new ArrayDeque<>()).push(current);set(r,"f_115290_|model",cached[1]);}catch(RuntimeException e){if(!logged){logged=true;System.err.println("Ouvinte: player body cinematic unavailable: "+e);}}
    }

    /**
     * Resets the replacement's pose, then restores the model pushed by the matching playerPre and
     * drops the stack once it is empty.
     */
    public static void playerPost(Object event){Object r=Reflect.call(event,"getRenderer");Deque<Object>deque=originals.get(r);if(deque==null||deque.isEmpty())return;Object temp=Reflect.field(r,"f_115290_|model");resetPose(temp);set(r,"f_115290_|model",deque.pop());if(deque.isEmpty())originals.remove(r);}
    /**
     * Resets the replacement's pose and restores the bottom of the stack, the model from before
     * any swap.
     */
    private static void restoreRenderer(Object renderer){Deque<Object> deque=originals.remove(renderer);if(deque==null||deque.isEmpty())return;Object temp=Reflect.field(renderer,"f_115290_|model");resetPose(temp);set(renderer,"f_115290_|model",deque.getLast());}

    public static void disconnect(){HorrorMusic51.disconnect();resetEffects();}
    /**
     * Poses and renderer models are written back before the maps and counters are cleared.
     */
    private static void resetEffects(){for(Object model:new ArrayList<>(poses.keySet()))resetPose(model);for(var e:originals.entrySet())if(!e.getValue().isEmpty())set(e.getKey(),"f_115290_|model",e.getValue().getLast());originals.clear();playerModels.clear();java.util.Arrays.fill(remaining,0);java.util.Arrays.fill(total,0);java.util.Arrays.fill(seeds,0);playerId=null;lastHandPose=null;silenceDimension=null;clock=missingTicks=opening=0;openingFrom=0;logged=false;}
    private HorrorClient47(){}
}
