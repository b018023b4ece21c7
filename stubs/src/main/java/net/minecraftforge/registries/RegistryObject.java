// Stand-in for Forge 47's net.minecraftforge.registries.RegistryObject (not the real class): filled when its DeferredRegister handles RegisterEvent.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name; private final ResourceKey<T> key; private T value;
    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey) { this.name = name; this.key = ResourceKey.m_135785_(registryKey, name); }
    void set(T value) { this.value = value; }
    @Override public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }
    public ResourceLocation getId() { return name; }
    public ResourceKey<T> getKey() { return key; }
    public boolean isPresent() { return value != null; }
    public Optional<T> asOptional() { return Optional.ofNullable(value); }
    public T orElse(T other) { return value != null ? value : other; }
    @Override public String toString() { return "RegistryObject[" + name + "]"; }
}
