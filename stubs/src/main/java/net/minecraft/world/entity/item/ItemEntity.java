// Stand-in for Minecraft's dropped item entity: the item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(ItemStack item, double x, double y, double z) {
        super(item.getHoverName().getString(), x, y, z);
        this.item = item;
        bbWidth = 0.25f;
        bbHeight = 0.25f;
    }

    public ItemStack getItem() {
        return item;
    }
}
