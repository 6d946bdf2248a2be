// Stand-in for Minecraft's GUI drawing: every call is recorded, in order, for the frame to print
// or paint.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public sealed interface Op permits Fill, Text, Gradient, Quad, Blit, Scissor, ItemIcon {
    }

    /** An item stack drawn at (x, y). */
    public record ItemIcon(int x, int y, ItemStack stack) implements Op {
    }

    public record Gradient(int x1, int y1, int x2, int y2, int top, int bottom) implements Op {
    }

    /** A fill under a rotated pose: its four corners, in order. */
    public record Quad(float[] xs, float[] ys, int color) implements Op {
    }

    /** The texture's (u, v, uWidth, vHeight) part stretched over the box, tinted by color. */
    public record Blit(Identifier texture, int x, int y, int width, int height, float u, float v, int uWidth,
                       int vHeight, int textureWidth, int textureHeight, int color) implements Op {
    }

    /** What is drawn after it is cut to this box (the whole GUI when scissoring ends). */
    public record Scissor(int x1, int y1, int x2, int y2) implements Op {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {
    }

    public record Text(int x, int y, int color, String text) implements Op {
    }

    public final List<Op> ops = new ArrayList<>();
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private Scissor scissor;
    /** The cursor shape asked for in this frame, or null. */
    public CursorType cursor;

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

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f()), b = pose.transformPosition(x2, y2, new Vector2f());
        if (pose.m01() != 0 || pose.m10() != 0) {
            Vector2f c = pose.transformPosition(x2, y1, new Vector2f()), d = pose.transformPosition(x1, y2, new Vector2f());
            ops.add(new Quad(new float[]{a.x, c.x, b.x, d.x}, new float[]{a.y, c.y, b.y, d.y}, color));
            return;
        }
        int fx1 = Math.round(Math.min(a.x, b.x)), fy1 = Math.round(Math.min(a.y, b.y));
        int fx2 = Math.round(Math.max(a.x, b.x)), fy2 = Math.round(Math.max(a.y, b.y));
        if (scissor != null) {
            fx1 = Math.max(fx1, scissor.x1());
            fy1 = Math.max(fy1, scissor.y1());
            fx2 = Math.min(fx2, scissor.x2());
            fy2 = Math.min(fy2, scissor.y2());
            if (fx1 >= fx2 || fy1 >= fy2) return;
        }
        ops.add(new Fill(fx1, fy1, fx2, fy2, color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        // The pose and the scissor box are not applied to gradients here, though GuiGraphics
        // applies both to gradients as it does to fills.
        ops.add(new Gradient(x1, y1, x2, y2, top, bottom));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f()), b = pose.transformPosition(x + width, y + height, new Vector2f());
        ops.add(new Blit(texture, Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y),
                u, v, uWidth, vHeight, textureWidth, textureHeight, color));
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        if (!stack.isEmpty()) ops.add(new ItemIcon(Math.round(p.x), Math.round(p.y), stack));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Only one box is kept: a new box replaces the last, and disableScissor drops it entirely,
        // whereas GuiGraphics keeps a stack that intersects each box with the one around it and
        // returns to that box on disable.
        scissor = new Scissor(x1, y1, x2, y2);
        ops.add(scissor);
    }

    public void disableScissor() {
        scissor = null;
        ops.add(new Scissor(0, 0, width, height));
    }

    /** Starts a layer above all drawn so far; the ops are already kept in drawing order. */
    public void nextStratum() {
    }

    public void requestCursor(CursorType cursor) {
        this.cursor = cursor;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int tx = Math.round(p.x), ty = Math.round(p.y);
        // Text wholly outside the scissor box is not seen.
        if (scissor != null && (ty + font.lineHeight <= scissor.y1() || ty >= scissor.y2()
                || tx + font.width(text) <= scissor.x1() || tx >= scissor.x2())) return;
        // The shadow flag is dropped here; the game draws a shadow under the text when it is set.
        ops.add(new Text(tx, ty, color, text));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }
}
