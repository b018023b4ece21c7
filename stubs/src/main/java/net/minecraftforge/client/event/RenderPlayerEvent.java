// Stand-in for Forge 47's net.minecraftforge.client.event.RenderPlayerEvent (not the real class): posted by the player renderer before (cancelable) and after drawing.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Like the living event stub, this drops the buffer source and packed light, so Forge's
 * getMultiBufferSource() and getPackedLight() are not here.
 */
public abstract class RenderPlayerEvent extends PlayerEvent {
    private final PlayerRenderer renderer; private final float partialTick; private final PoseStack pose;
    protected RenderPlayerEvent(Player player, PlayerRenderer renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { super(player); this.renderer = renderer; this.partialTick = partialTick; this.pose = pose; }
    public PlayerRenderer getRenderer() { return renderer; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return pose; }
    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PlayerRenderer renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { super(player, renderer, partialTick, pose, buffers, light); }
    }
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PlayerRenderer renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { super(player, renderer, partialTick, pose, buffers, light); }
    }
}
