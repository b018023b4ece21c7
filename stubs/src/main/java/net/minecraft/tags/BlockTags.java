// Stand-in for Minecraft 1.20.1's net.minecraft.tags.BlockTags (not the real class): the vanilla block tags the mod names, with membership ruled by vanilla ids.
package net.minecraft.tags;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13035_ = tag("leaves", p -> p.endsWith("_leaves"));
    /**
     * Any minecraft id ending in _stem counts, so mushroom_stem is a member here, though the
     * game's logs tag leaves it out.
     */
    public static final TagKey<Block> f_13106_ = tag("logs", p -> p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae"));
    public static final TagKey<Block> f_13090_ = tag("planks", p -> p.endsWith("_planks"));
    public static final TagKey<Block> f_13095_ = tag("wooden_doors", p -> p.endsWith("_door") && !p.equals("iron_door"));
    public static final TagKey<Block> f_13096_ = tag("wooden_stairs", p -> p.endsWith("_stairs") && wooden(p));
    public static final TagKey<Block> f_13097_ = tag("wooden_slabs", p -> p.endsWith("_slab") && wooden(p));
    public static final TagKey<Block> f_13102_ = tag("wooden_trapdoors", p -> p.endsWith("_trapdoor") && !p.equals("iron_trapdoor"));
    public static final TagKey<Block> f_144274_ = tag("dirt", p -> Set.of("dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots").contains(p));
    private static final Set<String> WOODS = Set.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped");
    private static boolean wooden(String p) { return WOODS.stream().anyMatch(w -> p.startsWith(w + "_")); }
    private static TagKey<Block> tag(String name, Predicate<String> path) {
        return TagKey.withRule(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)), id -> id.m_135827_().equals("minecraft") && path.test(id.m_135815_()));
    }
    private BlockTags() {}
}
