// Stand-in for Minecraft 1.20.1's net.minecraft.server.PlayerAdvancements (not the real class): one player's criteria, kept in memory; completing an advancement is announced.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, Set<String>> progress = new HashMap<>();
    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** award: false when the criterion was already met */
    public boolean m_135988_(Advancement advancement, String criterion) {
        if (!advancement.criteria().contains(criterion) || !progress.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion)) return false;
        if (isDone(advancement)) host.Log.print("advancement", player.m_7755_().getString() + " has made the advancement [" + advancement.m_138330_().getString() + "]");
        return true;
    }
    /** Every criterion met. */
    public boolean isDone(Advancement advancement) { return progress.getOrDefault(advancement, Set.of()).containsAll(advancement.criteria()); }
}
