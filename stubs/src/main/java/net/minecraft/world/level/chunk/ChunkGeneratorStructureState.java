// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (not the real class): only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * A level's structure placement state: the structure sets that may generate here (those of the structure-set registry
 * with a structure allowed in one of the generator's biomes), the placements of each structure, and the ring chunks
 * of concentric-ring sets (worked out from the world seed, without the biome search that nudges them). createStarts
 * builds the starts of a new chunk.
 */
public class ChunkGeneratorStructureState {
    private final ChunkGenerator generator; private final RandomState random; private final long seed;
    private List<Holder<StructureSet>> f_254708_;
    private final Map<Structure, List<StructurePlacement>> f_254729_ = new HashMap<>();
    private final Map<ConcentricRingsStructurePlacement, CompletableFuture<List<ChunkPos>>> f_254674_ = new HashMap<>();
    private boolean f_254710_;
    public ChunkGeneratorStructureState(ChunkGenerator generator, RandomState random, long seed) {
        this.generator = generator; this.random = random; this.seed = seed;
        MappedRegistry<StructureSet> sets = BuiltInRegistries.of(Registries.f_256998_);
        List<Holder<StructureSet>> possible = new ArrayList<>();
        for (var entry : sets.m_6579_()) if (entry.getValue().f_210003_().stream().anyMatch(e -> generator.m_62218_().m_207840_().stream().anyMatch(e.structure().m_203334_()::allows))) possible.add(sets.m_203636_(entry.getKey()).orElseThrow());
        this.f_254708_ = List.copyOf(possible);
    }
    public List<Holder<StructureSet>> m_255252_() { return f_254708_; }
    /** ensureStructuresGenerated: fills placementsForStructure and ringPositions once from the possible sets. */
    public void m_254958_() {
        if (f_254710_) return;
        for (Holder<StructureSet> holder : f_254708_) {
            StructureSet set = holder.m_203334_();
            for (StructureSet.StructureSelectionEntry e : set.f_210003_()) f_254729_.computeIfAbsent(e.structure().m_203334_(), k -> new ArrayList<>()).add(set.f_210004_());
            if (set.f_210004_() instanceof ConcentricRingsStructurePlacement rings) f_254674_.put(rings, CompletableFuture.completedFuture(ringPositions(rings)));
        }
        f_254710_ = true;
    }
    /** The first ring holds spread starts, 4 x distance chunks out (within 1.25 x distance), at even angles from a seeded one; each next ring is 6 x distance further out and holds more. */
    private List<ChunkPos> ringPositions(ConcentricRingsStructurePlacement p) {
        List<ChunkPos> out = new ArrayList<>();
        Random r = new Random(seed);
        double angle = r.nextDouble() * Math.PI * 2.0; int inRing = 0, ring = 0, spread = p.spread(), distance = p.distance();
        for (int i = 0; i < p.count(); i++) {
            double d = 4 * distance + distance * ring * 6 + (r.nextDouble() - 0.5) * distance * 2.5;
            out.add(new ChunkPos((int) Math.round(Math.cos(angle) * d), (int) Math.round(Math.sin(angle) * d)));
            r.nextLong();
            angle += Math.PI * 2.0 / spread;
            if (++inRing == spread) { ring++; inRing = 0; spread += 2 * spread / (ring + 1); spread = Math.min(spread, p.count() - i); angle += r.nextDouble() * Math.PI * 2.0; }
        }
        return out;
    }
    /** The ring chunks of a concentric-ring placement, or null when it is not one of this level's sets. */
    public List<ChunkPos> ringPositionsFor(ConcentricRingsStructurePlacement p) { m_254958_(); CompletableFuture<List<ChunkPos>> f = f_254674_.get(p); return f == null ? null : f.join(); }
    /** For each possible set whose placement makes chunk a start chunk, generates the first of its structures that may start there and records the start in the chunk. */
    public void createStarts(ServerLevel level, ChunkAccess chunk) {
        m_254958_();
        ChunkPos pos = chunk.m_7697_();
        for (Holder<StructureSet> holder : f_254708_) {
            StructureSet set = holder.m_203334_();
            if (!set.f_210004_().isStructureChunk(this, pos.f_45578_, pos.f_45579_)) continue;
            for (StructureSet.StructureSelectionEntry e : set.f_210003_()) {
                Structure structure = e.structure().m_203334_();
                if (chunk.m_213652_(structure) != null) break;
                StructureStart start = structure.generate(level, pos);
                if (start != null) { chunk.m_213792_(structure, start); host.Log.print("structure", BuiltInRegistries.of(Registries.f_256944_).m_7981_(structure) + " started in chunk " + pos.f_45578_ + " " + pos.f_45579_ + " of " + level.m_46472_().m_135782_() + ": " + start.m_73601_()); break; }
            }
        }
    }
    public RandomState m_254938_() { return random; }
    public long m_254887_() { return seed; }
}
