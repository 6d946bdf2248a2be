// Stand-in for Minecraft's item list: the items the mods name, by id. An id nobody registered
// becomes a plain item the first time it is asked for.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Items {
    private static final Map<Identifier, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air", 0);
    public static final Item NETHER_STAR = register("nether_star", 0);
    public static final Item EMERALD = register("emerald", 0);
    public static final Item EMERALD_BLOCK = register("emerald_block", 0);
    public static final Item DIAMOND = register("diamond", 0);
    public static final Item DIAMOND_BLOCK = register("diamond_block", 0);
    public static final Item GOLD_INGOT = register("gold_ingot", 0);
    public static final Item GOLD_BLOCK = register("gold_block", 0);
    public static final Item IRON_INGOT = register("iron_ingot", 0);
    public static final Item COAL = register("coal", 0);
    public static final Item COAL_BLOCK = register("coal_block", 0);
    public static final Item REDSTONE_BLOCK = register("redstone_block", 0);
    public static final Item COBBLESTONE = register("cobblestone", 0);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1561);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1561);
    public static final Item TNT_MINECART = register("tnt_minecart", 0);
    public static final Item CHEST_MINECART = register("chest_minecart", 0);
    public static final Item WOODEN_AXE = register("wooden_axe", 59, ItemTags.AXES);
    public static final Item STONE_AXE = register("stone_axe", 131, ItemTags.AXES);
    public static final Item IRON_AXE = register("iron_axe", 250, ItemTags.AXES);
    public static final Item GOLDEN_AXE = register("golden_axe", 32, ItemTags.AXES);
    public static final Item DIAMOND_AXE = register("diamond_axe", 1561, ItemTags.AXES);
    public static final Item NETHERITE_AXE = register("netherite_axe", 2031, ItemTags.AXES);
    public static final ColorSet DYED_TERRACOTTA = new ColorSet("terracotta");
    public static final ColorSet STAINED_GLASS_PANE = new ColorSet("stained_glass_pane");

    @SafeVarargs
    private static Item register(String path, int maxDamage, TagKey<Item>... tags) {
        // Tags are fixed here when the item is made; Minecraft binds item tags from data packs.
        Item item = new Item(Identifier.withDefaultNamespace(path), maxDamage, tags);
        // Kept only in this class's map, where Minecraft registers each item in its item registry.
        BY_ID.put(item.id(), item);
        return item;
    }

    /** The item with that id ("diamond" or "minecraft:diamond"); unknown ids become plain items. */
    public static Item byId(String id) {
        return BY_ID.computeIfAbsent(Identifier.parse(id), key -> new Item(key, 0));
    }
}
