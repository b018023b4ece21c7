/*
 * Renders the echo creature with its baked model layer and one fixed texture, leaving all other
 * behaviour to the standard mob renderer.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.entity.EchoCreatureEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class EchoCreatureRenderer extends MobRenderer<EchoCreatureEntity, EchoCreatureModel> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ouvinte", "textures/entity/listener.png");

    public EchoCreatureRenderer(EntityRendererProvider.Context context) {
        // The 0.3 is the shadow radius. The model parts are baked from the layer registered under
        // the model's LAYER key.
        super(context, new EchoCreatureModel(context.m_174023_(EchoCreatureModel.LAYER)), 0.3f);
    }

    @Override
    public ResourceLocation m_5478_(EchoCreatureEntity creature) {
        return TEXTURE;
    }
}
