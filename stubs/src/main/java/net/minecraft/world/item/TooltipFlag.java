// Stand-in for Minecraft's tooltip flag: whether advanced tooltips are on.
package net.minecraft.world.item;

public enum TooltipFlag {
    /**
     * Only NORMAL here; Minecraft also has ADVANCED.
     */
    NORMAL
}
