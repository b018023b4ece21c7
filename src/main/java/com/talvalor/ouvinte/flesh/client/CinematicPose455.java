package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CinematicActors455;
import com.talvalor.ouvinte.flesh.NativeFlesh;

import net.minecraft.client.model.geom.ModelPart;

/** Scene pose for the aureliano actor. */
public final class CinematicPose455{
public static void apply(ModelPart model,Object entity,float scale){
// Only scene actors of kind "aureliano" are posed.
if(!CinematicActors455.isScene(entity)||!NativeFlesh.kind(entity).equals("aureliano"))return;
pose(model,CinematicActors455.action(entity),scale);
}

/** For action 5, holds both arms raised in front of the torso with a slight tremble. */
public static void pose(ModelPart model,int action,float scale){
if(action!=5)return;
ModelPart body=model.m_171324_("aureliano").m_171324_("body");
ModelPart left=body.m_171324_("leftArm");
ModelPart right=body.m_171324_("rightArm");
// Scale drives a tremble of ±0.05 radians around the 0.60 spread, with one cycle every 140 units
// of scale.
float carefulTremble=0.05F*(float)Math.sin(scale*.045);
float spread=.60F+carefulTremble;
// The roll is mirrored, so the arms spread symmetrically.
left.f_104205_=spread;
right.f_104205_=-spread;
left.f_104203_=-.60F;
right.f_104203_=-.75F;
body.m_171324_("head").f_104203_=-.20F;
left.m_171324_("forearm").f_104203_=-.40F;
right.m_171324_("forearm").f_104203_=-.30F;
}}
