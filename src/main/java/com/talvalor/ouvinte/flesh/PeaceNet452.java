package com.talvalor.ouvinte.flesh;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Tells a client whether its world is liberated (message id 452 on the mod's channel, server to client). */
public final class PeaceNet452 {
    public record State(boolean free) {}
    static boolean registered;

    public static void register() {
        // Guard so the channel does not get message id 452 twice.
        if (registered) return;
        registered = true;
        Chronicles432.c(FinalNet448.channel(), "registerMessage", 452, State.class,
            (BiConsumer<State, Object>) (m, b) -> Chronicles432.c(b, "writeBoolean", m.free()),
            (Function<Object, State>) b -> new State((Boolean) Chronicles432.c(b, "readBoolean")),
            (BiConsumer<State, Supplier<?>>) PeaceNet452::handle,
            Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
    }
    static void handle(State state, Supplier<?> supplier) {
        Object ctx = supplier.get();
        // The client class is named as a string, as FinalNet448 does, and runs on the main thread.
        if (Chronicles432.c(ctx, "getDirection") == Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT"))
            Chronicles432.c(ctx, "enqueueWork", (Runnable) () -> Reflect.staticCall("com.talvalor.ouvinte.flesh.client.PeaceClient452", "apply", state.free()));
        Chronicles432.c(ctx, "setPacketHandled", true);
    }
    /**
     * Sends this server's current state to one player: true once the world is liberated.
     */
    public static void send(Object player) {
        Chronicles432.c(FinalNet448.channel(), "send", Chronicles432.c(Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"), "with", (Supplier<Object>) () -> player), new State(WorldPeace452.blocked()));
    }

    private PeaceNet452() {}
}
