package cc.belrovel;

import cc.belrovel.registry.ModBlockEntities;
import cc.belrovel.registry.ModBlocks;
import cc.belrovel.registry.ModItemGroups;
import cc.belrovel.registry.ModItems;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point: registers the blocks, their block entity types, their items and the creative
 * tab, in that order.
 */
public class CamoBlocksMod implements ModInitializer {
    /**
     * Shared logger; the name is the same string used as the namespace of every registry id, such
     * as camo-blocks-mod:camo_glass.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("camo-blocks-mod");

    @Override
    public void onInitialize() {
        // Blocks go first because the block entity types and block items registered next are built
        // from them.
        ModBlocks.register();
        ModBlockEntities.register();
        ModItems.register();
        ModItemGroups.register();
    }
}
