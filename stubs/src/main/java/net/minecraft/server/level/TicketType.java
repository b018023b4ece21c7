// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.TicketType (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name; private final Comparator<? super T> comparator; private final long timeout;
    private TicketType(String name, Comparator<? super T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }
    public static <X> TicketType<X> m_9462_(String name, Comparator<? super X> comparator) { return new TicketType<X>(name, comparator, 0L); }
    public static <X> TicketType<X> m_9465_(String name, Comparator<? super X> comparator, long lifespan) { return new TicketType<X>(name, comparator, lifespan); }
    public Comparator<? super T> m_9467_() { return comparator; }
    public long m_9470_() { return timeout; }
    @Override public String toString() { return name; }
}
