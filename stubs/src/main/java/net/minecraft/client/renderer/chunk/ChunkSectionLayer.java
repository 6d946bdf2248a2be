// Stand-in for Minecraft's chunk section layer: how a quad blends.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    /**
     * Only two of Minecraft's layers.
     */
    SOLID, TRANSLUCENT
}
