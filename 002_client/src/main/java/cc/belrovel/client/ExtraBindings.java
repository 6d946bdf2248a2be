package cc.belrovel.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Persists extra keyboard/mouse bindings to config/key-binding-overhaul-extras.txt.
 *
 * <p>Format: {@code translationKey=code[,code,...]}
 */
@Environment(EnvType.CLIENT)
public final class ExtraBindings {

    /** Mouse button codes offset by this value in our data model. */
    public static final int MOUSE_BASE = 2_000_000;

    // translationKey → Set of [keyCode | MOUSE_BASE + mouseButton]
    private static final Map<String, Set<Integer>> extras = new HashMap<>();

    // key: translationKey, value: true if any key was down last frame
    private static final Map<String, Boolean> prevState = new HashMap<>();

    private static Path configPath;

    private ExtraBindings() {}

    public static void init(File runDir) {
        Path dir = runDir.toPath().resolve("config");
        configPath = dir.resolve("key-binding-overhaul-extras.txt");
        load();
    }

    // ------------------------------------------------------------------ //
    //  Public read API
    // ------------------------------------------------------------------ //

    /** Unmodifiable view of all extras. */
    public static Map<String, Set<Integer>> getAll() {
        return Collections.unmodifiableMap(extras);
    }

    /** Returns extra codes registered for a translation key. Never null — empty set if none. */
    public static Set<Integer> getExtras(String translationKey) {
        return extras.getOrDefault(translationKey, Collections.emptySet());
    }

    /** True if the given extra code is registered for tk. */
    public static boolean isExtra(String translationKey, int code) {
        Set<Integer> s = extras.get(translationKey);
        return s != null && s.contains(code);
    }

    // ------------------------------------------------------------------ //
    //  Mutation
    // ------------------------------------------------------------------ //

    public static void add(String translationKey, int code) {
        extras.computeIfAbsent(translationKey, k -> new HashSet<>()).add(code);
        save();
    }

    public static void remove(String translationKey, int code) {
        Set<Integer> s = extras.get(translationKey);
        if (s != null) {
            s.remove(code);
            if (s.isEmpty()) extras.remove(translationKey);
        }
        save();
    }

    /** Replace extras wholesale. */
    public static void loadFrom(Map<String, Set<Integer>> data) {
        extras.clear();
        data.forEach((tk, codes) -> extras.put(tk, new HashSet<>(codes)));
        save();
    }

    // ------------------------------------------------------------------ //
    //  Per-frame prev-state (used by tick handler)
    // ------------------------------------------------------------------ //

    public static boolean getPrev(String translationKey) {
        return prevState.getOrDefault(translationKey, false);
    }

    public static void setPrev(String translationKey, boolean pressed) {
        prevState.put(translationKey, pressed);
    }

    // ------------------------------------------------------------------ //
    //  Persistence
    // ------------------------------------------------------------------ //

    private static void load() {
        extras.clear();
        if (configPath == null || !Files.exists(configPath)) return;
        try (BufferedReader r = Files.newBufferedReader(configPath)) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                if (eq < 1) continue;
                String tk = line.substring(0, eq).trim();
                Set<Integer> codes = new HashSet<>();
                for (String part : line.substring(eq + 1).split(",")) {
                    try { codes.add(Integer.parseInt(part.trim())); } catch (NumberFormatException ignored) {}
                }
                if (!codes.isEmpty()) extras.put(tk, codes);
            }
        } catch (IOException ignored) {}
    }

    private static void save() {
        if (configPath == null) return;
        try {
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(configPath)) {
                w.write("# Key Binding Overhaul — extra bindings (do not edit manually)\n");
                for (var entry : extras.entrySet()) {
                    StringBuilder sb = new StringBuilder(entry.getKey()).append('=');
                    boolean first = true;
                    for (int code : entry.getValue()) {
                        if (!first) sb.append(',');
                        sb.append(code);
                        first = false;
                    }
                    w.write(sb.append('\n').toString());
                }
            }
        } catch (IOException ignored) {}
    }
}
