// Stand-in for Forge 47's net.minecraftforge.client.event.RenderHandEvent (not the real class): one first-person hand about to be drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
    private final PoseStack pose;
    public RenderHandEvent(InteractionHand hand, PoseStack pose, MultiBufferSource buffers, int light, float partialTick) { this.pose = pose; }
    public PoseStack getPoseStack() { return pose; }
}
