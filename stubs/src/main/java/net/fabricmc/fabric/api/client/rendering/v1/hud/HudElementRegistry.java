// Stand-in for Fabric API's HUD element registry: elements are drawn in order by the frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** The host's way to draw them. */
    public static Iterable<HudElement> elements() {
        return ELEMENTS.values();
    }
}
