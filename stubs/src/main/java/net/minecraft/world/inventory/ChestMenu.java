// Stand-in for Minecraft's chest menu: a container of a given number of slots.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, int size) {
        super(containerId);
        for (int i = 0; i < size; i++) addSlot(new Slot(i));
    }
}
