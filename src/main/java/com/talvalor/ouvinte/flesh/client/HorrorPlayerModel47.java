/*
 * Extends PlayerModel so that its pose-setup method is wrapped by two HorrorClient47 hooks, one
 * called before the inherited logic and one after it.
 */
package com.talvalor.ouvinte.flesh.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public final class HorrorPlayerModel47 extends PlayerModel {
    public HorrorPlayerModel47(ModelPart root,boolean slim){super(root,slim);}
    /**
     * playerPose runs after the superclass call, so anything it sets is what remains when this
     * method returns.
     */
    @Override public void m_6973_(LivingEntity entity,float walk,float amount,float age,float yaw,float pitch){HorrorClient47.resetPose(this);super.m_6973_(entity,walk,amount,age,yaw,pitch);HorrorClient47.playerPose(this,entity,age);}
}
