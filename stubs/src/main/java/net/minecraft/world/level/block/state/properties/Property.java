// Stand-in for Minecraft's block state property: a name and its possible values, written as text by
// their lower-case names.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value.toString();
    }

    public T getValue(String text) {
        // Throws on an unknown name; Minecraft returns an empty Optional.
        return values.stream().filter(v -> getName(v).equals(text)).findFirst().orElseThrow();
    }
}
