// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_, f_20378_; public final boolean f_20379_;
    public EntityDimensions(float width, float height, boolean fixed) { f_20377_ = width; f_20378_ = height; f_20379_ = fixed; }
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }
    public EntityDimensions m_20388_(float factor) { return m_20390_(factor, factor); }
    public EntityDimensions m_20390_(float w, float h) { return f_20379_ || w == 1 && h == 1 ? this : m_20395_(f_20377_ * w, f_20378_ * h); }
    @Override public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_; }
}
