// Stand-in for Minecraft's registry: ids mapped to objects and back, each id registered once.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration for " + id);
        registry.keys.put(value, id);
        return value;
    }

    /** The object registered under the id, or null. */
    public T getValue(Identifier id) {
        // An unknown id gives null here, where Minecraft's block and item registries give their
        // default entry.
        return byId.get(id);
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }
}
