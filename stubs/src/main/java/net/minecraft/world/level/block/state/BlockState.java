// Stand-in for Minecraft's block state: a block and the values of its properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BlockState {
    /** {Name: block id, Properties: {name: value}}. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public Tag encode(BlockState state) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.block).toString());
            CompoundTag properties = new CompoundTag();
            state.values.keySet().forEach(p -> properties.putString(p.getName(), state.valueName(p)));
            if (!properties.isEmpty()) tag.put("Properties", properties);
            return tag;
        }

        @Override
        public BlockState decode(Tag tag) {
            CompoundTag compound = (CompoundTag) tag;
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(compound.getString("Name").orElseThrow())).defaultBlockState();
            if (compound.get("Properties") instanceof CompoundTag properties) {
                for (Property<?> p : state.values.keySet()) {
                    String value = properties.getString(p.getName()).orElse(null);
                    if (value != null) state = state.withValueNamed(p, value);
                }
            }
            return state;
        }
    };

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        T value = (T) values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property.getName() + " on " + block);
        return value;
    }

    /**
     * Minecraft throws IllegalArgumentException for a property the block lacks or a value outside
     * the property's possible values. This stub checks neither: it adds the pair to a copied map
     * and builds a new state instead of returning a shared one.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public <T extends Comparable<T>> BlockState trySetValue(Property<T> property, T value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    /** The next of the property's values, after the last the first. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        var all = property.getPossibleValues();
        return setValue(property, all.get((all.indexOf(getValue(property)) + 1) % all.size()));
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }

    private <T extends Comparable<T>> BlockState withValueNamed(Property<T> property, String value) {
        return setValue(property, property.getValue(value));
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public boolean equals(Object o) {
        // This compares block and values, while Minecraft shares one instance per combination and
        // so compares by identity.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }
}
