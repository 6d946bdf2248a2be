// Stand-in for Fabric API's per-screen keyboard events: a key or typed character reaches the
// screen only if every allow listener of that screen returns true.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AllowKeyPress>> ALLOW_KEY = new WeakHashMap<>();
    private static final Map<Screen, Event<AllowCharType>> ALLOW_CHAR = new WeakHashMap<>();

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ALLOW_KEY.computeIfAbsent(screen, s -> new Event<>());
    }

    public static Event<AllowCharType> allowCharType(Screen screen) {
        return ALLOW_CHAR.computeIfAbsent(screen, s -> new Event<>());
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }

    @FunctionalInterface
    public interface AllowCharType {
        boolean allowCharType(Screen screen, CharacterEvent event);
    }
}
