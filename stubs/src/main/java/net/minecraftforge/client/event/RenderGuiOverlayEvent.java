// Stand-in for Forge 47's net.minecraftforge.client.event.RenderGuiOverlayEvent (not the real class): one HUD overlay about to be drawn; cancel it to hide it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent { public Pre() {} }
}
