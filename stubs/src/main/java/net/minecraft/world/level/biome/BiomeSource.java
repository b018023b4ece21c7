// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource implements BiomeResolver {
    /** Reads {"type": ..., "biome": id} (fixed) or the first biome id found in "biomes" (multi-noise, checkerboard). */
    public static final Codec<BiomeSource> f_47888_ = new Codec<BiomeSource>() {
        // Every input decodes to one fixed biome and never fails, whereas the game picks the
        // source by its "type" and keeps multi-biome sources.
        @Override public <T> DataResult<Pair<BiomeSource, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<T> single = ops.get(input, "biome");
            if (single.result().isPresent()) return ops.getStringValue(single.result().get()).map(id -> Pair.of(new FixedBiomeSource(Biome.byId(new ResourceLocation(id))), ops.empty()));
            DataResult<T> many = ops.get(input, "biomes");
            if (many.result().isPresent()) {
                var first = ops.getStream(many.result().get()).result().flatMap(s -> s.findFirst());
                if (first.isPresent()) {
                    T entry = first.get(); DataResult<T> nested = ops.get(entry, "biome");
                    DataResult<String> id = nested.result().isPresent() ? ops.getStringValue(nested.result().get()) : ops.getStringValue(entry);
                    if (id.result().isPresent()) return DataResult.success(Pair.of(new FixedBiomeSource(Biome.byId(new ResourceLocation(id.result().get()))), ops.empty()));
                }
            }
            return DataResult.success(Pair.of(new FixedBiomeSource(Biome.plains()), ops.empty()));
        }
    };
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
    /**
     * Samples the origin only.
     */
    public Set<Holder<Biome>> m_207840_() { return Set.of(m_203407_(0, 0, 0, Climate.m_207841_())); }
}
