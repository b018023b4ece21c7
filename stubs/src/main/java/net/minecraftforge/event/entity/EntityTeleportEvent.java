// Stand-in for Forge 47's net.minecraftforge.event.entity.EntityTeleportEvent (not the real class): target position, settable; cancelling stops the teleport.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    protected double targetX, targetY, targetZ;
    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) { super(entity); this.targetX = targetX; this.targetY = targetY; this.targetZ = targetZ; }
    public double getTargetX() { return targetX; } public void setTargetX(double v) { targetX = v; }
    public double getTargetY() { return targetY; } public void setTargetY(double v) { targetY = v; }
    public double getTargetZ() { return targetZ; } public void setTargetZ(double v) { targetZ = v; }
    public Vec3 getTarget() { return new Vec3(targetX, targetY, targetZ); }
    public double getPrevX() { return getEntity().m_20185_(); }
    public double getPrevY() { return getEntity().m_20186_(); }
    public double getPrevZ() { return getEntity().m_20189_(); }
    public Vec3 getPrev() { return getEntity().m_20182_(); }

    @Cancelable public static class TeleportCommand extends EntityTeleportEvent { public TeleportCommand(Entity e, double x, double y, double z) { super(e, x, y, z); } }
    @Cancelable public static class SpreadPlayersCommand extends EntityTeleportEvent { public SpreadPlayersCommand(Entity e, double x, double y, double z) { super(e, x, y, z); } }
    @Cancelable public static class EnderEntity extends EntityTeleportEvent {
        private final LivingEntity entityLiving;
        public EnderEntity(LivingEntity e, double x, double y, double z) { super(e, x, y, z); entityLiving = e; }
        public LivingEntity getEntityLiving() { return entityLiving; }
    }
    @Cancelable public static class EnderPearl extends EntityTeleportEvent {
        private final ServerPlayer player; private final Entity pearlEntity; private float attackDamage;
        public EnderPearl(ServerPlayer player, double x, double y, double z, Entity pearlEntity, float attackDamage) { super(player, x, y, z); this.player = player; this.pearlEntity = pearlEntity; this.attackDamage = attackDamage; }
        public ServerPlayer getPlayer() { return player; }
        public Entity getPearlEntity() { return pearlEntity; }
        public float getAttackDamage() { return attackDamage; }
        public void setAttackDamage(float v) { attackDamage = v; }
    }
    @Cancelable public static class ChorusFruit extends EntityTeleportEvent {
        private final LivingEntity entityLiving;
        public ChorusFruit(LivingEntity e, double x, double y, double z) { super(e, x, y, z); entityLiving = e; }
        public LivingEntity getEntityLiving() { return entityLiving; }
    }
}
