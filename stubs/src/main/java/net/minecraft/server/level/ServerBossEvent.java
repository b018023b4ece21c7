// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerBossEvent (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Keeps its players and visibility; showing, hiding and renaming are printed as boss bar lines. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }
    private void print(String what, ServerPlayer p) { host.Log.print("bossbar", what + " \"" + m_18861_().getString() + "\"" + (p == null ? "" : " for " + p.m_7755_().getString()) + String.format(Locale.ROOT, " (%.0f%%, %s)", m_142717_() * 100, m_18862_().m_18886_())); }
    public void m_6543_(ServerPlayer p) { if (players.add(p) && visible) print("shown", p); }
    public void m_6539_(ServerPlayer p) { if (players.remove(p) && visible) print("hidden", p); }
    public void m_7706_() { for (ServerPlayer p : List.copyOf(players)) m_6539_(p); }
    public void m_8321_(boolean v) { if (v == visible) return; visible = v; for (ServerPlayer p : players) print(v ? "shown" : "hidden", p); }
    public boolean m_8323_() { return visible; }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }
    @Override public void m_6456_(Component name) { boolean changed = !name.getString().equals(m_18861_().getString()); super.m_6456_(name); if (changed && visible && !players.isEmpty()) print("renamed", null); }
}
