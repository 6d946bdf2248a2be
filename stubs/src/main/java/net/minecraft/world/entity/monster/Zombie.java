// Stand-in for Minecraft's zombie: a plain living entity.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Zombie extends LivingEntity {
    public Zombie(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
