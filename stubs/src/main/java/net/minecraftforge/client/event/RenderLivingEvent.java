// Stand-in for Forge 47's net.minecraftforge.client.event.RenderLivingEvent (not the real class): posted by the living renderer before (cancelable) and after drawing.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * The constructors drop the buffer source and packed light, so there are no getMultiBufferSource()
 * or getPackedLight() getters as Forge has.
 */
public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final T entity; private final LivingEntityRenderer<T, M> renderer; private final float partialTick; private final PoseStack pose;
    protected RenderLivingEvent(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { this.entity = entity; this.renderer = renderer; this.partialTick = partialTick; this.pose = pose; }
    public T getEntity() { return entity; }
    public LivingEntityRenderer<T, M> getRenderer() { return renderer; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return pose; }
    @Cancelable
    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Pre(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { super(entity, renderer, partialTick, pose, buffers, light); }
    }
    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { super(entity, renderer, partialTick, pose, buffers, light); }
    }
}
