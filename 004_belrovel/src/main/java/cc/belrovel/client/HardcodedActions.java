package cc.belrovel.client;

import cc.belrovel.client.mixin.KeyboardAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Virtual keybindings that map to in-game actions that have no corresponding
 * vanilla key binding. Registered once at startup with KeyBindingHelper.
 *
 * Add an entry to tick() for each new action.
 */
@Environment(EnvType.CLIENT)
public final class HardcodedActions {

    /**
     * Translation key of the category that the three bindings below are registered under.
     */
    public static final String CATEGORY = "key.categories.kbo";

    // Registered bindings
    public static class_304 DROP_STACK;
    public static class_304 CYCLE_GAMEMODE;
    public static class_304 CLEAR_CHAT;

    private HardcodedActions() {}

    /** Call once during onInitializeClient. */
    public static void register() {
        // Each binding is created with -1 as its key code, so it starts unbound until the player
        // assigns a key.
        DROP_STACK = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.kbo.drop_stack", class_3675.class_307.field_1668, -1, CATEGORY));
        CYCLE_GAMEMODE = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.kbo.cycle_gamemode", class_3675.class_307.field_1668, -1, CATEGORY));
        CLEAR_CHAT = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.kbo.clear_chat", class_3675.class_307.field_1668, -1, CATEGORY));
    }

    /** Call every tick from KeyBindingOverhaulClient's START_CLIENT_TICK handler. */
    public static void tick(class_310 client) {
        // Every action below acts on the player, so the whole tick is skipped while there is none.
        if (client.field_1724 == null) return;

        // ── Drop full stack (unbound by default) ─────────────────────────
        while (DROP_STACK.method_1436()) {
            // Draining with while fires once per queued press, so two presses in one tick drop
            // twice.
            client.field_1724.method_7290(true);
        }

        // ── Cycle gamemode — invoke vanilla F3+F4 handler (unbound by default) ──
        while (CYCLE_GAMEMODE.method_1436()) {
            ((KeyboardAccessor) client.field_1774).invokeProcessF3(GLFW.GLFW_KEY_F4);
        }

        // ── Clear chat (unbound by default) ──────────────────────────────
        while (CLEAR_CHAT.method_1436()) {
            // The true argument is passed straight through; each press clears once.
            client.field_1705.method_1743().method_1808(true);
        }
    }
}
