// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleType (not the real class): only the members the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
    public boolean m_123742_() { return overrideLimiter; }
    @Override public String toString() { return m_5942_id(); }
    String m_5942_id() { Object id = net.minecraft.core.registries.BuiltInRegistries.f_257034_.m_7981_(this); return id == null ? "particle" : id.toString(); }
}
