/*
 * Estimates the sell value of items on a fixed price table, kept in thousands, and shows it in two
 * places. A tooltip callback adds per-item and per-stack values to hovered priced items. A tick
 * callback totals the player's inventory while a container screen is open and stores two HUD
 * strings. A HUD callback draws those strings centered near the bottom of the screen. The
 * callbacks share only static state: the price table, the cached sidebar multiplier and the two
 * HUD lines, and only the tick callback refreshes the multiplier, so tooltips use whatever it last
 * cached, 1.0 until a sidebar multiplier is found.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Inventory Sell Estimator.
 *
 * Two outputs:
 *
 * 1. Tooltip injection: sell value of one item and of the whole stack when
 *    hovering over an item from the price table.
 *
 * 2. HUD overlay: total inventory sell value + top item breakdown below the
 *    action bar, only while a container screen is open.
 */
public class InvSellEstimatorFeature {

    /**
     * Passed to PPGuard.hud together with the overlay callback registered below.
     */
    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("pphelper", "inv_sell_estimator_hud");

    // ---- Price table (in thousands, k) ----
    private static final Map<Item, Double> PRICES = new LinkedHashMap<>();
    static {
        // Each value is thousands of currency for one item, so 1.6 means 1.6k. Order in this
        // LinkedHashMap does not affect output, because the HUD sorts by value. Each key also has
        // a short name in itemShortName.
        PRICES.put(Items.EMERALD,               1.6);
        PRICES.put(Items.EMERALD_BLOCK,        14.4);
        PRICES.put(Items.DIAMOND,               1.4);
        PRICES.put(Items.DIAMOND_BLOCK,        12.6);
        PRICES.put(Items.GOLD_INGOT,            1.2);
        PRICES.put(Items.GOLD_BLOCK,           13.6);
        PRICES.put(Items.IRON_INGOT,            1.0);
        PRICES.put(Items.COAL,                  0.6);
        PRICES.put(Items.COAL_BLOCK,            5.4);
        PRICES.put(Items.REDSTONE_BLOCK,        7.2);
        PRICES.put(Items.COBBLESTONE,           0.5);
        // Only these three dye variants are priced; other terracotta colors miss the lookup and
        // are ignored everywhere.
        PRICES.put(Items.DYED_TERRACOTTA.purple(), 50.0);
        PRICES.put(Items.DYED_TERRACOTTA.white(),  40.0);
        PRICES.put(Items.DYED_TERRACOTTA.black(),  30.0);
    }

    // Cached multiplier (from the last scoreboard read that found one)
    private static double cachedMultiplier = 1.0;

    // HUD lines
    private static String line1 = "";
    /**
     * line1 and line2 are written only by the tick callback and read by the HUD callback; an empty
     * line1 hides the whole overlay.
     */
    private static String line2 = "";

