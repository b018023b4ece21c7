// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleOptions (not the real class): only the members the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
    /** How the stand-in prints the particle. */
    default String m_5942_() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_257034_.m_7981_(m_6012_())); }
}
