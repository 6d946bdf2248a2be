/*
 * Watches an open 63-slot container screen whose slot 4 holds a nether star. It reads a multiplier
 * such as "2.5x" from the star's name and clicks that slot once per round when a bet appears to be
 * placed and the multiplier has reached the configured crash target. A tick callback writes the
 * shared static fields (round flag, multiplier, bet flag, clicked flag and status line). A HUD
 * callback reads those same fields each frame to draw a coloured status line. Turning the feature
 * off, leaving the container screen or losing the star clears everything through resetState.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class CrashHelperFeature {

    /**
     * Identifier under which the status line is registered with PPGuard.hud.
     */
    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("pphelper", "crash_helper_hud");

    /**
     * Index of the menu slot that is both read for the nether star and clicked.
     */
    private static final int NETHER_STAR_SLOT = 4;

    /**
     * Captures the first integer or decimal number directly followed by an x, in either case. For
     * example "Crash 1.25X" yields "1.25".
     */
    private static final Pattern MULTIPLIER_PATTERN =
            Pattern.compile("(\\d+(?:\\.\\d+)?)x", Pattern.CASE_INSENSITIVE);

    // Game state
    private static boolean gameActive          = false;
    /**
     * Last multiplier parsed from the star's name; zero between rounds and after a reset.
     */
    private static double  currentMultiplier   = 0;
    /**
     * True unless the star's lore text contains "wait", ignoring case.
     */
    private static boolean hasBet              = false;
    /**
     * Guards against clicking more than once per round. It is cleared only when a round ends (star
     * without a multiplier) or on reset.
     */
    private static boolean clickedThisRound    = false;
    /**
     * An empty status makes the HUD callback draw nothing.
     */
    private static String  statusText          = "";

    /**
     * Registers the tick and HUD callbacks; both work only through the static fields above.
     */
    public static void register() {

        // ── Tick: detect menu + auto-click ────────────────────────────────────
        PPGuard.tick(mc -> {
            // Resetting here means the HUD goes blank at once and a later re-enable starts from a
            // clean round.
            if (!ModConfig.get().crashHelperEnabled) {
                resetState();
                return;
            }

            Screen currentScreen = mc.gui.screen();
            if (!(currentScreen instanceof AbstractContainerScreen<?> screen)) {
                resetState();
                return;
            }

            AbstractContainerMenu menu = screen.getMenu();
            // Only a nine-by-seven menu qualifies. Other sizes return without resetting, so the
            // previous status line stays on the HUD.
            if (menu.slots.size() != 9 * 7) return;

            Slot s4 = menu.slots.get(NETHER_STAR_SLOT);
            ItemStack stack4 = s4.getItem();

            // A missing or different item in slot 4 ends tracking and clears the state.
            if (stack4.isEmpty() || stack4.getItem() != Items.NETHER_STAR) {
                resetState();
                return;
            }

            // Formatting codes and decorative glyphs are stripped first so they cannot split the
            // number the pattern must find.
            String name = stripFormatting(stack4.getHoverName().getString());
            String lore = getLoreText(stack4);
            // Recomputed every tick from the lore, both during a round and while waiting for one.
            hasBet = !lore.toLowerCase().contains("wait");

            Matcher m = MULTIPLIER_PATTERN.matcher(name);
            if (m.find()) {
                // The regex group contains only digits and an optional fraction, so parseDouble
                // always accepts it.
                currentMultiplier = Double.parseDouble(m.group(1));
                gameActive = true;

                statusText = "Crash: " + currentMultiplier + "x"
                        + " (target: " + ModConfig.get().crashTarget + "x)";

                // Auto-click when target reached
                if (hasBet && !clickedThisRound
                        && currentMultiplier >= ModConfig.get().crashTarget) {
                    // The flag is set before the click so that later ticks in the same round,
                    // which still read a multiplier above target, do not click again. With target
                    // 2.0 and ticks reading 1.8, 2.1, 2.3, only the 2.1 tick clicks.
                    clickedThisRound = true;
                    // Performs a left-button (0) pickup click on slot 4 of this menu through the
                    // client game mode, as a mouse click on the star would.
                    mc.gameMode.handleContainerInput(
                            menu.containerId,
                            NETHER_STAR_SLOT,
                            0,
                            ContainerInput.PICKUP,
                            mc.player
                    );
                }

            } else {
                // Nether Star is there but no multiplier = new game waiting
                if (gameActive) {
                    // previous round ended
                    clickedThisRound = false;
                    // Only the first multiplier-less tick after an active round re-arms the click.
                    // Later waiting ticks leave the flags untouched.
                    gameActive = false;
                }
                // Zeroing the multiplier makes the HUD show the grey "no round" colour until the
                // next multiplier appears.
                currentMultiplier = 0;
                // Between rounds the HUD shows the star's cleaned name instead of a multiplier.
                statusText = "Crash: " + name;
            }
        });

        // ── HUD ───────────────────────────────────────────────────────────────
        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            // Skips drawing when disabled, even if the tick callback has not reset the state yet.
            if (!ModConfig.get().crashHelperEnabled) return;
            if (statusText.isEmpty()) return;

            // The font comes from the client instance because the callback only receives the
            // extractor and delta tracker.
            Minecraft mc   = Minecraft.getInstance();
            Font      font = mc.font;

            // Color based on multiplier vs target
            int color;
            // Checked in order: no round, then no bet, then target reached, then progress toward
            // the target.
            if (!gameActive) {
                color = 0xFFAAAAAA;
            } else if (!hasBet) {
                color = 0xFF888888; // grey = no bet
            } else if (currentMultiplier >= ModConfig.get().crashTarget) {
                color = 0xFF55FF55; // green = hit target
            } else {
                // Progress toward the target picks orange above 75 % and red otherwise. With
                // target 2.0, a multiplier of 1.6 gives 0.8 (orange) and 1.2 gives 0.6 (red).
                double ratio = Math.min(1.0, currentMultiplier / ModConfig.get().crashTarget);
                color = ratio > 0.75 ? 0xFFFFAA00 : 0xFFFF5555;
            }

            // Centered bottom of screen
            String line = statusText + (hasBet ? "" : " [no bet]");
            // Centres the line horizontally from its pixel width and places it 30 pixels above the
            // bottom edge.
            int x = (extractor.guiWidth() / 2) - (font.width(line) / 2);
            int y = extractor.guiHeight() - 30;

            extractor.text(font, line, x, y, color, true);
        });
    }

    // ── Set target multiplier ─────────────────────────────────────────────────
    public static void setTarget(double target) {
        // Saves immediately; the next tick and HUD frame compare against the new target.
        ModConfig cfg = ModConfig.get();
        cfg.crashTarget = target;
        cfg.save();
    }

    /**
     * Clears all five state fields so the HUD blank-checks on statusText and the next round starts
     * unclicked.
     */
    private static void resetState() {
        gameActive        = false;
        currentMultiplier = 0;
        hasBet            = false;
        clickedThisRound  = false;
        statusText        = "";
    }

    /**
     * Joins every lore line, stripped and each followed by a space. Returns an empty string when
     * the stack has no lore component, which makes hasBet true.
     */
    private static String getLoreText(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Component line : lore.lines()) {
            sb.append(stripFormatting(line.getString())).append(" ");
        }
        return sb.toString();
    }

    /**
     * Removes section-sign codes for colours and format letters, then the listed decorative
     * characters, including > < and |, then trims.
     */
    private static String stripFormatting(String s) {
        return s.replaceAll("§[0-9a-fk-orA-FK-OR]", "")
                .replaceAll("[»«◆★✦✧><|]", "")
                .trim();
    }
}
