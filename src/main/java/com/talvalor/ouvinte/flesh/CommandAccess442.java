/*
 * Widens every node under the ouvinte command root so that the singleplayer host passes. Other
 * sources still need the node's own requirement, and on the root itself they also need permission
 * level 2. Wrapping runs at command registration with lowest priority, at server start, at the end
 * of any server tick where the dispatcher object has changed, and at each login. A login also
 * resends the command tree to that player. WRAPPERS keeps repeated passes from stacking wrappers.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.brigadier.tree.CommandNode;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Lets the singleplayer host use the ouvinte commands whatever their permission level. */
public final class CommandAccess442 {
  /**
   * Keeps register from adding its listeners a second time.
   */
  static boolean registered;
  /**
   * The requirements this class installed, held weakly so nodes of discarded dispatchers can be
   * collected. A node whose requirement is one of them is not wrapped twice.
   */
  private static final Set<Predicate<Object>> WRAPPERS = Collections.newSetFromMap(new WeakHashMap<>());
  /**
   * Dispatcher from the last successful refresh, compared by identity on each tick to detect a
   * replaced one.
   */
  static Object lastDispatcher;

  /**
   * Returns false when the source has no entity, the server is not singleplayer, or there is no
   * singleplayer profile. Otherwise it compares the profile id with the entity's UUID.
   */
  public static boolean owner(Object source) {
    Object server=Chronicles432.c(source,"m_81377_|getServer"), player=Chronicles432.c(source,"m_81373_|getEntity");
    if (player==null || !Boolean.TRUE.equals(Chronicles432.c(server,"m_129792_|isSingleplayer"))) return false;
    Object profile=Chronicles432.c(server,"m_236731_|getSingleplayerProfile");
    return profile!=null && Chronicles432.c(profile,"getId").equals(Chronicles432.c(player,"m_20148_|getUUID"));
  }
  /**
   * Because && binds tighter than ||, the wrapped check reads (original rule and root level check)
   * or host, so the host passes even when the original rule fails.
   */
  static void wrap(CommandNode<Object> node)throws ReflectiveOperationException{
    // Replaces the private requirement field. The new check keeps the original rule, holds the
    // ouvinte root to level 2 whichever class registered it first, and additionally admits the host.
    if(!WRAPPERS.contains(node.getRequirement())){Predicate<Object> old=node.getRequirement(); Field f=CommandNode.class.getDeclaredField("requirement"); f.setAccessible(true); Predicate<Object> wrapped=src->old.test(src)&&(!"ouvinte".equals(node.getName())||Boolean.TRUE.equals(Chronicles432.c(src,"m_6761_|hasPermission",2)))||owner(src); WRAPPERS.add(wrapped); f.set(node,wrapped);}
    // Recursion continues below nodes that were already wrapped, so children added later under an
    // old node still get wrapped.
    for(CommandNode<?> c:node.getChildren()){@SuppressWarnings("unchecked") CommandNode<Object> child=(CommandNode<Object>)c; wrap(child);}
  }
  /** Listener for Forge's `RegisterCommandsEvent`. */
  public static void commands(Object event) { try{
    // When no ouvinte root exists, getChild yields null and nothing is wrapped.
    @SuppressWarnings("unchecked") CommandNode<Object> root=(CommandNode<Object>)Chronicles432.c(Chronicles432.c(Chronicles432.c(event,"getDispatcher"),"getRoot"),"getChild","ouvinte");
    if(root!=null)wrap(root);
  }catch(ReflectiveOperationException e){throw new IllegalStateException(e);} }
  /**
   * lastDispatcher is recorded only after wrapping succeeds; reflective failures are rethrown
   * unchecked.
   */
  static void refresh(Object server){Object dispatcher=Chronicles432.c(Chronicles432.c(server,"m_129892_|getCommands"),"m_82094_|getDispatcher"); try{ @SuppressWarnings("unchecked") CommandNode<Object> root=(CommandNode<Object>)Chronicles432.c(Chronicles432.c(dispatcher,"getRoot"),"getChild","ouvinte"); if(root!=null)wrap(root); lastDispatcher=dispatcher; }catch(ReflectiveOperationException e){throw new IllegalStateException(e);}}
  /**
   * The tick listener acts only in the END phase. The login listener refreshes first and then
   * sends commands, so the client receives the tree with the widened requirements.
   */
  public static void register(){if(registered)return; registered=true; Object bus=Reflect.stat("net.minecraftforge.common.MinecraftForge","EVENT_BUS"), p=Reflect.stat("net.minecraftforge.eventbus.api.EventPriority","LOWEST"); try{Chronicles432.c(bus,"addListener",p,false,Class.forName("net.minecraftforge.event.RegisterCommandsEvent"),(Consumer<Object>)CommandAccess442::commands);}catch(ClassNotFoundException e){throw new IllegalStateException(e);} Chronicles432.on("net.minecraftforge.event.server.ServerStartingEvent",e->refresh(Chronicles432.c(e,"getServer"))); Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent",e->{if(!"END".equals(String.valueOf(Reflect.field(e,"phase")))) return; Object server=Chronicles432.c(e,"getServer"), dispatcher=Chronicles432.c(Chronicles432.c(server,"m_129892_|getCommands"),"m_82094_|getDispatcher"); if(dispatcher!=lastDispatcher)refresh(server);}); Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedInEvent",e->{Object p2=Chronicles432.c(e,"getEntity"), server=Chronicles432.c(Chronicles432.world(p2),"m_7654_|getServer"); refresh(server); Chronicles432.c(Chronicles432.c(server,"m_129892_|getCommands"),"m_82095_|sendCommands",p2);});}
}
