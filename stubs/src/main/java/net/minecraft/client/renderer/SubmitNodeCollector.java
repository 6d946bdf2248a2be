// Stand-in for Minecraft's submission collector.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    /** Puts quads at the pose (here its translation) into the consumer. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(net.minecraft.world.phys.Vec3 pose, com.mojang.blaze3d.vertex.VertexConsumer consumer);
    }
}
