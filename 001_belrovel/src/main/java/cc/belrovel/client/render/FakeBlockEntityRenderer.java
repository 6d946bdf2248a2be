/*
 * Draws a block that looks like another block. extractRenderState copies the base render data and
 * the block entity's camo state. submit renders the full model of that camo, or of glass when the
 * camo is null. All of the model's quads, the unculled ones and those of each of the six faces,
 * are grouped by render type. Each group is handed to the collector as a callback that replays it
 * in white, with the packed light and no overlay.
 */
package cc.belrovel.client.render;

import cc.belrovel.block.entity.FakeBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders a FakeBlock using its camo block's model (glass when no camo is set).
 */
public class FakeBlockEntityRenderer implements BlockEntityRenderer<FakeBlockEntity, FakeBlockEntityRenderState> {

    public FakeBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public FakeBlockEntityRenderState createRenderState() {
        return new FakeBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(FakeBlockEntity be, FakeBlockEntityRenderState state,
                                   float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // Fills blockPos and lightCoords, which submit uses for the seed and the lighting.
        BlockEntityRenderState.extractBase(be, state, crumblingOverlay);
        state.camoState = be.getCamo();
    }

    @Override
    public void submit(FakeBlockEntityRenderState state, PoseStack ps,
                       SubmitNodeCollector collector, CameraRenderState cameraState) {
        @Nullable BlockState camo = state.camoState;
        // A null camo falls back to the default glass state, so a model is always looked up.
        BlockState modelState = camo != null ? camo : Blocks.GLASS.defaultBlockState();

        BlockStateModelSet blockStateModelSet =
                Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        BlockStateModel model = blockStateModelSet.get(modelState);
        // Seeded from the position alone, so a given spot keeps the same random variant every
        // frame, while neighbouring blocks may pick different variants.
        RandomSource random = RandomSource.create(state.blockPos.asLong());

        // Collect parts into a geometry map so the custom callback can replay it
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);
        Map<RenderType, List<BakedQuad>> quadsByType = new HashMap<>();
        for (BlockStateModelPart part : parts) {
            // Unculled quads are added first, then each face in Direction order. No neighbour
            // check is made, so all six faces are always kept.
            for (BakedQuad quad : part.getQuads(null)) {
                RenderType rt = getRenderType(quad);
                quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(quad);
            }
            for (Direction dir : Direction.values()) {
                for (BakedQuad quad : part.getQuads(dir)) {
                    RenderType rt = getRenderType(quad);
                    quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(quad);
                }
            }
        }

        // Copied into a local so the deferred callback captures a plain int rather than the state
        // object.
        int lightCoords = state.lightCoords;
        for (Map.Entry<RenderType, List<BakedQuad>> entry : quadsByType.entrySet()) {
            List<BakedQuad> quads = entry.getValue();
            RenderType renderType = entry.getKey();
            // Each render-type group becomes one callback, which the collector invokes later with
            // the current pose and a vertex consumer for that type.
            collector.submitCustomGeometry(ps, renderType, (pose, consumer) -> {
                QuadInstance qi = new QuadInstance();
                // -1 is opaque white, so textures draw in their own colours and tint indexes have
                // no effect.
                qi.setColor(-1);
                qi.setLightCoords(lightCoords);
                qi.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                for (BakedQuad quad : quads) consumer.putBakedQuad(pose, quad, qi);
            });
        }
    }

    /**
     * TRANSLUCENT quads go to the translucent item sheet; solid, cutout and any other layer go to
     * the cutout sheet.
     */
    private static RenderType getRenderType(BakedQuad quad) {
        return quad.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT
                ? Sheets.translucentBlockItemSheet()
                : Sheets.cutoutBlockItemSheet();
    }
}
