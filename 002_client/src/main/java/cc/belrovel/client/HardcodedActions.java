package cc.belrovel.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.resources.Identifier;

/**
 * KBO's own extra actions: drop stack, open the gamemode switcher and
 * clear chat.
 *
 * <p>All three are unbound by default (key = -1) so they cannot collide with
 * anything already assigned elsewhere in the keybind registry.
 */
public final class HardcodedActions {

    /**
     * Registered once at class load; all three KBO keys share this category so they sit together
     * in the controls list.
     */
    public static final KeyMapping.Category KBO_CATEGORY =
            KeyMapping.Category.register(Identifier.parse("kbo:general"));

    /** Ctrl+Q equivalent: drop the entire stack from the selected hotbar slot. */
    public static KeyMapping DROP_STACK;

    /** F3+F4 equivalent: open the default gamemode switcher. */
    public static KeyMapping CYCLE_GAMEMODE;

    /** Clears the client-side chat history. */
    public static KeyMapping CLEAR_CHAT;

    private HardcodedActions() {}

    public static void register() {
        // Each mapping must exist before the first tick, since tick() dereferences all three
        // fields without null checks.
        DROP_STACK = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kbo.drop_stack", InputConstants.Type.KEYBOARD, -1, KBO_CATEGORY));
        CYCLE_GAMEMODE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kbo.cycle_gamemode", InputConstants.Type.KEYBOARD, -1, KBO_CATEGORY));
        CLEAR_CHAT = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kbo.clear_chat", InputConstants.Type.KEYBOARD, -1, KBO_CATEGORY));
    }

    /** Polled every client tick while no screen is open.
     *  Only the keys the user has bound do anything. */
    public static void tick(Minecraft client) {
        // Drop and chat actions need a live player; clicks queued while none exists stay queued
        // until one does.
        if (client.player == null) {
            return;
        }
        // Draining with while handles several presses within one tick; true drops the whole stack
        // rather than one item.
        while (DROP_STACK.consumeClick()) {
            if (client.gameMode != null) {
                client.gameMode.dropItem(client.player, true);
            }
        }
        // Every queued click opens a new switcher screen, so only the last one stays visible.
        while (CYCLE_GAMEMODE.consumeClick()) {
            client.gui.setScreen(new GameModeSwitcherScreen());
        }
        while (CLEAR_CHAT.consumeClick()) {
            client.gui.hud.getChat().clearMessages(true);
        }
    }
}
