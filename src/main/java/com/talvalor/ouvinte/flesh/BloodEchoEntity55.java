/*
 * Defines a pathfinding mob whose construction, goal setup and per-tick behaviour are handed to
 * InfectionBirth55, and which carries one synced integer, BLOOD_AGE55, starting at 0.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Blood echo mob whose goals and ticking are delegated to InfectionBirth55; it never despawns by distance. */
public final class BloodEchoEntity55 extends PathfinderMob {
    /**
     * Registered against this class with the integer serializer.
     */
    public static final EntityDataAccessor<Integer> BLOOD_AGE55 = SynchedEntityData.m_135353_(
            BloodEchoEntity55.class, EntityDataSerializers.f_135028_);

    public BloodEchoEntity55(EntityType<?> type, Level level) {
        super((EntityType<? extends PathfinderMob>) type, level);
        InfectionBirth55.construct(this);
    }

    @Override protected void m_8099_() { InfectionBirth55.goals(this); }
    /**
     * The parent tick runs first, so echoTick sees this tick's updated state.
     */
    @Override public void m_8119_() { super.m_8119_(); InfectionBirth55.echoTick(this); }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override protected void m_8097_() {
        super.m_8097_();
        // Defines the synced value with default 0 after the parent's own entries.
        this.f_19804_.m_135372_(BLOOD_AGE55, 0);
    }

    /**
     * Reads and writes go through the synced entity data rather than a plain field.
     */
    public int bloodAge55() { return this.f_19804_.m_135370_(BLOOD_AGE55); }
    public void setBloodAge55(int value) { this.f_19804_.m_135381_(BLOOD_AGE55, value); }
}
