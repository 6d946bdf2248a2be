// Stand-in for Minecraft's text field: typed characters are appended, Backspace removes the last
// one, and the responder hears every change.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 42;

    private final Font font;
    private String value = "";
    private String suggestion;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String value) {
        String cut = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (cut.equals(this.value)) return;
        this.value = cut;
        if (responder != null) responder.accept(cut);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !event.isAllowedChatCharacter()) return false;
        // Characters go on the end of the text here; the game's EditBox inserts them at its cursor
        // and replaces any selection.
        if (value.length() < maxLength) setValue(value + event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != KEY_BACKSPACE) return false;
        // Backspace always drops the last character here; the game's field deletes the character
        // before the cursor, or the selection if there is one.
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int tx = x, ty = y;
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
            tx += 4;
            ty += (height - 8) / 2;
        }
        if (!value.isEmpty()) graphics.text(font, value, tx, ty, textColor, textShadow);
        if (suggestion != null && !suggestion.isEmpty()) {
            graphics.text(font, suggestion, tx + font.width(value), ty, 0xFF808080, textShadow);
        }
    }
}
