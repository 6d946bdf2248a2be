/*
 * Gives every entity render state one extra boolean through the accessor interface, so the result
 * computed while the state is extracted is still there when the living-entity renderer draws it.
 * The field defaults to false, so a state that the extract hook never touched is not revealed.
 */
package cc.belrovel.client.mixin;

import cc.belrovel.client.duck.SeeInvisRenderStateExtension;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds a plain {@code wasInvisible} field to every {@link EntityRenderState} by
 * implementing {@link SeeInvisRenderStateExtension}.
 */
@Mixin(EntityRenderState.class)
public class EntityRenderStateMixin implements SeeInvisRenderStateExtension {

    @Unique
    private boolean seeInvisPlayers$wasInvisible = false;

    @Override
    public boolean seeInvisPlayers$wasInvisible() {
        return this.seeInvisPlayers$wasInvisible;
    }

    @Override
    public void seeInvisPlayers$setWasInvisible(boolean value) {
        this.seeInvisPlayers$wasInvisible = value;
    }
}
