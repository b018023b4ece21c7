// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener (not the real class): the tab list of players the client knows.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Adds a player to the list (the server's player-info packet does this in the real game). */
    public void add(UUID id) { players.putIfAbsent(id, new PlayerInfo(id)); }
    public void remove(UUID id) { players.remove(id); }
    /** getPlayerInfo */
    public PlayerInfo m_104949_(UUID id) { return players.get(id); }
}
