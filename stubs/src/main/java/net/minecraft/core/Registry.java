// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (not the real class): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An id → value map; MappedRegistry is the one implementation. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    T m_7745_(ResourceLocation id);
    T m_6246_(ResourceKey<T> key);
    ResourceLocation m_7981_(T value);
    Optional<ResourceKey<T>> m_7854_(T value);
    boolean m_7804_(ResourceLocation id);
    Set<ResourceLocation> m_6566_();
    Set<java.util.Map.Entry<ResourceKey<T>, T>> m_6579_();
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    int m_7447_(T value);
    T m_7942_(int id);
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    default Optional<T> m_123009_(ResourceKey<T> key) { return Optional.ofNullable(m_6246_(key)); }
    default T m_123013_(ResourceKey<T> key) { T v = m_6246_(key); if (v == null) throw new IllegalStateException("Missing key in " + m_123023_() + ": " + key); return v; }
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) { return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key)); }
    default Holder<T> m_263177_(T value) { return m_7854_(value).<Holder<T>>flatMap(this::m_203636_).orElse(Holder.m_205709_(value)); }
    default HolderLookup.RegistryLookup<T> m_255303_() { return new HolderLookup.RegistryLookup<>(this); }
    default java.util.stream.Stream<T> m_123024_() { return java.util.stream.StreamSupport.stream(spliterator(), false); }
    static <T, V extends T> V m_122965_(Registry<? super T> registry, ResourceLocation id, V value) { ((MappedRegistry<T>) registry).register(id, value); return value; }
    static <T, V extends T> V m_122961_(Registry<? super T> registry, String id, V value) { return m_122965_(registry, new ResourceLocation(id), value); }
}
