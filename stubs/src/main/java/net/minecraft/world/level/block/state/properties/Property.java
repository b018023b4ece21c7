// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Property (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Properties compare by identity here, while Minecraft's are equal when type, name and values
 * match.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name; private final Class<T> type;
    protected Property(String name, Class<T> type) { this.name = name; this.type = type; }
    public String m_61708_() { return name; }
    public Class<T> m_61709_() { return type; }
    public abstract Collection<T> m_6908_();
    public abstract String m_6940_(T value);
    public abstract Optional<T> m_6215_(String name);
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}"; }
}
