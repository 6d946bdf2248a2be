package cc.belrovel.client.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/**
 * KBO's design system for the rewritten screens.
 *
 * <p>Whenever OneConfig is present, KBO follows <b>its</b> theme and its
 * <b>current accent color</b>, rechecked at most every 100 ms. Without
 * OneConfig KBO stays on the built-in dark theme with the default accent.
 *
 * <p>OneConfig is only touched through reflection, so KBO never links
 * against it.
 */
public final class Theme {

    /* ---------------- palette (ARGB ints) ---------------- */

    public static int GLASS;
    /**
     * All palette fields are mutable and rewritten together by apply; read them at draw time
     * instead of caching them.
     */
    public static int GLASS_SOFT;
    public static int CHIP;
    /** Default component fill. */
    public static int COMPONENT;
    public static int COMPONENT_HOVER;
    public static int COMPONENT_ACTIVE;
    /** Popups and dropdowns. */
    public static int POPUP;
    public static int BORDER;
    public static int BORDER_STRONG;
    /** Modal scrim. */
    public static int SCRIM;
    public static int SHADOW;
    /** Backdrop gradient. */
    public static int BACKDROP_TOP;
    public static int BACKDROP_BOTTOM;
    public static int TEXT;
    public static int TEXT_DIM;
    /** Text drawn on top of the accent color. */
    public static final int TEXT_ON_ACCENT = 0xFFFFFFFF;
    public static int ACCENT;
    public static int ACCENT_HOVER;
    public static final int DANGER = 0xFFE5484D;
    public static final int DANGER_HOVER = 0xFFF2555A;
    public static final int WARNING = 0xFFFFC53D;
    public static final int SUCCESS = 0xFF46A758;
    public static final int VIOLET = 0xFF8E4EC6;

    public static int HOVER_TINT;
    public static int SCROLLBAR;

    /** True when OneConfig's active theme is a light variant. */
    public static boolean LIGHT = false;
    /** True when OneConfig's active theme is a Minecraft variant. */
    public static boolean MINECRAFT = false;

    /**
     * Opaque blue used whenever OneConfig gives no accent or isn't loaded.
     */
    private static final int DEFAULT_ACCENT = 0xFF2B4BFF;

    private static long lastSync = 0L;
    private static boolean oneConfigChecked = false;
    private static Field activeThemeField, accentField;
    private static Method argbGetter;

    /** Corner radii. */
    public static final int RADIUS_XS = 3;
    public static final int RADIUS_SM = 4;
    public static final int RADIUS_MD = 7;
    public static final int RADIUS_LG = 10;

    private Theme() {}

    static {
        // Fills the palette before any caller reads it, so fields are never left at zero.
        apply(false, false, DEFAULT_ACCENT);
    }

    /**
     * Sets the whole palette for the light or dark variant; the Minecraft
     * variant only swaps the glass and popup colors.
     */
    private static void apply(boolean light, boolean minecraft, int accent) {
        LIGHT = light;
        MINECRAFT = minecraft;
        // Alpha forced to opaque; an accent of 0x002B4BFF becomes 0xFF2B4BFF.
        ACCENT = accent | 0xFF000000;
        // Hover is the accent mixed 15% toward white; each channel c becomes round(c + (255 - c) *
        // 0.15).
        ACCENT_HOVER = mix(ACCENT, 0xFFFFFFFF, 0.15f);
        if (light) {
            GLASS = 0xE6D0D7F3;
            GLASS_SOFT = 0xB2D0D7F3;
            CHIP = 0x99EBF2FF;
            COMPONENT = 0xCCEBF2FF;
            COMPONENT_HOVER = 0xF2F3F7FF;
            COMPONENT_ACTIVE = 0xFFFFFFFF;
            POPUP = 0xFAD0D7F3;
            BORDER = 0x4DA3A3A3;
            BORDER_STRONG = 0x80A3A3A3;
            SCRIM = 0x66101418;
            SHADOW = 0x40000000;
            BACKDROP_TOP = 0xFFE3E8F7;
            BACKDROP_BOTTOM = 0xFFC9D0EA;
            TEXT = 0xFF0E1116;
            TEXT_DIM = 0xFF4E5661;
            HOVER_TINT = 0x14000000;
            SCROLLBAR = 0x40000000;
            // Minecraft variant keeps the light palette but makes glass and popup opaque.
            if (minecraft) {
                GLASS = 0xFFE8EDFF;
                POPUP = 0xFFD0D7F3;
            }
        } else {
            GLASS = 0xE011171C;
            GLASS_SOFT = 0xB3151C22;
            CHIP = 0xB2232D32;
            COMPONENT = 0xFF1A2229;
            COMPONENT_HOVER = 0xFF232E36;
            COMPONENT_ACTIVE = 0xFF2A3640;
            POPUP = 0xF51A2229;
            BORDER = 0x1AFFFFFF;
            BORDER_STRONG = 0x33FFFFFF;
            SCRIM = 0x8C05080B;
            SHADOW = 0x70000000;
            BACKDROP_TOP = 0xFF0E1419;
            BACKDROP_BOTTOM = 0xFF06090C;
            TEXT = 0xFFD5DBFF;
            TEXT_DIM = 0xFF757783;
            HOVER_TINT = 0x14FFFFFF;
            SCROLLBAR = 0x40FFFFFF;
            if (minecraft) {
                // Fully opaque surfaces on the Minecraft variant.
                GLASS = 0xFF11171C;
                POPUP = 0xFF1A2229;
            }
        }
    }

