// Stand-in for OneConfig's text HUD: prefix, text and suffix drawn at its position; the text is
// asked for again once its update frequency has passed.
package org.polyfrost.oneconfig.api.hud.v1;

import kotlin.Pair;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class TextHud extends Hud {
    private final String prefix;
    private final String suffix;
    private String text;
    private long lastUpdate;

    protected TextHud(String id, String title, Category category, String prefix, String suffix) {
        super(id, title, category);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public abstract String getText();

    /** Nanoseconds between two refreshes of the text. */
    public long updateFrequency() {
        return 0L;
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, long nanoTime) {
        if (text == null || nanoTime - lastUpdate >= updateFrequency()) {
            text = getText();
            lastUpdate = nanoTime;
        }
        if (isHidden()) return;
        Pair<Float, Float> pos = defaultPosition();
        Minecraft mc = Minecraft.getInstance();
        graphics.text(mc.font, prefix + text + suffix, Math.round(pos.getFirst()), Math.round(pos.getSecond()), 0xFFFFFFFF, true);
    }
}
