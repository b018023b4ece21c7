// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.Structure (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;

/** A structure type's settings (the biomes it may start in) and how it is built from its start chunk. */
public abstract class Structure {
    private final Predicate<Holder<Biome>> biomes;
    protected Structure(Predicate<Holder<Biome>> biomes) { this.biomes = biomes; }
    /** True when the biome is in the structure's "biomes" set. */
    public boolean allows(Holder<Biome> biome) { return biomes.test(biome); }
    /** Builds the structure whose start chunk is pos into the level and returns its start, or null when it may not start there (wrong biome). */
    public abstract StructureStart generate(ServerLevel level, ChunkPos pos);
}
