// Stand-in for Minecraft's mouse handler: clicks and the wheel go to the open screen at a GUI
// position, as the player sees it: the screen is drawn once (unprinted) before each.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void click(double x, double y, int button) {
        Screen screen = drawn(x, y);
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (!ScreenMouseEvents.allowMouseClick(screen).listeners().stream().allMatch(l -> l.allowMouseClick(screen, event))) return;
        // Press and release are sent together, never as a double click, unlike Minecraft.
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    public void scroll(double x, double y, double amount) {
        Screen screen = drawn(x, y);
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    private Screen drawn(double x, double y) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) x, (int) y, 1f);
        }
        return screen;
    }
}
