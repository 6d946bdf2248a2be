// Stand-in host: paints a frame's recorded GUI drawing to a PNG with Java2D, at twice the GUI
// size, so the screen can be looked at.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

final class FramePainter {
    private static final int SCALE = 2;

    static {
        // Painting only: no window, even where DISPLAY is set (for the file dialogs).
        System.setProperty("java.awt.headless", "true");
    }

    static void paint(GuiGraphicsExtractor graphics, File file) throws IOException {
        BufferedImage image = new BufferedImage(graphics.guiWidth() * SCALE, graphics.guiHeight() * SCALE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.scale(SCALE, SCALE);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
        for (GuiGraphicsExtractor.Op op : graphics.ops) {
            if (op instanceof GuiGraphicsExtractor.Fill f) {
                g.setColor(new Color(f.color(), true));
                g.fillRect(f.x1(), f.y1(), f.x2() - f.x1(), f.y2() - f.y1());
            } else if (op instanceof GuiGraphicsExtractor.Gradient r) {
                g.setPaint(new GradientPaint(0, r.y1(), new Color(r.top(), true), 0, r.y2(), new Color(r.bottom(), true)));
                g.fillRect(r.x1(), r.y1(), r.x2() - r.x1(), r.y2() - r.y1());
            } else if (op instanceof GuiGraphicsExtractor.Quad q) {
                Path2D.Float path = new Path2D.Float();
                path.moveTo(q.xs()[0], q.ys()[0]);
                for (int i = 1; i < 4; i++) path.lineTo(q.xs()[i], q.ys()[i]);
                path.closePath();
                g.setColor(new Color(q.color(), true));
                g.fill(path);
            } else if (op instanceof GuiGraphicsExtractor.Blit b) {
                DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(b.texture());
                if (texture != null && texture.isUploaded()) g.drawImage(tinted(texture, b), b.x(), b.y(), b.width(), b.height(), null);
            } else if (op instanceof GuiGraphicsExtractor.Scissor s) {
                g.setClip(s.x1(), s.y1(), s.x2() - s.x1(), s.y2() - s.y1());
            } else if (op instanceof GuiGraphicsExtractor.Text t) {
                g.setColor(new Color(t.color(), true));
                g.drawString(t.text(), t.x(), t.y() + 7);
            }
        }
        g.dispose();
        java.nio.file.Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        ImageIO.write(image, "png", file);
    }

    /** The blit's part of the texture, each pixel multiplied by the tint. */
    private static BufferedImage tinted(DynamicTexture texture, GuiGraphicsExtractor.Blit b) {
        var pixels = texture.getPixels();
        int w = Math.max(1, b.uWidth()), h = Math.max(1, b.vHeight());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = Math.min(pixels.getWidth() - 1, (int) b.u() + x), py = Math.min(pixels.getHeight() - 1, (int) b.v() + y);
                int p = pixels.getPixel(px, py), c = b.color(), argb = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    argb |= (((p >>> shift) & 0xFF) * ((c >>> shift) & 0xFF) / 255) << shift;
                }
                out.setRGB(x, y, argb);
            }
        }
        return out;
    }
}
