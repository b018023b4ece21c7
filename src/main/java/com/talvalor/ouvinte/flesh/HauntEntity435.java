/*
 * Mob class that the factory proxy instantiates with (type, level). The constructor applies
 * HauntEntities435.construct, and each m_8119_ call runs the superclass logic first and then
 * HauntEntities435.tick.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class HauntEntity435 extends PathfinderMob {
    public HauntEntity435(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        HauntEntities435.construct(this);
    }

    /**
     * The empty body keeps the inherited m_8099_ from running.
     */
    @Override protected void m_8099_() {}

    @Override public void m_8119_() {
        super.m_8119_();
        HauntEntities435.tick(this);
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) { return false; }
    /**
     * The spawn packet comes from Forge's NetworkHooks.
     */
    @Override public Packet<?> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
