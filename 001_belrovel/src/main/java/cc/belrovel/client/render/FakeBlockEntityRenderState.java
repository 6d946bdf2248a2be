package cc.belrovel.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Render state for FakeBlockEntityRenderer, filled on extraction.
 */
public class FakeBlockEntityRenderState extends BlockEntityRenderState {
    /** The camo block state to render; when null the renderer falls back to glass. */
    public @Nullable BlockState camoState;
}
