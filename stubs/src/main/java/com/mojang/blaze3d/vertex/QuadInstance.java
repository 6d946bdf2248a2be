// Stand-in for Minecraft's per-quad vertex values: colour, light and overlay.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int color;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }
}
