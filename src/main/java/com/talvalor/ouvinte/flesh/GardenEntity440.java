/*
 * Defines a pathfinding mob whose construction, goal setup, per-tick behaviour and despawn
 * decision all pass to GardenResidents440. It also answers false to the two-float DamageSource
 * hook and builds its spawn packet with NetworkHooks.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Garden resident entity; behaviour is delegated to GardenResidents440. */
public final class GardenEntity440 extends PathfinderMob {
    /**
     * GardenResidents440.construct runs after the superclass constructor, and the resident tick
     * runs after the superclass tick.
     */
    public GardenEntity440(EntityType type,Level level){super(type,level);GardenResidents440.construct(this);} @Override protected void m_8099_(){GardenResidents440.goals(this);} @Override public void m_8119_(){super.m_8119_();GardenResidents440.tick(this);} @Override public boolean m_6785_(double distance){return GardenResidents440.despawn(this);} @Override public boolean m_142535_(float a,float b,DamageSource source){return false;} @Override public Packet m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
