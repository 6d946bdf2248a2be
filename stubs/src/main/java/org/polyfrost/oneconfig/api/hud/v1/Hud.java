// Stand-in for OneConfig's HUD element: a position and a hidden flag.
package org.polyfrost.oneconfig.api.hud.v1;

import kotlin.Pair;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class Hud {
    private final String id;
    private final String title;
    private final Category category;
    private boolean hidden;

    protected Hud(String id, String title, Category category) {
        this.id = id;
        this.title = title;
        this.category = category;
    }

    public abstract Pair<Float, Float> defaultPosition();

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Draws the element at its position; nanoTime is the host clock. */
    public abstract void extract(GuiGraphicsExtractor graphics, long nanoTime);

    public static final class Category {
        private static final Category PLAYER = new Category("Player");

        private final String name;

        private Category(String name) {
            this.name = name;
        }

        public static Category getPLAYER() {
            return PLAYER;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
