/*
 * Wires the binding features into the client tick and screen events. Hardcoded actions are
 * registered at startup. Each tick, the ExtraBindings, ComboBindings and PresetManager stores are
 * set up once client.field_1697 is available, and then, while client.field_1755 is unset, GLFW is
 * polled for extra keys and combos, whose presses are pushed into key binding state through
 * KeyBindingStateAccessor. Any class_6599 screen is replaced by a KeyboardOverhaulScreen, which is
 * given the screen seen before it.
 */
package cc.belrovel.client;

import cc.belrovel.client.mixin.KeyBindingAccessor;
import cc.belrovel.client.mixin.KeyBindingStateAccessor;
import cc.belrovel.client.screen.KeyboardOverhaulScreen;

import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_6599;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class KeyBindingOverhaulClient implements ClientModInitializer {

    // Screen to return to when the redirected screen is closed
    private static class_437 lastScreen = null;
    /**
     * Set only after the three stores have been given client.field_1697, so no polling happens
     * before their config files load.
     */
    private static boolean initialized = false;

    @Override
    public void onInitializeClient() {
        HardcodedActions.register();

        // Per-tick: init persistence, then apply extras + combos + hardcoded.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // Done inside the tick rather than at startup because it needs client.field_1697,
            // under which each store resolves its config file.
            if (!initialized && client.field_1697 != null) {
                ExtraBindings.init(client.field_1697);
                ComboBindings.init(client.field_1697);
                PresetManager.init(client.field_1697);
                initialized = true;
            }

            // Returning here also skips HardcodedActions.tick, so hardcoded actions run under the
            // same conditions as the polling.
            if (!initialized || client.method_22683() == null || client.field_1755 != null) return;
            long window = client.method_22683().method_4490();

            // ── Extra bindings — bump timesPressed on rising edge ────────────
            for (Map.Entry<String, Set<Integer>> entry : ExtraBindings.getAll().entrySet()) {
                String tk = entry.getKey();
                // An action's extra codes are OR-ed, so holding any one of them counts as held.
                boolean anyHeld = anyCodeHeld(window, entry.getValue());
                boolean wasPrev = ExtraBindings.getPrev(tk);
                // The previous state is stored before the skip below, so releasing every key
                // records false and the next press counts as a new rising edge.
                ExtraBindings.setPrev(tk, anyHeld);
                if (!anyHeld) continue;

                class_304 kb = KeyBindingAccessor.getAllKeyBindings().get(tk);
                if (kb == null) continue;
                var acc = (KeyBindingStateAccessor) kb;
                // extraPressed is set on every held tick, but timesPressed grows only on the first
                // one: holding for 5 ticks adds 1 press.
                acc.setExtraPressed(true);
                if (!wasPrev) acc.setTimesPressed(acc.getTimesPressed() + 1);
            }

            // ── Combo bindings — fires on trigger rising edge while modifier held ─
            for (Map.Entry<String, Set<ComboBindings.ComboEntry>> entry : ComboBindings.getAll().entrySet()) {
                String tk = entry.getKey();
                for (ComboBindings.ComboEntry ce : entry.getValue()) {
                    boolean modHeld  = isCodeHeld(window, ce.modifierCode());
                    boolean trigHeld = isCodeHeld(window, ce.triggerCode());
                    // Edge state is keyed per action, trigger and modifier, e.g. "key.jump:32:341",
                    // so two combos with the same trigger keep their own edge flags.
                    String  pKey     = ComboBindings.prevKey(tk, ce.triggerCode(), ce.modifierCode());
                    boolean wasPrev  = ComboBindings.getPrevTrigger(pKey);
                    ComboBindings.setPrevTrigger(pKey, trigHeld);

                    // Only the trigger's edge counts. Holding the modifier and then pressing the
                    // trigger fires once, but pressing the modifier after the trigger fires
                    // nothing.
                    if (trigHeld && !wasPrev && modHeld) {
                        class_304 kb = KeyBindingAccessor.getAllKeyBindings().get(tk);
                        // This skips only this combo entry, and its previous state was already
                        // updated above.
                        if (kb == null) continue;
                        var acc = (KeyBindingStateAccessor) kb;
                        acc.setExtraPressed(true);
                        acc.setTimesPressed(acc.getTimesPressed() + 1);
                    }
                }
            }

            // ── Hardcoded actions ────────────────────────────────────────────
            HardcodedActions.tick(client);
        });

        // Redirect class_6599 to KeyboardOverhaulScreen. KeyboardOverhaulScreen is excluded
        // so it is never remembered as the screen to return to.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledW, scaledH) -> {
            if (!(screen instanceof class_6599) && !(screen instanceof KeyboardOverhaulScreen))
                lastScreen = screen;
        });
        ScreenEvents.AFTER_INIT.register((client, screen, scaledW, scaledH) -> {
            // prev is captured now, so a later BEFORE_INIT cannot change the return target before
            // the queued switch runs.
            if (screen instanceof class_6599) {
                class_437 prev = lastScreen;
                client.execute(() -> client.method_1507(new KeyboardOverhaulScreen(prev)));
            }
        });
    }

    private static boolean isCodeHeld(long window, int code) {
        // Codes at or above MOUSE_BASE are mouse buttons: 2000001 queries mouse button 1 through
        // glfwGetMouseButton, while lower codes go to glfwGetKey.
        return code >= ExtraBindings.MOUSE_BASE
                ? GLFW.glfwGetMouseButton(window, code - ExtraBindings.MOUSE_BASE) == GLFW.GLFW_PRESS
                : GLFW.glfwGetKey(window, code) == GLFW.GLFW_PRESS;
    }

    private static boolean anyCodeHeld(long window, Iterable<Integer> codes) {
        // Stops at the first held code, and an empty set yields false.
        for (int code : codes) {
            if (isCodeHeld(window, code)) return true;
        }
        return false;
    }
}
