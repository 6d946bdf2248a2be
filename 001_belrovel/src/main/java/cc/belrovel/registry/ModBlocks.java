/*
 * Creates the four camouflage blocks and registers them in the built-in block registry, all inside
 * static field initialisers. Each block starts from a full copy of a vanilla block's properties,
 * gets its resource key through props, and is then stored through register under the same
 * identifier. None of this runs until the class is loaded, and calling register() is what loads
 * it.
 */
package cc.belrovel.registry;

import cc.belrovel.CamoBlocksMod;
import cc.belrovel.block.CamoDoorBlock;
import cc.belrovel.block.CamoGlassBlock;
import cc.belrovel.block.CamoTrapdoorBlock;
import cc.belrovel.block.FakeBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers the custom camouflage blocks.
 */
public final class ModBlocks {

    /**
     * Shared by props and register, so a block's property id and its registry id come from the
     * same namespace and name.
     */
    private static final String MOD_ID = "camo-blocks-mod";

    /**
     * The full copy of glass properties gives this block the same settings as vanilla glass.
     */
    public static final Block CAMO_GLASS = register("camo_glass",
            new CamoGlassBlock(props("camo_glass", BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS))));

    public static final Block CAMO_DOOR = register("camo_door",
            new CamoDoorBlock(props("camo_door", BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_DOOR))));

    public static final Block CAMO_TRAPDOOR = register("camo_trapdoor",
            new CamoTrapdoorBlock(props("camo_trapdoor", BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_TRAPDOOR))));

    /**
     * Like camo glass, this block copies glass properties rather than those of a solid block.
     */
    public static final Block FAKE_BLOCK = register("fake_block",
            new FakeBlock(props("fake_block", BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS))));

    /**
     * Sets the key on the properties before the block is constructed; for "camo_door" the key is
     * camo-blocks-mod:camo_door, matching the id that register uses.
     */
    private static BlockBehaviour.Properties props(String name, BlockBehaviour.Properties base) {
        return base.setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(MOD_ID, name)));
    }

    /**
     * Returns the registered instance typed as T, so a caller could keep the concrete block type.
     */
    private static <T extends Block> T register(String name, T block) {
        Identifier id = Identifier.fromNamespaceAndPath(MOD_ID, name);
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    private ModBlocks() {
    }

    /** Forces class initialisation so the registrations run. */
    public static void register() {
        // The log line is incidental; the registrations happen in the static initialisers that run
        // when this call first loads the class.
        CamoBlocksMod.LOGGER.debug("Registered blocks");
    }
}
