package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.config.PlotBookmark;
import cc.belrovel.client.gui.PlotBookmarkScreen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Bookmarks the current plot by sending "plot info" and reading the reply from chat.
 */
public class PlotBookmarkFeature {

    public static KeyMapping KEY;

    // ── Internal capture state ────────────────────────────────────────────────
    private static boolean  waiting      = false;
    private static String   pendingId    = null;
    private static String   pendingOwner = null;

    public static void register() {

        KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pphelper.bookmarks",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_B,
                KeyMapping.Category.MISC
        ));

        // ── Key → open bookmark screen ────────────────────────────────────────
        PPGuard.tick(mc -> {
            // Opens only when no other screen is showing; each press is consumed once.
            if (KEY.consumeClick() && mc.gui.screen() == null) {
                mc.execute(() -> mc.gui.setScreen(new PlotBookmarkScreen(null)));
            }
        });

        // ── Chat intercept for the "plot info" reply ──────────────────────────
        //
        // Only non-overlay game messages are considered, and only while a
        // request is pending. Colour codes are stripped before matching.
        // The "ID:" and "Owner:" lines are collected; a line containing
        // "PLOT INFO" then saves the bookmark once an ID has been seen.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Messages are ignored unless a request from requestPlotInfo is outstanding.
            if (!waiting || overlay) return;

            String raw   = message.getString();
            String clean = raw.replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();

            if (clean.startsWith("ID:")) {
                // Strip the leading "ID:" label; keep everything else
                pendingId = clean.substring(3).trim();

            } else if (clean.startsWith("Owner:")) {
                // Take everything after the last ']' as the player name,
                // otherwise the whole value.
                String val = clean.substring(6).trim();
                // For example "[VIP] Steve" gives "Steve"; a value ending in ']' is kept whole.
                int    cb  = val.lastIndexOf(']');
                pendingOwner = (cb >= 0 && cb < val.length() - 1)
                        ? val.substring(cb + 1).trim()
                        : val;

            } else if (clean.contains("PLOT INFO") && pendingId != null) {
                // Reached only on a PLOT INFO line after an ID; until then the request stays open
                // and later lines keep overwriting the pending values.
                String owner = (pendingOwner != null && !pendingOwner.isEmpty())
                        ? pendingOwner : "Unknown";

                ModConfig.get().plotBookmarks.add(new PlotBookmark(pendingId, owner));
                ModConfig.get().save();

                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null)
                    mc.player.sendSystemMessage(
                            Component.literal("[PPHelper] Bookmarked plot " + pendingId + " owned by " + owner));
                // Ends the capture so further chat is ignored until the next request.
                reset();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────

    public static void requestPlotInfo(Minecraft mc) {
        // Clears values left over from an earlier unanswered request.
        reset();
        waiting = true;
        if (mc.getConnection() != null)
            mc.getConnection().sendCommand("plot info");
    }

    public static void removeBookmark(int index) {
        List<PlotBookmark> list = ModConfig.get().plotBookmarks;
        // Out-of-range indices are ignored and nothing is saved.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            ModConfig.get().save();
        }
    }

    private static void reset() {
        waiting      = false;
        pendingId    = null;
        pendingOwner = null;
    }
}
