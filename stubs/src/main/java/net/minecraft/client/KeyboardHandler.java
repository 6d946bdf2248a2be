// Stand-in for Minecraft's keyboard handler: a key goes to the open screen, or else to the key
// mappings bound to it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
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
            if (down) screen.keyPressed(event); else screen.keyReleased(event);
            return;
        }
        InputConstants.Key mapped = InputConstants.Type.KEYBOARD.getOrCreate(key);
        KeyMapping.set(mapped, down);
        if (down) KeyMapping.click(mapped);
    }
}
