// Stand-in for Minecraft's death screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        // The title is a fixed literal here; Minecraft's title is translated and differs in
        // hardcore.
        super(Component.literal("You Died!"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
