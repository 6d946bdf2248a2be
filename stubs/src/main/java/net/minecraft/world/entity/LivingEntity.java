// Stand-in for Minecraft's living entity: health, the hurt timer and the items in its equipment
// slots.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

import java.util.EnumMap;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    /** Ticks left of the hurt animation; the server's answer to a hit that landed sets it. */
    public int hurtTime;
    private float health = 20f;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(String name, double x, double y, double z) {
        super(name, x, y, z);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // The value is not clamped here, while Minecraft keeps health between 0 and the maximum.
        this.health = health;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
