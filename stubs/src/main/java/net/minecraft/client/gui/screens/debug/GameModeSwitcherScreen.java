// Stand-in for Minecraft's game mode switcher (F3 + F4): shows its title until closed.
package net.minecraft.client.gui.screens.debug;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GameModeSwitcherScreen extends Screen {
    public GameModeSwitcherScreen() {
        super(Component.literal("Game Mode Switcher"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the title is drawn here; the game's switcher draws icons for the game modes.
        graphics.text(font, title, (width - font.width(title)) / 2, height / 2 - 30, 0xFFFFFFFF, true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
