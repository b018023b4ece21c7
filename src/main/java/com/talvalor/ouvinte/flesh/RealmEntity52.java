/*
 * A pathfinding mob that hands its constructor, m_8099_, m_8119_ and m_6071_ to static methods of
 * RealmEntities52, passing itself first, and answers false to two checks.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Mob whose behaviour is delegated to RealmEntities52. */
public final class RealmEntity52 extends PathfinderMob {
    /**
     * The base constructor runs first, so RealmEntities52.construct gets an already initialised
     * mob.
     */
    public RealmEntity52(EntityType type, Level level) { super(type,level); RealmEntities52.construct(this); }
    protected void m_8099_() { RealmEntities52.goals(this); }
    @Override
    public void m_8119_() { super.m_8119_(); RealmEntities52.tick(this); }
    /**
     * The delegate's result is cast, so any return value that is not an InteractionResult throws
     * ClassCastException.
     */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return (InteractionResult) RealmEntities52.interact(this,player,hand); }
    /**
     * Returns false for every distance.
     */
    public boolean m_6785_(double distanceSq) { return false; }
    public boolean m_142535_(float fall, float multiplier, DamageSource source) { return false; }
    /**
     * Uses Forge's spawn packet for this entity.
     */
    public Packet m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
