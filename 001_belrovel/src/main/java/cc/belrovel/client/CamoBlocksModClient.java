/*
 * Client entry point that binds each of the four mod block entity types to a renderer, so their
 * synced camo data can be drawn. Each renderer is built through its Context constructor.
 */
package cc.belrovel.client;

import cc.belrovel.client.render.CamoDoorBlockEntityRenderer;
import cc.belrovel.client.render.CamoGlassBlockEntityRenderer;
import cc.belrovel.client.render.CamoTrapdoorBlockEntityRenderer;
import cc.belrovel.client.render.FakeBlockEntityRenderer;
import cc.belrovel.registry.ModBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public class CamoBlocksModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // These types must be the same ones the block entities pass to their super constructors,
        // or these renderers would not be used for them.
        BlockEntityRendererRegistry.register(ModBlockEntities.CAMO_GLASS, CamoGlassBlockEntityRenderer::new);
        BlockEntityRendererRegistry.register(ModBlockEntities.CAMO_DOOR, CamoDoorBlockEntityRenderer::new);
        BlockEntityRendererRegistry.register(ModBlockEntities.CAMO_TRAPDOOR, CamoTrapdoorBlockEntityRenderer::new);
        BlockEntityRendererRegistry.register(ModBlockEntities.FAKE_BLOCK, FakeBlockEntityRenderer::new);
    }
}
