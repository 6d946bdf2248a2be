/*
 * Holds two optional block states, one for each door half, keeps them in saved data and mirrors
 * them to clients. Each setter stores its value and then calls sync. The resend that sync requests
 * is built from getUpdateTag, which carries the same fields that saveAdditional writes.
 * loadAdditional reads those fields back.
 */
package cc.belrovel.block.entity;

import cc.belrovel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class CamoDoorBlockEntity extends BlockEntity {
    @Nullable
    private BlockState topCamo;

    @Nullable
    private BlockState bottomCamo;

    public CamoDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAMO_DOOR, pos, state);
    }

    @Nullable
    public BlockState getTopCamo() { return topCamo; }

    @Nullable
    public BlockState getBottomCamo() { return bottomCamo; }

    public void setTopCamo(@Nullable BlockState state) {
        this.topCamo = state;
        sync();
    }

    public void setBottomCamo(@Nullable BlockState state) {
        this.bottomCamo = state;
        sync();
    }

    /**
     * This marks the entity dirty so the chunk saves the change. On a client level the instanceof
     * check fails, so nothing is resent from there.
     */
    private void sync() {
        this.setChanged();
        if (this.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // A null state is left out of the output, and the missing key reads back as null through
        // orElse in loadAdditional.
        output.storeNullable("TopCamo", BlockState.CODEC, topCamo);
        output.storeNullable("BottomCamo", BlockState.CODEC, bottomCamo);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Both fields are always overwritten, so a tag without a key clears that half rather than
        // keeping a stale state.
        this.topCamo = input.read("TopCamo", BlockState.CODEC).orElse(null);
        this.bottomCamo = input.read("BottomCamo", BlockState.CODEC).orElse(null);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the full save data without id or position, so a client gets both
        // states when the chunk loads.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
