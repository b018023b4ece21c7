/*
 * Draws the listener's model a second time on every frame, with no condition. This pass uses the
 * glow texture from ListenerRenderer under the eyes render type, tinted to 78% on all three colour
 * channels.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Draws the model again with the glow texture using the eyes render type. */
class ListenerEyesLayer extends RenderLayer<ListenerEntity, ListenerModel> {
    /**
     * Keeps the owning renderer given at construction. The model itself comes from the
     * RenderLayerParent passed to super.
     */
    final ListenerRenderer renderer;

    ListenerEyesLayer(ListenerRenderer parent, RenderLayerParent<ListenerEntity, ListenerModel> renderer) {
        super(renderer);
        this.renderer = parent;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, ListenerEntity listener,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {

        // The same factor on red, green and blue darkens the glow texture evenly, while alpha
        // stays at 1.
        float glow = 0.78f;
        // A fixed packed light value is passed instead of the light argument, so the glow's
        // brightness does not follow the entity's surroundings.
        m_117386_().m_7695_(pose,
                buffer.m_6299_(RenderType.m_110488_(ListenerRenderer.EYES)),
                0xF00000, OverlayTexture.f_118083_,
                glow, glow, glow, 1f);
    }
}
