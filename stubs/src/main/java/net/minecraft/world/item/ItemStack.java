// Stand-in for Minecraft's item stack: an item, a count and its data components (name, lore,
// damage).
package net.minecraft.world.item;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        // A new stack gets only its maximum damage, not all of the item's default components.
        if (item.getMaxDamage() > 0) set(DataComponents.MAX_DAMAGE, item.getMaxDamage());
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) components.remove(type); else components.put(type, value);
    }

    public Component getCustomName() {
        return get(DataComponents.CUSTOM_NAME);
    }

    public Component getHoverName() {
        Component name = getCustomName();
        return name != null ? name : getItem().getName();
    }

    /** The tooltip: the name, the lore, then what the tooltip listeners change. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        if (get(DataComponents.LORE) != null) lines.addAll(get(DataComponents.LORE).lines());
        ItemTooltipCallback.EVENT.listeners().forEach(l -> l.getTooltip(this, context, flag, lines));
        return lines;
    }

    /**
     * Checks only a positive maximum; Minecraft also requires a damage value and no unbreakable
     * component.
     */
    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    /**
     * Stores the damage unclamped; Minecraft clamps it between 0 and the maximum.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, damage);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
