// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, runs the "main" then
// the "client" entry points, and answers isModLoaded from those files.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> modIds = new LinkedHashSet<>();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /** Mod ids to leave out of a run, comma-separated ("--without" on the command line). */
    public static final String WITHOUT = "fabric.loader.without";

    /** Reads the mod files and runs their entry points, main ones first. */
    public static FabricLoader load(Path gameDir) throws Exception {
        instance = new FabricLoader(gameDir);
        List<String> without = List.of(System.getProperty(WITHOUT, "").split(","));
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                if (without.contains(mod.get("id").getAsString())) continue;
                instance.mods.add(mod);
                instance.modIds.add(mod.get("id").getAsString());
            }
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : instance.mods) {
                JsonObject entry = mod.getAsJsonObject("entrypoints");
                if (entry == null || !entry.has(kind)) continue;
                for (JsonElement name : entry.getAsJsonArray(kind)) {
                    // Unlike Fabric Loader, entry objects with a value field fail here.
                    Object init = Class.forName(name.getAsString()).getConstructor().newInstance();
                    if (init instanceof net.fabricmc.api.ModInitializer m) m.onInitialize();
                    if (init instanceof net.fabricmc.api.ClientModInitializer c) c.onInitializeClient();
                }
            }
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        // Unlike Fabric Loader, built-in ids such as minecraft never count as loaded here.
        return modIds.contains(id);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
