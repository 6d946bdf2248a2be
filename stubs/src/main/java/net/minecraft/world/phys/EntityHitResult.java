// Stand-in for Minecraft's entity hit: the entity the player aims at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * Has no getEntity(), unlike Minecraft's EntityHitResult.
 */
public class EntityHitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity) {
        this.entity = entity;
    }
}
