/*
 * Sends a per-player snapshot of the drowned expanse from server to client: the dimension, an
 * encounter stage from 0 to 3, and a music track. register adds Signal as message 7 on a channel
 * found by reflection, wiring encode, decode and handle. sync builds a Signal for a player in that
 * dimension and sends it to that player alone. A weak map holds the last snapshot sent to each
 * player so that repeats can be skipped. On the client, handle queues the signal onto the main
 * thread for a client-side receiver.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class OceanClientSync54 {
    /**
     * Last snapshot sent to one player, with the game tick at which it was sent.
     */
    private record Sent(int stage, String music, long tick) {}

    /**
     * Weak keys let a player's entry disappear once the player object is gone, so this map does
     * not keep players alive.
     */
    private static final Map<Object, Sent> SENT = new WeakHashMap<>();
    private static boolean registered;

    public record Signal(String dimension, int stage, String music) {
        public Signal(String dimension, int stage) {
            // Stage 2 gets the leviath track and any other stage gets the empty track, so
            // Signal(dim, 1) carries music "".
            this(dimension, stage, stage == 2 ? "leviath_battle54" : "");
        }

        public Signal {
            // Decode also builds its result through this constructor, so received packets get the
            // same checks as outgoing ones.
            if (!"ouvinte:drowned_expanse".equals(dimension) || stage < 0 || stage > 3)
                throw new IllegalArgumentException("Invalid ocean snapshot");
            java.util.Set<String> tracks = java.util.Set.of("", "leviath_battle54", "mosasaurus_battle55", "megalodon_battle55");
            if (!tracks.contains(music))
                throw new IllegalArgumentException("Invalid encounter music");
            // Only the declared encounter tracks are accepted.
        }
    }

    private static Object channel() { return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL"); }

    public static synchronized void register() {
        if (registered) return;
        // Uses message id 7 and a client-bound direction; the three method references handle
        // writing, reading and receiving.
        Reflect.call(channel(), "registerMessage", 7, Signal.class, (BiConsumer<Signal, Object>)
                OceanClientSync54::encode, (Function<Object, Signal>) OceanClientSync54::decode,
                (BiConsumer<Signal, Supplier>) OceanClientSync54::handle,
                Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
        // The flag is set only after the call returns, so a registration that throws can be tried
        // again.
        registered = true;
    }

    public static void encode(Signal signal, Object buf) {
        // Fields must be written in the same order decode reads them; the dimension may be up to
        // 64 characters and the music up to 48.
        Reflect.call(buf, "m_130072_|writeUtf", signal.dimension(), 64);
        Reflect.call(buf, "writeInt", signal.stage());
        Reflect.call(buf, "m_130072_|writeUtf", signal.music(), 48);
    }
    public static Signal decode(Object buf) {
        return new Signal(
                (String) Reflect.call(buf, "m_130136_|readUtf", 64),
                ((Number) Reflect.call(buf, "readInt")).intValue(),
                (String) Reflect.call(buf, "m_130136_|readUtf", 48));
    }
    public static void handle(Signal signal, Supplier<?> supplier) {
        Object context = supplier.get();
        // Work is queued only for packets arriving on the client, but the packet is marked handled
        // in every case.
        if (Reflect.call(context, "getDirection") == Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT"))
            Reflect.call(context, "enqueueWork", (Runnable) () ->
                    Reflect.staticCall("com.talvalor.ouvinte.flesh.client.OceanClient54", "signal", signal));
        Reflect.call(context, "setPacketHandled", true);
    }

    public static void sync(Object player, int stage) {
        Object level = Reflect.call(player, "m_9236_|level");
        // Gives the namespaced dimension id as text, for example "ouvinte:drowned_expanse".
        String dimension = Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
        if (!"ouvinte:drowned_expanse".equals(dimension)) return;
        long tick = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
        // Worked example: if stage 1 with the same music was sent at tick 100, calls up to tick
        // 159 are skipped and tick 160 resends. A tick earlier than 100 also resends.
        Sent previous = SENT.get(player);
        // Stage 2 always forces the leviath track; other stages take the current boss combat
        // music.
        String music = stage == 2
                ? "leviath_battle54"
                : OceanBosses55.combatMusic(player);
        // An unchanged snapshot is not resent within 60 ticks.
        if (previous != null && previous.stage() == stage && previous.music().equals(music)
                && tick >= previous.tick() && tick - previous.tick() < 60) return;
        // The PLAYER target delivers the packet only to this player's connection.
        Object target = Reflect.call(Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"),
                "with", (Supplier<Object>) () -> player);
        Reflect.call(channel(), "send", target, new Signal(dimension, stage, music));
        // The entry is stored after sending, so the 60-tick window counts from the last actual
        // send.
        SENT.put(player, new Sent(stage, music, tick));
    }
    private OceanClientSync54() {}
}
