package cc.belrovel.client;

import cc.belrovel.client.mixin.KeyBindingStateAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Ensures that when a physical key is pressed, every key binding registered to that key
 * has its press counter bumped — not just the one vanilla picks.
 */
@Environment(EnvType.CLIENT)
public final class MultiKeyFixer {

    // key → all bindings registered to it
    private static final Map<class_3675.class_306, List<class_304>> multiMap = new HashMap<>();

    private MultiKeyFixer() {}

    // ------------------------------------------------------------------ //
    //  Population
    // ------------------------------------------------------------------ //

    /**
     * Register kb under key. Null and unknown keys are ignored.
     */
    public static void putKey(class_3675.class_306 key, class_304 kb) {
        // field_16237 is skipped so unbound bindings never share one list and fire together.
        if (key == null || key == class_3675.field_16237) return;
        multiMap.computeIfAbsent(key, k -> new ArrayList<>()).add(kb);
    }

    /**
     * Rebuild the entire multi-map from the given bindings, keyed by each binding's bound key.
     */
    public static void rebuildMap(Map<String, class_304> allBindings) {
        // Clearing first avoids duplicate entries, since putKey appends without checking.
        multiMap.clear();
        String unknownTk = class_3675.field_16237.method_1441();
        for (class_304 kb : allBindings.values()) {
            String tk = kb.method_1428();
            // Unbound bindings are skipped before parsing; parse failures are ignored so one bad
            // key cannot abort the rebuild.
            if (tk.equals(unknownTk)) continue;
            try {
                class_3675.class_306 key = class_3675.method_15981(tk);
                if (key != class_3675.field_16237) putKey(key, kb);
            } catch (Exception ignored) {}
        }
    }

    // ------------------------------------------------------------------ //
    //  Press tracking
    // ------------------------------------------------------------------ //

    /**
     * Bumps all bindings registered to key except vanillaWinner, which vanilla
     * already bumped itself.
     */
    public static void onKeyPressed(class_3675.class_306 key, class_304 vanillaWinner) {
        // With no vanilla winner nothing is bumped, so a key that vanilla did not handle adds no
        // presses here.
        if (vanillaWinner == null) return;
        List<class_304> list = multiMap.get(key);
        if (list == null) return;
        for (class_304 kb : list) {
            // Skipped so the binding vanilla already counted is not counted twice.
            if (kb == vanillaWinner) continue;
            var acc = (KeyBindingStateAccessor) kb;
            acc.setTimesPressed(acc.getTimesPressed() + 1);
        }
    }

    /**
     * Mirrors onKeyPressed for extraPressed state: sets extraPressed=pressed on every
     * bound action for key except the vanilla winner.
     */
    public static void setKeyPressed(class_3675.class_306 key, boolean pressed, class_304 vanillaWinner) {
        // Same guard as onKeyPressed, so the press and held state change for the same set of
        // bindings.
        if (vanillaWinner == null) return;
        List<class_304> list = multiMap.get(key);
        if (list == null) return;
        for (class_304 kb : list) {
            if (kb == vanillaWinner) continue;
            ((KeyBindingStateAccessor) kb).setExtraPressed(pressed);
        }
    }
}
