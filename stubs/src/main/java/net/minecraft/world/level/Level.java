// Stand-in for Minecraft's world: the block states and block entities at their positions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Level {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * Sets the state; the block entity stays while the block does (and gets the new state), else
     * the new block makes its own.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Only stores the state; Minecraft also updates neighbours and sends the change to
        // clients.
        blocks.put(pos, state);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && entity.getBlockState().getBlock() == state.getBlock()) {
            entity.setBlockState(state);
            return;
        }
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock block && (entity = block.newBlockEntity(pos, state)) != null) setBlockEntity(entity);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        blockEntities.put(entity.getBlockPos(), entity);
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** The host's view: every set block state by position. */
    public Map<BlockPos, BlockState> blocks() {
        return new LinkedHashMap<>(blocks);
    }

    public Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }
}
