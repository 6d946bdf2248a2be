// Stand-in for Minecraft's sign edit screen: four lines, typing goes into the current one, Enter
// moves down a line, Backspace deletes; closing sends the lines to the server (printed).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public abstract class AbstractSignEditScreen extends Screen {
    private static final int KEY_ENTER = 40;
    private static final int KEY_BACKSPACE = 42;
    private final String[] messages = {"", "", "", ""};
    private int line;

    protected AbstractSignEditScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, height / 4 + 144, 200, 20).build());
    }

    private void setMessage(String message) {
        messages[line] = message;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Here a line can grow without limit; Minecraft stops taking characters once the line
        // would be wider than the sign.
        if (!event.isAllowedChatCharacter()) return false;
        setMessage(messages[line] + event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ENTER) {
            line = (line + 1) % messages.length;
            return true;
        }
        if (event.key() == KEY_BACKSPACE && !messages[line].isEmpty()) {
            setMessage(messages[line].substring(0, messages[line].length() - 1));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < messages.length; i++) {
            graphics.text(font, messages[i], (width - font.width(messages[i])) / 2, 60 + i * 10, 0xFF000000, false);
        }
    }

    @Override
    public void removed() {
        // The lines are printed here; Minecraft sends them to the server in a sign update packet.
        Main.print("sent sign: " + String.join(" | ", messages));
    }
}
