package cc.belrovel.client.mixin;

import cc.belrovel.client.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the held item's name to other players' render state after the vanilla nametag data is
 * filled.
 */
@Mixin(LivingEntityRenderer.class)
public class EntityRendererNameTagMixin {

    /**
     * Shows the player's held item name below their username nametag.
     * Only fires when {@link ModConfig#itemNameTagEnabled} is true.
     */
    @Inject(
        method = "extractNameTags(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V",
        at     = @At("TAIL")
    )
    private void injectHeldItemTag(Entity entity, EntityRenderState renderState, float partialTick,
                                    CallbackInfo ci) {
        // The config is read per render call, so toggling in the settings screen takes effect on
        // the next frame.
        if (!ModConfig.get().itemNameTagEnabled) return;

        // Only annotate entities that have a nametag
        if (renderState.nameTag == null) return;

        // Non-player living entities are skipped.
        if (entity instanceof Player player) {
            if (player == Minecraft.getInstance().player) return; // never annotate own entity
            ItemStack held = player.getMainHandItem();
            // Empty hand leaves any existing score text untouched.
            if (held.isEmpty()) return;
            // Show the held item's name as the score line underneath the username
            renderState.scoreText = held.getHoverName();
        }
    }
}
