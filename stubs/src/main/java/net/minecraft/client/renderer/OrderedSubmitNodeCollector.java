// Stand-in for Minecraft's submission collector: what a frame draws in the world.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface OrderedSubmitNodeCollector {
    void submitModel(String model, RenderType renderType, int tint);
}
