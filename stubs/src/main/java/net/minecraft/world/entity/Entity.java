// Stand-in for Minecraft's entity: a name, a position and the invisible flag.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class Entity {
    private final String name;
    private Vec3 position;
    private boolean invisible;
    private static int nextId;
    private final int id = nextId++;
    private float yRot;
    /**
     * Fixed at player size here, while Minecraft takes each entity's size from its type.
     */
    protected float bbWidth = 0.6f;
    protected float bbHeight = 1.8f;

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

    public int getId() {
        return id;
    }

    /** Offline-style: computed from the name, so a name always has the same id. */
    public UUID getUUID() {
        // Every entity gets this name-based id here, while in Minecraft a non-player entity gets a
        // random one.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public float distanceTo(Entity other) {
        return (float) position.distanceTo(other.position);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }
}
