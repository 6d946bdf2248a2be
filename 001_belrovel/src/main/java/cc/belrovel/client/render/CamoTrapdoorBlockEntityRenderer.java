/*
 * Draws a trapdoor that takes its shape from the placed trapdoor's own block model and its texture
 * from a camo block. extractRenderState records the camo and the block state actually at the
 * position, which carries the facing, half and open flag. submit stops when that state is missing
 * or is not a trapdoor. Otherwise remapSprite rebuilds every quad of the trapdoor model, culled
 * and unculled, so its UVs point into one sprite that getCamoSprite picks from the camo model. The
 * rebuilt quads are then grouped by render type and replayed through custom-geometry callbacks.
 */
package cc.belrovel.client.render;

import cc.belrovel.block.entity.CamoTrapdoorBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders a camo trapdoor by replicating the vanilla trapdoor model geometry
 * (correct position/orientation/open state) but with UV coords from the camo texture.
 */
public class CamoTrapdoorBlockEntityRenderer
        implements BlockEntityRenderer<CamoTrapdoorBlockEntity, CamoTrapdoorBlockEntityRenderState> {

    public CamoTrapdoorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public CamoTrapdoorBlockEntityRenderState createRenderState() {
        return new CamoTrapdoorBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(CamoTrapdoorBlockEntity be, CamoTrapdoorBlockEntityRenderState state,
                                   float partialTicks, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // submit reads blockPos and lightCoords from this base data.
        BlockEntityRenderState.extractBase(be, state, crumblingOverlay);
        state.camo = be.getCamo();
        // Get the actual placed block state for correct orientation and open/closed
        Level level = be.getLevel();
        if (level != null) {
            // Reads the world state rather than anything on the block entity, so the current
            // facing and open/closed flag pick the model.
            state.trapdoorState = level.getBlockState(be.getBlockPos());
        } else {
            // With no level, the state is cleared and submit draws nothing.
            state.trapdoorState = null;
        }
    }

    @Override
    public void submit(CamoTrapdoorBlockEntityRenderState state, PoseStack ps,
                       SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (state.trapdoorState == null) return;
        // If the position now holds some other block, nothing is drawn, so a non-trapdoor model is
        // never pushed through the remapping.
        if (!(state.trapdoorState.getBlock() instanceof TrapDoorBlock)) return;

        BlockStateModelSet blockStateModelSet =
                Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        // Get model positioned correctly via blockstate JSON (rotation + open state included)
        BlockStateModel model = blockStateModelSet.get(state.trapdoorState);
        // Seeded from the position alone, so the model's variant choice stays the same from frame
        // to frame.
        RandomSource random = RandomSource.create(state.blockPos.asLong());

        // Get camo sprite for UV remapping
        TextureAtlasSprite camoSprite = getCamoSprite(state.camo);

        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);

        Map<RenderType, List<BakedQuad>> quadsByType = new HashMap<>();
        for (BlockStateModelPart part : parts) {
            // Collects the six face-bound lists first and then the unculled list below, so every
            // quad of the model is drawn.
            for (Direction dir : Direction.values()) {
                for (BakedQuad quad : part.getQuads(dir)) {
                    BakedQuad remapped = remapSprite(quad, camoSprite);
                    // The render type follows the trapdoor quad's layer, which remapSprite keeps,
                    // not the layer of the camo block.
                    RenderType rt = getRenderType(remapped);
                    quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(remapped);
                }
            }
            for (BakedQuad quad : part.getQuads(null)) {
                BakedQuad remapped = remapSprite(quad, camoSprite);
                RenderType rt = getRenderType(remapped);
                quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(remapped);
            }
        }

        int lightCoords = state.lightCoords;
        for (Map.Entry<RenderType, List<BakedQuad>> entry : quadsByType.entrySet()) {
            List<BakedQuad> quads = entry.getValue();
            RenderType renderType = entry.getKey();
            // Invoked later by the collector with the current pose and a consumer for this render
            // type; it replays the remapped quads in opaque white with the captured light and no
            // overlay.
            collector.submitCustomGeometry(ps, renderType, (pose, consumer) -> {
                QuadInstance qi = new QuadInstance();
                qi.setColor(-1);
                qi.setLightCoords(lightCoords);
                qi.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                for (BakedQuad quad : quads) consumer.putBakedQuad(pose, quad, qi);
            });
        }
    }

    // ── Sprite extraction ────────────────────────────────────────────────────

    private static @Nullable TextureAtlasSprite getCamoSprite(@Nullable BlockState camo) {
        // Returns the sprite of the first quad found. Faces are tested in the order UP, SOUTH,
        // WEST, NORTH, EAST, and parts in collection order within each face. DOWN and unculled
        // quads are never checked, and null is returned if nothing matches.
        if (camo == null) return null;
        BlockStateModelSet set = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        BlockStateModel model = set.get(camo);
        // A fixed seed of 0 makes the chosen sprite independent of the trapdoor's position.
        RandomSource random = RandomSource.create(0);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);
        // Prefer the top face, then the side faces
        for (Direction dir : new Direction[]{Direction.UP, Direction.SOUTH, Direction.WEST,
                                             Direction.NORTH, Direction.EAST}) {
            for (BlockStateModelPart part : parts) {
                var quads = part.getQuads(dir);
                // Only the first quad of the first matching face counts, so a camo model with
                // different textures per side is shown with just that one texture on every
                // trapdoor face.
                if (!quads.isEmpty()) return quads.get(0).materialInfo().sprite();
            }
        }
        return null;
    }

    private static BakedQuad remapSprite(BakedQuad quad, @Nullable TextureAtlasSprite camoSprite) {
        // Without a camo sprite, the original quad is returned as is.
        if (camoSprite == null) return quad;
        TextureAtlasSprite orig = quad.materialInfo().sprite();
        long uv0 = remapUV(quad.packedUV0(), orig, camoSprite);
        long uv1 = remapUV(quad.packedUV1(), orig, camoSprite);
        long uv2 = remapUV(quad.packedUV2(), orig, camoSprite);
        long uv3 = remapUV(quad.packedUV3(), orig, camoSprite);
        BakedQuad.MaterialInfo origInfo = quad.materialInfo();
        // Only the sprite changes. Layer, item render type, tint index, shade and light emission
        // are copied from the trapdoor quad, and the positions and direction are reused as they
        // are.
        BakedQuad.MaterialInfo newInfo = new BakedQuad.MaterialInfo(
                camoSprite,
                origInfo.layer(),
                origInfo.itemRenderType(),
                origInfo.tintIndex(),
                origInfo.shade(),
                origInfo.lightEmission()
        );
        return new BakedQuad(
                quad.position0(), quad.position1(), quad.position2(), quad.position3(),
                uv0, uv1, uv2, uv3,
                quad.direction(),
                newInfo
        );
    }

    /**
     * Moves a UV to the same relative spot in another sprite's atlas rectangle. Example: from
     * spans U 0.50 to 0.75 and u is 0.5625, so uNorm is 0.25. If to spans 0.10 to 0.20, the result
     * is 0.10 + 0.25 × 0.10 = 0.125. V is handled the same way.
     */
    private static long remapUV(long packed, TextureAtlasSprite from, TextureAtlasSprite to) {
        float u = UVPair.unpackU(packed);
        float v = UVPair.unpackV(packed);
        float uNorm = (u - from.getU0()) / (from.getU1() - from.getU0());
        float vNorm = (v - from.getV0()) / (from.getV1() - from.getV0());
        return UVPair.pack(
                to.getU0() + uNorm * (to.getU1() - to.getU0()),
                to.getV0() + vNorm * (to.getV1() - to.getV0())
        );
    }

    /**
     * TRANSLUCENT quads go to the translucent item sheet; every other layer goes to the cutout
     * sheet.
     */
    private static RenderType getRenderType(BakedQuad quad) {
        return quad.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT
                ? Sheets.translucentBlockItemSheet()
                : Sheets.cutoutBlockItemSheet();
    }
}
