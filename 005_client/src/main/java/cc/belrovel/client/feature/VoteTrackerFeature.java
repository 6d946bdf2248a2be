/*
 * Counts votes made through a container screen titled "Votes" and draws the monthly total on the
 * HUD. A tick handler watches the first nine slots while that screen is open. It counts each slot
 * whose item turns from a TNT minecart into a chest minecart between two ticks. The count, the
 * highest slot seen, and the year and month they belong to live in ModConfig and are saved on
 * every change. prevSlotItems and wasOpen hold the previous tick's items only while the screen
 * stays open, and closeReset clears them.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class VoteTrackerFeature {
    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("pphelper", "vote_tracker_hud");

    private static final Map<Integer, Item> prevSlotItems = new HashMap<>();
    private static boolean wasOpen = false;

    public static void register() {
        // Detect vote GUI and count TNT→Chest switches on every tick
        PPGuard.tick(mc -> {
            if (!ModConfig.get().voteTrackerEnabled) return;
            checkMonthReset();

            Screen currentScreen = mc.gui.screen();
            if (!(currentScreen instanceof AbstractContainerScreen<?> screen)) {
                closeReset();
                return;
            }

            // Formatting codes and decorative symbols are removed first, so a decorated title
            // still matches "Votes".
            String title = stripFormatting(screen.getTitle().getString());
            if (!title.equalsIgnoreCase("Votes")) {
                closeReset();
                return;
            }

            AbstractContainerMenu menu = screen.getMenu();
            // A menu with fewer than nine slots leaves wasOpen and prevSlotItems untouched.
            if (menu.slots.size() < 9) return;

            ModConfig cfg = ModConfig.get();
            for (int i = 0; i < 9; i++) {
                ItemStack stack = menu.slots.get(i).getItem();
                if (stack.isEmpty()) continue;

                Item curr = stack.getItem();
                if (curr != Items.TNT_MINECART && curr != Items.CHEST_MINECART) continue;

                // voteTotalSlots only grows within a month. For example, a minecart at index 4
                // raises it to 5 and saves.
                if (i + 1 > cfg.voteTotalSlots) {
                    cfg.voteTotalSlots = i + 1;
                    cfg.save();
                }

                // The first tick after opening only records items, so slots that already show a
                // chest minecart are not counted. A slot holding TNT on one tick and a chest on
                // the next adds one.
                if (wasOpen) {
                    Item prev = prevSlotItems.get(i);
                    if (prev == Items.TNT_MINECART && curr == Items.CHEST_MINECART) {
                        cfg.voteCount++;
                        cfg.save();
                    }
                }
                prevSlotItems.put(i, curr);
            }
            wasOpen = true;
        });

        // Draw counter in top-right corner
        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            ModConfig cfg = ModConfig.get();
            if (!cfg.voteTrackerEnabled) return;

            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            int screenW = extractor.guiWidth();

            String month = LocalDate.now().getMonth()
                    .getDisplayName(TextStyle.SHORT, Locale.getDefault());
            String label = "Votes (" + month + "): " + cfg.voteCount;

            // Right-aligns the label with a 4-pixel margin from the screen's right edge.
            int x = screenW - font.width(label) - 4;
            extractor.text(font, label, x, 4, 0xFFFFD700, true);
        });
    }

    private static void closeReset() {
        if (wasOpen) { wasOpen = false; prevSlotItems.clear(); }
    }

    /**
     * Runs before the screen checks on every enabled tick. The first tick whose local year or
     * month differs from the stored one zeroes the count and the slot total and stores the new
     * month.
     */
    private static void checkMonthReset() {
        LocalDate now = LocalDate.now();
        ModConfig cfg = ModConfig.get();
        if (cfg.voteYear != now.getYear() || cfg.voteMonth != now.getMonthValue()) {
            cfg.voteCount = 0; cfg.voteTotalSlots = 0;
            cfg.voteYear = now.getYear(); cfg.voteMonth = now.getMonthValue();
            cfg.save();
        }
    }

    private static String stripFormatting(String s) {
        // For example, "§6» Votes «" loses "§6", then "»" and "«", and is trimmed to "Votes".
        return s.replaceAll("§[0-9a-fk-orA-FK-OR]", "").replaceAll("[»«◆★✦✧><|]", "").trim();
    }
}
