// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry (not the real class): a plain id → value map.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps each value by id, by identity and by registration order, and builds holders lazily per id.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    /** Adds or replaces the value under id (stand-in only: the host's registration path). */
    public synchronized T register(ResourceLocation id, T value) {
        // Unlike the game's registry, nothing here refuses writes once frozen; replacing a value
        // drops the old one from the order list, so the numeric ids after it shift down by one.
        T old = byId.put(id, value); if (old != null) { byValue.remove(old); byNumber.remove(old); }
        byValue.put(value, id); byNumber.add(value); holders.remove(id); return value;
    }
    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }
    @Override public T m_6246_(ResourceKey<T> k) { return k == null ? null : byId.get(k.m_135782_()); }
    @Override public ResourceLocation m_7981_(T value) { return byValue.get(value); }
    @Override public Optional<ResourceKey<T>> m_7854_(T value) { ResourceLocation id = byValue.get(value); return id == null ? Optional.empty() : Optional.of(keyOf(id)); }
    @SuppressWarnings("unchecked") private ResourceKey<T> keyOf(ResourceLocation id) { return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) key, id); }
    @Override public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() { Map<ResourceKey<T>, T> m = new LinkedHashMap<>(); byId.forEach((k, v) -> m.put(keyOf(k), v)); return m.entrySet(); }
    @Override public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        ResourceLocation id = k.m_135782_(); T v = byId.get(id); if (v == null) return Optional.empty();
        return Optional.of(holders.computeIfAbsent(id, i -> new Holder.Reference<>(keyOf(i), v)));
    }
    @Override public int m_7447_(T value) { return byNumber.indexOf(value); }
    @Override public T m_7942_(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }
    @Override public Iterator<T> iterator() { return List.copyOf(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
