/*
 * Draws the player's position to one decimal place and their horizontal facing in the top-left of
 * the HUD, only when the setting is on, a player and world exist, and the debug screen is closed.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class CoordHudFeature {

    public static void register() {
        PPGuard.hud(
                Identifier.fromNamespaceAndPath("pphelper", "coords_hud"),
                (extractor, deltaTracker) -> {
                    if (!ModConfig.get().coordsHudEnabled) return;
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player == null || mc.level == null) return;
                    // Hidden while the debug overlay is showing, so the two are never drawn
                    // together.
                    if (mc.getDebugOverlay().showDebugScreen()) return;

                    Player player = mc.player;
                    double x = player.getX();
                    double y = player.getY();
                    double z = player.getZ();

                    // Facing
                    String facing = player.getDirection().getName().toUpperCase();

                    // Draw with a shadow for readability
                    String coords = String.format("XYZ: %.1f / %.1f / %.1f", x, y, z);
                    String facingStr = "Facing: " + facing;

                    // Coordinates go on the first row at y 4, and facing is drawn 10 pixels below.
                    extractor.text(mc.font, coords, 4, 4, 0xFFFFFF55, true);
                    extractor.text(mc.font, facingStr, 4, 14, 0xFFAAAAAA, true);
                }
        );
    }
}
