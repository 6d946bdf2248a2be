/*
 * Each field registers a BlockItem for the matching ModBlocks block, using the block's own name,
 * so block and item share an identifier. Reading the ModBlocks fields loads that class first, so
 * the blocks already exist when their items are built.
 */
package cc.belrovel.registry;

import cc.belrovel.CamoBlocksMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Registers the block items that place the custom camouflage blocks.
 */
public final class ModItems {

    public static final Item CAMO_GLASS = register("camo_glass", ModBlocks.CAMO_GLASS);
    public static final Item CAMO_DOOR = register("camo_door", ModBlocks.CAMO_DOOR);
    public static final Item CAMO_TRAPDOOR = register("camo_trapdoor", ModBlocks.CAMO_TRAPDOOR);
    public static final Item FAKE_BLOCK = register("fake_block", ModBlocks.FAKE_BLOCK);

    /**
     * Builds one identifier and uses it for both the item key and the registry entry; "fake_block"
     * gives camo-blocks-mod:fake_block for both.
     */
    private static Item register(String name, Block block) {
        Identifier id = Identifier.fromNamespaceAndPath("camo-blocks-mod", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties().setId(key)));
    }

    private ModItems() {
    }

    /** Forces class initialisation so the registrations run. */
    public static void register() {
        // Only logs; the first call loads the class, which runs the four registrations.
        CamoBlocksMod.LOGGER.debug("Registered items");
    }
}
