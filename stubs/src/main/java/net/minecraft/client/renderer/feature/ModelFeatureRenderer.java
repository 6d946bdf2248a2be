// Stand-in for Minecraft's model feature renderer: here only the crumbling overlay's type.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** How far a block is broken; the stand-in never breaks blocks. */
    public static class CrumblingOverlay {
    }
}
