// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess (not the real class): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Every registry, built-in and data-driven, found through BuiltInRegistries by key. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess INSTANCE = new RegistryAccess() {};
    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) { return Optional.ofNullable((Registry<E>) BuiltInRegistries.byKey(key)); }
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key)); }
    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key) { return this.<T>m_6632_(key).map(Registry::m_255303_); }
}
