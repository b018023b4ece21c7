// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** No structure sets are loaded by the stand-in, so none are possible. */
public class ChunkGeneratorStructureState {
    private final ChunkGenerator generator; private final RandomState random; private final long seed;
    public ChunkGeneratorStructureState(ChunkGenerator generator, RandomState random, long seed) { this.generator = generator; this.random = random; this.seed = seed; }
    public List<Holder<StructureSet>> m_255252_() { return List.of(); }
    public void m_254958_() {}
    public RandomState m_254938_() { return random; }
    public long m_254887_() { return seed; }
}
