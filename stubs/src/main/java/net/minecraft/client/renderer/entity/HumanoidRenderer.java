// Stand-in for the renderers of players and zombies: a textured living model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * One fixed texture for every entity, where Minecraft's player renderer uses each player's skin.
 */
public class HumanoidRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, LivingEntityRenderState> {
    private final Identifier texture;

    public HumanoidRenderer(Identifier texture) {
        this.texture = texture;
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return texture;
    }
}
