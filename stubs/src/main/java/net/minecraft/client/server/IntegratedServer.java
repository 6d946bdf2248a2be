// Stand-in for Minecraft's single-player server: the server world the host's place, use, save and
// load commands act on, sending its changes to the client world. An id no block was registered
// under becomes a plain block with its block item, so any block can be placed or held.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntegratedServer {
    private final Minecraft minecraft;
    private ServerLevel level;
    private Map<BlockPos, BlockState> savedBlocks;
    private final Map<BlockPos, CompoundTag> savedBlockEntities = new LinkedHashMap<>();

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
        if (minecraft.level == null) minecraft.level = new ClientLevel();
        level = new ServerLevel(new ClientPacketListener(minecraft));
    }

    /** Places the block as its item would, facing the given way where it has a facing. */
    public void place(Identifier id, BlockPos pos, Direction facing) {
        Block block = block(id);
        BlockState state = facing == null ? block.defaultBlockState() : block.defaultBlockState().trySetValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        level.setBlockAndUpdate(pos, state);
        block.setPlacedBy(level, pos, state, minecraft.player, new ItemStack(item(id)));
    }

    /** The player uses a face of the block, holding the item (null: an empty hand). */
    public void use(BlockPos pos, Direction face, Identifier itemId) {
        ItemStack stack = itemId == null ? ItemStack.EMPTY : new ItemStack(item(itemId));
        BlockHitResult hit = new BlockHitResult(face, pos);
        if (level.getBlockState(pos).useItemOn(stack, level, minecraft.player, InteractionHand.MAIN_HAND, hit) == InteractionResult.TRY_WITH_EMPTY_HAND) {
            level.getBlockState(pos).useWithoutItem(level, minecraft.player, hit);
        }
    }

    /** Writes the block states, and each block entity with its own save method; prints what was saved. */
    public void save() {
        savedBlocks = level.blocks();
        savedBlockEntities.clear();
        for (BlockEntity entity : level.blockEntities()) {
            CompoundTag tag = entity.saveWithId(level.registryAccess());
            savedBlockEntities.put(entity.getBlockPos(), tag);
            Main.print("saved " + entity.getBlockPos() + " " + tag);
        }
    }

    /**
     * Reopens the saved world in new server and client worlds: each block entity is read back into
     * a new one, and the client gets its copy through the update tag.
     */
    public void load() {
        if (savedBlocks == null) throw new IllegalStateException("nothing saved");
        ClientLevel old = minecraft.level;
        minecraft.level = new ClientLevel();
        old.entitiesForRendering().forEach(minecraft.level::addEntity); // the entities come back with the world
        level = new ServerLevel(new ClientPacketListener(minecraft));
        savedBlocks.forEach(level::setBlockAndUpdate);
        savedBlockEntities.forEach((pos, tag) -> {
            level.setBlockEntity(BlockEntity.loadStatic(pos, level.getBlockState(pos), tag, level.registryAccess()));
            level.getChunkSource().blockChanged(pos);
        });
    }

    private static Block block(Identifier id) {
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        return block != null ? block : Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id))));
    }

    private static Item item(Identifier id) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item != null ? item : Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block(id), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
