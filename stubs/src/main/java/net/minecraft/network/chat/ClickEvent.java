// Stand-in for Minecraft's click events on chat text.
package net.minecraft.network.chat;

public interface ClickEvent {
    record SuggestCommand(String command) implements ClickEvent {
    }

    record RunCommand(String command) implements ClickEvent {
    }
}
