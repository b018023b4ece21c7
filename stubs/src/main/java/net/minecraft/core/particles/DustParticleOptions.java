// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions (not the real class): only the members the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color; private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }
    public Vector3f m_252837_() { return color; }
    public float m_175813_() { return scale; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
    @Override public String m_5942_() { return "minecraft:dust " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
