// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup (not the real class): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/**
 * RegistryLookup is an interface in the game; here it is a class backed by one Registry.
 */
public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> m_214062_();
    class RegistryLookup<T> implements HolderLookup<T> {
        private final Registry<T> registry;
        public RegistryLookup(Registry<T> registry) { this.registry = registry; }
        public ResourceKey<? extends Registry<? extends T>> m_254879_() { return registry.m_123023_(); }
        @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key) { return registry.m_203636_(key); }
        @Override public Stream<Holder.Reference<T>> m_214062_() { return registry.m_6579_().stream().map(e -> registry.m_203636_(e.getKey()).orElseThrow()); }
    }
    interface Provider { <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key); }
}
