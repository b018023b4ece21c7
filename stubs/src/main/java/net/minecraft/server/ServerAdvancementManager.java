// Stand-in for Minecraft 1.20.1's net.minecraft.server.ServerAdvancementManager (not the real class): advancements are read from the classpath on first request.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> advancements = new ConcurrentHashMap<>();

    /** getAdvancement: null when no such file ships */
    public Advancement m_136041_(ResourceLocation id) { return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null); }

    private static Optional<Advancement> load(ResourceLocation id) {
        try (InputStream in = ServerAdvancementManager.class.getResourceAsStream("/data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json")) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the criterion names are kept; Minecraft also reads each criterion's trigger and
            // conditions, the requirements, the parent and the rewards.
            Set<String> criteria = json.has("criteria") ? new LinkedHashSet<>(json.getAsJsonObject("criteria").keySet()) : Set.of();
            Component title = json.has("display") && json.getAsJsonObject("display").has("title") ? Component.Serializer.m_130701_(json.getAsJsonObject("display").get("title").toString()) : Component.m_237113_(id.toString());
            return Optional.of(new Advancement(id, title, criteria));
        } catch (Exception e) { host.Log.print("error", "advancement " + id + ": " + e); return Optional.empty(); }
    }
}
