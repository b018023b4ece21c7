// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent (not the real class): registers sky/fog effects by the id a dimension type names.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects;
    public RegisterDimensionSpecialEffectsEvent(Map<ResourceLocation, DimensionSpecialEffects> effects) { this.effects = effects; }
    public void register(ResourceLocation id, DimensionSpecialEffects effects) { this.effects.put(id, effects); }
}
