// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeSupplier (not the real class): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;
    AttributeSupplier(Map<Attribute, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }
    public Map<Attribute, Double> values() { return values; }
    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }
    public double m_22245_(Attribute attribute) { Double v = values.get(attribute); if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute); return v; }
    public double m_22247_(Attribute attribute) { return m_22245_(attribute); }
    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder() {}
        public Builder(AttributeSupplier from) { values.putAll(from.values); }
        public Builder m_22266_(Attribute attribute) { values.put(attribute, attribute.m_22082_()); return this; }
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public boolean combine(Builder other) { values.putAll(other.values); return true; }
        /**
         * Adds after a build stay allowed here and don't reach the built supplier; Minecraft's
         * builder throws on changes once built.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
