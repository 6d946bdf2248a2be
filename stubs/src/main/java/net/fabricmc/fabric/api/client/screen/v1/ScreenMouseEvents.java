// Stand-in for Fabric API's per-screen mouse events: a click reaches the screen only if every
// allowMouseClick listener of that screen returns true.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> new Event<>());
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
