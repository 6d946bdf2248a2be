package cc.belrovel.registry;

import cc.belrovel.CamoBlocksMod;
import cc.belrovel.block.entity.CamoDoorBlockEntity;
import cc.belrovel.block.entity.CamoGlassBlockEntity;
import cc.belrovel.block.entity.CamoTrapdoorBlockEntity;
import cc.belrovel.block.entity.FakeBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Registers the block entities needed by the camouflage blocks.
 *
 * <p>Each of the four camo blocks has its own block entity type.</p>
 */
public final class ModBlockEntities {

    /**
     * Type for the camo glass; valid only on ModBlocks.CAMO_GLASS, so reading it initialises
     * ModBlocks first and the block must already be registered.
     */
    public static final BlockEntityType<CamoGlassBlockEntity> CAMO_GLASS = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("camo-blocks-mod", "camo_glass"),
            new BlockEntityType<>(CamoGlassBlockEntity::new, Set.of(ModBlocks.CAMO_GLASS))
    );

    /** Block entity type for the camo door. */
    public static final BlockEntityType<CamoDoorBlockEntity> CAMO_DOOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("camo-blocks-mod", "camo_door"),
            new BlockEntityType<>(CamoDoorBlockEntity::new, Set.of(ModBlocks.CAMO_DOOR))
    );

    /** Block entity type for the camo trapdoor. */
    public static final BlockEntityType<CamoTrapdoorBlockEntity> CAMO_TRAPDOOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("camo-blocks-mod", "camo_trapdoor"),
            new BlockEntityType<>(CamoTrapdoorBlockEntity::new, Set.of(ModBlocks.CAMO_TRAPDOOR))
    );

    /**
     * Type for the fake block; registering the same id twice in the block entity registry would
     * fail, so each of the four paths must stay distinct.
     */
    public static final BlockEntityType<FakeBlockEntity> FAKE_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("camo-blocks-mod", "fake_block"),
            new BlockEntityType<>(FakeBlockEntity::new, Set.of(ModBlocks.FAKE_BLOCK))
    );

    /**
     * Holds only static registrations; never instantiated.
     */
    private ModBlockEntities() {
    }

    /** Forces class initialisation so the registrations run. */
    public static void register() {
        // The log call itself is incidental; calling this method is what runs the static
        // initialisers above, and it must run before the registries are frozen.
        CamoBlocksMod.LOGGER.debug("Registered block entity types");
    }
}
