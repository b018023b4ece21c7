/*
 * Keeps a burning, invulnerable mimic of a player walking after that player inside the same
 * overworld cave. spawn creates it and records its UUID, owner and position in the player's
 * journey data. tick, called per player, steers the mimic, reports when it reaches the player, and
 * tears everything down when player and shadow part. If the saved shadow cannot be found,
 * recoverMissing respawns it at its last remembered spot. ai, in turn, discards any shadow whose
 * owner no longer points back to it.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GardenShadow47{
 private static final String KEY="gardenShadow47Id",OWNER="gardenShadow47Owner",PENDING="gardenShadow47Pending",DIM="minecraft:overworld",LEGACY_DIM="ouvinte:ashen_garden";
 /**
  * Returns false only for entities without the gardenShadow47 flag; a shadow is either discarded
  * or has its state pinned, and true is returned.
  */
 public static boolean ai(Object shadow){Object d=Reflect.call(shadow,"getPersistentData");
  if(!(Boolean)Reflect.call(d,"m_128471_|getBoolean","gardenShadow47")) return false;
  Object level=Reflect.call(shadow,"m_9236_|level");
  Object owner=null;String id=(String)Reflect.call(d,"m_128461_|getString","gardenShadow47Owner");
  // The owner is looked up only among players of an overworld level, so a shadow anywhere else
  // finds no owner and is discarded.
  if(DIM.equals(dim(level)))for(Object p:(List<?>)Reflect.call(level,"m_6907_|players"))if(Reflect.call(p,"m_20148_|getUUID").toString().equals(id)){owner=p;break;}
  // A shadow is also dropped when its owner's saved id names a different entity, which keeps a
  // single live shadow per player.
  if(owner==null||!(Boolean)Reflect.call(owner,"m_6084_|isAlive")||!AshenGarden47.sameCave(owner,shadow)||!Reflect.call(shadow,"m_20148_|getUUID").toString().equals(Reflect.call(FleshJourney.data(owner), "m_128461_|getString","gardenShadow47Id"))){Reflect.call(shadow,"m_146870_|discard");return true;}
  Reflect.call(shadow,"gardenShadow47",true);Reflect.call(Reflect.field(shadow,"f_19804_|entityData"), "m_135381_|set", Reflect.stat("com.talvalor.ouvinte.entity.PlayerMimicEntity","AGE"),0);
  Reflect.call(shadow,"m_6710_|setTarget",new Object[]{null});return true;}
 /**
  * Any earlier shadow is removed first. Spawning then needs an overworld level that the living
  * player is in, with the point inside the player's cave.
  */
 public static void spawn(Object player,Object level,double x,double y,double z){if(WorldPeace452.suppress(player))return;cleanup(player); if(!DIM.equals(dim(level))||Reflect.call(player,"m_9236_|level")!=level||!(Boolean)Reflect.call(player,"m_6084_|isAlive")||!AshenGarden47.sameCave(player,x,y,z))return;
  // PENDING and the position are written before the entity exists, so if creation or adding fails,
  // recoverMissing still treats a shadow as owed and retries there.
  Object data=FleshJourney.data(player); Reflect.call(data,"m_128379_|putBoolean",PENDING,true); double[] pos={x,y,z}; for(int i=0;i<3;i++)Reflect.call(data,"m_128347_|putDouble","gardenShadow47Pos"+i,pos[i]);
  Object shadow=Reflect.call(Reflect.call(Reflect.stat("com.talvalor.ouvinte.Content","PLAYER_MIMIC"),"get"),"m_20615_|create",level);if(shadow==null)return;Reflect.call(shadow,"imitate",player,player);Reflect.call(shadow,"gardenShadow47",true);
  Object nbt=Reflect.call(shadow,"getPersistentData");Reflect.call(nbt,"m_128379_|putBoolean","gardenShadow47",true);Reflect.call(nbt,"m_128359_|putString",OWNER,Reflect.call(player,"m_20148_|getUUID").toString());
  Reflect.call(shadow,"m_7678_|moveTo",x,y,z,0.0F,0.0F);Reflect.call(shadow,"m_20331_|setInvulnerable",true);Reflect.call(shadow,"m_21530_|setPersistenceRequired");Reflect.call(shadow,"m_20340_|setCustomNameVisible",false);Reflect.call(shadow,"m_20225_|setSilent",true);Reflect.call(shadow,"m_20254_|setSecondsOnFire",8);
  if(!(Boolean)Reflect.call(level,"m_7967_|addFreshEntity",shadow))return;Reflect.call(FleshJourney.data(player),"m_128359_|putString",KEY,Reflect.call(shadow,"m_20148_|getUUID").toString());Reflect.call(data,"m_128473_|remove",PENDING);remember(player,shadow);}
 /**
  * Any mismatch, such as a dead shadow or player, a different cave, a player outside the overworld
  * or differing levels, removes the shadow and clears the saved state.
  */
 public static boolean tick(Object player){if(WorldPeace452.suppress(player))return false; Object shadow=resolve(player);if(shadow==null){recoverMissing(player);return false;}if(!(Boolean)Reflect.call(shadow,"m_6084_|isAlive")||!(Boolean)Reflect.call(player,"m_6084_|isAlive")||!AshenGarden47.sameCave(player,shadow)||!DIM.equals(dim(Reflect.call(player,"m_9236_|level")))||Reflect.call(shadow,"m_9236_|level")!=Reflect.call(player,"m_9236_|level")){cleanup(player);return false;}
  // On the game clock, the position is saved every 20 ticks, the path and gaze toward the player
  // are refreshed every 5, and the fire is renewed to 8 seconds every 40, so it never burns out.
  long now=((Number)Reflect.call(Reflect.call(player,"m_9236_|level"),"m_46467_|getGameTime")).longValue();if(now%20==0)remember(player,shadow);if(now%5==0){Reflect.call(Reflect.call(shadow,"m_21573_|getNavigation"),"m_5624_|moveTo",player,1.12);Reflect.call(Reflect.call(shadow,"m_21563_|getLookControl"),"m_24960_|setLookAt",player,30.0F,30.0F);}if(now%40==0)Reflect.call(shadow,"m_20254_|setSecondsOnFire",8);
  // Returns true when the shadow is within 1.8 blocks (3.24 is 1.8 squared) and can see the
  // player.
  return((Number)Reflect.call(shadow,"m_20280_|distanceToSqr",player)).doubleValue()<3.24&&(Boolean)Reflect.call(shadow,"m_142582_|hasLineOfSight",player);}
 /**
  * Searches every candidate level for the owned entity. The position keys stay, but with KEY and
  * PENDING gone, recoverMissing ignores them.
  */
 public static void cleanup(Object player){UUID id=savedId(player);if(id!=null)for(Object level:worlds(player)){Object e=owned(player,level,id);if(e!=null)Reflect.call(e,"m_146870_|discard");}Object data=FleshJourney.data(player);Reflect.call(data,"m_128473_|remove", KEY);Reflect.call(data,"m_128473_|remove",PENDING);Reflect.call(data,"m_128473_|remove","gardenShadow47MissingSince");}
 private static void remember(Object player,Object shadow){Object data=FleshJourney.data(player); String[] g={"m_20185_|getX","m_20186_|getY","m_20189_|getZ"}; for(int i=0;i<3;i++)Reflect.call(data,"m_128347_|putDouble","gardenShadow47Pos"+i,((Number)Reflect.call(shadow,g[i])).doubleValue());Reflect.call(data,"m_128473_|remove","gardenShadow47MissingSince");}
 /**
  * Does nothing unless a shadow is saved or pending, and abandons it if the garden is inactive,
  * the player is dead or outside the overworld, or the stored spot has left the player's cave.
  * While that spot's chunk is unloaded, the absence timer is cleared. Otherwise the first call
  * stamps the game time, and a call 80 or more ticks later respawns the shadow; for example,
  * stamped at 1000, it respawns from 1080.
  */
 private static void recoverMissing(Object player){Object data=FleshJourney.data(player); Object level=Reflect.call(player,"m_9236_|level"); if(((String)Reflect.call(data,"m_128461_|getString",KEY)).isEmpty()&&!(Boolean)Reflect.call(data,"m_128471_|getBoolean",PENDING)) return; if(!AshenGarden47.active(player)||!(Boolean)Reflect.call(player,"m_6084_|isAlive")||!DIM.equals(dim(level))){cleanup(player);return;} if(!(Boolean)Reflect.call(data,"m_128441_|contains","gardenShadow47Pos0")) return; double[] p=new double[3]; for(int i=0;i<3;i++) p[i]=((Number)Reflect.call(data,"m_128459_|getDouble","gardenShadow47Pos"+i)).doubleValue(); if(!AshenGarden47.sameCave(player,p[0],p[1],p[2])){cleanup(player);return;} Object pos=Reflect.make("net.minecraft.core.BlockPos",(int)Math.floor(p[0]),(int)Math.floor(p[1]),(int)Math.floor(p[2])); if(!(Boolean)Reflect.call(level,"m_46805_|hasChunkAt",pos)){Reflect.call(data,"m_128473_|remove","gardenShadow47MissingSince");return;} long now=((Number)Reflect.call(level,"m_46467_|getGameTime")).longValue(); if(!(Boolean)Reflect.call(data,"m_128441_|contains","gardenShadow47MissingSince")){Reflect.call(data,"m_128356_|putLong","gardenShadow47MissingSince",now);return;} if(now-((Number)Reflect.call(data,"m_128454_|getLong","gardenShadow47MissingSince")).longValue()>=80)spawn(player,level,p[0],p[1],p[2]);}
 private static Object resolve(Object player){UUID id=savedId(player);if(id==null)return null;for(Object level:worlds(player)){Object e=owned(player,level,id);if(e!=null)return e;}return null;}
 private static UUID savedId(Object player){String raw=(String)Reflect.call(FleshJourney.data(player),"m_128461_|getString",KEY);if(raw.isEmpty())return null;try{return UUID.fromString(raw);}catch(IllegalArgumentException e){return null;}}
 /**
  * The player's current level comes first, then the overworld and legacy ashen_garden levels if
  * loaded, skipping duplicates, so shadows left in the legacy dimension are still found.
  */
 private static List<Object> worlds(Object player){List<Object> out=new ArrayList<>();Object current=Reflect.call(player,"m_9236_|level");out.add(current);Object server=Reflect.call(current,"m_7654_|getServer");for(String id:List.of(DIM,LEGACY_DIM)){Object key=Reflect.staticCall("net.minecraft.resources.ResourceKey","m_135785_|create",Reflect.stat("net.minecraft.core.registries.Registries","f_256858_|DIMENSION"),Reflect.resource(id));Object level=Reflect.call(server, "m_129880_|getLevel",key);if(level!=null&&!out.contains(level))out.add(level);}return out;}
 /**
  * An entity with the saved UUID counts only if it carries the shadow flag and this player's UUID
  * as owner.
  */
 private static Object owned(Object player,Object level,UUID id){Object e=level==null?null:Reflect.call(level,"m_8791_|getEntity",id);if(e==null)return null;Object data=Reflect.call(e,"getPersistentData");return (Boolean)Reflect.call(data,"m_128471_|getBoolean","gardenShadow47")&&Reflect.call(player,"m_20148_|getUUID").toString().equals(Reflect.call(data,"m_128461_|getString",OWNER))?e:null;}
 private static String dim(Object level){return Reflect.call(Reflect.call(level,"m_46472_|dimension"),"m_135782_|location").toString();}private GardenShadow47(){}
}
