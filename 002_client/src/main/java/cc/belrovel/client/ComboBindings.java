package cc.belrovel.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Persists combo (modifier + trigger) bindings to config/key-binding-overhaul-combos.txt.
 *
 * <p>Format: {@code translationKey=modifierCode:triggerCode[,modifierCode:triggerCode,...]}
 */
@Environment(EnvType.CLIENT)
public final class ComboBindings {

    /** A modifier+trigger pair stored compactly. */
    @Environment(EnvType.CLIENT)
    public record ComboEntry(int modifierCode, int triggerCode) {}

    // translationKey → Set of ComboEntry
    private static final Map<String, Set<ComboEntry>> combos = new HashMap<>();

    // per-action:trigger:modifier previous trigger held state for edge detection
    // key: translationKey + ":" + triggerCode + ":" + modifierCode
    private static final Map<String, Boolean> prevTrigger = new HashMap<>();

    private static Path configPath;

    private ComboBindings() {}

    public static void init(File runDir) {
        Path dir = runDir.toPath().resolve("config");
        configPath = dir.resolve("key-binding-overhaul-combos.txt");
        load();
    }

    // ------------------------------------------------------------------ //
    //  Public read API
    // ------------------------------------------------------------------ //

    /** Unmodifiable view keyed by translation key. */
    public static Map<String, Set<ComboEntry>> getAll() {
        return Collections.unmodifiableMap(combos);
    }

    /**
     * Flat list of [translationKey, modifierCode] pairs for a given trigger code.
     */
    public static List<Map.Entry<String, Integer>> getCombosForTrigger(int triggerCode) {
        List<Map.Entry<String, Integer>> result = new ArrayList<>();
        for (var entry : combos.entrySet()) {
            for (ComboEntry ce : entry.getValue()) {
                if (ce.triggerCode() == triggerCode) {
                    result.add(Map.entry(entry.getKey(), ce.modifierCode()));
                }
            }
        }
        return result;
    }

    /** True if tk already has a combo with this triggerCode. */
    public static boolean hasComboForTrigger(String tk, int triggerCode) {
        Set<ComboEntry> s = combos.get(tk);
        return s != null && s.stream().anyMatch(ce -> ce.triggerCode() == triggerCode);
    }

    // ------------------------------------------------------------------ //
    //  Mutation
    // ------------------------------------------------------------------ //

    public static void add(String tk, int modifierCode, int triggerCode) {
        combos.computeIfAbsent(tk, k -> new HashSet<>()).add(new ComboEntry(modifierCode, triggerCode));
        save();
    }

    /** Remove any combo for tk that uses triggerCode. */
    public static void remove(String tk, int triggerCode) {
        Set<ComboEntry> s = combos.get(tk);
        if (s != null) {
            s.removeIf(ce -> ce.triggerCode() == triggerCode);
            if (s.isEmpty()) combos.remove(tk);
        }
        save();
    }

    public static void loadFrom(Map<String, Set<ComboEntry>> data) {
        combos.clear();
        data.forEach((tk, entries) -> combos.put(tk, new HashSet<>(entries)));
        save();
    }

    // ------------------------------------------------------------------ //
    //  Per-frame prev-trigger state (used by tick handler)
    // ------------------------------------------------------------------ //

    public static boolean getPrevTrigger(String stateKey) {
        return prevTrigger.getOrDefault(stateKey, false);
    }

    public static void setPrevTrigger(String stateKey, boolean v) {
        prevTrigger.put(stateKey, v);
    }

    /** State key for a given action, trigger code and modifier code. */
    public static String prevKey(String tk, int triggerCode, int modifierCode) {
        return tk + ":" + triggerCode + ":" + modifierCode;
    }

    // ------------------------------------------------------------------ //
    //  Persistence
    // ------------------------------------------------------------------ //

    private static void load() {
        combos.clear();
        if (configPath == null || !Files.exists(configPath)) return;
        try (BufferedReader r = Files.newBufferedReader(configPath)) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                if (eq < 1) continue;
                String tk = line.substring(0, eq).trim();
                Set<ComboEntry> set = new HashSet<>();
                for (String part : line.substring(eq + 1).split(",")) {
                    String[] kv = part.trim().split(":");
                    if (kv.length == 2) {
                        try {
                            set.add(new ComboEntry(Integer.parseInt(kv[0]), Integer.parseInt(kv[1])));
                        } catch (NumberFormatException ignored) {}
                    }
                }
                if (!set.isEmpty()) combos.put(tk, set);
            }
        } catch (IOException ignored) {}
    }

    private static void save() {
        if (configPath == null) return;
        try {
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(configPath)) {
                w.write("# Key Binding Overhaul — combo bindings (do not edit manually)\n");
                for (var entry : combos.entrySet()) {
                    StringBuilder sb = new StringBuilder(entry.getKey()).append('=');
                    boolean first = true;
                    for (ComboEntry ce : entry.getValue()) {
                        if (!first) sb.append(',');
                        sb.append(ce.modifierCode()).append(':').append(ce.triggerCode());
                        first = false;
                    }
                    w.write(sb.append('\n').toString());
                }
            }
        } catch (IOException ignored) {}
    }
}
