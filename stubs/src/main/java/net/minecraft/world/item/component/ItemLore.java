// Stand-in for Minecraft's item lore: the extra tooltip lines of an item stack.
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;

import java.util.List;

/**
 * Only the lines here; Minecraft's lore also holds styled lines.
 */
public record ItemLore(List<Component> lines) {
}
