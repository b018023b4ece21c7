// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent (not the real class): the Context a message handler gets, for the side that receives it.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction; private final ServerPlayer sender; private boolean packetHandled;
        public Context(NetworkDirection direction, ServerPlayer sender) { this.direction = direction; this.sender = sender; }
        public NetworkDirection getDirection() { return direction; }
        /** The player who sent a server-bound message; null on the client. */
        public ServerPlayer getSender() { return sender; }
        /** Client and server share this process and thread, so queued work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) { runnable.run(); return CompletableFuture.completedFuture(null); }
        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
        public boolean getPacketHandled() { return packetHandled; }
    }
}
