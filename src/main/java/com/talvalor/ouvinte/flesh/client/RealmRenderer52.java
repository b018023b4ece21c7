/*
 * Mob renderer for realm entities that uses a RealmModel52 baked from its layer with a 0.55 shadow
 * radius, and delegates texture and scale to CelestialModels52.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CinematicActors455;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RealmRenderer52 extends MobRenderer {
    public RealmRenderer52(EntityRendererProvider.Context c) {
        super(c, new RealmModel52(c.m_174023_(RealmModel52.LAYER)), 0.55F);
    }
    public ResourceLocation m_5478_(Entity e) { return (ResourceLocation) CelestialModels52.texture(e); }
    protected void m_7546_(LivingEntity e, PoseStack m, float p) {
        // Scene actors of a guiding_ kind get a further 1.35 scale on top of the scale
        // CelestialModels52 applies.
        CelestialModels52.scale(e, m); if (CinematicActors455.isScene(e) && NativeFlesh.kind(e)
                .startsWith("guiding_")) m.m_85841_(1.35F, 1.35F, 1.35F);
    }
    /**
     * guiding_ kinds return 0 and all others return 90.
     */
    protected float m_6441_(LivingEntity e) { return NativeFlesh.kind(e).startsWith("guiding_") ? 0.0F : 90.0F; }
    /**
     * Returns 15 for every entity and position.
     */
    protected int m_6086_(Entity e, BlockPos p) { return 15; }
}
