// Stand-in for Minecraft's language table: every assets/<namespace>/lang/en_us.json on the class
// path, merged.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    /**
     * Reads only en_us files from the class path, once, on first use, where Minecraft's table
     * follows the selected language and resource packs; a later file's key replaces an earlier
     * one.
     */
    private void load() {
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // The game's own names first (the stand-in's file), then each mod's.
            try (InputStreamReader in = new InputStreamReader(loader.getResource("assets/minecraft/lang/en_us.json").openStream(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
            for (URL url : java.util.Collections.list(loader.getResources("fabric.mod.json"))) {
                String id = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("id").getAsString();
                URL lang = loader.getResource("assets/" + id + "/lang/en_us.json");
                if (lang == null) continue;
                try (InputStreamReader in = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                        table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
