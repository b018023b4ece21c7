// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage (not the real class): only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, kept in memory; save() writes each dirty entry to its tag (what a restart would load). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = m_164858_(load, name); if (found != null) return found;
        T made = create.get(); m_164855_(name, made); return made;
    }
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name); if (d != null) return (T) d;
        CompoundTag tag = saved.get(name); if (tag == null) return null;
        T loaded = load.apply(tag.m_128469_("data")); cache.put(name, loaded); return loaded;
    }
    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }
    public synchronized void m_78151_() {
        cache.forEach((name, d) -> { if (d.m_77764_()) { CompoundTag t = new CompoundTag(); t.m_128365_("data", d.m_7176_(new CompoundTag())); saved.put(name, t); d.m_77760_(false); } });
    }
    /** Forgets the live objects so the next lookup loads from what save() wrote (stand-in only: a restart). */
    public synchronized void reload() { m_78151_(); cache.clear(); }
}
