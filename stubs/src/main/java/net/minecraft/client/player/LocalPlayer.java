// Stand-in for Minecraft's own player on the client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(String name, double x, double y, double z) {
        super(name, x, y, z);
    }

    /** A message from the client itself: straight to the chat. */
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    /** Asks the server to respawn; its answer restores the health and closes the death screen. */
    public void respawn() {
        net.minecraft.client.main.Main.print("sent respawn");
        setHealth(20f);
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof DeathScreen) mc.gui.setScreen(null);
    }
}
