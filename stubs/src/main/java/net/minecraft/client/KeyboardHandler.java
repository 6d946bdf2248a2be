// Stand-in for Minecraft's keyboard handler: a key goes to the open screen, or else to the key
// mappings bound to it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int key, boolean down) {
        InputConstants.setDown(key, down);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            KeyEvent event = new KeyEvent(key, key, 0);
            if (!down) screen.keyReleased(event);
            else if (ScreenKeyboardEvents.allowKeyPress(screen).listeners().stream().allMatch(l -> l.allowKeyPress(screen, event))) screen.keyPressed(event);
            return;
        }
        // This toggles on press; Minecraft toggles the overlay when F3 is released with no other
        // key.
        if (key == 60 && down) minecraft.getDebugOverlay().toggleOverlay(); // F3
        InputConstants.Key mapped = InputConstants.Type.KEYBOARD.getOrCreate(key);
        KeyMapping.set(mapped, down);
        if (down) KeyMapping.click(mapped);
    }

    /** Typed text goes to the open screen, one character at a time. */
    public void charTyped(String text) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) text.codePoints().mapToObj(c -> new CharacterEvent(c, 0))
                .filter(e -> ScreenKeyboardEvents.allowCharType(screen).listeners().stream().allMatch(l -> l.allowCharType(screen, e)))
                .forEach(screen::charTyped);
    }

    /** The F3 + key debug combinations; F4 opens the game mode switcher. */
    private boolean processF3(int key) {
        if (key != 61) return false;
        minecraft.gui.setScreen(new GameModeSwitcherScreen());
        return true;
    }
}
