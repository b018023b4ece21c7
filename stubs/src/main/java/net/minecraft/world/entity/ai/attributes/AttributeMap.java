// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeMap (not the real class): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        // No dirty tracking here; Minecraft's map records changed syncable attributes for sending
        // to clients.
        if (i == null && supplier.m_22258_(attribute)) instances.put(attribute, i = new AttributeInstance(attribute, supplier.m_22245_(attribute)));
        return i;
    }
    public boolean m_22171_(Attribute attribute) { return m_22146_(attribute) != null; }
    public double m_22181_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute); return i.m_22135_(); }
    public double m_22185_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute); return i.m_22115_(); }
}
