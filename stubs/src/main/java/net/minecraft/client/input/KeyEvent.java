// Stand-in for Minecraft's key event: the SDL scancode of the key.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    /** The key code; with no keyboard layout here it is the key itself. */
    public int keycode() {
        return key;
    }
}
