// Stand-in for OneConfig's HUD element: a position and a hidden flag.
package org.polyfrost.oneconfig.api.hud.v1;

import kotlin.Pair;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class Hud {
    private boolean hidden;

    /** The id, title and category name the element in OneConfig's HUD editor, which the host has not. */
    protected Hud(String id, String title, Category category) {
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
