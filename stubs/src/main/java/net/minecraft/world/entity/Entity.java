// Stand-in for Minecraft's entity: a name, a position and the invisible flag.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final String name;
    private Vec3 position;
    private boolean invisible;

    protected Entity(String name, double x, double y, double z) {
        this.name = name;
        this.position = new Vec3(x, y, z);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x();
    }

    public double getY() {
        return position.y();
    }

    public double getZ() {
        return position.z();
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
