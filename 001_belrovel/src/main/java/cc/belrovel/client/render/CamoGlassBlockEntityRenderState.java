/*
 * Render-time copy of the six per-face disguise states, indexed by Direction ordinal like the
 * block entity's array. The getter and setter read and write the slot for a direction.
 */
package cc.belrovel.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CamoGlassBlockEntityRenderState extends BlockEntityRenderState {
    @Nullable
    public final BlockState[] faceCamos = new BlockState[6];

    @Nullable
    public BlockState getFaceCamo(Direction dir) {
        return faceCamos[dir.ordinal()];
    }

    public void setFaceCamo(Direction dir, @Nullable BlockState state) {
        faceCamos[dir.ordinal()] = state;
    }
}
