/*
 * Stores an optional block state for each of the six faces, indexed by Direction ordinal. The
 * states are saved under one key per face and pushed to clients. setFaceState writes a slot, marks
 * the entity dirty and, only on a server, asks the chunk source to resend the block. The resend
 * packet comes from getUpdateTag and therefore from saveAdditional's fields.
 */
package cc.belrovel.block.entity;

import cc.belrovel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public class CamoGlassBlockEntity extends BlockEntity {
    /**
     * The length of six matches the Direction values. DOWN, with ordinal 0, uses slot 0. Null
     * means that face has no disguise.
     */
    private final BlockState[] faceStates = new BlockState[6];

    public CamoGlassBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAMO_GLASS, pos, state);
    }

    @Nullable
    public BlockState getFaceState(Direction direction) {
        return faceStates[direction.ordinal()];
    }

    public void setFaceState(Direction direction, @Nullable BlockState state) {
        faceStates[direction.ordinal()] = state;
        this.setChanged();
        if (this.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    /**
     * Each key is this prefix plus the direction's serialized name, for example "Face_north".
     * Renaming the prefix would leave earlier saved keys unread, so those faces would load as
     * null.
     */
    private static final String FACE_KEY_PREFIX = "Face_";

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (Direction dir : Direction.values()) {
            output.storeNullable(FACE_KEY_PREFIX + dir.getSerializedName(), BlockState.CODEC, faceStates[dir.ordinal()]);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (Direction dir : Direction.values()) {
            // Every slot is overwritten, so a face whose key is absent becomes null instead of
            // keeping its previous state.
            faceStates[dir.ordinal()] = input.read(FACE_KEY_PREFIX + dir.getSerializedName(), BlockState.CODEC).orElse(null);
        }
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
