// Stand-in for Minecraft's block item: an item that places a block and is named after it.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public Component getName() {
        return Component.translatable(block.getDescriptionId());
    }
}
