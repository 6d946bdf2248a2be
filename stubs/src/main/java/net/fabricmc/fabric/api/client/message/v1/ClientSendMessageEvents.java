// Stand-in for Fabric API's sent message events: COMMAND runs for each command the player sends.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<Command> COMMAND = new Event<>();

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
