// Stand-in for Minecraft's block entity render dispatcher: draws a level's block entities through
// the renderers registered for their types and, as the chunk sections do, the blocks that show
// their own model.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renderers come from the registry on first use. A type with no provider is looked up again every
 * time, since computeIfAbsent stores no null. Extraction always uses partial tick 1 and no break
 * progress, where Minecraft passes the frame's values. Block models are also drawn here, which
 * Minecraft leaves to chunk sections.
 */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    public void submitLevel(Level level, SubmitNodeCollector collector, Vec3 camera) {
        level.blocks().forEach((pos, state) -> {
            if (state.getRenderShape() != RenderShape.MODEL) return;
            List<BlockStateModelPart> parts = new ArrayList<>();
            Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(RandomSource.create(pos.asLong()), parts);
            List<Direction> sides = new ArrayList<>(Arrays.asList(Direction.values()));
            sides.add(null);
            collector.submitCustomGeometry(at(pos, camera), Sheets.cutoutBlockItemSheet(), (pose, consumer) -> {
                for (BlockStateModelPart part : parts) {
                    for (Direction side : sides) part.getQuads(side).forEach(quad -> consumer.putBakedQuad(pose, quad, new QuadInstance()));
                }
            });
        });
        for (BlockEntity entity : level.blockEntities()) submit(entity, collector, camera);
    }

    @SuppressWarnings("unchecked")
    private <E extends BlockEntity, S extends BlockEntityRenderState> void submit(E entity, SubmitNodeCollector collector, Vec3 camera) {
        BlockEntityRenderer<E, S> renderer = (BlockEntityRenderer<E, S>) renderers.computeIfAbsent(entity.getType(), type -> {
            BlockEntityRendererProvider<?, ?> provider = BlockEntityRendererRegistry.get(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        });
        if (renderer == null) return;
        S state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 1f, camera, null);
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera;
        renderer.submit(state, at(entity.getBlockPos(), camera), collector, cameraState);
    }

    /** A pose at the block, relative to the camera. */
    private static PoseStack at(BlockPos pos, Vec3 camera) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
        return poseStack;
    }
}
