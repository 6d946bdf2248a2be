/*
 * Reads the flag stored at extraction time to change how a revealed invisible living entity is
 * drawn. isBodyVisible is forced to true so the body is drawn at all. When opacity is below full,
 * getModelTint returns white with the opacity as alpha, and getRenderType switches to a
 * translucent culled type built from the entity's own texture. At full opacity the vanilla tint
 * and render type are kept.
 */
package cc.belrovel.client.mixin;

import cc.belrovel.client.SeeInvisPlayersClient;
import cc.belrovel.client.duck.SeeInvisRenderStateExtension;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Always draws a revealed invisible living entity, tints it by opacity, and uses the
 * translucent render type when the model is faded.
 */
@Mixin(value = LivingEntityRenderer.class, priority = 2000)
public abstract class LivingEntityRendererAlphaMixin {

    @Shadow
    public abstract Identifier getTextureLocation(LivingEntityRenderState state);

    @Inject(method = "isBodyVisible", at = @At("HEAD"), cancellable = true)
    private void seeInvisPlayers$isBodyVisible(LivingEntityRenderState state, CallbackInfoReturnable<Boolean> cir) {
        if (((SeeInvisRenderStateExtension) state).seeInvisPlayers$wasInvisible()) {
            // Setting the return value at HEAD cancels the vanilla check, so the usual
            // invisibility test never runs for flagged entities.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getModelTint", at = @At("RETURN"), cancellable = true)
    private void seeInvisPlayers$tint(LivingEntityRenderState state, CallbackInfoReturnable<Integer> cir) {
        if (seeInvisPlayers$isFading(state)) {
            // Replaces whatever tint vanilla returned. For example, an opacity of 0.5 gives
            // round(127.5) = 128, so texture colours stay the same under white and are only faded.
            int alpha = Math.round(SeeInvisPlayersClient.getOpacity() * 255.0f);
            cir.setReturnValue(ARGB.color(alpha, 255, 255, 255));
        }
    }

    // Faded models need a translucent render type for the tint's alpha to show.
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void seeInvisPlayers$renderType(LivingEntityRenderState state, boolean isBodyVisible, boolean forceTransparent, boolean appearGlowing, CallbackInfoReturnable<RenderType> cir) {
        if (seeInvisPlayers$isFading(state)) {
            cir.setReturnValue(RenderTypes.entityTranslucentCull(this.getTextureLocation(state)));
        }
    }

    /**
     * True only when the entity was flagged at extraction and opacity is below 1.0, so with the
     * slider at 100 the entity takes neither the tint path nor the translucent path.
     */
    private static boolean seeInvisPlayers$isFading(LivingEntityRenderState state) {
        return ((SeeInvisRenderStateExtension) state).seeInvisPlayers$wasInvisible() && SeeInvisPlayersClient.getOpacity() < 1.0f;
    }
}
