package cc.belrovel.block;

import cc.belrovel.block.entity.CamoGlassBlockEntity;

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
 * Glass whose faces each take on the look of another block. Its block entity holds one disguise
 * per face, and its renderer draws every face, so the block's own model is hidden.
 */
public class CamoGlassBlock extends Block implements EntityBlock {
    public CamoGlassBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every camo glass gets a block entity; useItemOn needs one to store the disguises.
        return new CamoGlassBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only the block entity renderer draws this block, one quad per face.
        return RenderShape.INVISIBLE;
    }

    /** Using it with a block item disguises the clicked face as that block. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // An empty hand or an item that is not a block falls through; plain blocks have no
        // empty-hand action, so the click does nothing.
        if (!(stack.getItem() instanceof BlockItem item) || !(level.getBlockEntity(pos) instanceof CamoGlassBlockEntity be)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the clicked face changes, so one block can show up to six disguises; the other
        // faces keep their current look.
        be.setFaceState(hit.getDirection(), item.getBlock().defaultBlockState());
        return InteractionResult.SUCCESS;
    }
}
