// Stand-in for Minecraft 1.20.1's net.minecraft.network.PacketListener (not the real class): the side a packet is handled on.
package net.minecraft.network;

public interface PacketListener {}
