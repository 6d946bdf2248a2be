/*
 * Adds a "Shop Helper" button to sign editing screens when ServerChecker reports the PP server.
 * Clicking the button opens an in-screen popup for amount, price and buy or sell type. While the
 * popup is open, the mouse, character and key handlers registered on that screen consume input and
 * update the static fields, and the foreground handler redraws the popup from those fields each
 * frame. Apply, by button or Enter, writes four sign lines through the mixin accessor. The state
 * resets on each sign screen init, and the popup closes when the screen is removed.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.ServerChecker;
import cc.belrovel.client.mixin.AbstractSignEditScreenAccessor;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;

public class ShopSetupHelperFeature {

    /**
     * Static, so all four fields describe the current sign screen only; they are reset each time a
     * sign screen initialises.
     */
    private static boolean popupOpen = false;
    private static int     amount    = 1;
    private static String  price     = "";
    private static boolean isBuy     = true;

    /**
     * Popup size, centred on the screen by both drawPopup and the click hit test; both use the
     * same offsets and must change together.
     */
    private static final int W = 164, H = 112;
    /**
     * SDL scancodes, as key events carry them.
     */
    private static final int KEY_BACKSPACE = 42;
    private static final int KEY_ESCAPE    = 41;
    private static final int KEY_ENTER     = 40;
    private static final int KEY_KP_ENTER  = 88;

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Handlers are attached only to sign screens on the PP server, so every other screen
            // is left untouched.
            if (!(screen instanceof SignEditScreen)) return;

            if (!ServerChecker.isOnPP()) return;

            // Reset so values from the previous sign do not carry over.
            popupOpen = false;
            amount    = 1;
            price     = "";
            isBuy     = true;

            // ── Render ────────────────────────────────────────────────────────
            ScreenEvents.afterForeground(screen).register((s, extractor, mouseX, mouseY, delta) -> {
                Minecraft mc = Minecraft.getInstance();
                int sw = s.width, sh = s.height;
                if (!popupOpen) {
                    int bw = 64, bh = 12;
                    // The button's x, sw - 64 - 2, equals the sw - 66 used by the hit test.
                    drawButton(extractor, sw - bw - 2, 2, bw, bh, "Shop Helper", 0xFF7722CC);
                } else {
                    drawPopup(extractor, sw, sh, mc);
                }
            });

            // ── Mouse clicks ──────────────────────────────────────────────────
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                // Returning true lets the sign screen handle the click as usual.
                if (!ServerChecker.isOnPP()) return true;
                int mx = (int) event.x(), my = (int) event.y();
                int sw = s.width, sh = s.height;

                if (!popupOpen) {
                    // The opening click is consumed so the sign editor does not also receive it.
                    if (inRect(mx, my, sw - 66, 2, 64, 12)) { popupOpen = true; return false; }
                    return true;
                }

                // Popup hit testing
                int px = (sw - W) / 2, py = (sh - H) / 2;
                // The minus and plus buttons keep amount within 1..64.
                if (inRect(mx, my, px + 60, py + 18, 14, 10)) { if (amount > 1) amount--;   return false; }
                if (inRect(mx, my, px + 90, py + 18, 14, 10)) { if (amount < 64) amount++;  return false; }
                if (inRect(mx, my, px + 8,  py + 66, 70, 11)) { isBuy = true;               return false; }
                if (inRect(mx, my, px + 86, py + 66, 70, 11)) { isBuy = false;              return false; }
                if (inRect(mx, my, px + 8,  py + 84, 70, 12)) { popupOpen = false;          return false; }
                if (inRect(mx, my, px + 86, py + 84, 70, 12)) {
                    applyToSign(s);
                    popupOpen = false;
                    return false;
                }
                // Any other click while the popup is open is swallowed, including clicks outside
                // it, so the sign underneath cannot be edited.
                return false;
            });

            // ── Char input (consume when popup open) ──────────────────────────
            ScreenKeyboardEvents.allowCharType(screen).register((s, event) -> {
                if (!popupOpen) return true;
                // Any allowed chat character is appended to the price, whether or not it is a
                // digit.
                if (event.isAllowedChatCharacter()) price += event.codepointAsString();
                return false;
            });

            // ── Key press (consume when popup open) ───────────────────────────
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
                if (!popupOpen) return true;
                int key = event.key();
                // Backspace on an empty price matches no branch, but the key is still consumed.
                if (key == KEY_BACKSPACE && !price.isEmpty()) {
                    price = price.substring(0, price.length() - 1);
                } else if (key == KEY_ESCAPE) {
                    // Escape only closes the popup; because it is consumed, the sign screen stays
                    // open.
                    popupOpen = false;
                } else if (key == KEY_ENTER || key == KEY_KP_ENTER) {
                    applyToSign(s);
                    popupOpen = false;
                }
                return false;
            });

            // Keeps the popup from appearing open on a later screen.
            ScreenEvents.remove(screen).register(s -> popupOpen = false);
        });
    }

    // ── Apply ─────────────────────────────────────────────────────────────────

    private static void applyToSign(Screen screen) {
        AbstractSignEditScreenAccessor acc = (AbstractSignEditScreenAccessor) screen;
        // An empty price is written as "0".
        String priceStr = price.isEmpty() ? "0" : price;
        acc.pphelper$setLine(0); acc.pphelper$invokeSetMessage("Shop");
        acc.pphelper$setLine(1); acc.pphelper$invokeSetMessage(String.valueOf(amount));
        acc.pphelper$setLine(2); acc.pphelper$invokeSetMessage(priceStr);
        acc.pphelper$setLine(3); acc.pphelper$invokeSetMessage(isBuy ? "Buy" : "Sell");
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    private static void drawPopup(GuiGraphicsExtractor g, int sw, int sh, Minecraft mc) {
        int px = (sw - W) / 2, py = (sh - H) / 2;

        // Dims the whole screen behind the popup.
        g.fill(0, 0, sw, sh, 0x88000000);
        g.fill(px, py, px + W, py + H, 0xFF1A1A2E);
        // Draws a one-pixel border on the top, bottom, left and right edges.
        g.fill(px,         py,         px + W, py + 1,     0xFF9933FF);
        g.fill(px,         py + H - 1, px + W, py + H,     0xFF9933FF);
        g.fill(px,         py,         px + 1, py + H,     0xFF9933FF);
        g.fill(px + W - 1, py,         px + W, py + H,     0xFF9933FF);

        String title = "Shop Setup Helper";
        g.text(mc.font, title, px + (W - mc.font.width(title)) / 2, py + 5, 0xFFCC77FF, false);
        g.fill(px + 6, py + 15, px + W - 6, py + 16, 0xFF9933FF);

        g.text(mc.font, "Amount:", px + 8, py + 20, 0xFFCCCCCC, false);
        drawButton(g, px + 60, py + 18, 14, 10, "-", 0xFF333355);
        String amtStr = String.valueOf(amount);
        // Centres the amount at px + 78, between the minus button (ending at 74) and the plus
        // button (starting at 90).
        g.text(mc.font, amtStr, px + 78 - mc.font.width(amtStr) / 2, py + 20, 0xFFFFFFFF, false);
        drawButton(g, px + 90, py + 18, 14, 10, "+", 0xFF333355);

        g.fill(px + 6, py + 31, px + W - 6, py + 32, 0xFF444466);
        g.text(mc.font, "Price:", px + 8, py + 35, 0xFFCCCCCC, false);
        // Price field background followed by its one-pixel border.
        g.fill(px + 8, py + 44, px + W - 8, py + 55, 0xFF0D0D1A);
        g.fill(px + 8, py + 44, px + W - 8, py + 45, 0xFF9933FF);
        g.fill(px + 8, py + 54, px + W - 8, py + 55, 0xFF9933FF);
        g.fill(px + 8, py + 44, px + 9,     py + 55, 0xFF9933FF);
        g.fill(px + W - 9, py + 44, px + W - 8, py + 55, 0xFF9933FF);

        // The cursor shows for 500 ms and hides for 500 ms.
        String cursor = (System.currentTimeMillis() / 500) % 2 == 0 ? "|" : "";
        g.text(mc.font, price + cursor, px + 11, py + 46, 0xFFFFFFFF, false);

        g.fill(px + 6, py + 58, px + W - 6, py + 59, 0xFF444466);
        g.text(mc.font, "Type:", px + 8, py + 62, 0xFFCCCCCC, false);
        // Only the selected type gets a coloured background; the other is drawn grey.
        drawButton(g, px + 8,  py + 66, 70, 11, "Buy",  isBuy  ? 0xFF1A6B1A : 0xFF2B2B2B);
        drawButton(g, px + 86, py + 66, 70, 11, "Sell", !isBuy ? 0xFF6B1A1A : 0xFF2B2B2B);

        g.fill(px + 6, py + 80, px + W - 6, py + 81, 0xFF444466);
        drawButton(g, px + 8,  py + 84, 70, 12, "Cancel", 0xFF333333);
        drawButton(g, px + 86, py + 84, 70, 12, "Apply",  0xFF1A4D1A);
    }

    private static void drawButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int bg) {
        g.fill(x, y, x + w, y + h, bg);
        g.fill(x,         y,         x + w, y + 1,     0xFF888888);
        g.fill(x,         y + h - 1, x + w, y + h,     0xFF888888);
        g.fill(x,         y,         x + 1, y + h,     0xFF888888);
        g.fill(x + w - 1, y,         x + w, y + h,     0xFF888888);
        Minecraft mc = Minecraft.getInstance();
        // Centres the label vertically assuming a glyph height of 7, e.g. h = 12 gives an offset
        // of (12-7)/2 = 2.
        g.text(mc.font, label, x + (w - mc.font.width(label)) / 2, y + (h - 7) / 2, 0xFFFFFFFF, false);
    }

    private static boolean inRect(int mx, int my, int x, int y, int w, int h) {
        // The rectangle is half-open: x = 10 and w = 14 hit 10 through 23 but not 24.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
