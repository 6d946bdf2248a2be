/*
 * Holds one optional block state, the camo, writes it under the "Camo" key and mirrors it to
 * clients. A change made through setCamo marks the entity dirty. When the level is a ServerLevel,
 * it also queues a block update whose packet carries getUpdateTag, the same fields that
 * saveAdditional writes.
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

public class FakeBlockEntity extends BlockEntity {
    @Nullable
    private BlockState camo;

    public FakeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FAKE_BLOCK, pos, state);
    }

    @Nullable
    public BlockState getCamo() { return camo; }

    public void setCamo(@Nullable BlockState state) {
        this.camo = state;
        this.setChanged();
        // Calls made on the client skip the resend, so only the server broadcasts the new state.
        if (this.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // A null camo is left out of the tag, and the read in loadAdditional turns the missing key
        // back into null.
        output.storeNullable("Camo", BlockState.CODEC, camo);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.camo = input.read("Camo", BlockState.CODEC).orElse(null);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveWithoutMetadata gives the saved fields without the id and position, so the
        // chunk-load tag and later updates agree.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
