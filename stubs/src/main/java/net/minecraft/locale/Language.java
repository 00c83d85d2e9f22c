// Stand-in for Minecraft: English translations, read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, Map<String, String>> byNamespace = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        String[] parts = key.split("\\.");
        if (parts.length >= 2) {
            // Only the language files of the namespace named by the key's second dot-separated
            // part are searched, so "gui.done" looks in assets/done/lang; Minecraft keeps one
            // merged map and finds a key whatever its parts.
            String found = load(parts[1]).get(key);
            if (found != null) return found;
            // Vanilla names follow from their ids: item.minecraft.iron_ingot is "Iron Ingot".
            if ("minecraft".equals(parts[1]) && parts.length == 3 && (parts[0].equals("item") || parts[0].equals("block"))) {
                return titleCase(parts[2]);
            }
        }
        return key;
    }

    /** The translation with %s / %n$s / %d filled in from {@code args}. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        if (args.length == 0) return pattern;
        try {
            return String.format(Locale.ROOT, pattern.replace("%d", "%s"), args);
        } catch (RuntimeException badPattern) {
            return pattern;
        }
    }

    private Map<String, String> load(String namespace) {
        return byNamespace.computeIfAbsent(namespace, ns -> {
            Map<String, String> entries = new HashMap<>();
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) entries.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } catch (IOException | RuntimeException unreadable) {
                // A missing or unreadable language file leaves keys untranslated.
            }
            return entries;
        });
    }

    private static String titleCase(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
