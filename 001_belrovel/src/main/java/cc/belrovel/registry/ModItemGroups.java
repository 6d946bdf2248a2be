/*
 * Registers one creative tab in the built-in tab registry. Its title is a translation key, and its
 * icon is built on demand from the camo glass item. Its display callback lists the four block
 * items. Because the tab reads ModItems fields, loading this class also loads ModItems, and
 * through it ModBlocks, if they are not already loaded.
 */
package cc.belrovel.registry;

import cc.belrovel.CamoBlocksMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Registers the creative mode tab that groups this mod's blocks and items together.
 */
public final class ModItemGroups {

    public static final CreativeModeTab CAMO_BLOCKS = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("camo-blocks-mod", "camo_blocks"),
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.camo-blocks-mod.camo_blocks"))
                    .icon(() -> new ItemStack(ModItems.CAMO_GLASS))
                    .displayItems((context, entries) -> {
                        // Entries appear in the tab in the order they are accepted, so camo glass
                        // comes first and the fake block last.
                        entries.accept(ModItems.CAMO_GLASS);
                        entries.accept(ModItems.CAMO_DOOR);
                        entries.accept(ModItems.CAMO_TRAPDOOR);
                        entries.accept(ModItems.FAKE_BLOCK);
                    })
                    .build()
    );

    private ModItemGroups() {
    }

    /** Forces class initialisation so the registration runs. */
    public static void register() {
        // Only logs; calling it loads the class, which runs the tab registration above.
        CamoBlocksMod.LOGGER.debug("Registered item groups");
    }
}
