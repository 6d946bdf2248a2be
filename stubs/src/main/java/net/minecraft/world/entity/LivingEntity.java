// Stand-in for Minecraft's living entity.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
