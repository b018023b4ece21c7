// Stand-in for Forge 47's net.minecraftforge.event.entity.living.MobSpawnEvent (not the real class).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Event.HasResult;

public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level; private final double x, y, z;
    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) { super(mob); this.level = level; this.x = x; this.y = y; this.z = z; }
    @Override public Mob getEntity() { return (Mob) super.getEntity(); }
    public ServerLevelAccessor getLevel() { return level; }
    public double getX() { return x; } public double getY() { return y; } public double getZ() { return z; }

    /** DENY refuses the spawn position, ALLOW skips the vanilla checks, DEFAULT runs them. */
    @HasResult public static class PositionCheck extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) { super(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_()); this.spawnType = spawnType; }
        public MobSpawnType getSpawnType() { return spawnType; }
    }
}
