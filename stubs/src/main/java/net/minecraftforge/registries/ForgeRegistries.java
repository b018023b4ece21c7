// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries (not the real class): views of BuiltInRegistries by registry key.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = make("block", "air");
    public static final IForgeRegistry<Item> ITEMS = make("item", "air");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "pig");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event", null);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type", null);
    public static final IForgeRegistry<Feature<?>> FEATURES = make("worldgen/feature", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute", null);

    private static <T> IForgeRegistry<T> make(String path, String defaultPath) { return new ForgeRegistry<T>(ResourceKey.m_135788_(new ResourceLocation("minecraft", path)), defaultPath == null ? null : new ResourceLocation("minecraft", defaultPath)); }
}
