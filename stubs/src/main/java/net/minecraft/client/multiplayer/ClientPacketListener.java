// Stand-in for Minecraft's connection to a server: no network, what the client sends is printed
// and what the server sends comes in through the host's commands.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The tab list: the players in the world. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        List<PlayerInfo> players = new ArrayList<>();
        if (minecraft.level != null) {
            minecraft.level.players().forEach(p -> players.add(new PlayerInfo(new GameProfile(p.getUUID(), p.getName().getString()))));
        }
        return players;
    }

    /** A command (without its slash): a client command runs here, any other goes to the server. */
    public void sendCommand(String command) {
        ClientSendMessageEvents.COMMAND.listeners().forEach(l -> l.onSendCommandMessage(command));
        CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommands.getActiveDispatcher();
        if (dispatcher != null && dispatcher.getRoot().getChild(command.split(" ", 2)[0]) != null) {
            FabricClientCommandSource source = new FabricClientCommandSource(minecraft);
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.sendError(Component.literal(e.getMessage()));
            }
            return;
        }
        send(new ServerboundChatCommandPacket(command));
    }

    public void sendChat(String message) {
        // Chat is only printed here, unlike Minecraft, which sends it to the server in a chat
        // packet.
        Main.print("sent chat: " + message);
    }

    public void send(Packet packet) {
        Main.print(packet instanceof ServerboundChatCommandPacket c ? "sent command: /" + c.command() : "sent: " + packet);
    }

    /** A block's new state from the server, set in the client world (which makes its block entity). */
    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setBlockAndUpdate(packet.pos(), packet.blockState());
    }

    /** A block entity's data from the server, loaded into the client's block entity there. */
    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity entity = minecraft.level.getBlockEntity(packet.pos());
        if (entity != null) entity.loadWithComponents(packet.tag(), minecraft.level.registryAccess());
    }

    /** A game message from the server: allowed, modified, announced, then shown. */
    public void handleSystemChat(Component message, boolean overlay) {
        for (ClientReceiveMessageEvents.AllowGame l : ClientReceiveMessageEvents.ALLOW_GAME.listeners()) {
            if (!l.allowReceiveGameMessage(message, overlay)) return;
        }
        for (ClientReceiveMessageEvents.ModifyGame l : ClientReceiveMessageEvents.MODIFY_GAME.listeners()) {
            message = l.modifyReceivedGameMessage(message, overlay);
        }
        for (ClientReceiveMessageEvents.Game l : ClientReceiveMessageEvents.GAME.listeners()) l.onReceiveGameMessage(message, overlay);
        // An overlay message is printed here, unlike Minecraft, which shows it above the hotbar.
        if (overlay) Main.print("overlay: " + message.getString()); else minecraft.gui.getChat().addMessage(message);
    }
}
