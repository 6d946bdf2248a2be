/*
 * Draws a block whose six faces can each take the look of a different block. extractRenderState
 * copies the base render data and one camo state per face into the render state. For each
 * direction, submit looks up the model of that face's camo (glass when the camo is null) and keeps
 * only that model's quads for the same face. It groups those quads by render type and hands each
 * group to the collector as a callback that replays them.
 */
package cc.belrovel.client.render;

import cc.belrovel.block.entity.CamoGlassBlockEntity;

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
 * Renders a camo glass block by drawing, for each face, the matching face of that face's camo block model
 * (glass when no camo is set).
 */
public class CamoGlassBlockEntityRenderer implements BlockEntityRenderer<CamoGlassBlockEntity, CamoGlassBlockEntityRenderState> {

    /**
     * Holds no state; models are fetched through Minecraft.getInstance() on every submit.
     */
    public CamoGlassBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public CamoGlassBlockEntityRenderState createRenderState() {
        return new CamoGlassBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(CamoGlassBlockEntity be, CamoGlassBlockEntityRenderState state, float partialTicks, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The base data must be filled in, because submit reads state.blockPos and
        // state.lightCoords from it.
        BlockEntityRenderState.extractBase(be, state, crumblingOverlay);
        for (Direction dir : Direction.values()) {
            // Stores one entry per Direction, six in all; submit draws a null entry as glass.
            state.setFaceCamo(dir, be.getFaceState(dir));
        }
    }

    @Override
    public void submit(CamoGlassBlockEntityRenderState state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cameraState) {
        BlockStateModelSet blockStateModelSet = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        int lightCoords = state.lightCoords;

        for (Direction dir : Direction.values()) {
            @Nullable BlockState camo = state.getFaceCamo(dir);
            BlockState modelState = camo != null ? camo : Blocks.GLASS.defaultBlockState();
            BlockStateModel model = blockStateModelSet.get(modelState);
            // The seed XORs the position with the face ordinal (0 for DOWN up to 5 for EAST). Each
            // face therefore picks its model variant independently, but picks the same way every
            // frame at the same spot.
            RandomSource random = RandomSource.create(state.blockPos.asLong() ^ dir.ordinal());

            // Pre-compute geometry per RenderType so the custom geometry callback can replay it
            List<BlockStateModelPart> parts = new ArrayList<>();
            model.collectParts(random, parts);
            Map<RenderType, List<BakedQuad>> quadsByType = new HashMap<>();
            for (BlockStateModelPart part : parts) {
                // Only quads bound to face dir are taken, so each camo model supplies just its
                // matching side; quads with no cull face are not gathered here.
                for (BakedQuad quad : part.getQuads(dir)) {
                    RenderType rt = getRenderType(quad);
                    quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(quad);
                }
            }

            for (Map.Entry<RenderType, List<BakedQuad>> entry : quadsByType.entrySet()) {
                var quads = entry.getValue();
                RenderType renderType = entry.getKey();
                // The collector runs this callback later, so it captures the finished per-type
                // list and the light value instead of reading state again.
                collector.submitCustomGeometry(ps, renderType, (pose, consumer) -> {
                    QuadInstance qi = new QuadInstance();
                    // -1 is 0xFFFFFFFF, opaque white, so quads keep their texture colours and tint
                    // indexes have no effect.
                    qi.setColor(-1);
                    qi.setLightCoords(lightCoords);
                    qi.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                    for (BakedQuad quad : quads) consumer.putBakedQuad(pose, quad, qi);
                });
            }
        }
    }

    /**
     * TRANSLUCENT quads go to the translucent item sheet; every other layer, solid included, goes
     * to the cutout sheet.
     */
    private static RenderType getRenderType(BakedQuad quad) {
        return quad.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT
                ? Sheets.translucentBlockItemSheet()
                : Sheets.cutoutBlockItemSheet();
    }
}
