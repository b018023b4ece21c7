// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (not the real class): the players online, kept for real.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** placeNewPlayer, without a network connection: joins the player's level, gets the command tree and posts PlayerLoggedInEvent. */
    public void m_11261_(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        players.add(player); playersByUUID.put(player.m_20148_(), player);
        host.Log.print("chat", player.m_7755_().getString() + " joined the game");
        player.m_284548_().m_8834_(player);
        server.m_129892_().m_82095_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /** remove: posts PlayerLoggedOutEvent and takes the player out of its level. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player); playersByUUID.remove(player.m_20148_());
        host.Log.print("chat", player.m_7755_().getString() + " left the game");
    }
    /**
     * respawn: the old player leaves its level; a new ServerPlayer for the same profile, with the old one's id and tags,
     * restored from it (PlayerEvent.Clone), joins the overworld at its spawn; then PlayerRespawnEvent.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old); playersByUUID.remove(old.m_20148_());
        old.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        net.minecraft.server.level.ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        new ServerGamePacketListenerImpl(server, player);
        player.m_9015_(old, keepEverything);
        player.m_20234_(old.m_19879_());
        for (String tag : old.m_19880_()) player.m_20049_(tag);
        level.m_8845_(player);
        players.add(player); playersByUUID.put(player.m_20148_(), player);
        host.Log.print("respawn", player.m_6302_() + " in " + level.m_46472_().m_135782_() + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", player.m_20185_(), player.m_20186_(), player.m_20189_()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
    /** removeAll */
    public void m_11302_() { for (ServerPlayer player : List.copyOf(players)) m_11286_(player); }
    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }
    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }
    /** getPlayerByName, ignoring case */
    public ServerPlayer m_11255_(String name) { for (ServerPlayer p : players) if (p.m_7755_().getString().equalsIgnoreCase(name)) return p; return null; }
    /** getPlayerCount */
    public int m_11309_() { return players.size(); }
    /** getPlayerNamesArray */
    public String[] m_11291_() { return players.stream().map(p -> p.m_7755_().getString()).toArray(String[]::new); }
    /** getPlayerAdvancements */
    public PlayerAdvancements m_11296_(ServerPlayer player) { return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(player)); }
    /** broadcastSystemMessage: every player sees it (in the action bar when overlay). */
    public void m_240416_(Component message, boolean overlay) { for (ServerPlayer p : players) p.m_240418_(message, overlay); }
    /** getServer */
    public MinecraftServer m_7873_() { return server; }
}
