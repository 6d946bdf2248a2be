// Stand-in for Minecraft's shape factory.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    public static VoxelShape create(AABB box) {
        return new VoxelShape(box);
    }
}
