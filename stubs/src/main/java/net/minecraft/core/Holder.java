// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (not the real class): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Unlike the game's holders, m_203616_ is always empty, m_203633_ is always true, and m_203656_
 * asks the TagKey instead of the holder's bound tags.
 */
public interface Holder<T> {
    T m_203334_();
    Optional<ResourceKey<T>> m_203543_();
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(key::equals).orElse(false); }
    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
    default boolean m_203656_(TagKey<T> tag) { return tag.contains(m_203334_()); }
    default Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
    default boolean m_203633_() { return true; }
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }
    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key; private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public ResourceKey<T> m_205785_() { return key; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