    /** Resyncs with OneConfig's theme, at most once every 100 ms. */
    public static void sync() {
        long now = System.nanoTime();
        // Throttle applies only after the first check, so the first call always probes for
        // OneConfig.
        if (now - lastSync < 100_000_000L && oneConfigChecked) return;
        lastSync = now;
        // Class and field lookup runs once; a failure leaves activeThemeField null and later calls
        // return early.
        if (!oneConfigChecked) {
            oneConfigChecked = true;
            // Without OneConfig there's no theme to follow: stay on the
            // built-in default forever.
            if (!FabricLoader.getInstance().isModLoaded("oneconfigv1")) {
                return;
            }
            try {
                Class<?> config = Class.forName("org.polyfrost.oneconfig.internal.ThemeConfig");
                activeThemeField = config.getField("activeTheme");
                accentField = config.getField("accentColor");
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        // Null here means OneConfig is absent or its fields were not found or became unreadable.
        if (activeThemeField == null) return;
        try {
            Object name = activeThemeField.get(null);
            // A non-string theme counts as empty, giving the dark non-Minecraft variant.
            String theme = name instanceof String n ? n.toLowerCase(Locale.ROOT) : "";
            boolean light = theme.contains("light");
            boolean minecraft = theme.contains("minecraft");
            int accent = DEFAULT_ACCENT;
            Object color = accentField != null ? accentField.get(null) : null;
            if (color != null) {
                // The getter is cached from the first color's class and reused for later colors.
                if (argbGetter == null) argbGetter = color.getClass().getMethod("getArgb");
                accent = (int) argbGetter.invoke(color);
            }
            // Compared against the opaque form, since ACCENT always stores alpha 0xFF; otherwise
            // apply would run every sync.
            if (light != LIGHT || minecraft != MINECRAFT || (accent | 0xFF000000) != ACCENT) {
                apply(light, minecraft, accent);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Stop following OneConfig once its fields can't be read.
            activeThemeField = null;
        }
    }

    /* ---------------- text ---------------- */

    private static final Style BODY = Style.EMPTY.withFont(
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("key-binding-overhaul", "ui")));
    private static final Style BOLD = Style.EMPTY.withFont(
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("key-binding-overhaul", "ui_bold")));
    private static final Style TITLE = Style.EMPTY.withFont(
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("key-binding-overhaul", "ui_title")));

    /** Body text in the bundled font; plain vanilla text on the Minecraft variant. */
    public static Component text(String value) {
        // The Minecraft variant drops the bundled fonts so text matches vanilla.
        return MINECRAFT
                ? Component.literal(value)
                : Component.literal(value).withStyle(BODY);
    }

    /** Bundled bold font; vanilla bold on the Minecraft variant. */
    public static Component bold(String value) {
        return MINECRAFT
                ? Component.literal(value).withStyle(ChatFormatting.BOLD)
                : Component.literal(value).withStyle(BOLD);
    }

    /** Bundled title font; vanilla bold on the Minecraft variant. */
    public static Component title(String value) {
        return MINECRAFT
                ? Component.literal(value).withStyle(ChatFormatting.BOLD)
                : Component.literal(value).withStyle(TITLE);
    }

    /* ---------------- helpers ---------------- */

    public static int fade(int argb, float factor) {
        // Factor is clamped to [0, 1] and scales only alpha; 0x80 with 0.5 gives 0x40.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    public static int withAlpha(int argb, int alpha) {
        // Alpha is not masked; values above 255 would spill past bit 31 and are lost.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * t is clamped to [0, 1]; every channel including alpha is interpolated and rounded.
     */
    public static int mix(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a = lerp((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, t);
        int r = lerp((from >> 16) & 0xFF, (to >> 16) & 0xFF, t);
        int g = lerp((from >> 8) & 0xFF, (to >> 8) & 0xFF, t);
        int b = lerp(from & 0xFF, to & 0xFF, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lerp(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    /** Perceived luminance in [0, 1]. */
    public static float luminance(int argb) {
        // Alpha is ignored; the weights sum to 1, so pure white gives 1.0 and pure green gives
        // 0.7152.
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }
}
