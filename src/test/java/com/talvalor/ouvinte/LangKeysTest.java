/*
 * Walks every .java file under src/main/java, finds quoted strings that start with one of the
 * listed key roots, and checks each one against the pt_br and en_us language resources in turn. A
 * literal followed by + or ending in a dot counts as a prefix, and it passes when any entry starts
 * with it; every other key needs an exact entry. Each miss is recorded with its language and
 * source file name, so one failure lists them all.
 */
package com.talvalor.ouvinte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every translation key the sources name, whole or as the prefix of a built key, has text in both language files. */
class LangKeysTest {
    /**
     * Group 2 catches a + that follows the closing quote after optional whitespace; when it is
     * present, the key is built by concatenation and is checked as a prefix.
     */
    static final Pattern KEY = Pattern.compile("\"((?:command|message|hud|red|infection|headphones|boss|voice|lore|tooltip|config|key|horror|dialogue|item|block|entity|effect|itemGroup)\\.[A-Za-z0-9_.]+)\"(\\s*\\+)?");

    @Test void everyKeyTheCodeUsesHasTextInBothLanguages() throws IOException {
        List<String> missing = new ArrayList<>();
        for (String language : new String[]{"pt_br", "en_us"}) {
            JsonObject lang;
            try (var in = getClass().getResourceAsStream("/assets/ouvinte/lang/" + language + ".json")) { lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(); }
            try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    Matcher m = KEY.matcher(Files.readString(file));
                    while (m.find()) {
                        String key = m.group(1);
                        // Example: a literal "hud.a." followed by + n is treated as a prefix and
                        // passes if any entry begins with hud.a., while "hud.a" alone must be
                        // present exactly.
                        boolean found = m.group(2) != null || key.endsWith(".") ? lang.keySet().stream().anyMatch(k -> k.startsWith(key)) : lang.has(key);
                        if (!found) missing.add(language + ": " + key + " (" + file.getFileName() + ")");
                    }
                }
            }
        }
        // The comparison is against an empty list, so a failure prints every missing key at once
        // instead of stopping at the first.
        assertEquals(List.of(), missing);
    }
}
