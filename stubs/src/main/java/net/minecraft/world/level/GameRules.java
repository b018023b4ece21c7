// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.GameRules (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/** Boolean and int rules kept per level, vanilla defaults. */
public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true), f_46135_ = new Key<>("doMobLoot", true), f_46134_ = new Key<>("doMobSpawning", true),
        f_46140_ = new Key<>("doDaylightCycle", true), f_46133_ = new Key<>("keepInventory", false), f_46150_ = new Key<>("doWeatherCycle", true),
        f_46136_ = new Key<>("doTileDrops", true), f_46131_ = new Key<>("doFireTick", true), f_46144_ = new Key<>("showDeathMessages", true);
    private final Map<Key<?>, BooleanValue> values = new HashMap<>();
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.def)); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public static final class Key<T extends Value<T>> {
        private final String id; final boolean def;
        Key(String id, boolean def) { this.id = id; this.def = def; }
        public String m_46328_() { return id; }
        @Override public String toString() { return id; }
    }
    public abstract static class Value<T extends Value<T>> {}
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        /**
         * The server is ignored, so no change callback runs. The game's rule passes the change to
         * its listener through the server after setting.
         */
        public void m_46246_(boolean v, MinecraftServer server) { value = v; }
    }
}
