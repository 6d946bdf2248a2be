package cc.belrovel.client.mixin;

import cc.belrovel.client.SeeInvisPlayersClient;
import cc.belrovel.client.duck.SeeInvisRenderStateExtension;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures whether the entity was invisible (and should be revealed) at extraction time,
 * storing it in the render state so it survives until render.
 */
@Mixin(EntityRenderer.class)
public class EntityRendererExtractStateMixin {

    /**
     * Runs at TAIL and always writes the flag, true or false, so a value from an earlier
     * extraction never carries over. The later renderer hooks see only the render state, not the
     * entity.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void seeInvisPlayers$recordWasInvisible(Entity entity, EntityRenderState state, float partialTicks, CallbackInfo ci) {
        // Both must hold: an entity that is visible, or one whose type is switched off, stays
        // false.
        boolean wasInvisible = SeeInvisPlayersClient.shouldReveal(entity) && entity.isInvisible();
        ((SeeInvisRenderStateExtension) state).seeInvisPlayers$setWasInvisible(wasInvisible);
    }
}
