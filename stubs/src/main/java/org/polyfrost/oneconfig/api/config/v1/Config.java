// Stand-in for OneConfig's config: its @Switch / @Slider fields form the property tree, saved to
// <gameDir>/config/<id> as JSON whenever an option changes, and loaded from it. preload() loads the
// file and builds the tree; the host preloads every config that its mod left alone once the mods
// have started. Its @Button methods are pressed by name.
package org.polyfrost.oneconfig.api.config.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import org.polyfrost.oneconfig.api.config.v1.annotations.Button;
import org.polyfrost.oneconfig.api.config.v1.annotations.Slider;
import org.polyfrost.oneconfig.api.config.v1.annotations.Switch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Config> ALL = new ArrayList<>();

    private final String id;
    private final Map<String, Property<?>> tree = new LinkedHashMap<>();

    protected Config(String id, String icon, String title, Category category) {
        this(id, title, category);
    }

    protected Config(String id, String title, Category category) {
        this.id = id;
        ALL.add(this);
    }

    /** The host's call: preloads every config not preloaded yet. */
    public static void preloadAll() {
        for (Config config : List.copyOf(ALL)) {
            if (config.tree.isEmpty()) config.preload();
        }
    }

    private Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(id);
    }

    /** Reads the saved values over the fields (writing the file if there is none) and builds the tree. */
    public void preload() {
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Switch.class) || field.isAnnotationPresent(Slider.class)) {
                field.setAccessible(true);
                tree.put(field.getName(), new Property<>(this, field));
            }
        }
        Path file = file();
        if (!Files.exists(file)) {
            save();
            return;
        }
        try {
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                Property<?> property = tree.get(e.getKey());
                if (property == null) continue;
                Field field = getClass().getDeclaredField(e.getKey());
                field.set(this, GSON.fromJson(e.getValue(), field.getType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save() {
        JsonObject out = new JsonObject();
        for (Property<?> property : tree.values()) out.add(property.getName(), GSON.toJsonTree(property.get()));
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Property<?> getProperty(String name) {
        return tree.get(name);
    }

    /**
     * The host's way to use an option as the player would in the OneConfig screen: presses it if it
     * is a button, else sets it if a value is given, and returns it.
     */
    public static Object option(String id, String name, String value) {
        Config config = ALL.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow();
        for (Method method : config.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Button.class)) {
                try {
                    method.setAccessible(true);
                    method.invoke(config);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return "pressed";
            }
        }
        Property<Object> property = Property.recast(config.getProperty(name));
        if (value != null) property.set(GSON.fromJson(value, property.get().getClass()));
        return property.get();
    }

    public enum Category {
        QOL, VISUALS
    }
}
