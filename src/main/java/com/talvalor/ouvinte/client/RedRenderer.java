/*
 * Draws RedEntity with RedModel baked from RedModel.LAYER, one fixed texture, and a 1.3 shadow
 * radius, shrinking the model uniformly to 95% each frame.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.expansion.RedEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class RedRenderer extends MobRenderer<RedEntity, RedModel> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("ouvinte", "textures/entity/the_unmade.png");

    public RedRenderer(EntityRendererProvider.Context context) {
        super(context, new RedModel(context.m_174023_(RedModel.LAYER)), 1.3F);
    }

    @Override
    protected void m_7546_(RedEntity entity, PoseStack pose, float partialTick) {
        // Scales width, height and depth equally, so proportions are kept; the shadow radius is
        // not changed by this.
        pose.m_85841_(0.95F, 0.95F, 0.95F);
    }

    @Override
    public ResourceLocation m_5478_(RedEntity entity) {
        // Every RedEntity uses the same texture, whatever its state.
        return TEXTURE;
    }
}
