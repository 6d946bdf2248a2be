// Stand-in for Minecraft's block entity render state: what every block entity renderer extracts.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    /** The stand-in has no light engine: 0 (block and sky light unset). */
    public int lightCoords;
    public ModelFeatureRenderer.CrumblingOverlay breakProgress;

    /**
     * Sets no block state, type or light, unlike Minecraft's.
     */
    public static void extractBase(BlockEntity entity, BlockEntityRenderState state, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        state.blockPos = entity.getBlockPos();
        state.breakProgress = breakProgress;
    }
}
