/*
 * Defines the integer cues and the Signal record that the server sends to one client over a
 * network channel that it looks up by reflection. register hooks encode, decode and handle into
 * that channel once, as message index 6 travelling server to client. send builds and sends a
 * Signal to a player, and only does so on the server side. On the receiving side, decode rebuilds
 * the Signal and handle passes any nonzero cue to the client handler class on the context's work
 * queue.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Server-to-client cues, sent as plain integers. An unknown cue becomes 0 and
 * is ignored before it reaches the client handler.
 */
public final class HorrorSignals47 {
    public static final int QUESTION = 1;
    public static final int CLOSE_EYES = 2;
    public static final int WHO_AM_I = 3;
    public static final int DISTORT = 4;
    public static final int RESET = 5;
    public static final int SILENCE = 6;
    public static final int DREAM_DOUBLE = 7;
    public static final int MEMORY = 8;
    public static final int GARDEN_CLOSE = 9;
    public static final int GARDEN_OPEN = 10;
    public static final int GARDEN_MUSIC = 11;

    public record Signal(int cue, int duration, int seed) {
        public Signal(int cue, int duration, int seed) {
            // Any cue outside 1 to 13 becomes 0, which both send and handle drop; 12 and 13 drive
            // DragonMusic420.
            this.cue = cue >= QUESTION && cue <= 13 ? cue : 0;
            // Duration is clamped into 0 to 1200, so -5 becomes 0 and 5000 becomes 1200; decode
            // goes through this constructor too, so received values are clamped again.
            this.duration = Math.max(0, Math.min(1_200, duration));
            this.seed = seed;
        }
    }

    private static Object channel() {
        return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL");
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        // The casts fix the functional interface type of each method reference, and the argument
        // order is index, message class, encoder, decoder, handler, then the allowed direction.
        Reflect.call(channel(), "registerMessage", Integer.valueOf(6), Signal.class,
                (BiConsumer<Signal, Object>) HorrorSignals47::encode,
                (Function<Object, Signal>) HorrorSignals47::decode,
                (BiConsumer<Signal, Supplier>) HorrorSignals47::handle,
                Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
        // The flag is set only after registerMessage returns, so if that call throws, a later
        // register call tries again; synchronized keeps two threads from registering twice.
        registered = true;
    }

    public static void encode(Signal signal, Object buffer) {
        Reflect.call(buffer, "writeInt", Integer.valueOf(signal.cue()));
        Reflect.call(buffer, "writeInt", Integer.valueOf(signal.duration()));
        Reflect.call(buffer, "writeInt", Integer.valueOf(signal.seed()));
    }

    public static Signal decode(Object buffer) {
        // Java evaluates arguments left to right, so the three reads happen in the order cue,
        // duration, seed, which matches the order that encode writes them.
        return new Signal(integer(buffer), integer(buffer), integer(buffer));
    }

    private static int integer(Object buffer) {
        return ((Number) Reflect.call(buffer, "readInt")).intValue();
    }

    public static void handle(Signal signal, Supplier<?> supplier) {
        Object context = supplier.get();
        // The direction check drops a Signal that arrives any other way than server to client.
        if (signal.cue() != 0 && Reflect.call(context, "getDirection") == Reflect.stat(
                "net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")) {
            Reflect.call(context, "enqueueWork", (Runnable) () ->
                    Reflect.staticCall("com.talvalor.ouvinte.flesh.client.HorrorClient47", "signal", signal));
        }
        // The packet is marked handled even when it is dropped.
        Reflect.call(context, "setPacketHandled", Boolean.TRUE);
    }

    public static void send(Object player, int cue, int duration, int seed) {
        // Returns without sending when the player's level reports that it is client side.
        if ((Boolean) Reflect.field(Reflect.call(player, "m_9236_|level"), "f_46443_|isClientSide")) {
            return;
        }
        Signal signal = new Signal(cue, duration, seed);
        // Checking after construction catches out-of-range cues, which the record has already
        // turned into 0, so they are never sent.
        if (signal.cue() == 0) {
            return;
        }
        // The PLAYER distributor target is given a supplier that returns this one player.
        Object target = Reflect.call(Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"),
                "with", (Supplier<Object>) () -> player);
        Reflect.call(channel(), "send", target, signal);
    }

    private static boolean registered;

    private HorrorSignals47() {
    }
}
