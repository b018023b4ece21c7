// Stand-in for Forge 47's net.minecraftforge.event.server.ServerAboutToStartEvent (not the real class): posted by the stand-in server's lifecycle.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent { public ServerAboutToStartEvent(MinecraftServer server) { super(server); } }
