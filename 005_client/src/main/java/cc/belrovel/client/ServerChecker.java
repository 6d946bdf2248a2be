/*
 * Keeps one flag saying whether the current multiplayer connection is a PurplePrison server. The
 * flag is set on join by matching the server address against known domains and cleared on
 * disconnect.
 */
package cc.belrovel.client;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.multiplayer.ServerData;

public class ServerChecker {

    private static final List<String> PP_DOMAINS = List.of(
            "purple.wtf",
            "purpleprison.com",
            "purpleprison.net",
            "purpleprison.org",
            "prisonfun.co"
    );

    /**
     * volatile so a write made in a connection callback is seen by readers on other threads.
     */
    private static volatile boolean onPP = false;

    public static boolean isOnPP() {
        return onPP;
    }

    /** Wire up the join/disconnect events. Call once from onInitializeClient. */
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Cleared first so a join to another server never inherits the previous result.
            onPP = false;
            ServerData server = client.getCurrentServer();
            if (server == null) return;
            // Strip any trailing port before matching the domain
            String host = server.ip.toLowerCase().replaceAll(":\\d+$", "").trim();
            for (String domain : PP_DOMAINS) {
                // For Play.PurplePrison.net:25565 the host becomes play.purpleprison.net, which
                // passes endsWith. The leading dot stops a host such as xpurple.wtf from matching.
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    onPP = true;
                    return;
                }
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> onPP = false);
    }
}
