/*
 * Warns once in chat when a held item or armour piece drops to or below the configured durability
 * percentage. Each tick walks six equipment slots, keyed by slot ordinal in two maps. lastItemId
 * notices when a different item type appears in a slot and re-arms its warning. warned blocks
 * repeat messages until durability rises more than five points above the threshold.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class DurabilityWarnerFeature {

    // Slots to watch (held + armour)
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
    };

    /** Per-slot item ID: resets warnings when the player swaps items. */
    private static final Map<Integer, String>  lastItemId = new HashMap<>();
    /** Per-slot warned flag: cleared once durability is repaired above threshold. */
    private static final Map<Integer, Boolean> warned     = new HashMap<>();

    /**
     * Registers the tick callback that checks every watched slot.
     */
    public static void register() {
        PPGuard.tick(mc -> {
            if (!ModConfig.get().durabilityWarnerEnabled) return;
            if (mc.player == null) return;

            // Read once per tick, so changing it takes effect on the next tick for all slots.
            int threshold = ModConfig.get().durabilityThreshold;

            for (EquipmentSlot slot : SLOTS) {
                ItemStack stack = mc.player.getItemBySlot(slot);
                int key = slot.ordinal();

                // Empty or undamageable slots are forgotten so the next damageable item there
                // starts with a fresh warning.
                if (stack.isEmpty() || !stack.isDamageableItem()) {
                    lastItemId.remove(key);
                    warned.remove(key);
                    continue;
                }

                // Detect item swap — reset warning state for the new item
                String itemId = stack.getItem().toString();
                // The item's string form identifies its type, so swapping between two items of the
                // same type keeps the warning state.
                String prev   = lastItemId.get(key);
                // A null previous value, as on first sight of a slot, also counts as a swap.
                if (!itemId.equals(prev)) {
                    lastItemId.put(key, itemId);
                    warned.put(key, false);
                }

                int maxDur = stack.getMaxDamage();
                int remaining = maxDur - stack.getDamageValue();
                // Multiplying as a long before integer division truncates the result. For example
                // max 250 and damage 200 leave 50, which is 20 %.
                int pct = (int) ((remaining * 100L) / maxDur);

                // Clear the warning flag once above the threshold + a 5 % "re-arm" buffer
                if (pct > threshold + 5) {
                    // With threshold 20, a warning fires at 20 % or less and re-arms only above 25
                    // %; values of 21 to 25 change nothing.
                    warned.put(key, false);
                    continue;
                }

                // Warns only when not already warned for this slot; a missing map entry counts as
                // not warned.
                if (pct <= threshold && !Boolean.TRUE.equals(warned.get(key))) {
                    warned.put(key, true);

                    String name  = stack.getHoverName().getString();
                    String slotName = slotLabel(slot);

                    // Builds the message with legacy colour codes inside a literal and shows it
                    // only in the player's own chat.
                    mc.player.sendSystemMessage(Component.literal(
                            ChatFormatting.RED  +           "[WARN] " +
                                    ChatFormatting.YELLOW +          name  +
                                    ChatFormatting.GRAY   + " (" + slotName + ") — " +
                                    ChatFormatting.RED    +          pct   + "% " +
                                    ChatFormatting.GRAY   +          "durability left!"
                    ));
                }
            }
        });
    }

    /**
     * The default branch is not reached for the six slots in SLOTS.
     */
    private static String slotLabel(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> "Main Hand";
            case OFFHAND  -> "Off Hand";
            case HEAD     -> "Helmet";
            case CHEST    -> "Chestplate";
            case LEGS     -> "Leggings";
            case FEET     -> "Boots";
            default       -> slot.getName();
        };
    }
}
