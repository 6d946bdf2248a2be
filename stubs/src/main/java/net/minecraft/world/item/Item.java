// Stand-in for Minecraft's item: its id, its durability (0 = not damageable) and the tags it is in.
// Its name is the id's path in words ("diamond_sword" is "Diamond Sword").
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Item {
    private final Identifier id;
    private final int maxDamage;
    private final List<TagKey<Item>> tags;

    @SafeVarargs
    public Item(Identifier id, int maxDamage, TagKey<Item>... tags) {
        this.id = id;
        this.maxDamage = maxDamage;
        this.tags = List.of(tags);
    }

    /** An item built from properties: the id set on them, not damageable. */
    public Item(Properties properties) {
        this(properties.id.location(), 0);
    }

    public Identifier id() {
        return id;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    public Component getName() {
        // A literal built from the id here; Minecraft names an item with a translatable component
        // keyed by its description id.
        return Component.literal(Arrays.stream(id.getPath().split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }

    /** What a tooltip is shown in. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    @Override
    public String toString() {
        return id.getPath();
    }
}
