// Stand-in for Minecraft's vertex consumer: takes quads at a pose (here its translation).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface VertexConsumer {
    void putBakedQuad(Vec3 pose, BakedQuad quad, QuadInstance instance);
}
