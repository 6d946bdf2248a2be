package cc.belrovel.block;

import cc.belrovel.block.entity.CamoTrapdoorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A trapdoor that takes on the look of another block; its renderer draws it, so its own model is
 * hidden.
 */
public class CamoTrapdoorBlock extends TrapDoorBlock implements EntityBlock {
    public CamoTrapdoorBlock(Properties properties) {
        // The oak block set supplies the trapdoor's sounds and lets it be opened by hand.
        super(BlockSetType.OAK, properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Unlike the door, every trapdoor has its own block entity.
        return new CamoTrapdoorBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Using it with a block item disguises it; without one it opens and closes as usual. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof BlockItem item) || !(level.getBlockEntity(pos) instanceof CamoTrapdoorBlockEntity be)) {
            // Anything but a block item falls through to the ordinary use, which opens or closes
            // the trapdoor.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // One disguise covers the whole trapdoor whichever face was clicked, and it stays when the
        // trapdoor opens or closes.
        be.setCamo(item.getBlock().defaultBlockState());
        // SUCCESS uses up the click, so disguising does not also toggle the trapdoor.
        return InteractionResult.SUCCESS;
    }
}
