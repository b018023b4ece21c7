// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.LivingEntityRenderer (not the real class): poses the model from the entity, draws it and its layers, with Forge's RenderLivingEvent around it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadow) { super(context); f_115290_ = model; f_114477_ = shadow; }
    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }
    /** getModel */
    public M m_7200_() { return f_115290_; }
    @Override public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, this, partialTick, pose, buffers, light))) return;
        pose.m_85836_();
        f_115290_.f_102608_ = entity.m_21324_(partialTick);
        float bodyRot = entity.f_20883_, headYaw = entity.f_20885_ - bodyRot, pitch = entity.m_146909_(), age = entity.f_19797_ + partialTick;
        m_7523_(entity, pose, age, bodyRot, partialTick);
        pose.m_85841_(-1, -1, 1);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0, -1.501f, 0);
        // No walk animation is kept here: limbs rest.
        float position = 0, speed = 0;
        f_115290_.m_6839_(entity, position, speed, partialTick);
        f_115290_.m_6973_(entity, position, speed, age, headYaw, pitch);
        // Body visible, not translucent and not glowing are fixed here, so invisible entities are
        // drawn in full, where the real renderer reads all three from the entity.
        RenderType type = m_7225_(entity, true, false, false);
        // The red overlay here follows only the death timer; the real renderer also shows it while
        // the entity is hurt.
        if (type != null) f_115290_.m_7695_(pose, buffers.m_6299_(type), light, OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(entity.f_20919_ > 0)), 1, 1, 1, 1);
        // Layers run for spectators too, unlike the real renderer.
        for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, position, speed, partialTick, age, headYaw, pitch);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, this, partialTick, pose, buffers, light));
    }
    /** getRenderType */
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) return RenderType.m_110473_(m_5478_(entity));
        return bodyVisible ? f_115290_.m_103119_(m_5478_(entity)) : null;
    }
    /** setupRotations: body yaw, then the death tip-over by getFlipDegrees */
    protected void m_7523_(T entity, PoseStack pose, float age, float bodyRot, float partialTick) {
        pose.m_252781_(Axis.f_252436_.m_252977_(180 - bodyRot));
        if (entity.f_20919_ > 0) pose.m_252781_(Axis.f_252403_.m_252977_(Math.min(1, (float) Math.sqrt((entity.f_20919_ + partialTick - 1) / 20f * 1.6f)) * m_6441_(entity)));
    }
    /** getFlipDegrees */
    protected float m_6441_(T entity) { return 90; }
    /** scale */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}
}
