// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (not the real class): a message to one side; here packets are only described, not sent over a wire.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** write */
    default void m_5779_(FriendlyByteBuf buffer) {}
    /** handle */
    default void m_5797_(T handler) {}
}
