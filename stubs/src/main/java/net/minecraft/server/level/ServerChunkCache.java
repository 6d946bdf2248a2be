// Stand-in for Minecraft's server chunk cache: sends a changed position to the client, its block
// state and its block entity's update packet.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ClientGamePacketListener connection;

    public ServerChunkCache(ServerLevel level, ClientGamePacketListener connection) {
        this.level = level;
        this.connection = connection;
    }

    /**
     * Sends at once, while Minecraft only marks the position and broadcasts to players on a later
     * tick.
     */
    public void blockChanged(BlockPos pos) {
        connection.handleBlockUpdate(new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
        BlockEntity entity = level.getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = entity == null ? null : entity.getUpdatePacket();
        if (packet instanceof ClientboundBlockEntityDataPacket data) connection.handleBlockEntityData(data);
    }
}
