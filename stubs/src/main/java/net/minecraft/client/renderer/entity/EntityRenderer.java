// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderer (not the real class): base of every renderer; the plain one draws nothing but asks about the name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;
    protected EntityRenderer(EntityRendererProvider.Context context) { f_114476_ = context.m_174022_(); }
    /** getPackedLightCoords: block light from getBlockLightLevel, full sky light */
    public final int m_114505_(T entity, float partialTick) { return m_6086_(entity, entity.m_20183_()) << 4 | 15 << 20; }
    /** getBlockLightLevel */
    protected int m_6086_(T entity, BlockPos pos) { return 0; }
    /** shouldRender */
    public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) { return true; }
    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(entity, partialTick)); }
    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
