// Stand-in for Minecraft's entity render dispatcher: the renderer for each kind of entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/**
 * Only players and zombies get a renderer; any other entity gives null, where Minecraft has one
 * per type.
 */
public class EntityRenderDispatcher {
    private final HumanoidRenderer<Player> player = new HumanoidRenderer<>(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    private final HumanoidRenderer<Zombie> zombie = new HumanoidRenderer<>(Identifier.withDefaultNamespace("textures/entity/zombie/zombie.png"));

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Player) return (EntityRenderer<? super T, ?>) (Object) player;
        if (entity instanceof Zombie) return (EntityRenderer<? super T, ?>) (Object) zombie;
        return null;
    }
}
