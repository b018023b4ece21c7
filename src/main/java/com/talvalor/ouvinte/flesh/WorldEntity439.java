/*
 * Pathfinding mob with no vanilla AI goals, whose construction and per-tick behavior are delegated
 * to Worlds439: construct runs after the superclass constructor, and tick runs after the normal
 * entity tick. m_6785_ and m_142535_ always return false, and clients receive it through Forge's
 * entity spawning packet.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Entity whose behavior is driven by {@link Worlds439}. */
public final class WorldEntity439 extends PathfinderMob {
    public WorldEntity439(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        Worlds439.construct(this);
    }

    @Override
    protected void m_8099_() {
        // No vanilla AI goals.
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Worlds439.tick(this);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public Packet m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
