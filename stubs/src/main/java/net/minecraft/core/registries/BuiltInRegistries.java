// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries (not the real class): id → value maps, one per registry key.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * Every registry the stand-in knows, built-in or data-driven, is a MappedRegistry here, made on first use by key
 * (ForgeRegistries and RegistryAccess are views of these). bootstrap() loads the vanilla content classes so that
 * their minecraft: entries are present before anyone looks them up.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = of(Registries.f_256747_);
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = of(Registries.f_256913_);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = of(Registries.f_256939_);
    public static final Registry<net.minecraft.sounds.SoundEvent> f_256894_ = of(Registries.f_256840_);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> f_257034_ = of(Registries.f_256890_);
    public static final Registry<net.minecraft.world.effect.MobEffect> f_256974_ = of(Registries.f_256929_);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ = of(Registries.f_256922_);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> f_256818_ = of(Registries.f_256798_);
    public static final Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> f_256914_ = of(Registries.f_256783_);
    public static final Registry<net.minecraft.world.level.levelgen.feature.Feature<?>> f_256810_ = of(Registries.f_256933_);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> f_279662_ = of(Registries.f_279569_);
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> of(ResourceKey<? extends Registry<? extends T>> key) { return (MappedRegistry<T>) ALL.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey) k)); }
    public static Registry<?> byKey(ResourceKey<?> key) { return of((ResourceKey) key); }
    private static volatile boolean booted;
    /** Loads vanilla Blocks, ParticleTypes and the other owners' vanilla content classes when present. */
    public static synchronized void bootstrap() {
        if (booted) return; booted = true;
        for (String c : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.item.Items",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.block.entity.BlockEntityType"})
            try { Class.forName(c, true, BuiltInRegistries.class.getClassLoader()); } catch (ClassNotFoundException ignored) {}
    }
    private BuiltInRegistries() {}
}
