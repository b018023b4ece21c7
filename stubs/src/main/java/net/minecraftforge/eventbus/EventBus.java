// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (not the real class): one plain working bus for MinecraftForge.EVENT_BUS and the mod bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type is null for a lambda added without its class: which events it takes is learnt at post time and kept in fits. */
    private record Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, long order, Map<Class<?>, Boolean> fits) {}
    private final List<Listener> listeners = new ArrayList<>();
    private volatile List<Listener> sorted = List.of();
    private long counter;

    @Override public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method m : owner.getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            m.trySetAccessible();
            Object self = statics ? null : target;
            add(target, s.priority(), s.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, self, e));
        }
    }

    private static void invoke(Method m, Object self, Event e) {
        try { m.invoke(self, e); }
        catch (InvocationTargetException x) { Throwable t = x.getTargetException(); if (t instanceof RuntimeException r) throw r; if (t instanceof Error r) throw r; throw new RuntimeException(t); }
        catch (IllegalAccessException x) { throw new IllegalStateException(m.toString(), x); }
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }
    /**
     * Forge works out which event type a lambda added without its class takes, from its generic
     * signature, at the moment it is added. This stub learns it at post time instead: the first
     * time each event class is posted, a cast failure raised by the lambda's own bridge marks that
     * class as unfit, and later posts skip it.
     */
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) { add(consumer, priority, receiveCanceled, null, (Consumer<Event>) consumer); }
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) { add(consumer, priority, receiveCanceled, eventType, e -> consumer.accept((T) e)); }

    private synchronized void add(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
        listeners.add(new Listener(owner, priority, receiveCanceled, type, call, counter++, new ConcurrentHashMap<>()));
        resort();
    }

    private void resort() { List<Listener> copy = new ArrayList<>(listeners); copy.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order)); sorted = List.copyOf(copy); }

    @Override public synchronized void unregister(Object target) { listeners.removeIf(l -> l.owner == target); resort(); }

    @Override public boolean post(Event event) {
        for (Listener l : sorted) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) { if (l.type.isInstance(event)) l.call.accept(event); continue; }
            Boolean fits = l.fits.get(event.getClass());
            if (fits == Boolean.FALSE) continue;
            try { dispatch(l, event); if (fits == null) l.fits.put(event.getClass(), true); }
            catch (ClassCastException x) { if (fits == null && fromBridge(x)) { l.fits.put(event.getClass(), false); continue; } throw x; }
        }
        return event.isCanceled();
    }

    private static void dispatch(Listener l, Event event) { l.call.accept(event); }

    /** The lambda's own accept(Object) casts the event first; hidden lambda frames are left out of stack traces, so that cast shows as thrown from dispatch. */
    private static boolean fromBridge(ClassCastException x) {
        StackTraceElement[] st = x.getStackTrace(); if (st.length == 0) return false;
        return st[0].getClassName().contains("$$Lambda") || st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("dispatch");
    }

    /**
     * In Forge, start lets a bus that was built shut down begin posting. This bus never refuses a
     * post, so start does nothing.
     */
    @Override public void start() {}
}
