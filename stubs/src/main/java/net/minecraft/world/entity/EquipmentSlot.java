// Stand-in for Minecraft's equipment slots: the hands and the armour.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    public String getName() {
        return name().toLowerCase();
    }
}
