/*
 * A wandering creature class shared by more than one entity type. moth() and deer() compare the
 * runtime type with the entries held in Content, and only the moth branch adds extra behaviour
 * each tick. The goals provide floating, slow water-avoiding strolling, and looking at players or
 * around, and the static attributes() builder supplies its three attribute values.
 */
package com.talvalor.ouvinte.entity;

import com.talvalor.ouvinte.Content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class EchoCreatureEntity extends PathfinderMob {
    public EchoCreatureEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
    /**
     * Starts from the shared Mob builder and sets three attributes to 12, 0.16 and 16.
     */
    public static AttributeSupplier.Builder attributes() { return Mob.m_21552_().m_22268_(Attributes.f_22276_, 12).m_22268_(Attributes.f_22279_, 0.16).m_22268_(Attributes.f_22277_, 16); }
    public boolean moth() { return m_6095_() == Content.ECHO_MOTH.get(); }
    public boolean deer() { return m_6095_() == Content.HOLLOW_DEER.get(); }
    /**
     * The priorities are 0, 3, 4 and 5. FloatGoal holds the lowest number, so it is favoured over
     * strolling and looking when goals compete.
     */
    @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 0.65, 0.05f)); f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 10)); f_21345_.m_25352_(5, new RandomLookAroundGoal(this)); }
    // Moths hop off the ground on the server and trail particles on the client
    @Override public void m_8119_() { super.m_8119_(); if (moth()) { if (!m_9236_().f_46443_ && m_20096_()) m_20256_(m_20184_().m_82520_(0, .17, 0)); if (m_9236_().f_46443_ && f_19797_ % 12 == 0) m_9236_().m_7106_(ParticleTypes.f_123746_, m_20185_(), m_20186_()+.25, m_20189_(), 0, .015, 0); } }
    /**
     * Returns false for every distance, multiplier and source.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * Answers true at every distance.
     */
    @Override public boolean m_6785_(double distance) { return true; }
}
