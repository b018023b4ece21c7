// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry (not the real class): reads and writes through to the stand-in BuiltInRegistries map of the same key.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key; private final ResourceLocation defaultKey;
    /** defaultKey: what getValue answers for an unknown id (air for blocks and items, pig for entity types), or null. */
    public ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }
    @SuppressWarnings("unchecked")
    public Registry<V> vanilla() {
        BuiltInRegistries.bootstrap(); return (Registry<V>) BuiltInRegistries.byKey(key);
    }
    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }
    /**
     * A name with no namespace goes under minecraft here, as new ResourceLocation gives it;
     * Forge's register(String, V) puts it under the active mod's namespace instead.
     */
    @Override public void register(String name, V value) { register(new ResourceLocation(name), value); }
    @Override public void register(ResourceLocation name, V value) { Registry.m_122965_(vanilla(), name, value); }
    @Override public boolean containsKey(ResourceLocation name) { return vanilla().m_7804_(name); }
    @Override public boolean containsValue(V value) { return vanilla().m_7981_(value) != null; }
    @Override public boolean isEmpty() { return vanilla().m_6566_().isEmpty(); }
    @Override public V getValue(ResourceLocation name) { V v = vanilla().m_7745_(name); return v != null || defaultKey == null ? v : vanilla().m_7745_(defaultKey); }
    @Override public ResourceLocation getKey(V value) { return vanilla().m_7981_(value); }
    @Override public Set<ResourceLocation> getKeys() { return vanilla().m_6566_(); }
    @Override public Collection<V> getValues() { Collection<V> out = new ArrayList<>(); for (ResourceLocation id : getKeys()) out.add(getValue(id)); return out; }
    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() { return vanilla().m_6579_(); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }
    @Override public String toString() { return "ForgeRegistry[" + key.m_135782_() + "]"; }
}
