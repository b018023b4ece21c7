/*
 * Defines the one server-to-client message that carries the cinematic state and registers it as
 * message id 448 on the shared channel. encode and decode fix its wire layout, and handle passes
 * each decoded signal to the client on its work queue. send delivers it to a single player.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class FinalNet448 {
    public record Signal(String session, int phase, int scene, int age, int voice, int serial, int ttl, boolean active, String dimension, double originX, double ground, int tour, int elapsed, boolean sceneReady) {}
    static boolean registered;

    public static void listen(String event, Consumer<Object> action) { Chronicles432.on(event, action); }
    public static Object channel() { return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL"); }

    public static void register() {
        // The registered flag makes repeated calls a no-op, so id 448 and CinematicReady456 are
        // registered once.
        if (registered) return;
        registered = true;
        Chronicles432.c(channel(), "registerMessage", 448, Signal.class,
            (BiConsumer<Signal, Object>) FinalNet448::encode,
            (Function<Object, Signal>) FinalNet448::decode,
            (BiConsumer<Signal, Supplier<?>>) FinalNet448::handle,
            Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
        CinematicReady456.register();
    }
    static void encode(Signal s, Object buf) {
        // Field order here must match decode exactly: session (max 64), six ints, active,
        // dimension (max 96), two doubles, two ints, sceneReady.
        Chronicles432.c(buf, "m_130072_|writeUtf", s.session, 64);
        for (int v : new int[]{s.phase, s.scene, s.age, s.voice, s.serial, s.ttl}) Chronicles432.c(buf, "writeInt", v);
        Chronicles432.c(buf, "writeBoolean", s.active); Chronicles432.c(buf, "m_130072_|writeUtf", s.dimension, 96);
        Chronicles432.c(buf, "writeDouble", s.originX); Chronicles432.c(buf, "writeDouble", s.ground); Chronicles432.c(buf, "writeInt", s.tour); Chronicles432.c(buf, "writeInt", s.elapsed); Chronicles432.c(buf, "writeBoolean", s.sceneReady);
    }
    static Signal decode(Object buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in the order
        // encode wrote them.
        return new Signal((String) Chronicles432.c(buf, "m_130136_|readUtf", 64), read(buf), read(buf), read(buf), read(buf), read(buf), read(buf),
            (Boolean) Chronicles432.c(buf, "readBoolean"), (String) Chronicles432.c(buf, "m_130136_|readUtf", 96), ((Number) Chronicles432.c(buf, "readDouble")).doubleValue(), ((Number) Chronicles432.c(buf, "readDouble")).doubleValue(), read(buf), read(buf), (Boolean) Chronicles432.c(buf, "readBoolean"));
    }
    static int read(Object buf) { return ((Number) Chronicles432.c(buf, "readInt")).intValue(); }
    static void handle(Signal signal, Supplier<?> supplier) {
        Object ctx = supplier.get();
        // Only client-bound packets are acted on; the client's signal method is reached by name on
        // the work queue, and the packet is marked handled either way.
        if (Chronicles432.c(ctx, "getDirection") == Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT"))
            Chronicles432.c(ctx, "enqueueWork", (Runnable) () -> Reflect.staticCall("com.talvalor.ouvinte.flesh.client.FinalClient448", "signal", signal));
        Chronicles432.c(ctx, "setPacketHandled", true);
    }
    public static void send(Object player, Signal signal) {
        // PacketDistributor.PLAYER targets only the given player.
        Chronicles432.c(channel(), "send", Chronicles432.c(Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"), "with", (Supplier<Object>) () -> player), signal);
    }
}
