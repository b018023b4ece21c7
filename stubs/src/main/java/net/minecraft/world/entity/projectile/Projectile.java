// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile (not the real class): only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public Entity m_19749_() { return owner; }
    public void m_5602_(Entity owner) { this.owner = owner; }
}
