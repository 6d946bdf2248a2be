/*
 * Tracks when a daily reward becomes claimable by reading the "Status:" lore line of the nether
 * star in slot 4 of a 45-slot menu. It stores the computed ready time in ModConfig, then posts a
 * chat reminder once that time has passed. A single tick callback does both halves: while the menu
 * is readable it updates the config and returns early, otherwise it checks the stored ready time
 * and a reminder cooldown. The config fields nextDailyRewardTime and lastDailyReminderTime are
 * saved through cfg.save, and a value of zero means no pending timer or no reminder sent yet.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class DailyRewardFeature {

    /**
     * Number immediately followed by a lowercase d, h, m or s; a space between them prevents a
     * match.
     */
    private static final Pattern TIME_UNIT =
            Pattern.compile("(\\d+)([dhms])");

    /**
     * Minimum gap between repeated reminders once the reward is ready.
     */
    private static final long REMINDER_INTERVAL_MS = 5 * 60 * 1000L; // 5 min

    /** True while the /daily menu is detected as open. */
    private static boolean wasMenuOpen = false;

    /**
     * Registers the tick callback; the menu-reading branch and the reminder branch are exclusive
     * within one tick.
     */
    public static void register() {
        PPGuard.tick(client -> {
            if (!ModConfig.get().dailyRewardEnabled) return;
            // Both branches need a player, so nothing runs at the title screen.
            if (client.player == null) return;

            ModConfig cfg = ModConfig.get();

            // ── Try to read the status from the /daily nether star ────────────
            Screen currentScreen = client.gui.screen();
            if (currentScreen instanceof AbstractContainerScreen<?> screen) {
                AbstractContainerMenu menu = screen.getMenu();

                // Nine-by-five menu with a nether star in slot 4 is treated as the daily menu.
                if (menu.slots.size() == 9 * 5 &&
                        menu.slots.get(4).getItem().is(Items.NETHER_STAR)) {

                    // Menu is open — we can read authoritatively
                    String status = getStatusLine(menu.slots.get(4).getItem());
                    // A missing Status line falls through to the reminder branch as if the menu
                    // were closed.
                    if (status != null) {
                        wasMenuOpen = true;

                        if (isAvailable(status)) {
                            // Reward is claimable now — clear the timer
                            cfg.nextDailyRewardTime   = 0;
                            // Clearing both fields stops reminders until the menu shows a
                            // countdown again.
                            cfg.lastDailyReminderTime = 0;
                            // This saves on every tick while the menu stays open with an available
                            // status.
                            cfg.save();
                        } else {
                            // An unparseable status yields 0, so the stored time is left
                            // unchanged.
                            long ms = parseMs(status);
                            if (ms > 0) {
                                // For example "3h 20m" gives 12,000,000 ms, so the ready time is
                                // now plus 200 minutes.
                                long nextTime = System.currentTimeMillis() + ms;
                                // Only update if clearly different (> 5 s drift)
                                if (Math.abs(nextTime - cfg.nextDailyRewardTime) > 5_000L) {
                                    // The 5 s drift check avoids a save each tick while the
                                    // countdown text stays the same and the clock moves. Zeroing
                                    // the reminder time lets the first reminder fire as soon as
                                    // the new time passes.
                                    cfg.nextDailyRewardTime   = nextTime;
                                    cfg.lastDailyReminderTime = 0;
                                    cfg.save();
                                }
                            }
                        }

                        // Returning here skips the reminder check while the menu is on screen.
                        return; // menu processed — nothing else to do this tick
                    }
                }
            }

            // ── Menu is not open ──────────────────────────────────────────────
            wasMenuOpen = false;

            // Reminders need a stored time, that time reached, and the cooldown elapsed since the
            // last reminder.
            long now = System.currentTimeMillis();

            if (cfg.nextDailyRewardTime <= 0)                            return;
            if (now < cfg.nextDailyRewardTime)                           return;
            // A reminder time of 0 always passes this check, so the first reminder comes on the
            // first tick after the ready time.
            if (now - cfg.lastDailyReminderTime < REMINDER_INTERVAL_MS)  return;

            // The reminder time is stamped after sending, so the next one comes five minutes later
            // at the earliest.
            sendReminder(client);
            cfg.lastDailyReminderTime = now;
            cfg.save();
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String getStatusLine(ItemStack stack) {
        // Returns the text after "Status:" on the first lore line starting with it, e.g. "Status:
        // 5h 3m" gives "5h 3m". Returns null when there is no lore or no such line.
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return null;
        for (Component line : lore.lines()) {
            // stripFormatting can return null, which is skipped rather than trimmed.
            String plain = ChatFormatting.stripFormatting(line.getString());
            if (plain == null) continue;
            plain = plain.trim();
            if (plain.startsWith("Status:"))
                return plain.substring("Status:".length()).trim();
        }
        return null;
    }

    /**
     * "unavailable" contains "available", so it must be excluded explicitly.
     */
    private static boolean isAvailable(String status) {
        String lower = status.toLowerCase();
        return lower.contains("available") && !lower.contains("unavailable");
    }

    /**
     * Parses a human-readable time string into milliseconds.
     * Handles combos like "1d 2h 3m 4s", or "1d" etc.
     * Returns 0 if nothing recognisable is found.
     */
    private static long parseMs(String text) {
        // Sums every number-unit pair found, so "1h 30m" gives 5,400,000. The default branch
        // cannot be reached because the pattern only admits d, h, m and s.
        Matcher m  = TIME_UNIT.matcher(text);
        long    ms = 0;
        while (m.find()) {
            long val = Long.parseLong(m.group(1));
            ms += switch (m.group(2)) {
                case "d" -> val * 86_400_000L;
                case "h" -> val * 3_600_000L;
                case "m" -> val * 60_000L;
                case "s" -> val * 1_000L;
                default   -> 0L;
            };
        }
        return ms;
    }

    /**
     * Builds a styled message from four coloured parts.
     */
    private static void sendReminder(Minecraft mc) {
        if (mc.player == null) return;
        Component msg = Component.empty()
                .append(Component.literal("[PPHelper] ")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("Daily Reward")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal(" is ready to claim!")
                        .withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" Open /daily to collect.")
                        .withStyle(ChatFormatting.GRAY));
        // Shows the message in the local player's own chat; nothing is sent to the server.
        mc.player.sendSystemMessage(msg);
    }
}
