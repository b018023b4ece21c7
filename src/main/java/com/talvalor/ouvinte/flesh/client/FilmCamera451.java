/*
 * A viewpoint entity and static state that take over the player camera while a cinematic scene
 * runs. frame runs on render ticks: it creates or reuses the entity, saves the old camera type
 * once and forces first person. It then asks Director451 for the view at the scene's current age
 * and places the entity there as the camera entity. restore undoes this once there is no cinematic
 * state or the client state is not valid. fov and hud use the same test to fix the field of view
 * and cancel the HUD.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Director451;
import com.talvalor.ouvinte.flesh.FinalContent448;
import com.talvalor.ouvinte.flesh.FinalNet448;
import com.talvalor.ouvinte.flesh.Reflect;

import net.minecraft.client.CameraType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Client-side viewpoint entity that the camera follows during cinematic scenes.
 */
public final class FilmCamera451 extends Entity{
  /**
   * Null means no perspective is saved; it is set only once so later frames do not overwrite it
   * with FIRST_PERSON.
   */
  static Object oldPerspective;
  static FilmCamera451 active;
  /**
   * Session and scene say which scene lastAge belongs to, and a change resets the clamp.
   */
  static String session="";
  static int scene=-1;
  static double lastAge;
  FilmCamera451(Level level){
    super((EntityType<?>)FinalContent448.type("lembranca448"),level);
    m_20242_(true);
  }
  protected void m_8097_(){}
  protected void m_7378_(CompoundTag tag){}
  protected void m_7380_(CompoundTag tag){}
  /**
   * Runs every frame outside cinematics; after the first call only the field resets do anything.
   */
  public static void restore(){
    if(oldPerspective!=null){
      Reflect.call(Reflect.field(FinalClient448.minecraft(),"f_91066_|options"),"m_92157_|setCameraType",oldPerspective);
      oldPerspective=null;
    }
    if(active!=null){
      Object mc=FinalClient448.minecraft();
      Object self=Reflect.field(mc,"f_91074_|player");
      // The camera goes back to the player only if it is still this entity, so a camera set
      // elsewhere is left alone.
      if(self!=null&&Reflect.call(mc,"m_91288_|getCameraEntity")==active)Reflect.call(mc,"m_91118_|setCameraEntity",self);
    }
    active=null;session="";scene=-1;lastAge=0;
  }
  /** Moves the camera entity along the current cinematic scene, or restores the normal view. */
  public static void frame(Object event){
    // The handler is called in more than one phase; acting only on START keeps the work to once
    // per frame.
    if(!"START".equals(String.valueOf(Reflect.field(event,"phase"))))return;
    FinalNet448.Signal state=FinalClient448.state;
    if(state==null||!Director451.cinematic(state.scene())||!FinalClient448.valid()){restore();return;}
    Object mc=FinalClient448.minecraft();
    Object self=Reflect.field(mc,"f_91074_|player");
    Level level=(Level)Reflect.call(self,"m_9236_|level");
    // A new entity is made whenever the player's level changes, so the camera always lives in the
    // current level.
    if(active==null||active.m_9236_()!=level)active=new FilmCamera451(level);
    Object opts=Reflect.field(mc,"f_91066_|options");
    if(oldPerspective==null)oldPerspective=Reflect.call(opts,"m_92176_|getCameraType");
    Reflect.call(opts,"m_92157_|setCameraType",CameraType.FIRST_PERSON);
    double partial=((Number)Reflect.field(event,"renderTickTime")).doubleValue();
    // Ticks since the last packet plus the partial tick; for example tick 105, packet 100 and
    // partial 0.4 give 5.4.
    double now=FinalClient448.tick-FinalClient448.lastPacket+partial;
    double age=FinalClient448.sceneAge(state,now);
    // Per-scene monotonic clamp: within one scene the age never runs backwards.
    if(session.equals(state.session())&&scene==state.scene()){age=Math.max(lastAge,age);lastAge=age;}else{lastAge=age;session=state.session();scene=state.scene();}
    double originX=state.originX();
    var view=Director451.sample(state.scene(),age,state.voice(),Math.max(0,state.ttl()-now));
    double dx=view.tx()-view.x(),dz=view.tz()-view.z();
    // Yaw follows Minecraft's convention: a target straight along +z gives 0, and one along +x
    // gives -90. Pitch is negative when the target is higher.
    float yaw=(float)Math.toDegrees(Math.atan2(-dx,dz)),pitch=(float)-Math.toDegrees(Math.atan2(view.ty()-view.y(),Math.hypot(dx,dz)));
    // Scene heights are relative to the arena ground; the eye height is subtracted so the view sits at the sampled point.
    double sy=view.y()+state.ground()-79.0-active.m_20192_();
    // Only x is shifted by the scene origin; z is used as sampled.
    active.m_7678_(originX+view.x(),sy,view.z(),yaw,pitch);
    active.m_146867_();
    Reflect.call(mc,"m_91118_|setCameraEntity",active);
  }
  /** Fixes the field of view during cinematics. */
  public static void fov(Object event){
    if(FinalClient448.state!=null&&Director451.cinematic(FinalClient448.state.scene())&&FinalClient448.valid())Reflect.call(event,"setFOV",60.0);
  }
  /** Hides the HUD during cinematics. */
  public static void hud(Object event){
    if(FinalClient448.state!=null&&Director451.cinematic(FinalClient448.state.scene())&&FinalClient448.valid())Reflect.call(event,"setCanceled",true);
  }
}
