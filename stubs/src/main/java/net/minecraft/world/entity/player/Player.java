// Stand-in for Minecraft's player entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Player(String name, double x, double y, double z) {
        super(name, x, y, z);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
