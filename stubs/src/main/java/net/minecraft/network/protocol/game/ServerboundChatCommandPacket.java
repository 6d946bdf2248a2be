// Stand-in for Minecraft's packet carrying a command (without its slash) to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandPacket(String command) implements Packet {
}
