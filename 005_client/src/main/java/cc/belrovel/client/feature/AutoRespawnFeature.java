/*
 * Each client tick, when auto-respawn is enabled and a player exists, the player respawns as soon
 * as the death screen is the open screen.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import net.minecraft.client.gui.screens.DeathScreen;

public class AutoRespawnFeature {
    public static void register() {
        PPGuard.tick(client -> {
            if (!ModConfig.get().autoRespawnEnabled) return;
            if (client.player == null) return;
            if (client.gui.screen() instanceof DeathScreen) {
                client.player.respawn();
            }
        });
    }
}
