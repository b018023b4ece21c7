/*
 * Keeps each player's client informed of castle music phase, encounter id and whether the player
 * is in the castle, sent as server-to-client Signal packets over a reflected network channel.
 * register installs encode, decode and handle on that channel. playerTick calls sync at the END
 * phase of each server-side tick in the overworld. sync builds a snapshot from CastleBoss56 and
 * CastleWorld56 and sends it only when it differs from the last one sent to that player or is 60
 * or more ticks old. The last send is kept in SENT.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class CastleClientSync56 {
  public static final String DIM = "minecraft:overworld";

  /**
   * Sentinel encounter id: Signal requires it exactly when phase is 0, and sync uses it whenever
   * no phase is active.
   */
  public static final UUID NONE = new UUID(0L, 0L);

  /**
   * Last snapshot and tick sent to each player, which sync compares against to skip repeats;
   * entries are weak, so they go away once the player object is otherwise unreachable.
   */
  private static final Map<Object, Sent> SENT = new WeakHashMap<>();

  public record Signal(String dimension, UUID encounter, int phase,
      boolean quiet, long sequence) {

    /**
     * Any snapshot breaking these rules throws, so a malformed packet also fails in decode; for
     * example, phase 2 with NONE throws, and so does phase 0 with a real id.
     */
    public Signal {
      Objects.requireNonNull(encounter);
      if (!DIM.equals(dimension) || phase < 0 || phase > 3 || sequence < 0L) {
        throw new IllegalArgumentException(
            "Invalid castle presentation snapshot");
      }
      if ((phase == 0) != NONE.equals(encounter)) {
        throw new IllegalArgumentException(
            "Invalid castle presentation snapshot");
      }
    }
  }

  private record Sent(Signal signal, long tick) {
  }

  private static boolean registered;

  private static Object channel() {
    return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL");
  }

  public static synchronized void register() {
    if (registered) {
      return;
    }
    // Message index 8 and the client-bound direction are fixed here, and encode and decode must
    // keep the same field order.
    Reflect.call(channel(), "registerMessage", 8, Signal.class,
        (BiConsumer<Signal, Object>) CastleClientSync56::encode,
        (Function<Object, Signal>) CastleClientSync56::decode,
        (BiConsumer<Signal, Supplier>) CastleClientSync56::handle,
        Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection",
            "PLAY_TO_CLIENT")));
    registered = true;
  }

  public static void encode(Signal signal, Object buf) {
    Reflect.call(buf, "m_130072_|writeUtf", signal.dimension(), 32);
    Reflect.call(buf, "writeLong", signal.encounter().getMostSignificantBits());
    Reflect.call(buf, "writeLong", signal.encounter().getLeastSignificantBits());
    Reflect.call(buf, "writeInt", signal.phase());
    Reflect.call(buf, "writeBoolean", signal.quiet());
    Reflect.call(buf, "writeLong", signal.sequence());
  }

  public static Signal decode(Object buf) {
    // Reads fields in the order encode writes them: dimension (same 32 bound), UUID most then
    // least significant bits, phase, quiet, sequence.
    String dimension = (String) Reflect.call(buf, "m_130136_|readUtf", 32);
    UUID encounter = new UUID(
        ((Number) Reflect.call(buf, "readLong")).longValue(),
        ((Number) Reflect.call(buf, "readLong")).longValue());
    int phase = ((Number) Reflect.call(buf, "readInt")).intValue();
    boolean quiet = (Boolean) Reflect.call(buf, "readBoolean");
    long sequence = ((Number) Reflect.call(buf, "readLong")).longValue();
    return new Signal(dimension, encounter, phase, quiet, sequence);
  }

  public static void handle(Signal signal, Supplier<?> supplier) {
    Object context = supplier.get();
    Object client = Reflect.stat(
        "net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT");
    // Work is queued only for client-bound delivery, but the packet is marked handled either way.
    if (Reflect.call(context, "getDirection") == client) {
      Reflect.call(context, "enqueueWork", (Runnable) () -> Reflect.staticCall(
          "com.talvalor.ouvinte.flesh.client.CastlePresentation56", "signal",
          signal));
    }
    Reflect.call(context, "setPacketHandled", true);
  }

  public static void playerTick(Object event) {
    if (!String.valueOf(Reflect.field(event, "phase")).equals("END")) {
      return;
    }
    Object player = Reflect.field(event, "player");
    Object level = Reflect.call(player, "m_9236_|level");
    if (Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))) {
      return;
    }
    if (!DIM.equals(Reflect.call(Reflect.call(level, "m_46472_|dimension"),
        "m_135782_|location").toString()
  )) {
      // Forgetting the record makes the next overworld sync treat the player as never sent.
      SENT.remove(player);
      return;
    }
    sync(player);
  }

  public static void sync(Object player) {
    Object level = Reflect.call(player, "m_9236_|level");
    long tick =
        ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    if (tick < 0L) {
      return;
    }
    boolean alive =
        Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"));
    boolean spectator =
        Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
    // Dead or spectating players get phase 0, which also forces the NONE encounter below.
    int phase = alive && !spectator ? CastleBoss56.musicPhase(player) : 0;
    UUID encounter =
        phase > 0 ? UUID.fromString(CastleBoss56.musicEncounter(player)) : NONE;
    boolean inCastle = CastleWorld56.inCastle(player);
    Signal signal = new Signal(DIM, encounter, phase, inCastle, tick);
    Sent sent = SENT.get(player);
    // Nothing goes out until there is a phase or the player is in the castle; once a record
    // exists, the empty state is sent too.
    if (sent == null && !inCastle && phase == 0) {
      return;
    }
    // Unchanged snapshots are repeated every 60 ticks: sent at 100, ticks 101 to 159 return here
    // and 160 sends; a tick earlier than the recorded one also sends.
    if (sent != null && sent.signal.encounter().equals(encounter)
        && sent.signal.phase() == phase && sent.signal.quiet() == inCastle
        && tick >= sent.tick && tick - sent.tick < 60L) {
      return;
    }
    Object target = Reflect.call(
        Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"),
        "with", (Supplier<Object>) () -> player);
    Reflect.call(channel(), "send", target, signal);
    SENT.put(player, new Sent(signal, tick));
  }

  private CastleClientSync56() {
  }
}
