/*
 * Holds the three user settings in one OneConfig instance saved to see-invis-players.json; the
 * client class and render mixins read these public fields directly each time they need them.
 */
package cc.belrovel.client.config;

import org.polyfrost.oneconfig.api.config.v1.Config;
import org.polyfrost.oneconfig.api.config.v1.annotations.Slider;
import org.polyfrost.oneconfig.api.config.v1.annotations.Switch;

public class ModConfig extends Config {

    public static final ModConfig INSTANCE = new ModConfig();

    @Switch(title = "See Invis Players")
    public boolean seePlayers = true;

    @Switch(title = "See Invis Entities")
    public boolean seeEntities = false;

    @Slider(title = "Invisible Opacity", min = 0f, max = 100f, step = 1f)
    public float opacity = 100f;

    private ModConfig() {
        super("see-invis-players.json", "/assets/see-invis-players/icon.png",
                "See Invis Players", Category.VISUALS);
    }
}
