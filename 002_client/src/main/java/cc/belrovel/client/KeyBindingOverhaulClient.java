/*
 * Turns extra and combo key bindings into presses on vanilla key mappings, and swaps the vanilla
 * controls screen for KBO's own. At the start of each client tick it loads the binding stores
 * once, then, while no screen is open, polls held keys and mouse buttons. It writes pressed state
 * and click counts into the matching key mapping through mixin accessors, and then runs
 * HardcodedActions. Screen events remember the last screen opened outside the keybind screens and
 * pass it as the parent of KeyboardOverhaulScreen.
 */
package cc.belrovel.client;

import cc.belrovel.client.mixin.KeyMappingAccessor;
import cc.belrovel.client.mixin.KeyMappingStateAccessor;
import cc.belrovel.client.screen.KeyboardOverhaulScreen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.lwjgl.sdl.SDLMouse;

public class KeyBindingOverhaulClient implements ClientModInitializer {

    private static Screen lastScreen = null;
    private static boolean initialized = false;

    /** GLFW mouse button index → SDL mouse button mask (SDL uses 1-based bit flags). */
    private static final int[] MOUSE_BUTTON_MASKS = {
        1,       // GLFW_MOUSE_BUTTON_LEFT   (0) -> SDL left
        4,       // GLFW_MOUSE_BUTTON_RIGHT  (1) -> SDL right
        2,       // GLFW_MOUSE_BUTTON_MIDDLE (2) -> SDL middle
        8,       // GLFW_MOUSE_BUTTON_4      (3) -> SDL X1
        16,      // GLFW_MOUSE_BUTTON_5      (4) -> SDL X2
    };

    @Override
    public void onInitializeClient() {
        HardcodedActions.register();
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // Loading waits until client.options exists and then happens only once; every later
            // step depends on these stores.
            if (!initialized && client.options != null) {
                ExtraBindings.init(client.gameDirectory);
                ComboBindings.init(client.gameDirectory);
                PresetManager.init(client.gameDirectory);
                initialized = true;
            }
            if (!initialized || client.getWindow() == null) return;

            // No bindings are polled while any screen is open, so typing in chat or menus never
            // fires actions.
            if (client.gui.screen() != null) return;

            // ── Extra bindings ────────────────────────────────────────────────
            for (Map.Entry<String, Set<Integer>> entry : ExtraBindings.getAll().entrySet()) {
                String tk = entry.getKey();
                boolean anyHeld = anyCodeHeld(entry.getValue());
                boolean wasPrev = ExtraBindings.getPrev(tk);
                // The previous state is saved before the early continue, so a release is recorded
                // and the next hold counts as a new press.
                ExtraBindings.setPrev(tk, anyHeld);
                if (!anyHeld) continue;
                KeyMapping km = KeyMappingAccessor.getAllKeyMappings().get(tk);
                if (km == null) continue;
                KeyMappingStateAccessor acc = (KeyMappingStateAccessor) km;
                acc.setExtraPressed(true);
                // The pressed flag is set on every held tick, but the click count rises only on
                // the rising edge: holding for three ticks adds one click.
                if (!wasPrev) acc.setClickCount(acc.getClickCount() + 1);
            }

            // ── Combo bindings ────────────────────────────────────────────────
            for (Map.Entry<String, Set<ComboBindings.ComboEntry>> entry : ComboBindings.getAll().entrySet()) {
                String tk = entry.getKey();
                for (ComboBindings.ComboEntry ce : entry.getValue()) {
                    boolean modHeld       = isCodeHeld(ce.modifierCode());
                    boolean trigHeld      = isCodeHeld(ce.triggerCode());
                    // Edge state is tracked per action, trigger and modifier, so two combos sharing
                    // a trigger don't interfere.
                    String  pKey          = ComboBindings.prevKey(tk, ce.triggerCode(), ce.modifierCode());
                    boolean wasPrev       = ComboBindings.getPrevTrigger(pKey);
                    ComboBindings.setPrevTrigger(pKey, trigHeld);
                    // A combo fires only on the tick the trigger goes down while the modifier is
                    // already held. If the trigger is held first and the modifier pressed after,
                    // wasPrev is true and nothing fires.
                    if (!trigHeld || wasPrev || !modHeld) continue;
                    KeyMapping km = KeyMappingAccessor.getAllKeyMappings().get(tk);
                    if (km == null) continue;
                    KeyMappingStateAccessor acc = (KeyMappingStateAccessor) km;
                    acc.setExtraPressed(true);
                    // Unlike extra bindings, the pressed flag is set only on the firing tick, not
                    // while the combo stays held.
                    acc.setClickCount(acc.getClickCount() + 1);
                }
            }

            // ── KBO's own actions ─────────────────────────────────────────────
            HardcodedActions.tick(client);
        });

        ScreenEvents.BEFORE_INIT.register((client, screen, sw, sh) -> {
            if (!(screen instanceof KeyBindsScreen) && !(screen instanceof KeyboardOverhaulScreen)) {
                // Both keybind screens are excluded, so closing the overhaul screen returns to the
                // screen that opened the controls menu rather than looping back into them.
                lastScreen = screen;
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
            if (screen instanceof KeyBindsScreen) {
                Screen prev = lastScreen;
                // The parent is captured now and the swap is queued, so it runs after the vanilla
                // screen's init has finished.
                client.execute(() -> client.gui.setScreen(new KeyboardOverhaulScreen(prev)));
            }
        });
    }

    /** Unified held-key check supporting both keyboard (GLFW) and mouse (SDL) codes.
     *  Codes from 2000000 upward are mouse buttons. */
    static boolean isCodeHeld(int code) {
        if (code >= ExtraBindings.MOUSE_BASE) {
            int btn = code - ExtraBindings.MOUSE_BASE;
            // Button offsets past the table's five entries count as not held.
            if (btn < 0 || btn >= MOUSE_BUTTON_MASKS.length) return false;
            int mask = MOUSE_BUTTON_MASKS[btn];
            return (SDLMouse.SDL_GetMouseState(null, null) & mask) != 0;
        } else {
            return InputConstants.isKeyDown(code);
        }
    }

    /**
     * Returns at the first held code and returns false for an empty set.
     */
    private static boolean anyCodeHeld(Iterable<Integer> codes) {
        for (int code : codes) {
            if (isCodeHeld(code)) return true;
        }
        return false;
    }
}
