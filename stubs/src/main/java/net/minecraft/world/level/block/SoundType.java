// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SoundType (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

/** A named sound group; the stand-in prints sounds by name, so no SoundEvents are held here. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood", 1, 1), f_56742_ = new SoundType("stone", 1, 1), f_56740_ = new SoundType("grass", 1, 1),
        f_56744_ = new SoundType("glass", 1, 1), f_56743_ = new SoundType("metal", 1, 1.5F), f_56750_ = new SoundType("slime_block", 1, 1),
        f_222469_ = new SoundType("sculk", 1, 1), f_56739_ = new SoundType("gravel", 1, 1), f_56745_ = new SoundType("wool", 1, 1);
    public final float f_56731_, f_56732_; private final String name;
    public SoundType(String name, float volume, float pitch) { this.name = name; f_56731_ = volume; f_56732_ = pitch; }
    public float m_56773_() { return f_56731_; }
    public float m_56774_() { return f_56732_; }
    @Override public String toString() { return "SoundType{" + name + "}"; }
}
