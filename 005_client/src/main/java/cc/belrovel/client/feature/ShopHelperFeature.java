/*
 * Each client tick scans the open container screen for items whose lore marks them as shop
 * listings, and records the slot indices of those whose stock or space value is zero or less. The
 * static set and flag it fills are read by isOutOfStock. buildRedGlassReplacement builds a red
 * pane that keeps the original item's name and lore, for callers to show in place of such items.
 * The state is cleared whenever the feature is off or no container screen is open.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class ShopHelperFeature {

    /**
     * Holds slot.index values. It only ever gains entries on a scan that found a shop item, so a
     * non-empty set implies isShopScreen is true.
     */
    private static final Set<Integer> outOfStockSlots = new HashSet<>();
    /**
     * True only when the last scan found at least one item with an "* Owner:" lore line.
     */
    private static boolean isShopScreen = false;

    public static void register() {
        // Update the out-of-stock slot cache once per tick while a shop GUI is open.
        PPGuard.tick(mc -> {
            // Clearing here while the feature is off keeps stale slots from being reported.
            if (!ModConfig.get().shopHelperEnabled) { resetState(); return; }

            Screen currentScreen = mc.gui.screen();
            if (!(currentScreen instanceof AbstractContainerScreen<?> screen)) {
                resetState();
                return;
            }

            AbstractContainerMenu menu = screen.getMenu();
            boolean foundShop = false;
            // The scan builds a fresh set, and the shared one is replaced only after every slot
            // has been checked.
            Set<Integer> newOutOfStock = new HashSet<>();

            for (Slot slot : menu.slots) {
                ItemStack stack = slot.getItem();
                if (stack.isEmpty()) continue;

                ItemLore lore = stack.get(DataComponents.LORE);
                if (lore == null) continue;

                boolean isShopItem = false;
                // MIN_VALUE means no stock line was seen or its value could not be parsed, so such
                // items are never flagged. If an item has both lines, the later one wins.
                int stockVal = Integer.MIN_VALUE;

                for (Component line : lore.lines()) {
                    String text = stripFormatting(line.getString());
                    if (text.startsWith("* Owner:")) {
                        isShopItem = true;
                    }
                    if (text.startsWith("* Stock:") || text.startsWith("* Space:")) {
                        // Takes the text after the first colon, e.g. "* Stock: 0 (12)" gives "0
                        // (12)", which parses to 0 and is flagged.
                        String val = text.substring(text.indexOf(':') + 1).trim();
                        stockVal = parseStockValue(val);
                    }
                }

                if (!isShopItem) continue;
                foundShop = true;
                // Zero or negative values are flagged; "* Space: 5" gives 5 and is not.
                if (stockVal != Integer.MIN_VALUE && stockVal <= 0) {
                    newOutOfStock.add(slot.index);
                }
            }

            isShopScreen = foundShop;
            outOfStockSlots.clear();
            outOfStockSlots.addAll(newOutOfStock);
        });
    }

    /** Whether the slot holds an out-of-stock shop item on the current shop screen. */
    public static boolean isOutOfStock(Slot slot) {
        // Returns false on any screen where the last scan found no shop item.
        return isShopScreen && outOfStockSlots.contains(slot.index);
    }

    /**
     * Builds a red-stained-glass-pane ItemStack that carries the original
     * item's custom name and lore.
     */
    public static ItemStack buildRedGlassReplacement(ItemStack original) {
        ItemStack glass = new ItemStack(Items.STAINED_GLASS_PANE.red());

        // Preserve the custom display name.
        Component name = original.getCustomName();
        if (name != null) {
            glass.set(DataComponents.CUSTOM_NAME, name);
        }

        // Preserve the lore so the tooltip shows the full item info.
        ItemLore lore = original.get(DataComponents.LORE);
        if (lore != null) {
            glass.set(DataComponents.LORE, lore);
        }

        return glass;
    }

    /** Parses the stock value, ignoring any parenthesised part; MIN_VALUE if unparseable. */
    private static int parseStockValue(String s) {
        // The greedy pattern removes everything from the first '(' to the last ')', so "12 (of
        // 64)" gives 12. Text such as "Unlimited" fails to parse and yields MIN_VALUE.
        String clean = s.replaceAll("\\(.*\\)", "").trim();
        try { return Integer.parseInt(clean); }
        catch (NumberFormatException e) { return Integer.MIN_VALUE; }
    }

    private static void resetState() {
        // Clears only when a shop was seen, so idle ticks do no work. This is enough because the
        // set is empty whenever the flag is false.
        if (isShopScreen) {
            isShopScreen = false;
            outOfStockSlots.clear();
        }
    }

    /**
     * Colour codes are removed first, then decorative symbols: "§a» * Stock: 3" becomes "* Stock:
     * 3" after the trim.
     */
    private static String stripFormatting(String s) {
        return s.replaceAll("§[0-9a-fk-orA-FK-OR]", "")
                .replaceAll("[»«◆★✦✧><|]", "")
                .trim();
    }
}
