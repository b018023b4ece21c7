// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language (not the real class): the mod's lang files read from the classpath; the language is the launcher setting "host.language" (pt_br unless set), with en_us for missing keys.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class Language {
    private static volatile Language instance;

    /** getInstance */
    public static Language m_128107_() {
        if (instance == null) synchronized (Language.class) { if (instance == null) instance = load(System.getProperty("host.language", "pt_br")); }
        return instance;
    }
    /** inject: replaces the table, as a language change does */
    public static void m_128114_(Language language) { instance = language; }

    /** getOrDefault */
    public abstract String m_118919_(String key, String fallback);
    /** has */
    public abstract boolean m_6722_(String key);
    /** getOrDefault */
    public String m_6834_(String key) { return m_118919_(key, key); }

    public static Language load(String code) {
        Map<String, String> table = new HashMap<>();
        read("en_us", table);
        if (!code.equals("en_us")) read(code, table);
        return new Language() {
            @Override public String m_118919_(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean m_6722_(String key) { return table.containsKey(key); }
        };
    }
    private static void read(String code, Map<String, String> table) {
        for (String namespace : new String[]{"minecraft", "ouvinte"}) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/" + code + ".json")) {
                if (in == null) continue;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    table.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception e) { host.Log.print("error", "lang " + namespace + "/" + code + ": " + e); }
        }
    }
}
