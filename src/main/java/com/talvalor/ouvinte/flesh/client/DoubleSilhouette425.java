/*
 * Bends the player model's head, body and arms as an imitation ages, then makes the hat, jacket
 * and sleeve overlays follow. animate saves each touched part's nine position, rotation and scale
 * values once into a per-model identity map, then shifts them by an amount eased from the entity's
 * imitation age. The per-model maps live in a static "poses" map reached by reflection on another
 * class.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.util.IdentityHashMap;
import java.util.Map;

/** Distorts the player model's head, body and arms as the imitation ages. */
public final class DoubleSilhouette425 {
private static final String[]VALUES={"f_104200_|x","f_104201_|y","f_104202_|z","f_104203_|xRot","f_104204_|yRot","f_104205_|zRot","f_233553_|xScale","f_233554_|yScale","f_233555_|zScale"};

private static Object part(Object model,String name){return Reflect.field(model,name);}
private static float value(Object part,int index){return ((Number)Reflect.field(part,VALUES[index])).floatValue();}
private static void set(Object part,int index,float next){
// Tries each alternative name as a public field and stops at the first one that accepts the value;
// if neither exists, the exception below is thrown.
for(String names:VALUES[index].split("\\|"))try{part.getClass().getField(names).setFloat(part,next);return;}catch(NoSuchFieldException ignored){}catch(IllegalAccessException error){throw new IllegalStateException(error);}
throw new IllegalStateException(VALUES[index]);
}
private static Object remember(Map<Object,float[]>original,Object part){
// computeIfAbsent stores a part's values only the first time it is seen, so later calls never
// overwrite the saved baseline.
original.computeIfAbsent(part,current->{
float[]saved=new float[9];
for(int index=0;index<9;index++)saved[index]=value(current,index);
return saved;
});
return part;
}
private static void add(Object part,int index,float delta){set(part,index,value(part,index)+delta);}

/** Fades in from imitation age 80 over 130 ticks; skipped for garden shadows. */
public static void animate(Object model,Object entity,float partialTick){
if(Boolean.TRUE.equals(Reflect.call(entity,"gardenShadow47")))return;
// Clamps (imitationAge - 80) / 130 to [0, 1]; age 145 gives 0.5, and ages of 80 or less exit on
// the next line.
float requested=Math.max(0,Math.min(1,(((Number)Reflect.call(entity,"imitationAge")).floatValue()-80)/130));
if(requested<=0)return;
// Smoothstep easing: requested 0.2 gives 0.04 × (3 - 0.4) = 0.104, with zero slope at both ends.
float tick=Float.isFinite(partialTick)?partialTick:0,age=requested*requested*(3-2*requested);
Map<Object,Map<Object,float[]>>stored=(Map)Reflect.stat("com.talvalor.ouvinte.flesh.client.HorrorClient47","poses");
Map<Object,float[]>original=stored.computeIfAbsent(model,ignored->new IdentityHashMap<>());
Object head=remember(original,part(model,"f_102808_|head"));
Object body=remember(original,part(model,"f_102810_|body"));
// The variable called left holds the rightArm part and right holds leftArm; the overlay loop pairs
// them with rightSleeve and leftSleeve in that order.
Object left=remember(original,part(model,"f_102811_|rightArm"));
Object right=remember(original,part(model,"f_102812_|leftArm"));
Object[]bases={head,body,left,right};
add(head,3,-0.12F*age);add(head,4,0.16F*age);add(head,1,-0.50F*age);
add(body,3,0.12F*age);add(body,2,0.35F*age);set(body,6,1-0.10F*age);
add(left,5,.13F*age);add(left,3,-.20F*age);set(left,7,1+.17F*age);set(left,6,1-.12F*age);
add(right,3,.15F*age);add(right,1,-.40F*age);set(right,7,1+.06F*age);
// The names order must match bases, so that hat follows head, jacket follows body and each sleeve
// follows its arm.
String[]names={"f_102809_|hat","f_103378_|jacket","f_103375_|rightSleeve","f_103374_|leftSleeve"};Object[]emission=bases;
for(int index=0;index<names.length;index++){
    Object overlay=remember(original,part(model,names[index]));
    Reflect.call(overlay,"m_104315_|copyFrom",emission[index]);
    // Copies indices 6–8 separately, so each overlay ends with the same scale as its base part.
    for(int value=6;value<9;value++)set(overlay,value,value(emission[index],value));
}}
private DoubleSilhouette425(){}
}
