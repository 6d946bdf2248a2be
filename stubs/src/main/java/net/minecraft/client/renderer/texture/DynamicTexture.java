// Stand-in for Minecraft's texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    private boolean uploaded;

    /**
     * Not uploaded until upload() is called; Minecraft uploads in the constructor.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    /** No GPU here: the image is kept and marked as uploaded. */
    public void upload() {
        uploaded = true;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
