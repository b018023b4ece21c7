// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Explosion (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level; private final Entity source; private final double x, y, z; private final float radius;
    public Explosion(Level level, Entity source, double x, double y, double z, float radius) { this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    /**
     * This list starts empty and nothing here fills it, while the game's explosion gathers the
     * blocks it will destroy into it.
     */
    private final java.util.List<net.minecraft.core.BlockPos> toBlow = new java.util.ArrayList<>();
    public Entity m_252906_() { return source; }
    public java.util.List<net.minecraft.core.BlockPos> m_46081_() { return toBlow; }
}
