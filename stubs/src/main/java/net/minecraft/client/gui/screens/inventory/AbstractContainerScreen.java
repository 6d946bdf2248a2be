// Stand-in for Minecraft's container screen: a menu shown under a title, each slot's item drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Only the slot items are drawn here; Minecraft's screen also draws the background,
        // labels, hovered-slot highlight and carried item.
        for (Slot slot : menu.slots) extractSlot(graphics, slot);
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot) {
        graphics.item(slot.getItem(), slot.x, slot.y);
    }
}
