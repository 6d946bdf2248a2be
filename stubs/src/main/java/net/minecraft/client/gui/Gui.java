// Stand-in for Minecraft's in-game GUI: the open screen and the chat.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;
    /** The in-game HUD (chat and the rest): the stand-in's Gui holds it itself. */
    public final Gui hud = this;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Null only closes here; Minecraft may open the title or death screen instead.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
            Screen old = this.screen;
            ScreenEvents.remove(old).listeners().forEach(l -> l.onRemove(old));
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public ChatComponent getChat() {
        return chat;
    }
}
