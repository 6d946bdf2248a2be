// Stand-in for Minecraft's text style: colour, bold, click event and font.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only colour, bold, click event and font, while Minecraft's style also has italic,
 * underline, hover event and others.
 */
public record Style(Integer color, boolean bold, ClickEvent clickEvent, FontDescription font) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, clickEvent, font);
    }

    public Style withColor(ChatFormatting format) {
        return applyFormat(format);
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, clickEvent, font);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, clickEvent, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, clickEvent, font);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return withBold(true);
        return format.getColor() == null ? this : withColor(format.getColor());
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
