/*
 * Reads the add_features biome modifiers in every data directory. For each one it resolves the
 * named placed features and their configured features, then registers one decorator that places
 * them, in order, on each new chunk of the given level.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Part of the stand-in launcher (not Forge): Forge's biome modifiers of type forge:add_features that name overworld
 * biomes, run on each new overworld chunk. A placed feature's rarity_filter and count are honoured, in_square picks a
 * spot in the chunk, heightmap puts it on the surface; other placement steps pass.
 */
final class Features {
    private record Placed(ResourceLocation id, Feature<FeatureConfiguration> feature, FeatureConfiguration config, JsonArray placement) {}

    @SuppressWarnings("unchecked")
    static void install(ServerLevel overworld, List<Path> dataDirs, String biome) throws Exception {
        List<Placed> placed = new ArrayList<>();
        for (Path data : dataDirs) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(data, 4)) { files = s.filter(p -> p.getNameCount() >= 3 && p.getParent().getFileName().toString().equals("biome_modifier") && p.getParent().getParent().getFileName().toString().equals("forge") && p.toString().endsWith(".json")).sorted().toList(); }
            for (Path file : files) {
                JsonObject m = read(file);
                if (!"forge:add_features".equals(m.get("type").getAsString())) continue;
                List<String> biomes = strings(m.get("biomes"));
                // Only the overworld tag or the exact biome id is matched here, whereas Forge
                // resolves any biome tag or list.
                if (!biomes.contains("#minecraft:is_overworld") && !biomes.contains(biome)) continue;
                for (String id : strings(m.get("features"))) {
                    ResourceLocation rl = new ResourceLocation(id);
                    JsonObject pf = read(data.resolve(rl.m_135827_()).resolve("worldgen/placed_feature").resolve(rl.m_135815_() + ".json"));
                    JsonElement cf = pf.get("feature");
                    JsonObject configured = cf.isJsonObject() ? cf.getAsJsonObject() : read(data.resolve(new ResourceLocation(cf.getAsString()).m_135827_()).resolve("worldgen/configured_feature").resolve(new ResourceLocation(cf.getAsString()).m_135815_() + ".json"));
                    Feature<FeatureConfiguration> f = (Feature<FeatureConfiguration>) BuiltInRegistries.f_256810_.m_7745_(new ResourceLocation(configured.get("type").getAsString()));
                    if (f == null) { Log.print("error", "biome modifier " + file.getFileName() + ": no feature " + configured.get("type")); continue; }
                    FeatureConfiguration config = f.codec().parse(JsonOps.INSTANCE, configured.has("config") ? configured.get("config") : new JsonObject()).getOrThrow(false, e -> Log.print("error", id + ": " + e));
                    placed.add(new Placed(rl, f, config, pf.has("placement") ? pf.getAsJsonArray("placement") : new JsonArray()));
                }
            }
        }
        if (placed.isEmpty()) return;
        overworld.decorators.add((region, chunk) -> { for (int i = 0; i < placed.size(); i++) place(overworld, region, chunk, placed.get(i), i); });
    }

    private static void place(ServerLevel level, net.minecraft.server.level.WorldGenRegion region, ChunkAccess chunk, Placed p, int index) {
        int cx = chunk.m_7697_().m_45604_(), cz = chunk.m_7697_().m_45605_();
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ cx * 341873128712L ^ cz * 132897987541L ^ index);
        int count = 1, x = cx, z = cz, y = level.m_141937_();
        boolean surface = false;
        for (JsonElement e : p.placement()) {
            JsonObject step = e.getAsJsonObject();
            switch (step.get("type").getAsString()) {
                case "minecraft:rarity_filter" -> { if (random.m_188503_(step.get("chance").getAsInt()) != 0) return; }
                // Vanilla's count may be an int provider, but only a plain integer is read here.
                case "minecraft:count" -> count = step.get("count").getAsInt();
                case "minecraft:in_square" -> { x = cx + random.m_188503_(16); z = cz + random.m_188503_(16); }
                // The step's own heightmap field is ignored here, and the surface is always taken
                // from WORLD_SURFACE_WG.
                case "minecraft:heightmap" -> surface = true;
                default -> {}
            }
        }
        for (int n = 0; n < count; n++) {
            BlockPos origin = new BlockPos(x, surface ? region.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) : y, z);
            try { if (p.feature().m_142674_(new FeaturePlaceContext<>(Optional.empty(), region, level.generator(), random, origin, p.config()))) Log.print("feature", p.id() + " placed at " + x + " " + origin.m_123342_() + " " + z); }
            catch (RuntimeException ex) { Log.print("error", "feature " + p.id() + " at " + x + " " + z + ": " + ex); }
        }
    }

    private static JsonObject read(Path p) throws java.io.IOException { return JsonParser.parseString(Files.readString(p)).getAsJsonObject(); }
    private static List<String> strings(JsonElement e) { List<String> out = new ArrayList<>(); if (e == null) return out; if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString()); else out.add(e.getAsString()); return out; }
    private Features() {}
}