    public static void register() {
        // === TOOLTIP INJECTION ===
        PPGuard.tooltip((stack, context, flag, lines) -> {
            // The config flag is read on every call, so toggling it takes effect without
            // re-registering.
            if (!ModConfig.get().invSellEstimatorEnabled) return;
            Double priceK = PRICES.get(stack.getItem());
            // Items not in the table get no lines added at all.
            if (priceK == null) return;

            double mult = cachedMultiplier;
            double oneK = priceK;
            // Example: a stack of 32 diamonds gives oneK 1.4 and stackK 44.8.
            double stackK = priceK * stack.getCount();

            // Blank spacer separating these lines from the existing tooltip.
            lines.add(Component.empty());
            // Only a multiplier strictly above 1 shows the before → after form. A cached value
            // below 1 takes the plain branch and is not applied here, though the HUD applies any
            // value other than 1.
            if (mult > 1.0) {
                lines.add(Component.literal("  Sell Value ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("(×" + formatMult(mult) + " mult)").withStyle(ChatFormatting.LIGHT_PURPLE)));
                lines.add(Component.literal("  x1: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(formatK(oneK)).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal(formatK(oneK * mult)).withStyle(ChatFormatting.GREEN)));
                // Skipped for a single item because it would repeat the x1 line.
                if (stack.getCount() > 1) {
                    lines.add(Component.literal("  x" + stack.getCount() + ": ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(formatK(stackK)).withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(Component.literal(formatK(stackK * mult)).withStyle(ChatFormatting.GREEN)));
                }
            } else {
                lines.add(Component.literal("  Sell Value").withStyle(ChatFormatting.GOLD));
                lines.add(Component.literal("  x1: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(formatK(oneK)).withStyle(ChatFormatting.GREEN)));
                if (stack.getCount() > 1) {
                    lines.add(Component.literal("  x" + stack.getCount() + ": ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(formatK(stackK)).withStyle(ChatFormatting.GREEN)));
                }
            }
        });

        // === TICK: compute inventory totals ===
        PPGuard.tick(mc -> {
            // Clearing both lines is what hides the overlay, since the HUD callback returns on an
            // empty line1.
            if (!ModConfig.get().invSellEstimatorEnabled || mc.player == null) {
                line1 = ""; line2 = ""; return;
            }
            // Only compute while a container screen is open
            if (!(mc.gui.screen() instanceof AbstractContainerScreen)) {
                // Closing the container clears the lines on the next call, so the overlay shows
                // only while a container screen is open.
                line1 = ""; line2 = ""; return;
            }

            var inv = mc.player.getInventory();
            double totalK = 0;
            // Per-item subtotals keyed by Item, merged across slots; they feed the top-three
            // breakdown.
            Map<Item, Double> perItemK = new LinkedHashMap<>();

            // Scans the player's own inventory, not the slots of the open container.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                Double priceK = PRICES.get(stack.getItem());
                if (priceK == null) continue;
                double contrib = priceK * stack.getCount();
                totalK += contrib;
                // Stacks of one item in different slots are summed: two stacks of 64 diamonds give
                // 89.6 + 89.6 = 179.2k.
                perItemK.merge(stack.getItem(), contrib, Double::sum);
            }

            // Read multiplier from scoreboard
            double found = readMultiplier(mc);
            // A reading of exactly 1.0 also means none was found, so it never overwrites the
            // cache. Once another value is cached, it stays until a different non-1 value is read.
            if (found != 1.0) cachedMultiplier = found;
            double m = cachedMultiplier;
            // Example: 179.2k with a multiplier of 2 gives 358.4k, shown as "Sell: $358.4k ×2".
            double finalK = totalK * m;

            // With nothing priced held, line1 still reads "Sell: $0.00k", and line2 becomes empty.
            // Line2 sorts the subtotals in descending order, keeps the top three, scales each by m
            // and joins them with two spaces.
            if (m != 1.0) {
                line1 = "Sell: " + formatK(finalK) + " ×" + formatMult(m);
            } else {
                line1 = "Sell: " + formatK(finalK);
            }

            // Top 3 items
            line2 = perItemK.entrySet().stream()
                    .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                    .limit(3)
                    .map(e -> itemShortName(e.getKey()) + ":" + formatK(e.getValue() * m))
                    .reduce((a, b) -> a + "  " + b)
                    .orElse("");
        });

        // === HUD ===
        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            if (!ModConfig.get().invSellEstimatorEnabled) return;
            // line1 is empty whenever the tick callback cleared it, so this single check hides the
            // overlay outside container screens.
            if (line1.isEmpty()) return;

            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            int cx = extractor.guiWidth() / 2;
            // Text sits 40 px above the bottom edge, with line2 10 px below it. Each line is
            // centered by subtracting half its pixel width from the midpoint.
            int y = extractor.guiHeight() - 40;

            extractor.text(font, line1, cx - font.width(line1) / 2, y, 0xFF55FF55, true);
            if (!line2.isEmpty()) {
                extractor.text(font, line2, cx - font.width(line2) / 2, y + 10, 0xFFAAAAAA, true);
            }
        });
    }

    /**
     * Returns the first number on the sidebar line directly below a line containing "Multiplier".
     * It returns 1.0 when there is no level, no sidebar objective, no such line, no line after it,
     * or no number on that line.
     */
    private static double readMultiplier(Minecraft mc) {
        if (mc.level == null) return 1.0;
        Scoreboard sb = mc.level.getScoreboard();
        Objective sidebar = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) return 1.0;
        List<PlayerScoreEntry> entries =
                new ArrayList<>(sb.listPlayerScores(sidebar));
        // Sorting by score in descending order matches the sidebar's top-to-bottom display, which
        // is what gives "next line" its meaning. List.sort is stable, so ties keep their listed
        // order.
        entries.sort((a, b) -> Integer.compare(b.value(), a.value()));

        // The value follows the sidebar line that contains "Multiplier"
        boolean nextIsValue = false;
        for (var entry : entries) {
            String rawOwner = entry.owner();
            PlayerTeam team = sb.getPlayersTeam(rawOwner);
            String prefix = team != null ? ChatFormatting.stripFormatting(team.getPlayerPrefix().getString()).trim() : "";
            String suffix = team != null ? ChatFormatting.stripFormatting(team.getPlayerSuffix().getString()).trim() : "";
            // The visible line is rebuilt as team prefix + owner + team suffix, with formatting
            // removed, so marker or value text held in a team prefix or suffix is matched too.
            String text = prefix + ChatFormatting.stripFormatting(rawOwner).trim() + suffix;
            // Only the single line after the marker is examined; if it has no number, the method
            // returns 1.0 and scans no further.
            if (nextIsValue) {
                Matcher m = NUMBER_PATTERN.matcher(text);
                if (m.find()) {
                    try { return Double.parseDouble(m.group()); }
                    catch (NumberFormatException ignored) {}
                }
                return 1.0;
            }
            // Any number on the marker line itself is ignored, and the match is case-sensitive.
            if (text.contains("Multiplier")) nextIsValue = true;
        }
        return 1.0;
    }

    /**
     * The input is in thousands, so the thresholds choose the unit: 0.6 → $0.60k, 14.4 → $14.4k,
     * 1500 → $1.50M, 2000000 → $2.00B. String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    private static String formatK(double k) {
        if (k >= 1_000_000) return String.format("$%.2fB", k / 1_000_000);
        if (k >= 1_000) return String.format("$%.2fM", k / 1_000);
        if (k >= 1) return String.format("$%.1fk", k);
        return String.format("$%.2fk", k);
    }

    private static String formatMult(double m) {
        // Whole values print without a fraction (2.0 → "2"); other values use Double.toString (1.5
        // → "1.5").
        return m == Math.floor(m) ? String.valueOf((int) m) : String.valueOf(m);
    }

    /**
     * Keeps the HUD breakdown short. Every priced item has a case here, so the toString fallback
     * is reached only by an item added to PRICES without a matching case.
     */
    private static String itemShortName(Item item) {
        if (item == Items.EMERALD) return "Emer";
        if (item == Items.EMERALD_BLOCK) return "EmerBlk";
        if (item == Items.DIAMOND) return "Dia";
        if (item == Items.DIAMOND_BLOCK) return "DiaBlk";
        if (item == Items.GOLD_INGOT) return "Gold";
        if (item == Items.GOLD_BLOCK) return "GoldBlk";
        if (item == Items.IRON_INGOT) return "Iron";
        if (item == Items.COAL) return "Coal";
        if (item == Items.COAL_BLOCK) return "CoalBlk";
        if (item == Items.REDSTONE_BLOCK) return "RedBlk";
        if (item == Items.COBBLESTONE) return "Cob";
        if (item == Items.DYED_TERRACOTTA.purple()) return "PurpTerra";
        if (item == Items.DYED_TERRACOTTA.white()) return "WhiteTerra";
        if (item == Items.DYED_TERRACOTTA.black()) return "BlackTerra";
        return item.toString();
    }

    /**
     * Matches an unsigned integer or decimal: "-1.5" yields 1.5, and "1,250" yields 1, because the
     * comma ends the match.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+(?:\\.\\d+)?");
}
