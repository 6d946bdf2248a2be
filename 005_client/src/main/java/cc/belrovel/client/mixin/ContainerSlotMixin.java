/*
 * Hooks the start of the container screen's per-slot drawing. When the shop feature reports a slot
 * out of stock, it draws the replacement stack built from that slot's item at the slot's position.
 * It then cancels the original call so the real item is not drawn, and every other slot draws
 * normally.
 */
package cc.belrovel.client.mixin;

import cc.belrovel.client.feature.ShopHelperFeature;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws an out-of-stock shop slot as the red glass replacement instead of its item. */
@Mixin(AbstractContainerScreen.class)
public class ContainerSlotMixin {
    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true)
    private void pphelper$outOfStock(GuiGraphicsExtractor graphics, Slot slot, CallbackInfo ci) {
        if (!ShopHelperFeature.isOutOfStock(slot)) return;
        graphics.item(ShopHelperFeature.buildRedGlassReplacement(slot.getItem()), slot.x, slot.y);
        ci.cancel();
    }
}
