// Stand-in for Minecraft's block with a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** The block entity for a newly set state, or null where the state has none. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
