package cc.belrovel.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Render state filled on extraction and read by CamoTrapdoorBlockEntityRenderer.submit. Either
 * field may be null.
 */
public class CamoTrapdoorBlockEntityRenderState extends BlockEntityRenderState {
    /** The vanilla trapdoor block state (for correct orientation and open/closed state). */
    public @Nullable BlockState trapdoorState;
    /** The current camouflage block state (used for UV remapping). */
    public @Nullable BlockState camo;
}
