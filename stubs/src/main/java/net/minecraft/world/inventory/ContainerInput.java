// Stand-in for Minecraft's kinds of container click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
