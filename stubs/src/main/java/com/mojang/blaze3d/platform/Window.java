// Stand-in for Minecraft's window: a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 640;
    }

    /** Framebuffer pixels per GUI unit. */
    public int getGuiScale() {
        return 1;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
