package cc.belrovel.block;

import cc.belrovel.block.entity.CamoDoorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A door whose halves each take on the look of another block. Only the lower half has a block
 * entity: its renderer draws both halves from it, so the door's own model is hidden.
 */
public class CamoDoorBlock extends DoorBlock implements EntityBlock {
    public CamoDoorBlock(Properties properties) {
        // The oak block set supplies the door's sounds and lets it be opened by hand.
        super(BlockSetType.OAK, properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half gets a block entity, so anything acting on the upper half has to
        // look it up at pos.below().
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new CamoDoorBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the door's own model, while the door still keeps its shapes and its open
        // and close behaviour.
        return RenderShape.INVISIBLE;
    }

    /**
     * Using it with a block item disguises the clicked half; a click on the top half reaches the
     * block entity below. Without a block item the door opens and closes as usual.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        boolean top = state.getValue(HALF) == DoubleBlockHalf.UPPER;
        // A held item that is not a block, or a lower half with no block entity, falls through to
        // the ordinary use, which toggles the door.
        if (!(stack.getItem() instanceof BlockItem item)
                || !(level.getBlockEntity(top ? pos.below() : pos) instanceof CamoDoorBlockEntity be)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The disguise is always the block's default state, not the state it would have if it were
        // placed.
        BlockState camo = item.getBlock().defaultBlockState();
        if (top) be.setTopCamo(camo); else be.setBottomCamo(camo);
        // SUCCESS uses up the click, so disguising a half does not also open the door.
        return InteractionResult.SUCCESS;
    }
}
