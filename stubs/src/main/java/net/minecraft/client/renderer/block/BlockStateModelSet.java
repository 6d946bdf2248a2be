// Stand-in for Minecraft's block state models. Each state gets a plain box with one quad per face,
// all with one sprite named after the block (block/<path>, each sprite its own 1/16 square of the
// atlas). A state with a facing is a 3/16 thick panel against the side it faces, an open one
// against the side a quarter turn clockwise from it; any other state is a full cube.
package net.minecraft.client.renderer.block;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        // Bakes each state on first request and keeps it, where Minecraft bakes every model at
        // resource load.
        return models.computeIfAbsent(state, this::bake);
    }

    private TextureAtlasSprite sprite(Identifier block) {
        TextureAtlasSprite sprite = sprites.get(block);
        if (sprite == null) {
            int slot = sprites.size();
            float u = slot % 16 / 16f, v = slot / 16 / 16f;
            sprite = new TextureAtlasSprite(Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath()), u, v, u + 1 / 16f, v + 1 / 16f);
            sprites.put(block, sprite);
        }
        return sprite;
    }

    private BlockStateModel bake(BlockState state) {
        TextureAtlasSprite sprite = sprite(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        double[] min = {0, 0, 0}, max = {1, 1, 1};
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction side = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) side = side.getClockWise();
            int axis = side.getStepX() != 0 ? 0 : 2;
            if (side.getStepX() + side.getStepZ() > 0) min[axis] = 13 / 16.0; else max[axis] = 3 / 16.0;
        }
        Map<Direction, List<BakedQuad>> quads = new HashMap<>();
        for (Direction face : Direction.values()) {
            int[] step = {face.getStepX(), face.getStepY(), face.getStepZ()};
            int axis = step[0] != 0 ? 0 : step[1] != 0 ? 1 : 2, b = (axis + 1) % 3, c = (axis + 2) % 3;
            double at = step[axis] > 0 ? max[axis] : min[axis];
            Vec3[] corners = new Vec3[4];
            for (int i = 0; i < 4; i++) {
                double[] p = new double[3];
                p[axis] = at;
                p[b] = i == 0 || i == 1 ? min[b] : max[b];
                p[c] = i == 0 || i == 3 ? min[c] : max[c];
                corners[i] = new Vec3(p[0], p[1], p[2]);
            }
            BakedQuad quad = new BakedQuad(corners[0], corners[1], corners[2], corners[3],
                    UVPair.pack(sprite.getU0(), sprite.getV0()), UVPair.pack(sprite.getU0(), sprite.getV1()),
                    UVPair.pack(sprite.getU1(), sprite.getV1()), UVPair.pack(sprite.getU1(), sprite.getV0()),
                    face, new BakedQuad.MaterialInfo(sprite, ChunkSectionLayer.SOLID, null, -1, true, 0));
            // A face on the block's own side is culled with that side; one inside it never is.
            quads.computeIfAbsent(at == (step[axis] > 0 ? 1 : 0) ? face : null, k -> new ArrayList<>()).add(quad);
        }
        BlockStateModelPart part = side -> quads.getOrDefault(side, List.of());
        return (random, parts) -> parts.add(part);
    }
}
