// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateHolder (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<O, ?> definition;
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, ?> definition) { this.f_61112_ = owner; this.values = values; this.definition = definition; }
    public Collection<Property<?>> m_61147_() { return Collections.unmodifiableCollection(values.keySet()); }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) { Comparable<?> v = values.get(p); if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + f_61112_); return (T) v; }
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> p) { return values.containsKey(p) ? Optional.of(m_61143_(p)) : Optional.empty(); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + f_61112_);
        if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + f_61112_ + ", it is not an allowed value");
        // The neighbour comes from the definition's lazily filled cache, while Minecraft reads it
        // from a table built with all states, so the same instance comes back either way.
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values); next.put(p, value); return (S) definition.state(next);
    }
    public <T extends Comparable<T>, V extends T> S m_263224_(Property<T> p, V value) { return values.containsKey(p) ? m_61124_(p, value) : (S) this; }
    public <T extends Comparable<T>> S m_61122_(Property<T> p) { List<T> all = new ArrayList<>(p.m_6908_()); return m_61124_(p, all.get((all.indexOf(m_61143_(p)) + 1) % all.size())); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        if (values.isEmpty()) return String.valueOf(f_61112_);
        return f_61112_ + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_((Comparable) e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }
}
