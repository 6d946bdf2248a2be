/*
 * Defines a block that its block entity's renderer draws in full. Each position gets a
 * FakeBlockEntity, and the block's own model is never shown. Using it with any block item stores
 * that item's block's default state on the entity. Any other use, or a position whose entity is
 * not a FakeBlockEntity, falls back to the empty-hand interaction.
 */
package cc.belrovel.block;

import cc.belrovel.block.entity.FakeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block drawn as another block's whole model (glass until disguised); its renderer draws it, so
 * its own model is hidden.
 */
public class FakeBlock extends Block implements EntityBlock {
    public FakeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FakeBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Using it with a block item disguises it as that block. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Both checks must pass: the held item must be a BlockItem, and the entity here must be a
        // FakeBlockEntity. Otherwise TRY_WITH_EMPTY_HAND lets the game carry on as if the hand
        // were empty, rather than consuming the click.
        if (!(stack.getItem() instanceof BlockItem item) || !(level.getBlockEntity(pos) instanceof FakeBlockEntity be)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the block's default state is stored, so no block state property of the held item is
        // carried over.
        be.setCamo(item.getBlock().defaultBlockState());
        return InteractionResult.SUCCESS;
    }
}
