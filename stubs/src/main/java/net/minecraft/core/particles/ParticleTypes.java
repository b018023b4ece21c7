// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes (not the real class): the vanilla particle types the mod names, registered under minecraft: ids.
package net.minecraft.core.particles;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("large_smoke");
    public static final SimpleParticleType f_123745_ = simple("crit");
    public static final SimpleParticleType f_123746_ = simple("soul");
    public static final SimpleParticleType f_123747_ = simple("enchant");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123782_ = simple("ash");
    public static final SimpleParticleType f_123783_ = simple("flame");
    public static final SimpleParticleType f_123784_ = simple("poof");
    public static final SimpleParticleType f_123789_ = simple("reverse_portal");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_175829_ = simple("glow");
    public static final SimpleParticleType f_235898_ = simple("sculk_soul");
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> f_123811_ = register("dust", new ParticleType<>(false));
    // Named by the mod only as ids looked up in the registry (the dragon's fx).
    static { simple("cloud"); simple("soul_fire_flame"); simple("portal"); }
    // Named by id by the ocean bosses and the ocean dread.
    static { simple("bubble"); simple("squid_ink"); simple("splash"); }
    // Named by id by the infection birth.
    static { simple("crimson_spore"); }
    // Named by id by Selene's sweep and the bosses' wing lanes.
    static { simple("sweep_attack"); }
    private static SimpleParticleType simple(String id) { return register(id, new SimpleParticleType(false)); }
    private static <T extends ParticleType<?>> T register(String id, T type) { ((MappedRegistry<ParticleType<?>>) BuiltInRegistries.f_257034_).register(new ResourceLocation("minecraft", id), type); return type; }
    private ParticleTypes() {}
}
