/*
 * Produces mod text in pt_br or en_us from bundled JSON dictionaries, chosen per player or from
 * the client option. tr reads the player's stored language and client reads
 * ClientOptions.LANGUAGE; both go through in, which loads each dictionary once and falls back to a
 * translatable component when the language or key is unknown.
 */
package com.talvalor.ouvinte;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;

public final class Text {
    /**
     * One map per language; computeIfAbsent on this map loads each language at most once, even
     * with concurrent callers.
     */
    private static final Map<String, Map<String, String>> DICTIONARIES = new ConcurrentHashMap<>();

    public static boolean validLanguage(String value) {
        return Set.of("auto", "pt_br", "en_us").contains(value);
    }

    public static MutableComponent tr(ServerPlayer player, String key, Object... arguments) {
        String language = Director.data(player).m_128461_("language");
        return in(language, key, arguments);
    }

    public static MutableComponent client(String key, Object... arguments) {
        return in(ClientOptions.LANGUAGE.get(), key, arguments);
    }

    public static MutableComponent in(String language, String key, Object... arguments) {
        // Any other value, including auto, yields a translatable component for the client to
        // resolve.
        if (!language.equals("pt_br") && !language.equals("en_us")) return Component.m_237110_(key, arguments);
        Map<String, String> table = DICTIONARIES.computeIfAbsent(language, Text::load);
        String format = table.get(key);
        if (format == null) return Component.m_237110_(key, arguments);

        // Translatable arguments are translated in the same language and flattened to strings,
        // other components become their plain text, and everything else passes through unchanged.
        Object[] resolved = Arrays.stream(arguments).map(argument -> {
            if (argument instanceof Component component) {
                ComponentContents contents = component.m_214077_();
                if (contents instanceof TranslatableContents translatable) {
                    return in(language, translatable.m_237508_(), translatable.m_237523_()).getString();
                }
                return component.getString();
            }
            return argument;
        }).toArray();
        try {
            return Component.m_237113_(String.format(Locale.ROOT, format, resolved));
        } catch (IllegalFormatException exception) {
            return Component.m_237113_(format);
        }
    }

    private static Map<String, String> load(String language) {
        try (InputStream stream = Text.class.getResourceAsStream("/assets/ouvinte/lang/" + language + ".json")) {
            // A missing file or any read or parse error gives an empty map, which stays cached, so
            // every key in that language falls back to a translatable component from then on.
            if (stream == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception exception) {
            return Map.of();
        }
    }
}
