/*
 * A snapshot of a camo door used for drawing: the door's block state and the disguise for each
 * half, any of which may be null.
 */
package cc.belrovel.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CamoDoorBlockEntityRenderState extends BlockEntityRenderState {
    @Nullable
    public BlockState doorState;

    @Nullable
    public BlockState bottomCamo;

    @Nullable
    public BlockState topCamo;
}
