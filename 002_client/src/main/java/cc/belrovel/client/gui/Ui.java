package cc.belrovel.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Drawing toolkit that gives every primitive the same anti-aliased, GUI-scale-invariant
 * feel regardless of where a shape lives on the screen.
 *
 * <p>The recipe, applied uniformly:
 * <ol>
 *   <li>Accept logical coordinates (the GUI's own scaled units).</li>
 *   <li>Multiply by the live GUI scale to get physical screen pixels.</li>
 *   <li>Push a matrix that scales by the inverse GUI scale; draw in physical pixels.</li>
 *   <li>Pop to restore the previous transform.</li>
 * </ol>
 *
 * <p>This keeps hairlines and rounded corners consistent at every GUI scale.
 *
 * <p>Anti-aliasing for rounded shapes is done with signed-distance baked textures: a tiny
 * single-purpose {@link NativeImage} is generated on the CPU and registered with the texture
 * manager. Each shape is baked once per key and reused across blits.
 *
 * <p>Tooltips are queued with {@link #tooltip} and drawn later by {@link #flushTooltip}.
 */
public final class Ui {
	private Ui() {}

	// Bake cache: key -> registered texture identity + dimensions.

	private record Baked(Identifier id, int width, int height) {}

	private static final Map<String, Baked> BAKED = new HashMap<>();
	private static int bakeCounter = 0;

	// Deferred tooltip, drawn by flushTooltip.
	private static Component pendingTooltip = null;

	// Public surface.

	/** Returns the live integer GUI scale, never zero. */
	public static int scale() {
		return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
	}

	/** Mouse-position predicate that's scale-safe. */
	public static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}

	/** Request the pointing-hand cursor for the current frame. */
	public static void pointer(GuiGraphicsExtractor g) {
		g.requestCursor(CursorTypes.POINTING_HAND);
	}

	// Filled / outline primitives.

	/** Corner radius collapses to square in Minecraft mode; the theme color still tints the fill. */
	private static int corner(int radius) {
		return Theme.MINECRAFT ? 0 : radius;
	}

	/** Anti-aliased rounded rectangle fill. {@code radius} is in logical GUI units. */
	public static void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int color) {
		if (w <= 0 || h <= 0 || invisible(color)) return;
		radius = corner(radius);
		if (radius <= 0) { g.fill(x, y, x + w, y + h, color); return; }
		int s = scale();
		int px = x * s, py = y * s, pw = w * s, ph = h * s;
		// The radius is clamped to half the shorter side, so an oversized radius yields a pill or
		// circle instead of overlapping corners. Example: w=10, h=6, radius=8 at scale 2 gives
		// pw=20, ph=12, r=min(16,6)=6.
		int r = Math.min(radius * s, Math.min(pw, ph) / 2);
		Baked disc = disc(r);
		pushPhysical(g, s);
		// The corner blits sample k x k quadrants of a disc that is exactly 2r wide, so the disc
		// size and r must stay in step; the three fills then cover the middle column and the two
		// side strips without overlapping the corners.
		corners(g, disc, px, py, pw, ph, r, color);
		g.fill(px + r, py, px + pw - r, py + ph, color);
		g.fill(px, py + r, px + r, py + ph - r, color);
		g.fill(px + pw - r, py + r, px + pw, py + ph - r, color);
		pop(g);
	}

	/** Anti-aliased rounded outline; a hairline normally, one logical pixel in Minecraft mode. */
	public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int color) {
		if (w <= 0 || h <= 0 || invisible(color)) return;
		radius = corner(radius);
		int s = scale();
		// Example: at scale 3 the hairline is max(1, 3/2) = 1 physical pixel; in Minecraft mode it
		// is 3, one full logical pixel.
		int t = Theme.MINECRAFT ? s : Math.max(1, s / 2); // hairline normally; one logical px in mc
		int px = x * s, py = y * s, pw = w * s, ph = h * s;
		// Here a negative radius is floored at zero, which makes the texture-free path below draw
		// a plain square outline with only the four edge strips.
		int r = Math.min(Math.max(radius, 0) * s, Math.min(pw, ph) / 2);
		pushPhysical(g, s);
		if (r > 0) {
			Baked ring = ring(r, t);
			corners(g, ring, px, py, pw, ph, r, color);
		}
		g.fill(px + r, py, px + pw - r, py + t, color);
		g.fill(px + r, py + ph - t, px + pw - r, py + ph, color);
		g.fill(px, py + r, px + t, py + ph - r, color);
		g.fill(px + pw - t, py + r, px + pw, py + ph - r, color);
		pop(g);
	}

	/** Soft drop shadow under a rounded popup. {@code blur} is half-spread in logical pixels. */
	public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int blur, int color) {
		if (w <= 0 || h <= 0 || invisible(color)) return;
		if (Theme.MINECRAFT) return;
		int s = scale();
		// Dimensions are grown by the blur on every side, so the shadow texture corner size is k =
		// r + b. The radius is still clamped against the unblurred size, to match what rect()
		// draws on top.
		int b = blur * s;
		int pw = w * s + b * 2, ph = h * s + b * 2;
		int px = x * s - b, py = y * s - b;
		int r = Math.min(radius * s, Math.min(w * s, h * s) / 2);
		int k = r + b;
		Baked tex = shadowTex(r, b);
		pushPhysical(g, s);
		corners(g, tex, px, py, pw, ph, k, color);
		int size = tex.width();
		// Edges: stretch a single texel row/column of the shadow texture along each side.
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px + k, py,         k - 1, 0f,     pw - 2 * k, k,         1, k, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px + k, py + ph - k, k - 1, k,     pw - 2 * k, k,         1, k, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px,     py + k,     0f,     k - 1, k,         ph - 2 * k, k, 1, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px + pw - k, py + k, k,     k - 1, k,         ph - 2 * k, k, 1, size, size, color);
		// Solid center so the popup is fully covered before rect() draws.
		g.fill(px + k, py + k, px + pw - k, py + ph - k, color);
		pop(g);
	}

	/** Filled rounded panel: shadow + body + border. The canonical popup primitive. */
	public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int fill) {
		// The shadow is offset two logical pixels down and drawn first, so the body and border
		// paint over it.
		shadow(g, x, y + 2, w, h, radius, 10, Theme.SHADOW);
		rect(g, x, y, w, h, radius, fill);
		border(g, x, y, w, h, radius, Theme.BORDER);
	}

	/** Anti-aliased disc centered at ({@code cx}, {@code cy}). */
	public static void circle(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
		rect(g, cx - radius, cy - radius, radius * 2, radius * 2, radius, color);
	}

	/** Hairline horizontal divider aligned to physical pixels. */
	public static void hline(GuiGraphicsExtractor g, int x, int y, int w, int color) {
		int s = scale();
		pushPhysical(g, s);
		g.fill(x * s, y * s, (x + w) * s, y * s + Math.max(1, s / 2), color);
		pop(g);
	}

	/** Hairline vertical divider aligned to physical pixels. */
	public static void vline(GuiGraphicsExtractor g, int x, int y, int h, int color) {
		int s = scale();
		pushPhysical(g, s);
		g.fill(x * s, y * s, x * s + Math.max(1, s / 2), (y + h) * s, color);
		pop(g);
	}

	/**
	 * Line segment with {@code thickness} in logical units.
	 * Implemented as a filled quad rotated to the line direction; no GL_LINES involved.
	 */
	public static void line(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float thickness, int color) {
		float dx = x1 - x0, dy = y1 - y0;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len < 0.01f) return;
		int s = scale();
		// Translate to the start, rotate to the line direction, then work in physical pixels.
		g.pose().pushMatrix();
		g.pose().translate(x0, y0);
		g.pose().rotate((float) Math.atan2(dy, dx));
		// Order matters: translate and rotate act in logical units, and only after them does the
		// scale switch into physical pixels.
		g.pose().scale(1f / s, 1f / s);
		// Half-thickness is rounded in physical pixels and never below one, so a very thin line
		// still draws two physical pixels wide.
		int halfPx = Math.max(1, Math.round(thickness * s / 2f));
		// One filled rect spanning [0,len*s] x [-halfPx,halfPx].
		g.fill(0, -halfPx, Math.round(len * s), halfPx, color);
		g.pose().popMatrix();
	}

	// Internals

	private static void pushPhysical(GuiGraphicsExtractor g, int s) {
		g.pose().pushMatrix();
		g.pose().scale(1f / s, 1f / s);
	}

	private static void pop(GuiGraphicsExtractor g) {
		g.pose().popMatrix();
	}

	/** True when the color's alpha is zero. */
	private static boolean invisible(int color) {
		// An unsigned shift reads the top byte as alpha 0 to 255 with no sign extension.
		return color >>> 24 == 0;
	}

	private static void corners(GuiGraphicsExtractor g, Baked tex, int px, int py, int pw, int ph, int k, int color) {
		int size = tex.width();
		// Each corner samples the matching k x k quadrant of the baked texture.
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px,          py,          0f,    0f,    k, k, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px + pw - k, py,          size - k, 0f,  k, k, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px,          py + ph - k, 0f,    size - k, k, k, size, size, color);
		g.blit(RenderPipelines.GUI_TEXTURED, tex.id(), px + pw - k, py + ph - k, size - k, size - k, k, k, size, size, color);
	}

	// Text shadow only in the dark Minecraft theme.
	private static boolean textShadow() {
		return Theme.MINECRAFT && !Theme.LIGHT;
	}

	public static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
		g.text(font, text, x, y, color, textShadow());
	}

	public static void centeredText(GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color) {
		g.text(font, text, cx - font.width(text) / 2, y, color, textShadow());
	}

	/** Trim {@code value} with an ellipsis so it measures within {@code maxWidth} logical pixels. */
	public static String ellipsize(Font font, String value, int maxWidth, Function<String, Component> styler) {
		if (font.width(styler.apply(value)) <= maxWidth) return value;
		String cut = value;
		// The loop trims one char at a time and re-measures with the styler, so the ellipsis width
		// counts. It stops at one char, so the result may still exceed maxWidth when even that is
		// too wide.
		while (cut.length() > 1 && font.width(styler.apply(cut + "…")) > maxWidth) {
			cut = cut.substring(0, cut.length() - 1);
		}
		return cut + "…";
	}

	// Tooltips: deferred and drawn on their own stratum.

	/** Queue a tooltip for the next {@link #flushTooltip}. Last call wins. */
	public static void tooltip(String text) {
		pendingTooltip = Theme.text(text);
	}

	/** Drop any pending tooltip (e.g. when the hovered widget is no longer interactable). */
	public static void clearTooltip() {
		pendingTooltip = null;
	}

	public static void flushTooltip(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
		// The pending tooltip is cleared before drawing, so each queued tooltip shows for one
		// flush only.
		Component tip = pendingTooltip;
		pendingTooltip = null;
		if (tip == null) return;
		// A new stratum puts the tooltip above everything drawn earlier in the frame.
		g.nextStratum();
		int w = font.width(tip) + 12, h = 16;
		// The tooltip is kept four pixels from the right edge. It normally sits above the cursor
		// and is flipped below when it would come within four pixels of the top.
		int x = Math.min(mouseX + 8, g.guiWidth() - w - 4);
		int y = mouseY - h - 6;
		if (y < 4) y = mouseY + 14;
		shadow(g, x, y + 1, w, h, 4, 6, Theme.SHADOW);
		rect(g, x, y, w, h, 4, Theme.POPUP);
		border(g, x, y, w, h, 4, Theme.BORDER);
		text(g, font, tip, x + 6, y + 4, Theme.TEXT);
	}

	// Bake-backed procedural textures.

	private static Baked disc(int r) {
		int size = r * 2;
		return bake("disc/" + r, size, size, (x, y) -> {
			float a = roundedCoverage(x, y, size, size, r);
			return Theme.fade(0xFFFFFFFF, a);
		});
	}

	private static Baked ring(int r, int t) {
		int size = r * 2;
		// The inner coverage is taken over the rectangle inset by t on every side; subtracting it
		// from the outer coverage leaves an anti-aliased band t pixels wide. If r <= t the ring is
		// a full disc.
		int inner = Math.max(0, r - t);
		return bake("ring/" + r + "/" + t, size, size, (x, y) -> {
			float outer = roundedCoverage(x, y, size, size, r);
			float in = inner > 0 ? roundedCoverage(x - t, y - t, size - t * 2, size - t * 2, inner) : 0f;
			return Theme.fade(0xFFFFFFFF, Math.max(0f, outer - in));
		});
	}

	/**
	 * Drop-shadow texture. Alpha is opaque inside the shape and falls off over the blur band
	 * using a squared smoothstep of the signed distance; the tint color controls overall opacity.
	 */
	private static Baked shadowTex(int r, int b) {
		int k = r + b;
		int size = k * 2;
		return bake("shadow/" + r + "/" + b, size, size, (x, y) -> {
			// Distance from the texel centre to the texture centre, minus the corner radius.
			float dx = Math.max(0f, Math.abs(x + 0.5f - k));
			float dy = Math.max(0f, Math.abs(y + 0.5f - k));
			float sdf = (float) Math.sqrt(dx * dx + dy * dy) - r;
			// Start the falloff slightly inside the shape edge and spread it over the blur band.
			float t = clamp01((sdf + b * 0.35f) / (b * 1.35f));
			float a = 1f - t * t * (3f - 2f * t);
			return Theme.fade(0xFFFFFFFF, a * a);
		});
	}

	@FunctionalInterface private interface PixelFn { int argb(int x, int y); }

	/** Anti-aliased coverage for a rounded rectangle via SDF. 0=outside, 1=inside. */
	private static float roundedCoverage(int x, int y, int w, int h, int r) {
		// Out-of-range texels count as outside; the ring's inset inner shape relies on this for
		// texels within t of the edge.
		if (x < 0 || y < 0 || x >= w || y >= h) return 0f;
		float px = x + 0.5f, py = y + 0.5f;
		float qx = Math.abs(px - w / 2f) - (w / 2f - r);
		float qy = Math.abs(py - h / 2f) - (h / 2f - r);
		float ox = Math.max(qx, 0f), oy = Math.max(qy, 0f);
		// This is the standard rounded-box signed distance, negative inside. The 0.5 - dist step
		// gives a one-pixel anti-aliased edge centred on the boundary.
		float dist = (float) Math.sqrt(ox * ox + oy * oy) + Math.min(Math.max(qx, qy), 0f) - r;
		return clamp01(0.5f - dist);
	}

	private static float clamp01(float v) { return v < 0f ? 0f : v > 1f ? 1f : v; }

	/**
	 * Baked textures are keyed by shape and size and are never evicted, so each distinct radius,
	 * thickness or blur at each GUI scale registers one more texture for the rest of the session.
	 * Zero dimensions still allocate a 1x1 image, which the loops then leave unwritten.
	 */
	private static Baked bake(String key, int w, int h, PixelFn fn) {
		Baked existing = BAKED.get(key);
		if (existing != null) return existing;
		NativeImage image = new NativeImage(Math.max(1, w), Math.max(1, h), false);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setPixel(x, y, fn.argb(x, y));
			}
		}
		// The counter keeps identifiers unique even when two keys would otherwise collide as path
		// text; the key is used only for the texture's debug name.
		Identifier id = Identifier.fromNamespaceAndPath("key-binding-overhaul", "ui/baked_" + (bakeCounter++));
		DynamicTexture texture = new DynamicTexture(() -> "kbo_ui_" + key, image);
		texture.upload();
		Minecraft.getInstance().getTextureManager().register(id, texture);
		Baked baked = new Baked(id, image.getWidth(), image.getHeight());
		BAKED.put(key, baked);
		return baked;
	}

}
