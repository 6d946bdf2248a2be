// Stand-in for Minecraft's player entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    public Player(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
