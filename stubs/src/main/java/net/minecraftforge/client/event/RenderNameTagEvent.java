// Stand-in for Forge 47's net.minecraftforge.client.event.RenderNameTagEvent (not the real class): asks whether an entity's name tag is drawn (DENY hides it).
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.Event.HasResult;

@HasResult
public class RenderNameTagEvent extends Event {
    private final Entity entity; private final float partialTick;
    public RenderNameTagEvent(Entity entity, float partialTick) { this.entity = entity; this.partialTick = partialTick; }
    public Entity getEntity() { return entity; }
    public float getPartialTick() { return partialTick; }
}
