// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey (not the real class): only the members the mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A tag's members are the ids its rule accepts plus the ids added by hand (no tag JSON is loaded); vanilla block tags
 * in BlockTags carry rules over ids.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    private static final Map<TagKey<?>, Predicate<ResourceLocation>> RULES = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> ADDED = new ConcurrentHashMap<>();
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) { return new TagKey<>(registry, id); }
    public ResourceKey<? extends Registry<T>> m_203941_() { return f_203867_; }
    public ResourceLocation m_203943_() { return f_203868_; }
    static <T> TagKey<T> withRule(TagKey<T> key, Predicate<ResourceLocation> rule) { RULES.put(key, rule); return key; }
    /** Adds an id to this tag (stand-in only). */
    public void add(ResourceLocation id) { ADDED.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(id); }
    /** True when value's id in this tag's registry is a member (stand-in only). */
    public boolean contains(Object value) {
        Registry<Object> registry = (Registry<Object>) BuiltInRegistries.byKey(f_203867_);
        ResourceLocation id = value == null ? null : registry.m_7981_(value);
        if (id == null) return false;
        Set<ResourceLocation> added = ADDED.get(this); if (added != null && added.contains(id)) return true;
        Predicate<ResourceLocation> rule = RULES.get(this); return rule != null && rule.test(id);
    }
    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
