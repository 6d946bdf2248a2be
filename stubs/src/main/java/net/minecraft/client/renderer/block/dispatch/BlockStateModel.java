// Stand-in for Minecraft's block state model: the parts it draws.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.util.RandomSource;

import java.util.List;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
