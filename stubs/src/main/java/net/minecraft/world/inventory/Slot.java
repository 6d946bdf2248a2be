// Stand-in for Minecraft's container slot: its index in the menu, its place on the screen (nine
// to a row, 18 pixels apart) and the stack in it, its own or an inventory's.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int index;
    public final int x;
    public final int y;
    /** Null when the slot holds its own stack. */
    private final Inventory inventory;
    private final int inventorySlot;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int index) {
        this(null, 0, index);
    }

    /** Menu slot {@code index} showing slot {@code inventorySlot} of the inventory. */
    public Slot(Inventory inventory, int inventorySlot, int index) {
        this.index = index;
        this.inventory = inventory;
        this.inventorySlot = inventorySlot;
        this.x = 8 + index % 9 * 18;
        this.y = 18 + index / 9 * 18;
    }

    public ItemStack getItem() {
        return inventory != null ? inventory.getItem(inventorySlot) : item;
    }

    public void set(ItemStack item) {
        if (inventory != null) inventory.setItem(inventorySlot, item); else this.item = item;
    }
}
