// Stand-in for Forge 47's net.minecraftforge.network.NetworkHooks (not the real class): only the spawn-packet hook the mod's entities return.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** Client and server share one process and one world view here, so no spawn packet is ever sent and none is built: this answers null. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }
}
