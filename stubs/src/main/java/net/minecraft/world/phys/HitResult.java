// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.HitResult (not the real class): only the members the mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }
    protected final Vec3 f_82445_;
    protected HitResult(Vec3 location) { f_82445_ = location; }
    public Vec3 m_82450_() { return f_82445_; }
    public abstract Type m_6662_();
}
