/*
 * Draws the client's frame rate in the top-right corner through a HUD callback, coloured by
 * frame-rate bands, and hides it while the F3 debug screen is shown.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class FpsCounterFeature {

    /**
     * Registers the HUD callback under its own identifier; it keeps no state between frames.
     */
    public static void register() {
        PPGuard.hud(
                Identifier.fromNamespaceAndPath("pphelper", "fps_counter"),
                (extractor, deltaTracker) -> {
                    if (!ModConfig.get().fpsCounterEnabled) return;

                    Minecraft mc = Minecraft.getInstance();

                    // Hide when F3 debug overlay is open
                    if (mc.getDebugOverlay().showDebugScreen()) return;

                    int fps = mc.getFps();
                    String text = fps + " FPS";

                    // Color: green (60+) → yellow (30-59) → red (<30)
                    int color = fps >= 60 ? 0xFF55FF55
                                : fps >= 30 ? 0xFFFFFF55
                                : 0xFFFF5555;

                    // Right-aligns the text four pixels from the right edge and four from the top.
                    int x = extractor.guiWidth() - mc.font.width(text) - 4;
                    extractor.text(mc.font, text, x, 4, color, true);
                });
    }
}
