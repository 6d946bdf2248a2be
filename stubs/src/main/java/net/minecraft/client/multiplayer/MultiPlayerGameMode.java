// Stand-in for Minecraft's client game mode: what the player does in the world, sent to the
// server (printed).
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        Main.print("sent container click: container " + containerId + " slot " + slot + " button " + button + " " + input);
    }

    /** Drops the selected hotbar item: the whole stack, or one item. */
    public void dropItem(Player player, boolean fullStack) {
        Main.print("sent drop: " + player.getName().getString() + (fullStack ? " stack" : " one"));
    }
}
