/*
 * Adds a dragon boss encounter and castle upkeep to a Forge mod, reaching game code through
 * reflection. register hooks a block right-click ritual, command registration and a per-player
 * tick handler. The ritual checks the held item, a fixed spot near the player's castle site, the
 * night window, a block pattern and inventory offerings. It then spawns the dragon and marks the
 * site in a ledger kept in server command storage, so it fires once per site. Entity ticks advance
 * the dragon's age and hand off to the boss logic, while boss bars are tracked per boss in weak
 * maps.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

public final class CastleExpansion419 {
  /**
   * DRAGON is compared against CastleEntities56.kind results; KEY names the command-storage entry
   * that holds the ledger tag.
   */
  static final String DRAGON = "ossuary_dragon419", KEY = "ouvinte:castle_expansion419";
  /**
   * Holds one boss bar per boss, created lazily by updateBar; weak keys let an unreferenced boss
   * drop out, and removed clears the entry explicitly.
   */
  static final Map<Object, Object> bars = new WeakHashMap<>();
  /**
   * Holds the players each boss's bar was last shown to, so updateBar can add newcomers and remove
   * players who left range.
   */
  static final Map<Object, Set<Object>> shown = new WeakHashMap<>();
  /**
   * Holds at most one pending repair per player UUID; a second upgrade command replaces it and
   * restarts the cursor at zero.
   */
  static final Map<UUID, Repair> repairs = new HashMap<>();
  /**
   * Once set, a repeat register call only re-registers CastleSecret431 and Chronicles432, so the
   * events, audio and lance item are hooked a single time.
   */
  static boolean registered;
  /**
   * Method names are passed as "a|b" pairs exactly as written; Reflect.call resolves them.
   */
  static Object call(Object target, String name, Object... args) { return Reflect.call(target, name, args); }
  static Object level(Object entity) { return call(entity, "m_9236_|level"); }
  static Object persistentData(Object entity) { return call(entity, "getPersistentData"); }
  static double coord(Object entity, int axis) { return CastleEntities56.coord(entity, axis); }
  /**
   * Short aliases that only forward to call, level, persistentData and coord.
   */
  static Object c(Object target, String name, Object... args) { return call(target, name, args); } static Object w(Object entity) { return level(entity); } static Object data(Object entity) { return persistentData(entity); } static double xyz(Object entity, int axis) { return coord(entity, axis); }
  static Object blockPos(int x, int y, int z) { return EyeVillage417.pos(x, y, z); }
  // Invokes the first public method whose return type name and argument types match.
  static Object invokeTyped(Object target, String returnType, Object... args) {
    for(Method method:target.getClass().getMethods()){
      // Matches on the return type's full class name and the argument count only; method names are
      // ignored.
      if(!method.getReturnType().getName().equals(returnType)||method.getParameterCount()!=args.length) continue;
      boolean matches=true;
      // A null argument matches any parameter type, so a call with nulls can pick a different
      // overload than intended.
      for(int index=0;index<args.length;index++) if(args[index]!=null&&!method.getParameterTypes()[index].isInstance(args[index])) matches=false;
      // Class.getMethods gives no fixed order, so when several methods match, which one runs is
      // not defined; a failure inside the invoked method is also wrapped here.
      if(matches) try{ return method.invoke(target,args);} catch(ReflectiveOperationException exception){ throw new IllegalStateException(exception);}
    }
    // Reached when nothing matches; the message is only the requested return type name.
    throw new IllegalStateException(returnType);
  }
  static Object commandStorage(Object entity){
    // Takes the server from the argument and picks a no-argument method returning CommandStorage.
    // ritual and playerTick pass a level here, not an entity.
    return invokeTyped(call(entity,"m_7654_|getServer"),"net.minecraft.world.level.storage.CommandStorage");
  }
  static Object ledgerTag(Object entity){
    // Reads the ledger compound under KEY through a one-argument method returning CompoundTag.
    return invokeTyped(commandStorage(entity),"net.minecraft.nbt.CompoundTag",Reflect.resource(KEY));
  }
  static Object ledger(Object entity){ return ledgerTag(entity); } static void save(Object entity,Object ledger){ saveLedger(entity,ledger); }
  static void saveLedger(Object entity,Object ledger){
    // Writes the ledger back under KEY. Callers save after every put, so the change is stored
    // whether or not the tag read earlier is shared.
    invokeTyped(commandStorage(entity),"void",Reflect.resource(KEY),ledger);
  }
  /**
   * Uses only x and z: site {100, 64, -30} gives "100_-30", so y never separates ledger keys.
   */
  static String siteKey(int[] site) { return site[0] + "_" + site[2]; }

  public static void register() {
    if (registered) { CastleSecret431.register(); Chronicles432.register(); return; }
    registered = true;
    DragonAudio420.register();
    // The supplier defers building the lance until the item registry asks for it.
    call(Reflect.stat("com.talvalor.ouvinte.Content","ITEMS"),"register","knight_lance419",(Supplier<Object>)() -> WeaponCombat429.lance());
    EyeVillage417.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock", CastleExpansion419::ritual);
    EyeVillage417.on("net.minecraftforge.event.RegisterCommandsEvent", CastleExpansion419::commands);
    EyeVillage417.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", CastleExpansion419::playerTick);
    CastleSecret431.register();
    Chronicles432.register();
  }
  public static Object book() {
    return BookArchive432.ritual();
  }
  public static void reward(Object player, String item, int count) {
    // A netherite sword reward becomes one knight lance plus the ritual book, and count is
    // ignored; any other item drops as asked.
    if (item.equals("minecraft:netherite_sword")) { OceanEntities54.drop(player, "knight_lance419", 1); call(player, "m_19983_|spawnAtLocation", book()); }
    else { OceanEntities54.drop(player, item, count); }
  }
  public static void deathFrame(Object entity) {
    // The death age is stored by other code under castleBoss56DeathAge; only six frames below make
    // a sound.
    int age = CastleEntities56.integer(persistentData(entity), "castleBoss56DeathAge");
    if (age != 5 && age != 22 && age != 54 && age != 64 && age != 76 && age != 112) return;
    // Frames 54 and 64 play skeleton hurt, 76 portal trigger, 112 fire extinguish, and 5 and 22
    // chain break.
    String sound = age == 54 || age == 64 ? "minecraft:entity.skeleton.hurt" : age == 76 ? "minecraft:block.portal.trigger" : age == 112 ? "minecraft:block.fire.extinguish" : "minecraft:block.chain.break";
    // Heard within 80 blocks (6400 is 80 squared), three blocks above the entity; frame 112 uses
    // volume 0.65 and frames 54 and 64 use pitch 0.62, others 1.0 and 0.8.
    for (Object player : players(level(entity))) if (CastleEntities56.squared(entity, player) < 6400.0) HorrorDirector47.soundAt(player, sound, coord(entity, 0), coord(entity, 1) + 3.0, coord(entity, 2), age == 112 ? 0.65F : 1.0F, age == 54 || age == 64 ? 0.62F : 0.8F);
  }
  static List<?> players(Object level){ return (List<?>)call(level,"m_6907_|players");}
  static boolean target(Object player){ return isTarget(player); }
  /**
   * A target must be alive and neither spectator nor creative.
   */
  static boolean isTarget(Object player){ return Boolean.TRUE.equals(call(player,"m_6084_|isAlive"))&&!Boolean.TRUE.equals(call(player,"m_5833_|isSpectator"))&&!Boolean.TRUE.equals(call(player,"m_7500_|isCreative"));}
  /**
   * Starting from range squared means a player at or beyond range is never picked; returns null
   * when no target qualifies.
   */
  static Object nearest(Object entity,double range){ Object best=null; double bestDistance=range*range; for(Object player:players(level(entity))) if(isTarget(player)){ double distance=CastleEntities56.squared(entity,player); if(distance<bestDistance){bestDistance=distance;best=player;}} return best;}
  /**
   * Plays to players within 128 blocks (16384 is 128 squared) at the entity's position with pitch
   * 1.0.
   */
  static void sound(Object entity,String id,float volume){ for(Object player:players(level(entity)))if(CastleEntities56.squared(entity,player)<16384.0) HorrorDirector47.soundAt(player,id,coord(entity,0),coord(entity,1),coord(entity,2),volume,1.0F);}
  /**
   * Velocity is zeroed before and after so only the given displacement applies and no momentum
   * carries into later ticks.
   */
  static void move(Object entity,double x,double y,double z){call(entity,"m_20334_|setDeltaMovement",0.0,0.0,0.0);call(entity,"m_6478_|move",Reflect.stat("net.minecraft.world.entity.MoverType","SELF"),Reflect.make("net.minecraft.world.phys.Vec3",x,y,z));call(entity,"m_20334_|setDeltaMovement",0.0,0.0,0.0);}
  /**
   * Counts as moved when the summed axis displacement exceeds 0.005, since collision can shorten
   * or cancel the move.
   */
  static boolean attempt(Object entity,double x,double y,double z){double ox=coord(entity,0),oy=coord(entity,1),oz=coord(entity,2);move(entity,x,y,z);return Math.abs(coord(entity,0)-ox)+Math.abs(coord(entity,1)-oy)+Math.abs(coord(entity,2)-oz)>0.005;}
  // Steps toward the target, sidestepping or climbing when the direct move is blocked.
  static boolean seek(Object entity,double x,double y,double z,double speed){ double dx=x-coord(entity,0),dy=y-coord(entity,1),dz=z-coord(entity,2),length=Math.sqrt(dx*dx+dy*dy+dz*dz); if(length<=0.08){CastleEntities56.stop(entity);return false;} double step=Math.min(speed,length)/length,mx=dx*step,my=dy*step,mz=dz*step; boolean moved=attempt(entity,mx,my,mz); if(!moved&&Math.hypot(mx,mz)>0.02){moved=attempt(entity,-mz,0.05,mx); if(!moved)moved=attempt(entity,mz,0.05,-mx);} if(!moved&&y>coord(entity,1)+0.2)moved=attempt(entity,0.0,Math.min(0.4,speed),0.0); CastleEntities56.face(entity,dx,dz); return moved;}

  /**
   * Clamped to 0..1, e.g. 150 of 300 gives 0.5 and 400 of 300 gives 1.0; a zero or negative
   * maximum gives 0 instead of dividing.
   */
  public static float bossProgress(float health, float maxHealth) { return maxHealth<=0.0F?0.0F:Math.max(0.0F,Math.min(1.0F,health/maxHealth)); }
  public static boolean retired(String kind) { return kind.equals("hollow_guard419")||kind.equals("cursed_scribe419")||kind.equals("royal_crawler419");}
  /**
   * Retired kinds are discarded and reported handled; any non-dragon returns false. For the
   * dragon, a stored age of 9 becomes 10, is saved and pushed to setCastleClock56, then the boss
   * acts on the nearest target within 160 blocks, possibly null.
   */
  public static boolean entityTick(Object entity) { String kind=CastleEntities56.kind(entity); if(retired(kind)){call(entity,"m_146870_|discard");return true;} if(!kind.equals(DRAGON))return false; Object data=persistentData(entity); int age=CastleEntities56.integer(data,"castle419Age")+1; CastleEntities56.put(data,"castle419Age",age); call(entity,"setCastleClock56",age); dragon(entity,nearest(entity,160.0),age); return true;}
  /**
   * The bar reaches living players within 160 blocks (25600 is 160 squared), creative and
   * spectator included unlike isTarget. New players are added, players missing from this pass
   * removed, and the set replaced before progress is set from health.
   */
  static void dragon(Object boss,Object target,int age){DragonBoss422.tick(boss,target,age);}static void updateBar(Object boss){DragonAudio420.pulse(boss);Object bar=bars.computeIfAbsent(boss,y->Reflect.make("net.minecraft.server.level.ServerBossEvent",Reflect.staticCall("net.minecraft.network.chat.Component","m_237113_|literal","Vesper, the Unburied"),Reflect.stat("net.minecraft.world.BossEvent$BossBarColor","PURPLE"),Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay","NOTCHED_10")));Set<Object>found=new HashSet<>();for(Object player:players(level(boss)))if(Boolean.TRUE.equals(call(player,"m_6084_|isAlive"))&&CastleEntities56.squared(boss,player)<25600.0){found.add(player);if(!shown.computeIfAbsent(boss,y->new HashSet<>()).contains(player))call(bar,"m_6543_|addPlayer",player);}for(Object old:shown.computeIfAbsent(boss,y->new HashSet<>()))if(!found.contains(old))call(bar,"m_6539_|removePlayer",old);shown.put(boss,found);call(bar,"m_142711_|setProgress",bossProgress(((Number)call(boss,"m_21223_|getHealth")).floatValue(),((Number)call(boss,"m_21233_|getMaxHealth")).floatValue()));}
  /**
   * died handles every kind ending in "419" and returns true even without loot. For the dragon it
   * discards up to four minions whose ids sit under dragonMinion419_0 to _3; drops happen only
   * when OceanEntities54.loot allows.
   */
  public static void removed(Object boss) { DragonAudio420.stop(boss); Object bar=bars.remove(boss); if(bar!=null)call(bar,"m_7706_|removeAllPlayers");shown.remove(boss);}  public static boolean died(Object entity) { if(!CastleEntities56.kind(entity).endsWith("419"))return false; removed(entity);if(CastleEntities56.kind(entity).equals(DRAGON))for(int i=0;i<4;i++){Object minion=CastleEntities56.find(level(entity),CastleEntities56.string(persistentData(entity),"dragonMinion419_"+i));if(minion!=null)call(minion,"m_146870_|discard");} if(OceanEntities54.loot(level(entity))){ if(CastleEntities56.kind(entity).equals(DRAGON)){OceanEntities54.drop(entity,"minecraft:elytra",1);OceanEntities54.drop(entity,"sky_crystal",16);OceanEntities54.drop(entity,"minecraft:netherite_ingot",4);OceanEntities54.drop(entity,"minecraft:dragon_breath",8);}else OceanEntities54.drop(entity,"minecraft:bone",2);}return true;}

  /**
   * count and consume scan only slots 0 to 35. consume takes from the lowest matching slots until
   * the amount is covered, then marks the inventory changed.
   */
  static String block(Object level,int x,int y,int z){return call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getKey",call(call(level,"m_8055_|getBlockState",blockPos(x,y,z)),"m_60734_|getBlock")).toString();} static void set(Object level,int x,int y,int z,String id){call(level,"m_7731_|setBlock",blockPos(x,y,z),NaturalCave48.state(id),2);} static int count(Object inventory,String id){int n=0;for(int i=0;i<36;i++){Object s=call(inventory,"m_8020_|getItem",i);if(call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getKey",call(s,"m_41720_|getItem")).toString().equals(id))n+=((Number)call(s,"m_41613_|getCount")).intValue();}return n;} static void consume(Object inventory,String id,int amount){for(int i=0;i<36&&amount>0;i++){Object s=call(inventory,"m_8020_|getItem",i);if(call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getKey",call(s,"m_41720_|getItem")).toString().equals(id)){int n=Math.min(amount,((Number)call(s,"m_41613_|getCount")).intValue());call(s,"m_41774_|shrink",n);amount-=n;}}call(inventory,"m_6596_|setChanged");}
  /**
   * For site {100, 64, -30} the lodestone must be at (100, 189, -97), and day time modulo 24000
   * must be 13000 to 23000. Sky crystal ore must sit 4 blocks out on each axis, crying obsidian at
   * the four (±4, ±4) corners, and the castle boss must be won. The ledger is marked only after
   * the spawn succeeds, then offerings are consumed and the four ore blocks cleared.
   */
  public static boolean offerings(int stars,int crystals,int charges,int ingots){return stars>=1&&crystals>=8&&charges>=4&&ingots>=1;} public static void ritual(Object event) { Object player=call(event,"getEntity");if(!(EyeVillage417.serverPlayer(player)&&"minecraft:overworld".equals(EyeVillage417.dim(level(player)))))return; Object posObject=call(event,"getPos"); int x=((Number)call(posObject,"m_123341_|getX")).intValue(),y=((Number)call(posObject,"m_123342_|getY")).intValue(),z=((Number)call(posObject,"m_123343_|getZ")).intValue(); int[] site=CastleWorld56.site(player); if(site==null||x!=site[0]||y!=site[1]+125||z!=site[2]-67)return; Object item=call(player,"m_21120_|getItemInHand",call(event,"getHand")); if(!call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getKey",call(item,"m_41720_|getItem")).toString().equals("minecraft:nether_star"))return; Object level=level(player); Object ledger=ledgerTag(level); String key=siteKey(site)+"/dragon"; if(CastleEntities56.bool(ledger,key)||!CastleBoss56.won(level,site))return; long day=((Number)call(level,"m_46468_|getDayTime")).longValue()%24000L; if(day<13000L||day>23000L)return; if(!block(level,x,y,z).equals("minecraft:lodestone"))return; for(int[] a:new int[][]{{4,0},{-4,0},{0,4},{0,-4}})if(!block(level,x+a[0],y,z+a[1]).equals("ouvinte:sky_crystal_ore"))return; for(int a:new int[]{-4,4})for(int b:new int[]{-4,4})if(!block(level,x+a,y,z+b).equals("minecraft:crying_obsidian"))return; Object pack=call(player,"m_150109_|getInventory");if(!offerings(count(pack,"minecraft:nether_star"),count(pack,"ouvinte:sky_crystal"),count(pack,"minecraft:echo_shard"),count(pack,"minecraft:netherite_ingot")))return; Object dragon=CastleEntities56.spawn(level,DRAGON,x+.5,y+12,z+.5); if(dragon==null)return; CastleEntities56.put(ledger,key,true);saveLedger(level,ledger);consume(pack,"minecraft:nether_star",1);consume(pack,"ouvinte:sky_crystal",8);consume(pack,"minecraft:echo_shard",4);consume(pack,"minecraft:netherite_ingot",1);for(int[] a:new int[][]{{4,0},{-4,0},{0,4},{0,-4}})set(level,x+a[0],y,z+a[1],"minecraft:air");sound(dragon,"minecraft:entity.ender_dragon.growl",1.6f);}
  /**
   * Spawns at the ritual's spawn point, 12 above the lodestone, without ritual checks or ledger
   * marking; returns 1 on success and 0 otherwise as the command result.
   */
  public static int summon(Object player) { int[] site=CastleWorld56.site(player);if(site==null)return 0;return CastleEntities56.spawn(level(player),DRAGON,site[0]+.5,site[1]+137,site[2]-66.5)!=null?1:0;}
  /**
   * Always reports success to the command.
   */
  public static int giveBook(Object player) { call(player,"m_19983_|spawnAtLocation",book());return 1;}
  public static void playerTick(Object event) {
    if(WorldPeace452.suppress(event))return;
    // Only the END phase proceeds, so the work runs once per tick rather than twice.
    if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;
    // Repairs advance every tick in any dimension, ahead of the 40-tick throttle below.
    Object player=Reflect.field(event,"player");if(!EyeVillage417.serverPlayer(player))return;repairTick(player);
    // Pantry restocking runs only every 40 ticks and only in the overworld.
    Object level=level(player);if(EyeVillage417.time(player)%40L!=0L||!"minecraft:overworld".equals(EyeVillage417.dim(level)))return;
    int[] site=CastleWorld56.site(player);if(site==null||!CastleWorld56.inCastle(player))return;
    Object ledger=ledgerTag(level);boolean changed=false;String[] foods={"minecraft:bread","minecraft:apple","minecraft:potato","minecraft:carrot","minecraft:dried_kelp","minecraft:cooked_beef"};
    // Barrels sit at x+72, y+1 and z offsets 17, 20 … 32. An empty barrel gets 16 of its food in
    // slot 13, but a non-empty one is marked too, so each is handled once. Unloaded chunks,
    // non-barrels and missing containers stay unmarked and are retried.
    for(int i=0;i<6;i++){int x=site[0]+72,y=site[1]+1,z=site[2]+17+i*3;String key=siteKey(site)+"/pantry/"+i;if(CastleEntities56.bool(ledger,key)||!Boolean.TRUE.equals(call(level,"m_46805_|hasChunkAt",blockPos(x,y,z)))||!block(level,x,y,z).equals("minecraft:barrel"))continue;Object container=call(level,"m_7702_|getBlockEntity",blockPos(x,y,z));if(container!=null){if(Boolean.TRUE.equals(call(container,"m_7983_|isEmpty")))call(container,"m_6836_|setItem",13,EyeVillage417.item(foods[i],16));CastleEntities56.put(ledger,key,true);changed=true;}}
    // Saves only when at least one barrel was marked this pass.
    if(changed)saveLedger(level,ledger);
  }
  /**
   * world is the level at start; cursor is a flat index into the castle volume that only
   * increases.
   */
  static class Repair{Object world;int[] base;int cursor;Repair(Object world,int[] base){this.world=world;this.base=base;}}
  /**
   * The volume is 257 × 289 × 129 = 9,581,217 blocks, about 1170 ticks at 8192 per tick. Positions
   * that are unloaded, hold a block entity or differ from the base block are skipped and not
   * revisited, and a dimension change cancels the repair.
   */
  public static int upgrade(Object player){int[] site=CastleWorld56.site(player);if(site==null)return 0;repairs.put(EyeVillage417.id(player),new Repair(level(player),site));FleshJourney.command(player,"tellraw @s {\"text\":\"Castle lighting and rooms update started. Stay nearby. Existing containers and changed blocks are preserved.\",\"color\":\"gray\"}");return 1;}
  // Walks the castle volume in slices of 8192 blocks per tick, replacing untouched base blocks with their decorated form.
  static void repairTick(Object player){Repair repair=repairs.get(EyeVillage417.id(player));if(repair==null)return;if(level(player)!=repair.world){repairs.remove(EyeVillage417.id(player));return;}int w=257,d=289,total=w*d*129;for(int processed=0;processed<8192&&repair.cursor<total;processed++,repair.cursor++){int i=repair.cursor,x=i%w-128,z=i/w%d-144,y=i/(w*d);String old=CastleBase419.block(x,y,z),next=CastleDecor419.decorateBase431(old,x,y,z);if(Objects.equals(old,next)||next==null)continue;Object pos=blockPos(repair.base[0]+x,repair.base[1]+y,repair.base[2]+z);if(!Boolean.TRUE.equals(call(repair.world,"m_46805_|hasChunkAt",pos))||call(repair.world,"m_7702_|getBlockEntity",pos)!=null||!call(repair.world,"m_8055_|getBlockState",pos).equals(NaturalCave48.state(old)))continue;call(repair.world,"m_7731_|setBlock",pos,NaturalCave48.state(next),2);}if(repair.cursor>=total){repairs.remove(EyeVillage417.id(player));FleshJourney.command(player,"tellraw @s {\"text\":\"Loaded castle sections updated. Explore unloaded wings and run again if needed.\",\"color\":\"gray\"}");}}
  /**
   * Each node needs permission level 2. The proxy's run resolves the source's player and returns
   * the action's result; hashCode and equals use identity, and any other method returns the node
   * name.
   */
  static Object node(String name, ToIntFunction<Object> action) { Object b=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal",name);call(b,"requires",(Predicate<Object>)x->Boolean.TRUE.equals(call(x,"m_6761_|hasPermission",2)));Class<?> command=Reflect.type("com.mojang.brigadier.Command");Object c=Proxy.newProxyInstance(command.getClassLoader(),new Class[]{command},(p,method,args2)->method.getName().equals("run")?action.applyAsInt(call(call(args2[0],"getSource"),"m_81375_|getPlayerOrException")):method.getName().equals("hashCode")?System.identityHashCode(p):method.getName().equals("equals")?p==args2[0]:name);call(b,"executes",c);return b; }
  /**
   * Builds ouvinte castelo atualizar, ouvinte dragao and ouvinte ritual_livro; the ouvinte and
   * castelo levels have no executes of their own.
   */
  public static void commands(Object event) { Object root=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","ouvinte");Object castle=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","castelo");call(castle,"then",node("atualizar",CastleExpansion419::upgrade));call(root,"then",castle);call(root,"then",node("dragao",CastleExpansion419::summon));call(root,"then",node("ritual_livro",CastleExpansion419::giveBook));call(call(event,"getDispatcher"),"register",root);}

  /**
   * Only static members exist, so instances are blocked.
   */
  private CastleExpansion419() {}
}
