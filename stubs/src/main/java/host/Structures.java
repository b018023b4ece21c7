/*
 * At server start, reads the worldgen JSON under each data directory into the structure and
 * structure-set registries, structures first so the sets can look them up by id.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

/**
 * Part of the stand-in launcher (not Minecraft): at server start, fills the structure and structure-set registries from
 * data/NS/worldgen/structure/*.json and structure_set/*.json (jigsaw structures, start pools read from template_pool;
 * random_spread and concentric_rings placements). The vanilla biome tags the data names carry vanilla's members.
 */
final class Structures {
    private static final List<String> OVERWORLD = List.of("ocean", "deep_ocean", "frozen_ocean", "deep_frozen_ocean", "cold_ocean", "deep_cold_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "warm_ocean", "river", "frozen_river", "beach", "stony_shore", "snowy_beach", "windswept_hills", "windswept_gravelly_hills", "windswept_forest", "taiga", "snowy_taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "mushroom_fields", "plains", "sunflower_plains", "snowy_plains", "ice_spikes", "desert", "swamp", "mangrove_swamp", "forest", "flower_forest", "birch_forest", "dark_forest", "old_growth_birch_forest", "savanna", "savanna_plateau", "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands", "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks", "stony_peaks", "dripstone_caves", "lush_caves", "deep_dark");
    private static final Map<String, List<String>> BIOME_TAGS = Map.of("minecraft:is_overworld", OVERWORLD, "minecraft:is_jungle", List.of("jungle", "sparse_jungle", "bamboo_jungle"));

    static void load(List<Path> dataDirs) throws Exception {
        // Only these two tags get members, taken from the lists in code, where Minecraft fills
        // biome tags from data.
        BIOME_TAGS.forEach((tag, members) -> { TagKey<Biome> key = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(tag)); for (String m : members) key.add(new ResourceLocation(m)); });
        MappedRegistry<Structure> structures = BuiltInRegistries.of(Registries.f_256944_);
        MappedRegistry<StructureSet> sets = BuiltInRegistries.of(Registries.f_256998_);
        for (Path data : dataDirs) for (Path file : files(data, "structure")) {
            ResourceLocation id = id(file); JsonObject json = read(file);
            // Non-jigsaw structures are logged and skipped, where Minecraft decodes every
            // structure type.
            if (!"minecraft:jigsaw".equals(json.get("type").getAsString())) { Log.print("server", "structure " + id + ": type " + json.get("type").getAsString() + " is not rebuilt"); continue; }
            List<JigsawStructure.Element> pool = new ArrayList<>();
            ResourceLocation poolId = new ResourceLocation(json.get("start_pool").getAsString());
            Path poolFile = data.resolve(poolId.m_135827_()).resolve("worldgen/template_pool").resolve(poolId.m_135815_() + ".json");
            if (Files.exists(poolFile)) for (JsonElement e : read(poolFile).getAsJsonArray("elements")) {
                JsonObject element = e.getAsJsonObject().getAsJsonObject("element");
                if (element.has("location")) pool.add(new JigsawStructure.Element(new ResourceLocation(element.get("location").getAsString()), e.getAsJsonObject().get("weight").getAsInt()));
            } else Log.print("error", "structure " + id + ": no template pool " + poolId);
            JsonObject height = json.getAsJsonObject("start_height");
            Optional<Heightmap.Types> project = json.has("project_start_to_heightmap") ? Optional.of(Heightmap.Types.valueOf(json.get("project_start_to_heightmap").getAsString())) : Optional.empty();
            // Only an absolute start height is read and any other height provider becomes 0, while
            // Minecraft accepts providers such as uniform.
            structures.register(id, new JigsawStructure(biomes(json.get("biomes")), pool, height != null && height.has("absolute") ? height.get("absolute").getAsInt() : 0, project));
        }
        for (Path data : dataDirs) for (Path file : files(data, "structure_set")) {
            ResourceLocation id = id(file); JsonObject json = read(file), p = json.getAsJsonObject("placement");
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("structures")) {
                ResourceLocation sid = new ResourceLocation(e.getAsJsonObject().get("structure").getAsString());
                Optional<Holder.Reference<Structure>> holder = structures.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, sid));
                // A set naming an unknown structure is logged and built without it, where
                // Minecraft fails to load such data.
                if (holder.isPresent()) entries.add(new StructureSet.StructureSelectionEntry(holder.get(), e.getAsJsonObject().get("weight").getAsInt()));
                else Log.print("error", "structure set " + id + ": no structure " + sid);
            }
            int salt = p.has("salt") ? p.get("salt").getAsInt() : 0;
            StructurePlacement placement = switch (p.get("type").getAsString()) {
                case "minecraft:random_spread" -> new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(), salt);
                case "minecraft:concentric_rings" -> new ConcentricRingsStructurePlacement(p.get("distance").getAsInt(), p.get("spread").getAsInt(), p.get("count").getAsInt(), salt);
                default -> null;
            };
            if (placement == null) Log.print("server", "structure set " + id + ": placement " + p.get("type").getAsString() + " is not rebuilt");
            else sets.register(id, new StructureSet(List.copyOf(entries), placement));
        }
    }

    /** "#tag", an id, or a list of ids. */
    private static Predicate<Holder<Biome>> biomes(JsonElement e) {
        if (e.isJsonArray()) { List<ResourceLocation> ids = new ArrayList<>(); for (JsonElement x : e.getAsJsonArray()) ids.add(new ResourceLocation(x.getAsString())); return h -> ids.stream().anyMatch(h::m_203373_); }
        String s = e.getAsString();
        if (!s.startsWith("#")) return h -> h.m_203373_(new ResourceLocation(s));
        TagKey<Biome> tag = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(s.substring(1)));
        return h -> h.m_203656_(tag);
    }

    private static List<Path> files(Path data, String kind) throws Exception {
        // Walking four levels deep finds only files directly in worldgen/structure or
        // structure_set, so structure/a/b.json is missed, which Minecraft loads as ns:a/b.
        try (Stream<Path> s = Files.walk(data, 4)) { return s.filter(p -> p.getNameCount() >= 3 && p.getParent().getFileName().toString().equals(kind) && p.getParent().getParent().getFileName().toString().equals("worldgen") && p.toString().endsWith(".json")).sorted().toList(); }
    }
    private static ResourceLocation id(Path file) { return new ResourceLocation(file.getParent().getParent().getParent().getFileName().toString(), file.getFileName().toString().replace(".json", "")); }
    private static JsonObject read(Path p) throws java.io.IOException { return JsonParser.parseString(Files.readString(p)).getAsJsonObject(); }
    private Structures() {}
}
