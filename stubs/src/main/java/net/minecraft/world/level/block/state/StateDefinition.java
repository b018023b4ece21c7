// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateDefinition (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties of a block and its states, one interned state per combination of values. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, ?> definition); }
    private final O owner; private final Map<String, Property<?>> properties; private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new ConcurrentHashMap<>();
    private final S any;
    StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner; this.properties = properties; this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) first.put(p, p.m_6908_().iterator().next());
        any = state(first);
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    S state(Map<Property<?>, Comparable<?>> values) { Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values)); return states.computeIfAbsent(key, k -> (S) factory.create(owner, k, (StateDefinition) this)); }
    public O m_61091_() { return owner; }
    public S m_61090_() { return any; }
    public Collection<Property<?>> m_61092_() { return properties.values(); }
    public Property<?> m_61081_(String name) { return properties.get(name); }
    public List<S> m_61056_() {
        List<Map<Property<?>, Comparable<?>>> all = new ArrayList<>(); all.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) { List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>(); for (Map<Property<?>, Comparable<?>> m : all) for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> c = new LinkedHashMap<>(m); c.put(p, v); next.add(c); } all = next; }
        List<S> out = new ArrayList<>(); for (Map<Property<?>, Comparable<?>> m : all) out.add(state(m)); return out;
    }
    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner; private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * A repeated name silently replaces the earlier property here, while Minecraft's builder
         * throws on a duplicate name, a malformed name or a property with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) { for (Property<?> p : props) properties.put(p.m_61708_(), p); return this; }
        /**
         * The function argument is ignored here, while Minecraft uses it for the state codec.
         */
        public StateDefinition<O, S> m_61101_(java.util.function.Function<O, S> unused, Factory<O, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
