// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket (not the real class): one block shown to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;
    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) { this.pos = pos; this.blockState = blockState; }
    /** getPos */
    public BlockPos m_131749_() { return pos; }
    /** getBlockState */
    public BlockState m_131748_() { return blockState; }
    @Override public String toString() { return "BlockUpdate{" + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " -> " + blockState + "}"; }
}
