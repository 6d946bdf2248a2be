// Stand-in for Minecraft's axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB move(Vec3 by) {
        return new AABB(minX + by.x, minY + by.y, minZ + by.z, maxX + by.x, maxY + by.y, maxZ + by.z);
    }

    @Override
    public String toString() {
        // Two-decimal text, unlike Minecraft's AABB[min] -> [max] form.
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f to %.2f %.2f %.2f", minX, minY, minZ, maxX, maxY, maxZ);
    }
}
