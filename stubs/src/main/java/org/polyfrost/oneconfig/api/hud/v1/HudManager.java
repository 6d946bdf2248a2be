// Stand-in for OneConfig's HUD manager: registered HUDs are drawn by the frame in order.
package org.polyfrost.oneconfig.api.hud.v1;

import java.util.ArrayList;
import java.util.List;

public final class HudManager {
    private static final List<Hud> HUDS = new ArrayList<>();

    public static void register(Hud hud, String modId, String icon) {
        HUDS.add(hud);
    }

    public static List<Hud> huds() {
        return List.copyOf(HUDS);
    }
}
