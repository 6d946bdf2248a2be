/*
 * Sets up the mod on client start by registering an unbound toggle key, a per-tick handler that
 * flips the shared enabled flag, and a HUD that shows that flag. The render mixins call
 * shouldReveal while extracting each entity's render state and call getOpacity while drawing. Both
 * methods read the flag and the config singleton on every call, so changes take effect on the next
 * frame without any caching.
 */
package cc.belrovel.client;

import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.hud.ShowInvisHud;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.polyfrost.oneconfig.api.hud.v1.HudManager;

public class SeeInvisPlayersClient implements ClientModInitializer {

    private static final String MOD_ID = "see-invis-players";

    // toggled at runtime by the keybind; false on every launch
    public static volatile boolean enabled = false;
    private static KeyMapping toggleKeyMapping;

    @Override
    public void onInitializeClient() {
        // Load config
        ModConfig config = ModConfig.INSTANCE;

        // Register keybind category
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("see-invis-players", "main")
        );

        // Register keybind (default unbound, player must assign it)
        toggleKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.see-invis-players.toggle",
                InputConstants.UNKNOWN.getValue(),
                category
        ));

        // Register tick event to handle key press
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The queue of clicks is drained in a loop so every press since the last tick counts;
            // two presses in one tick flip the flag twice and leave it unchanged.
            while (toggleKeyMapping.consumeClick()) {
                enabled = !enabled;
            }
        });

        // Register HUD
        HudManager.register(
                new ShowInvisHud(),
                MOD_ID,
                "assets/see-invis-players/icon.png"
        );
    }

    /**
     * Maps the 0 to 100 slider onto 0.0 to 1.0; for example, 40 gives 0.4, which the alpha mixin
     * turns into an alpha of 102 out of 255.
     */
    public static float getOpacity() {
        return ModConfig.INSTANCE.opacity / 100.0f;
    }

    public static boolean shouldReveal(Entity entity) {
        if (!enabled) return false;
        // Players are tested before LivingEntity because a Player is also a LivingEntity, so the
        // player switch decides for them; non-living entities are never revealed.
        if (entity instanceof Player) {
            return ModConfig.INSTANCE.seePlayers;
        }
        if (entity instanceof LivingEntity) {
            return ModConfig.INSTANCE.seeEntities;
        }
        return false;
    }
}
