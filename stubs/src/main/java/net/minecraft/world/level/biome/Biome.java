// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A biome is its id and colours; biomes named by id are made (and registered) on first use. */
public class Biome {
    private final BiomeSpecialEffects effects;
    public Biome(BiomeSpecialEffects effects) { this.effects = effects; }
    public BiomeSpecialEffects m_47557_() { return effects; }
    public static Holder<Biome> byId(ResourceLocation id) {
        MappedRegistry<Biome> reg = BuiltInRegistries.of(Registries.f_256952_);
        if (!reg.m_7804_(id)) reg.register(id, new Biome(new BiomeSpecialEffects(4159204, 329011)));
        return reg.m_246971_(ResourceKey.m_135785_(Registries.f_256952_, id));
    }
    public static Holder<Biome> plains() { return byId(new ResourceLocation("minecraft", "plains")); }
}
