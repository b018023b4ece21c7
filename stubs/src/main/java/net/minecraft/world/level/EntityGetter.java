// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.EntityGetter (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    List<? extends Player> m_6907_();
    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }
    default Player m_5788_(double x, double y, double z, double range, Predicate<Entity> filter) {
        Player best = null; double bestD = -1;
        for (Player p : m_6907_()) { if (filter != null && !filter.test(p)) continue; double d = p.m_20275_(x, y, z); if ((range < 0 || d < range * range) && (bestD < 0 || d < bestD)) { bestD = d; best = p; } }
        return best;
    }
    /**
     * Here true keeps all players, spectators included, and false drops creative and spectator
     * players. The game's flag works the other way: true drops both, and false drops only
     * spectators.
     */
    default Player m_5788_(double x, double y, double z, double range, boolean creativeToo) { return m_5788_(x, y, z, range, e -> creativeToo || !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))); }
    default Player m_45930_(Entity e, double range) { return m_5788_(e.m_20185_(), e.m_20186_(), e.m_20189_(), range, false); }
    default Player m_46003_(UUID id) { for (Player p : m_6907_()) if (id.equals(p.m_20148_())) return p; return null; }
    default boolean m_45914_(double x, double y, double z, double range) { return m_5788_(x, y, z, range, p -> !p.m_5833_()) != null; }
}
