/*
 * Builds client-side Brigadier command trees that mirror a set of server commands so the chat box
 * can tab-complete them, then turns each completed command back into plain command text. When the
 * registration callback fires, trees are added only if ServerChecker.isOnPP() holds, and every
 * executor checks it again before doing anything. Each executor rebuilds the typed text from the
 * matched literals and arguments and hands it to sendCommand. sendCommand is the single exit
 * point: it wraps the string, with no leading slash, in a ServerboundChatCommandPacket on the
 * current connection.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.ServerChecker;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;

public class TabCompleteFeature {

    /**
     * Names that take no argument; each becomes a literal whose only executor sends the name
     * unchanged, so typing "/shop" sends "shop".
     */
    private static final String[] SIMPLE = {
        "reward", "vote", "spawn", "settings", "help",
        "crates", "shop", "kit", "rankup", "rankupmax",
        "sell", "tokens", "rules", "buy", "website",
        "discord", "effects", "tags", "bookmark",
        "trade", "ah", "auction", "gw", "giveaway",
        "upgrade", "enchant", "protoff", "koth",
        "supplydrop", "event", "crash", "tokencrash", "tokenflip",
        "leaderboard", "achievements"
    };

    /**
     * Hooks the lambda into Fabric's client command event. Nothing is added to the dispatcher on
     * any firing where isOnPP() is false.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Other servers get no client trees, so their own commands of the same names run there.
            if (!ServerChecker.isOnPP()) return;

            // ── Simple no-arg commands ───────────────────────────────────
            for (String cmd : SIMPLE) {
                final String name = cmd;
                dispatcher.register(ClientCommands.literal(name)
                    .executes(ctx -> {
                        // The check is repeated at run time, so a tree that is already registered
                        // sends nothing while isOnPP() is false. Returning 0 tells Brigadier
                        // nothing ran, and 1 marks a sent command.
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand(name);
                        return 1;
                    }));
            }

            // ── Commands that accept an optional string argument ─────────
            for (String cmd : new String[]{"r", "reply", "allychat", "plotchat"}) {
                final String name = cmd;
                // Both the bare literal and the literal plus message can run. "/r" alone sends
                // "r", and "/r see you soon" sends "r see you soon", because greedyString takes
                // everything after the first space, spaces included.
                dispatcher.register(ClientCommands.literal(name)
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand(name);
                        return 1;
                    })
                    .then(ClientCommands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            if (!ServerChecker.isOnPP()) return 0;
                            sendCommand(name + " " + StringArgumentType.getString(ctx, "message"));
                            return 1;
                        })));
            }

            // ── itemflip [heads/tails] [amount] ─────────────────────────
            for (String side : new String[]{"heads", "tails"}) {
                final String s = side;
                // This runs twice, once per side. Brigadier merges a literal with an existing name
                // into the node already there: it takes the new executor and adds the new
                // children. So a single itemflip node ends up with both heads and tails beneath
                // it.
                dispatcher.register(ClientCommands.literal("itemflip")
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand("itemflip");
                        return 1;
                    })
                    .then(ClientCommands.literal(s)
                        .executes(ctx -> {
                            if (!ServerChecker.isOnPP()) return 0;
                            sendCommand("itemflip " + s);
                            return 1;
                        })
                        .then(ClientCommands.argument("amount", StringArgumentType.word())
                            .executes(ctx -> {
                                if (!ServerChecker.isOnPP()) return 0;
                                // word() stops at the first space, so "/itemflip tails 5" sends
                                // "itemflip tails 5". Any further text has no node to match.
                                sendCommand("itemflip " + s + " " + StringArgumentType.getString(ctx, "amount"));
                                return 1;
                            }))));
            }

            // ── coinflip [amount] [heads/tails] ─────────────────────────
            dispatcher.register(ClientCommands.literal("coinflip")
                .executes(ctx -> {
                    if (!ServerChecker.isOnPP()) return 0;
                    sendCommand("coinflip");
                    return 1;
                })
                .then(ClientCommands.argument("amount", StringArgumentType.word())
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        // The amount comes before the side here, the reverse of itemflip, so
                        // "/coinflip 250 heads" sends "coinflip 250 heads". The amount can be any
                        // single word; the client does no number check.
                        sendCommand("coinflip " + StringArgumentType.getString(ctx, "amount"));
                        return 1;
                    })
                    .then(ClientCommands.literal("heads")
                        .executes(ctx -> {
                            if (!ServerChecker.isOnPP()) return 0;
                            sendCommand("coinflip " + StringArgumentType.getString(ctx, "amount") + " heads");
                            return 1;
                        }))
                    .then(ClientCommands.literal("tails")
                        .executes(ctx -> {
                            if (!ServerChecker.isOnPP()) return 0;
                            sendCommand("coinflip " + StringArgumentType.getString(ctx, "amount") + " tails");
                            return 1;
                        }))));

            // ── profile [player] ─────────────────────────────────────────
            dispatcher.register(ClientCommands.literal("profile")
                .executes(ctx -> {
                    if (!ServerChecker.isOnPP()) return 0;
                    sendCommand("profile");
                    return 1;
                })
                .then(ClientCommands.argument("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions come from the player list of the current connection and are
                        // offered whether or not isOnPP() holds. With no connection the builder is
                        // returned with no suggestions.
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.getConnection() != null) {
                            mc.getConnection().getOnlinePlayers()
                                .forEach(p -> builder.suggest(p.getProfile().name()));
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand("profile " + StringArgumentType.getString(ctx, "player"));
                        return 1;
                    })));

            // ── warp [crates|shop|info|dropper|ranks|plots|mines] ────────
            LiteralArgumentBuilder<FabricClientCommandSource> warpCmd =
                ClientCommands.literal("warp")
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand("warp");
                        return 1;
                    });
            // The subcommands must be attached before the register call below, because register
            // builds the node tree from the builder at that moment. For example, "/warp mines"
            // sends "warp mines".
            for (String sub : new String[]{"crates", "shop", "info", "dropper", "ranks", "plots", "mines"}) {
                final String s = sub;
                warpCmd.then(ClientCommands.literal(s)
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand("warp " + s);
                        return 1;
                    }));
            }
            dispatcher.register(warpCmd);

            // ── msg [player] [message] ───────────────────────────────────
            dispatcher.register(ClientCommands.literal("msg")
                .then(ClientCommands.argument("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Same player-list suggestions as profile. Note that a bare "/msg" reaches
                        // only the outermost executor, which returns 0 and sends nothing.
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.getConnection() != null) {
                            mc.getConnection().getOnlinePlayers()
                                .forEach(p -> builder.suggest(p.getProfile().name()));
                        }
                        return builder.buildFuture();
                    })
                    .then(ClientCommands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            if (!ServerChecker.isOnPP()) return 0;
                            // The player is one word and the message is the rest of the line, so
                            // "/msg P hi there" sends "msg P hi there". With only a player given,
                            // the executor below sends "msg P".
                            sendCommand("msg " + StringArgumentType.getString(ctx, "player")
                                + " " + StringArgumentType.getString(ctx, "message"));
                            return 1;
                        }))
                    .executes(ctx -> {
                        if (!ServerChecker.isOnPP()) return 0;
                        sendCommand("msg " + StringArgumentType.getString(ctx, "player"));
                        return 1;
                    }))
                .executes(ctx -> 0));
        });
    }

    /**
     * When there is no connection the command is dropped without notice. Otherwise the string goes
     * out exactly as built, in one packet.
     */
    private static void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            mc.getConnection().send(new ServerboundChatCommandPacket(command));
        }
    }
}
