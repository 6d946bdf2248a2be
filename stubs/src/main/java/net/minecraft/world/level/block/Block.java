// Stand-in for Minecraft's block: its default state, its name key and what placing it does.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public class Block extends BlockBehaviour {
    private BlockState defaultBlockState = new BlockState(this, Map.of());

    public Block(Properties properties) {
        super(properties);
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    /** "block.namespace.path", from the id set on the properties. */
    public String getDescriptionId() {
        Identifier id = properties.id().location();
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    /** Called after the block was placed in the level. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }
}
