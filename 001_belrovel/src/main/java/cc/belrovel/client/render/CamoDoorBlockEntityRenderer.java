/*
 * Draws a camo door by re-texturing the door's own model with a sprite taken from each half's
 * disguise block. extractRenderState copies the two camo states and the door's current block state
 * into the render state. submit then draws the lower and upper door models through renderHalf,
 * with the upper one shifted a block up. renderHalf gathers the door model's quads, moves their
 * UVs onto the camo sprite, groups them by render type and submits one geometry batch per group. A
 * null camo, or a camo with no south, west, north, east or up quads, keeps the door's own
 * textures.
 */
package cc.belrovel.client.render;

import cc.belrovel.block.entity.CamoDoorBlockEntity;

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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CamoDoorBlockEntityRenderer implements BlockEntityRenderer<CamoDoorBlockEntity, CamoDoorBlockEntityRenderState> {
    public CamoDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public CamoDoorBlockEntityRenderState createRenderState() {
        return new CamoDoorBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(CamoDoorBlockEntity be, CamoDoorBlockEntityRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(be, state, breakProgress);
        state.bottomCamo = be.getBottomCamo();
        state.topCamo = be.getTopCamo();
        Level level = be.getLevel();
        if (level != null) {
            state.doorState = level.getBlockState(be.getBlockPos());
        } else {
            state.doorState = null;
        }
    }

    @Override
    public void submit(CamoDoorBlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Returns early unless the block here is a door, so an entity sitting in any other block
        // draws nothing.
        if (state.doorState == null || !(state.doorState.getBlock() instanceof DoorBlock)) return;

        BlockPos pos = state.blockPos;

        // Both halves are drawn by this one entity. HALF is forced to each value so that facing,
        // hinge and open state all come from the block at this position.
        BlockState lowerDoor = state.doorState.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upperDoor = state.doorState.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);

        // Render bottom (LOWER) half with bottom_camo
        renderHalf(lowerDoor, state.bottomCamo, pos, poseStack, collector, state.lightCoords);

        // Render top (UPPER) half with top_camo at y+1
        poseStack.pushPose();
        // The pose starts at this block, so a one-block shift places the upper half. popPose
        // restores the pose afterwards.
        poseStack.translate(0, 1.0, 0);
        // pos.above() only seeds the model random. Both halves use this block's lightCoords.
        renderHalf(upperDoor, state.topCamo, pos.above(), poseStack, collector, state.lightCoords);
        poseStack.popPose();
    }

    private void renderHalf(BlockState doorState, @Nullable BlockState camo,
                            BlockPos pos, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords) {
        var modelSet = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        var model = modelSet.get(doorState);

        // Seeding from the packed position keeps the chosen model variant stable from frame to
        // frame for a given block.
        RandomSource random = RandomSource.create(pos.asLong());
        // One sprite is used per half, so every quad of that half shows the same camo texture.
        TextureAtlasSprite camoSprite = getCamoSprite(camo);

        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);

        Map<RenderType, List<BakedQuad>> quadsByType = new HashMap<>();

        for (BlockStateModelPart part : parts) {
            for (Direction dir : Direction.values()) {
                for (BakedQuad quad : part.getQuads(dir)) {
                    BakedQuad remapped = remapSprite(quad, camoSprite);
                    RenderType rt = getRenderType(remapped);
                    quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(remapped);
                }
            }
            // The null-direction pass adds quads that belong to no face. No quad is culled against
            // neighbours here.
            for (BakedQuad quad : part.getQuads(null)) {
                BakedQuad remapped = remapSprite(quad, camoSprite);
                RenderType rt = getRenderType(remapped);
                quadsByType.computeIfAbsent(rt, k -> new ArrayList<>()).add(remapped);
            }
        }

        // Grouping first means each render type is submitted once instead of once per quad.
        for (var entry : quadsByType.entrySet()) {
            List<BakedQuad> quads = entry.getValue();
            RenderType renderType = entry.getKey();
            // The lambda captures this group's freshly built list and lightCoords, so it can
            // safely run after renderHalf returns.
            collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
                QuadInstance qi = new QuadInstance();
                // -1 sets every colour channel to full, so the colour passed here does not darken
                // the quads.
                qi.setColor(-1);
                qi.setLightCoords(lightCoords);
                qi.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                for (BakedQuad quad : quads) {
                    consumer.putBakedQuad(pose, quad, qi);
                }
            });
        }
    }

    @Nullable
    private static TextureAtlasSprite getCamoSprite(@Nullable BlockState camo) {
        if (camo == null) return null;
        var modelSet = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        var model = modelSet.get(camo);
        // A fixed seed picks the same variant every time, whatever the door's position.
        RandomSource random = RandomSource.create(0L);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);
        Direction[] preferred = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.UP};
        for (Direction dir : preferred) {
            for (BlockStateModelPart part : parts) {
                List<BakedQuad> quads = part.getQuads(dir);
                if (!quads.isEmpty()) return quads.get(0).materialInfo().sprite();
            }
        }
        return null;
    }

    private static BakedQuad remapSprite(BakedQuad quad, @Nullable TextureAtlasSprite camoSprite) {
        // With no camo sprite the quad is returned unchanged and keeps the door's texture.
        if (camoSprite == null) return quad;

        TextureAtlasSprite origSprite = quad.materialInfo().sprite();

        long uv0 = remapUV(quad.packedUV0(), origSprite, camoSprite);
        long uv1 = remapUV(quad.packedUV1(), origSprite, camoSprite);
        long uv2 = remapUV(quad.packedUV2(), origSprite, camoSprite);
        long uv3 = remapUV(quad.packedUV3(), origSprite, camoSprite);

        BakedQuad.MaterialInfo origInfo = quad.materialInfo();
        // Only the sprite changes. The layer, tint index, shade and light emission come from the
        // door quad, so the render type chosen later follows the door's layer.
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

    private static long remapUV(long packed, TextureAtlasSprite from, TextureAtlasSprite to) {
        // Maps a UV from the door sprite's atlas region to the same relative spot in the camo's
        // region. If the source spans u 0.50 to 0.75 and u is 0.5625, uNorm is 0.25. With a target
        // spanning 0.10 to 0.20, the result is 0.10 + 0.25 × 0.10 = 0.125.
        float u = UVPair.unpackU(packed);
        float v = UVPair.unpackV(packed);
        float uNorm = (u - from.getU0()) / (from.getU1() - from.getU0());
        float vNorm = (v - from.getV0()) / (from.getV1() - from.getV0());
        return UVPair.pack(
                to.getU0() + uNorm * (to.getU1() - to.getU0()),
                to.getV0() + vNorm * (to.getV1() - to.getV0())
        );
    }

    private static RenderType getRenderType(BakedQuad quad) {
        // Translucent quads use the translucent item sheet, and every other layer, solid included,
        // uses the cutout one.
        return quad.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT
                ? Sheets.translucentBlockItemSheet()
                : Sheets.cutoutBlockItemSheet();
    }
}
