// Stand-in for Forge's net.minecraftforge.eventbus.api.BusBuilder (not the real class): makes a stand-in EventBus.
package net.minecraftforge.eventbus.api;

public final class BusBuilder {
    public static BusBuilder builder() { return new BusBuilder(); }
    public IEventBus build() { return new net.minecraftforge.eventbus.EventBus(); }
}
