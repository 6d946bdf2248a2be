// Stand-in for Fabric API's screen events: fired around every screen's init, in listener order.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>();
    public static final Event<AfterInit> AFTER_INIT = new Event<>();
    private static final Map<Screen, Event<AfterForeground>> AFTER_FOREGROUND = new WeakHashMap<>();
    private static final Map<Screen, Event<Remove>> REMOVE = new WeakHashMap<>();

    /** Per screen: runs after the screen is drawn. */
    public static Event<AfterForeground> afterForeground(Screen screen) {
        return AFTER_FOREGROUND.computeIfAbsent(screen, s -> new Event<>());
    }

    /** Per screen: runs when the screen is closed or replaced. */
    public static Event<Remove> remove(Screen screen) {
        return REMOVE.computeIfAbsent(screen, s -> new Event<>());
    }

    @FunctionalInterface
    public interface AfterForeground {
        void afterForeground(Screen screen, GuiGraphicsExtractor extractor, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
