// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the real class): the renderer per entity type, and rendering an entity at a camera-relative offset.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private PlayerRenderer player, slim;
    public EntityRenderDispatcher() {}
    /** Builds every registered renderer against the model set (the real game does this on resource reload). */
    public void bake(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, models);
        renderers = EntityRenderers.m_174049_(context);
        player = new PlayerRenderer(context, false); slim = new PlayerRenderer(context, true);
    }
    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }
    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof Player) return (EntityRenderer<? super T>) (EntityRenderer<?>) player;
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }
    /** render */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_(); pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
