// Stand-in for Minecraft's block model part: its quads by the face they are culled with (null: never culled).
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import java.util.List;

public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction side);
}
