// Stand-in for Forge 47's net.minecraftforge.server.ServerLifecycleHooks (not the real class): the one running server, set by the stand-in launcher.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;
    public static MinecraftServer getCurrentServer() { return currentServer; }
    /** Not in Forge's public API: the launcher sets the server when it starts and clears it when it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
