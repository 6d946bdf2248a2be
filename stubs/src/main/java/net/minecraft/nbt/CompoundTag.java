// Stand-in for Minecraft's compound tag: named tags in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    /**
     * Entries keep insertion order here, while Minecraft's compound tag is backed by a HashMap.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public Optional<String> getString(String key) {
        return get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
