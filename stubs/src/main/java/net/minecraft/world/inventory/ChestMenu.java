// Stand-in for Minecraft's chest menu: a container of a given number of slots, then (when opened
// by a player) the player's 36 inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, int size) {
        super(containerId);
        for (int i = 0; i < size; i++) addSlot(new Slot(i));
    }

    public ChestMenu(int containerId, int size, Inventory inventory) {
        this(containerId, size);
        // The hotbar comes first here, while Minecraft adds the hotbar slots after the other 27.
        for (int i = 0; i < inventory.getContainerSize(); i++) addSlot(new Slot(inventory, i, size + i));
    }
}
