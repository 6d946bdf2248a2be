/*
 * Keeps one optional block state for a trapdoor, persists it under the "Camo" key and sends it to
 * clients. setCamo stores the value, marks the entity dirty and, on a server level only, asks the
 * chunk source to resend the block. The resend is built from getUpdateTag, which returns the same
 * data saveAdditional writes. loadAdditional reads that data back.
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

public class CamoTrapdoorBlockEntity extends BlockEntity {
    @Nullable
    private BlockState camo;

    public CamoTrapdoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAMO_TRAPDOOR, pos, state);
    }

    @Nullable
    public BlockState getCamo() { return camo; }

    public void setCamo(@Nullable BlockState state) {
        this.camo = state;
        // Without setChanged the chunk may not be saved, and the new value could be lost when it
        // unloads.
        this.setChanged();
        if (this.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.storeNullable("Camo", BlockState.CODEC, camo);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An absent key gives null, so clearing the camo on the server clears it on the client
        // once the next update arrives.
        this.camo = input.read("Camo", BlockState.CODEC).orElse(null);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
