/*
 * Tracks the cooldowns of kits shown in a recognized kit menu and lists them on the HUD. While a
 * container screen is open, the tick callback matches a fixed slot layout to recognize the menu.
 * For each kit slot that is filled and not a red pane, it records the kit as owned and stores an
 * absolute expiry time parsed from the item lore. The HUD callback reads the owned list and expiry
 * map and shows each kit as Ready or as a countdown in the top-right corner. Both structures
 * persist after the menu closes, so countdowns continue from the last reading until the menu is
 * read again.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Kit Availability Timer.
 */
public class KitTimerFeature {

    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("pphelper", "kit_timer_hud");

    /**
     * KIT_NAMES[i] names the kit shown in menu slot KIT_SLOTS[i], so the two arrays must keep the
     * same length and order. Slot 5 is both part of the layout check and the Starter kit slot.
     */
    private static final String[] KIT_NAMES = {
            "Starter", "Coal", "Iron", "Gold", "Diamond", "Emerald", "Bedrock", "TNT", "PurpleGod"
    };
    private static final int[] KIT_SLOTS = {5, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Maps a kit name to its absolute expiry in epoch milliseconds, or -1 when no time was found
     * in the lore.
     */
    private static final Map<String, Long> kitExpiry = new LinkedHashMap<>();
    /**
     * Owned kits in KIT_SLOTS order; this order sets the HUD rows.
     */
    private static final List<String> ownedKits = new ArrayList<>();

    public static void register() {
        PPGuard.tick(mc -> {
            if (!ModConfig.get().kitTimerEnabled) return;
            // The layout checks below act as a fingerprint. Any mismatch returns before stored
            // state is touched, so opening another container leaves the last readings in place.
            if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
            AbstractContainerMenu menu = screen.getMenu();

            // Must be 18 or 54 slots
            if (menu.slots.size() != 18 && menu.slots.size() != 54) return;
            // Slots 0,1,2 must be empty
            if (!menu.slots.get(0).getItem().isEmpty()) return;
            if (!menu.slots.get(1).getItem().isEmpty()) return;
            if (!menu.slots.get(2).getItem().isEmpty()) return;
            // Slot 3 must be diamond pickaxe
            ItemStack slot3 = menu.slots.get(3).getItem();
            if (slot3.isEmpty() || slot3.getItem() != Items.DIAMOND_PICKAXE) return;
            // Slot 4 must be empty
            if (!menu.slots.get(4).getItem().isEmpty()) return;
            // Slot 5 must be diamond sword OR orange stained glass pane
            Item slot5item = menu.slots.get(5).getItem().getItem();
            boolean slot5valid = slot5item == Items.DIAMOND_SWORD
                    || slot5item == Items.STAINED_GLASS_PANE.orange();
            if (!slot5valid) return;
            // Slots 6,7,8 must be empty
            if (!menu.slots.get(6).getItem().isEmpty()) return;
            if (!menu.slots.get(7).getItem().isEmpty()) return;
            if (!menu.slots.get(8).getItem().isEmpty()) return;

            long now = System.currentTimeMillis();
            List<String> newOwned = new ArrayList<>();

            for (int i = 0; i < KIT_SLOTS.length; i++) {
                int slotIdx = KIT_SLOTS[i];
                String name = KIT_NAMES[i];
                // Every KIT_SLOTS index is below 18, so for the accepted menu sizes this guard
                // never skips; it matters only if a larger index is added.
                if (slotIdx >= menu.slots.size()) continue;
                ItemStack stack = menu.slots.get(slotIdx).getItem();
                if (stack.isEmpty()) continue;
                Item item = stack.getItem();
                // A red pane marks a kit that is not owned
                if (item == Items.STAINED_GLASS_PANE.red()) continue;

                // Each call re-reads the lore and recomputes now plus the remaining time, so while
                // the menu stays open the expiry follows what the lore currently shows.
                newOwned.add(name);
                kitExpiry.put(name, parseExpiryFromLore(stack, now));
            }

            ownedKits.clear();
            ownedKits.addAll(newOwned);
            // Kits no longer owned are also dropped from kitExpiry, so its keys stay within
            // ownedKits.
            kitExpiry.keySet().retainAll(new HashSet<>(newOwned));
        });

        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            if (!ModConfig.get().kitTimerEnabled) return;
            // Nothing is drawn until the menu has been read at least once with an owned kit.
            if (ownedKits.isEmpty()) return;
            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            long now = System.currentTimeMillis();
            int y = 14;
            for (String kit : ownedKits) {
                Long expiry = kitExpiry.get(kit);
                if (expiry == null) continue;
                String status;
                int color;
                // A value of -1 (no time in the lore) and a past expiry both show Ready. A
                // countdown under one minute uses a different color from longer ones.
                if (expiry < 0 || expiry <= now) {
                    status = "Ready"; color = 0xFF55FF55;
                } else {
                    long rem = expiry - now;
                    status = formatDuration(rem);
                    color = rem < 60_000 ? 0xFFFFAA00 : 0xFFFF5555;
                }
                String line = kit + ": " + status;
                // Right-aligned 4 px from the screen edge, starting at y 14, with 10 px per row.
                int x = extractor.guiWidth() - font.width(line) - 4;
                extractor.text(font, line, x, y, color, true);
                y += 10;
            }
        });
    }

    /**
     * Returns now plus the first positive duration found after the colon on a lore line whose
     * label contains "available"; otherwise it returns -1. Example: "Available in: 1h 30m" gives
     * now + 5,400,000. A line whose time parses to 0 is skipped and the search continues.
     */
    private static long parseExpiryFromLore(ItemStack stack, long now) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return -1;
        for (Component line : lore.lines()) {
            String text = stripFormatting(line.getString());
            int idx = text.indexOf(':');
            if (idx < 0) continue;
            String lower = text.substring(0, idx).toLowerCase();
            if (!lower.contains("available in") && !lower.contains("available")) continue;
            String after = text.substring(idx + 1).trim();
            long ms = parseTimeMs(after);
            if (ms > 0) return now + ms;
        }
        return -1;
    }

    private static long parseTimeMs(String s) {
        long total = 0;
        // Takes the first match of each unit and adds them: "2 hours 5 min 10s" gives 7,200,000 +
        // 300,000 + 10,000 = 7,510,000 ms. Text with no unit gives 0, which the caller treats as
        // no time.
        Matcher h = Pattern.compile("(\\d+)\\s*h(?:ours?)?\\b").matcher(s);
        if (h.find()) total += Long.parseLong(h.group(1)) * 3_600_000L;
        Matcher m = Pattern.compile("(\\d+)\\s*m(?:in(?:utes?)?)?\\b").matcher(s);
        if (m.find()) total += Long.parseLong(m.group(1)) * 60_000L;
        Matcher sec = Pattern.compile("(\\d+)\\s*s(?:ec(?:onds?)?)?\\b").matcher(s);
        if (sec.find()) total += Long.parseLong(sec.group(1)) * 1_000L;
        return total;
    }

    /**
     * Truncates to whole seconds and shows the two largest units: 5,400,000 → "1h 30m", 75,000 →
     * "1m 15s", 9,999 → "9s".
     */
    private static String formatDuration(long ms) {
        long s = ms / 1000, h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + sec + "s";
        return sec + "s";
    }

    /**
     * Removes § color and style codes and the listed decoration characters, including < > and |,
     * then trims, so labels and times are compared without them.
     */
    private static String stripFormatting(String s) {
        return s.replaceAll("§[0-9a-fk-orA-FK-OR]", "")
                .replaceAll("[»«◆★✦✧><|]", "")
                .trim();
    }
}
