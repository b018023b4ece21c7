// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageTypes (not the real class): only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268515_ = key("generic"), f_286979_ = key("generic_kill"), f_268566_ = key("mob_attack"), f_268464_ = key("player_attack"),
        f_268724_ = key("out_of_world"), f_268671_ = key("fall"), f_268731_ = key("magic"), f_268468_ = key("on_fire"), f_268631_ = key("in_fire"),
        f_268546_ = key("lava"), f_268669_ = key("drown"), f_268722_ = key("explosion"), f_268530_ = key("indirect_magic"), f_268440_ = key("starve");
    private static ResourceKey<DamageType> key(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)); }
}
