// Stand-in for Minecraft's chat box: messages shown in order, printed as "chat: <text>".
package net.minecraft.client.gui.components;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // No cap here; Minecraft keeps the latest 100.
        messages.add(message);
        Main.print("chat: " + message.getString());
    }

    /** Empties the chat box, printed as "chat cleared: <messages removed>". */
    public void clearMessages(boolean clearSentMsgHistory) {
        Main.print("chat cleared: " + messages.size());
        messages.clear();
    }
}
