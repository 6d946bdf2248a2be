// Stand-in for Minecraft's direction: the horizontal facings, from the yaw (0 = south).
package net.minecraft.core;

/**
 * The constants are in a different order from Minecraft's (DOWN, UP, NORTH, SOUTH, WEST, EAST), so
 * ordinal() and values() indices differ.
 */
public enum Direction {
    SOUTH, WEST, NORTH, EAST,
    /** The vertical faces come after the four facings, which fromYRot indexes. */
    DOWN, UP;

    public static Direction fromYRot(double yRot) {
        return values()[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public String getName() {
        return name().toLowerCase();
    }

    public String getSerializedName() {
        return getName();
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise turn of " + this);
        };
    }

    public int getStepX() {
        return this == EAST ? 1 : this == WEST ? -1 : 0;
    }

    public int getStepY() {
        return this == UP ? 1 : this == DOWN ? -1 : 0;
    }

    public int getStepZ() {
        return this == SOUTH ? 1 : this == NORTH ? -1 : 0;
    }
}
