// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl (not the real class): a player's connection; packets sent through it are printed, not sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final MinecraftServer server;
    /** clientIsFloating */
    private boolean f_9736_;
    /** aboveGroundTickCount */
    private int f_9737_;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.f_9743_ = player; player.f_8906_ = this; }
    /** send */
    public void m_9829_(Packet<?> packet) { host.Log.print("packet", f_9743_.m_7755_().getString() + " <- " + packet); }
    /** teleport: the player is put there and told so */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); m_9829_(new Packet<>() { @Override public String toString() { return String.format(java.util.Locale.ROOT, "PlayerPosition{%.2f %.2f %.2f}", x, y, z); } }); }
    /** disconnect */
    public void m_9942_(net.minecraft.network.chat.Component reason) { host.Log.print("chat", f_9743_.m_7755_().getString() + " disconnected: " + reason.getString()); server.m_6846_().m_11286_(f_9743_); }
}
