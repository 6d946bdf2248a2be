// Stand-in for Minecraft's render shape: whether the chunk draws a block's own model.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
