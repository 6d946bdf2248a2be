/*
 * Wraps feature callbacks in Fabric client event registrations so that each one runs only while
 * ServerChecker reports a PurplePrison connection. The check happens each time the event fires,
 * not at registration. A handler registered once at startup therefore switches on and off as the
 * player joins and leaves servers.
 */
package cc.belrovel.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

public class PPGuard {

    public static void tick(ClientTickEvents.EndTick handler) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (ServerChecker.isOnPP()) handler.onEndTick(client);
        });
    }

    public static void hud(Identifier id, HudElement element) {
        HudElementRegistry.addLast(id, (context, deltaTracker) -> {
            if (ServerChecker.isOnPP()) element.extractRenderState(context, deltaTracker);
        });
    }

    public static void allowGame(ClientReceiveMessageEvents.AllowGame handler) {
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Off the server the message is allowed unconditionally, so the wrapped handler cannot
            // block chat anywhere else.
            if (!ServerChecker.isOnPP()) return true;
            return handler.allowReceiveGameMessage(message, overlay);
        });
    }

    public static void modifyGame(ClientReceiveMessageEvents.ModifyGame handler) {
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            // When not connected to the server, the original message is returned untouched, so the
            // wrapped handler never rewrites chat elsewhere.
            if (!ServerChecker.isOnPP()) return message;
            return handler.modifyReceivedGameMessage(message, overlay);
        });
    }

    public static void tooltip(ItemTooltipCallback handler) {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            if (ServerChecker.isOnPP()) handler.getTooltip(stack, context, flag, lines);
        });
    }
}
