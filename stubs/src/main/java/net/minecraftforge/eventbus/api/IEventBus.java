// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (not the real interface): the members the mod and the stand-in host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);
    void unregister(Object target);
    boolean post(Event event);
    void start();
}
