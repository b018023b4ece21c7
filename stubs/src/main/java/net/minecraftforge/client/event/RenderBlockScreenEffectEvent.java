// Stand-in for Forge 47's net.minecraftforge.client.event.RenderBlockScreenEffectEvent (not the real class): a block overlay (fire, water, suffocation) about to be drawn over the view; cancel it to hide it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderBlockScreenEffectEvent extends Event {
    public RenderBlockScreenEffectEvent() {}
}
