// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel (not the real class): messages are encoded, decoded and handled in this process, on the receiving side's behalf.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    /** Launcher hooks (not Forge): the player whose client sends server-bound messages, and whether a player's client is the one in this process. */
    public static volatile Supplier<ServerPlayer> localPlayer = SimpleChannel::firstPlayer;
    public static volatile Predicate<ServerPlayer> hasClient = p -> true;

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}
    private final ResourceLocation name; private final String version; private final boolean accepted;
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();
    /** Keyed by the discriminator byte the index is sent as (index & 0xFF), as the receiving side reads it. */
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // Both predicates are tested against this channel's own version, and a refusal only drops
        // later sends; Forge tests the other side's version during the handshake and refuses the
        // connection.
        this.name = name; this.version = version; this.accepted = clientAccepted.test(version) && serverAccepted.test(version);
        if (!accepted) host.Log.print("packet", name + ": channel version " + version + " refused");
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index & 0xFF, m) != null) throw new IllegalArgumentException(name + ": message index " + index + " registered twice");
        byType.put(messageType, m);
    }

    public <M> void sendToServer(M message) { ServerPlayer sender = localPlayer.get(); deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, sender == null ? "server" : "server from " + sender.m_36316_().getName()); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) { sendToServer(message); return; }
        for (ServerPlayer p : target.players()) if (hasClient.test(p)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, "client of " + p.m_36316_().getName());
    }

    /**
     * The direction argument is ignored: the message always goes to the player's client as
     * PLAY_TO_CLIENT, whereas Forge builds the packet for the direction it is given.
     */
    public <M> void sendTo(M message, ServerPlayer player, NetworkDirection direction) { send(PacketDistributor.PLAYER.with(() -> player), message); }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, String to) {
        String what = name + " " + message.getClass().getSimpleName();
        if (!accepted) { host.Log.print("packet", what + " -> " + to + ": dropped, channel refused"); return; }
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        Message<M> received = (Message<M>) byIndex.get((int) buf.readUnsignedByte());
        if (received.direction().isPresent() && received.direction().get() != direction) { host.Log.print("packet", what + " -> " + to + ": dropped, wrong side"); return; }
        M copy = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the sender's thread, unlike Forge, which runs it on the
        // receiving side's network thread once the packet arrives.
        received.handler().accept(copy, () -> context);
        host.Log.print("packet", what + " -> " + to + (context.getPacketHandled() ? " (handled)" : " (not handled)"));
    }

    private static ServerPlayer firstPlayer() { MinecraftServer s = ServerLifecycleHooks.getCurrentServer(); return s == null || s.m_6846_().m_11314_().isEmpty() ? null : s.m_6846_().m_11314_().get(0); }
}
