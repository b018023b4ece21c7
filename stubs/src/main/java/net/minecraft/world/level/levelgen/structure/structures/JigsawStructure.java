// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.structures.JigsawStructure (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A jigsaw structure, plainly: one element of the start pool (weighted, seeded by the chunk) placed unrotated with its
 * corner at the start chunk's corner; no jigsaw connections are followed. Its height is start_height, raised to the
 * first free block of the heightmap at the template's centre (less one, as a pool element's ground level) when
 * project_start_to_heightmap is set.
 */
public class JigsawStructure extends Structure {
    public record Element(ResourceLocation template, int weight) {}
    private final List<Element> startPool; private final int startHeight; private final Optional<Heightmap.Types> project;
    public JigsawStructure(Predicate<Holder<Biome>> biomes, List<Element> startPool, int startHeight, Optional<Heightmap.Types> project) {
        super(biomes); this.startPool = List.copyOf(startPool); this.startHeight = startHeight; this.project = project;
    }
    @Override public StructureStart generate(ServerLevel level, ChunkPos pos) {
        if (startPool.isEmpty()) return null;
        Random random = new Random(level.m_7328_() ^ pos.m_45588_() * 341873128712L);
        int total = 0; for (Element e : startPool) total += e.weight();
        int pick = random.nextInt(Math.max(1, total)); Element chosen = startPool.get(0);
        for (Element e : startPool) { if ((pick -= e.weight()) < 0) { chosen = e; break; } }
        StructureTemplate template = StructureTemplate.get(chosen.template());
        int x = pos.m_45604_(), z = pos.m_45605_(), cx = x + template.m_163801_().m_123341_() / 2, cz = z + template.m_163801_().m_123343_() / 2;
        int y = startHeight + (project.isPresent() ? level.generator().m_223235_(cx, cz, project.get(), level, level.m_7726_().m_214994_()) - 1 : 0);
        if (!allows(level.m_204166_(new BlockPos(cx, y, cz)))) return null;
        BlockPos origin = new BlockPos(x, y, z);
        template.place(level, origin);
        return new StructureStart(this, pos, List.of(template.box(origin)));
    }
}
