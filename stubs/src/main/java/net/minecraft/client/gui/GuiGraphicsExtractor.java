// Stand-in for Minecraft's GUI drawing: every call is recorded, in order, for the frame to print
// or paint.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public sealed interface Op permits Fill, Text {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {
    }

    public record Text(int x, int y, int color, String text) implements Op {
    }

    public final List<Op> ops = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        ops.add(new Text(x, y, color, text));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }
}
