// Stand-in for Minecraft's pose stack: here only the translation, pushed and popped.
package com.mojang.blaze3d.vertex;

import net.minecraft.world.phys.Vec3;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Vec3> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Vec3(0, 0, 0));
    }

    public void pushPose() {
        stack.push(stack.peek());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.push(stack.pop().add(x, y, z));
    }

    /** The host's read of the current translation. */
    public Vec3 translation() {
        return stack.peek();
    }
}
