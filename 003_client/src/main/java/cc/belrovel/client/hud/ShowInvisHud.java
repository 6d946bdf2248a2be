/*
 * Shows a text element reading "Show Invis: On" or "Off" from the flag the keybind toggles, placed
 * at 10, 10 unless the user moves it.
 */
package cc.belrovel.client.hud;

import cc.belrovel.client.SeeInvisPlayersClient;

import kotlin.Pair;

import org.polyfrost.oneconfig.api.hud.v1.Hud;
import org.polyfrost.oneconfig.api.hud.v1.TextHud;

public class ShowInvisHud extends TextHud {

    public ShowInvisHud() {
        super("see-invis-players-hud.json", "Show Invis", Hud.Category.getPLAYER(), "", "");
    }

    @Override
    public String getText() {
        // Cleared on every text fetch so the element stays shown whether the flag is on or off.
        setHidden(false);
        return "Show Invis: " + (SeeInvisPlayersClient.enabled ? "On" : "Off");
    }

    @Override
    public Pair<Float, Float> defaultPosition() {
        return new Pair<>(10f, 10f);
    }

    @Override
    public long updateFrequency() {
        return 100_000_000L;
    }
}
