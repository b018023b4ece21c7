// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (not the real class): the client's own player, a copy of the server player (same id and UUID) refreshed every client tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Player server;
    public final Input f_108618_ = new Input();
    public LocalPlayer(ClientLevel level, Player server) { super(level, server.m_20183_(), server.m_146908_(), server.m_36316_()); this.server = server; m_20234_(server.m_19879_()); sync(); }
    /** The server player this one mirrors. */
    public Player server() { return server; }
    /** Copies position, rotation, health and death time from the server player. */
    public void sync() {
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_()); m_146922_(server.m_146908_()); m_146926_(server.m_146909_());
        f_20883_ = server.f_20883_; f_20885_ = server.f_20885_; f_20919_ = server.f_20919_; f_19797_ = server.f_19797_;
        m_21153_(server.m_21223_());
    }
    /** respawn (the client command the death screen sends): the server's PlayerList respawns the player (the launcher's client then mirrors the new one). */
    public void respawn() { net.minecraft.server.level.ServerPlayer p = (net.minecraft.server.level.ServerPlayer) server; p.f_8924_.m_6846_().m_11236_(p, false); }
    /** Single player: the client sees the server player's inventory and equipment. */
    @Override public net.minecraft.world.entity.player.Inventory m_150109_() { return server.m_150109_(); }
    @Override public net.minecraft.world.item.ItemStack m_6844_(net.minecraft.world.entity.EquipmentSlot slot) { return server.m_6844_(slot); }
    @Override public boolean m_5833_() { return server.m_5833_(); }
    @Override public boolean m_7500_() { return server.m_7500_(); }
    /** displayClientMessage */
    @Override public void m_5661_(Component message, boolean actionBar) { host.Log.print(actionBar ? "actionbar" : "chat", message.getString()); }
}
