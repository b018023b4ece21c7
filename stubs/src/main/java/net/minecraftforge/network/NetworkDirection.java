// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection (not the real enum).
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT, LOGIN_TO_SERVER, LOGIN_TO_CLIENT }
