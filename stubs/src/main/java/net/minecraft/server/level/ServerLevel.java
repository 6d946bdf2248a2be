// Stand-in for Minecraft's server world: every block change is sent on to the client.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource;

    public ServerLevel(ClientGamePacketListener connection) {
        chunkSource = new ServerChunkCache(this, connection);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        super.setBlockAndUpdate(pos, state);
        chunkSource.blockChanged(pos);
    }
}
