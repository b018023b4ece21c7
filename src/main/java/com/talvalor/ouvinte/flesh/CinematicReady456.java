/*
 * Holds the epilogue (scene 7) until the client acknowledges the shot it was sent. begin records
 * the expected shot per fight owner, and the client answers through send. The network handler
 * queues accept onto the server thread, and a matching reply clears the wait and signals the
 * fight. While an entry exists, ready is false and waitTick counts ticks, ending the fight after
 * 1200; close drops the entry.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Holds the epilogue until the client acknowledges the scene it was sent, and gives up after a timeout. */
public final class CinematicReady456 {
  public record Ready(String session, int shot) {}
  /**
   * Keyed by fight owner with one pending shot each; a later begin replaces the entry and restarts
   * its tick count at zero.
   */
  static final Map<UUID, Pending> WAIT = new HashMap<>();
  static final class Pending { final int shot; int ticks; Pending(int s) { shot = s; } }

  static void register() {
    // Message id 456 only goes from client to server, and the session string is limited to 64
    // characters on both write and read. The handler captures the sender before queueing accept
    // for the main thread.
    Chronicles432.c(FinalNet448.channel(), "registerMessage", 456, Ready.class, (BiConsumer<Ready,Object>)(m,b) -> {
      Chronicles432.c(b,"m_130072_|writeUtf", m.session(), 64); Chronicles432.c(b,"writeInt", m.shot());
    }, (Function<Object,Ready>)b -> new Ready((String)Chronicles432.c(b,"m_130136_|readUtf", 64), ((Number)Chronicles432.c(b,"readInt")).intValue()),
    (BiConsumer<Ready,Supplier>)(m,s) -> { Object ctx=s.get(), sender=Chronicles432.c(ctx,"getSender"); Chronicles432.c(ctx,"enqueueWork",(Runnable)() -> accept(sender,m)); Chronicles432.c(ctx,"setPacketHandled",true); },
    Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection","PLAY_TO_SERVER")));
  }
  public static void send(String session, int shot) { Chronicles432.c(FinalNet448.channel(),"sendToServer",new Ready(session,shot)); }
  static void begin(FinalBoss448.Fight f, int shot) { WAIT.put(f.owner,new Pending(shot)); }
  /**
   * Any scene other than 7 counts as ready, so only the epilogue ever waits.
   */
  static boolean ready(FinalBoss448.Fight f) { return f.scene!=7 || !WAIT.containsKey(f.owner); }
  static void accept(Object player, Ready m) {
    if (player == null) return; FinalBoss448.Fight f=FinalBoss448.fight(player);
    // Stale replies are dropped: the fight must be live and in scene 7, with the same session id
    // and the player still in the fight's world.
    if (f==null||f.ended||f.scene!=7||!f.id.equals(m.session())||Chronicles432.world(player)!=f.world) return;
    // The reply must match the pending shot and also the shot Epilogue454 derives from the current
    // scene age. With shot 3 pending but the age now mapping to 4, the reply is ignored and the
    // wait continues.
    Pending p=WAIT.get(f.owner); if (p!=null && p.shot==m.shot() && Epilogue454.index(f.sceneAge)==m.shot()) { WAIT.remove(f.owner); FinalBoss448.signal(f); }
  }
  /**
   * The counter is pre-incremented, so the 1201st tick with an entry still pending ends the fight
   * with the flag true.
   */
  static void waitTick(FinalBoss448.Fight f) { Pending p=WAIT.get(f.owner); if (p!=null&&++p.ticks>1200) { System.err.println("Ouvinte: epilogue viewer did not acknowledge scene "+p.shot+"; returning safely."); FinalBoss448.end(f,true); } }
  static void close(FinalBoss448.Fight f) { WAIT.remove(f.owner); }
}
