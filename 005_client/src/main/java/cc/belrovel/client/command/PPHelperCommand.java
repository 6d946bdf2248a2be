/*
 * Builds the client-side /pphelper command tree with Brigadier. The bare command opens the
 * settings screen. The subcommands manage the omega axe list, the tracked player names and the
 * crash cash-out target. Each executor calls into a feature class or the config and replies with a
 * local feedback line prefixed [PPHelper].
 */
package cc.belrovel.client.command;

import cc.belrovel.client.config.ModConfig;
import cc.belrovel.client.feature.CrashHelperFeature;
import cc.belrovel.client.feature.OmegaAxeFeature;
import cc.belrovel.client.feature.PlayerTrackerFeature;
import cc.belrovel.client.gui.SettingsScreen;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class PPHelperCommand {

    public static void register() {
        // The tree is built inside the registration callback, which supplies the dispatcher to
        // register against.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {

            dispatcher.register(
                    ClientCommands.literal("pphelper")
                            .executes(ctx -> {
                                Minecraft mc = Minecraft.getInstance();
                                // execute schedules the screen change as a task on the client
                                // thread instead of doing it during command handling. The
                                // currently open screen is passed to the SettingsScreen
                                // constructor.
                                mc.execute(() -> mc.gui.setScreen(new SettingsScreen(mc.gui.screen())));
                                // Returning 1 reports one success to Brigadier; every executor in
                                // this tree returns 1.
                                return 1;
                            })

                            .then(ClientCommands.literal("clear-axe")
                                    .executes(ctx -> {
                                        OmegaAxeFeature.clearAll();
                                        ctx.getSource().sendFeedback(Component.literal("[PPHelper] Omega axe player list cleared."));
                                        return 1;
                                    })
                            )

                            .then(ClientCommands.literal("axe-count")
                                    .executes(ctx -> {
                                        int count = OmegaAxeFeature.getCount();
                                        ctx.getSource().sendFeedback(Component.literal("[PPHelper] " + count + " player(s) flagged as omega axe."));
                                        return 1;
                                    })
                            )

                            .then(ClientCommands.literal("track")
                                    .then(ClientCommands.argument("name", StringArgumentType.word())
                                            .executes(ctx -> {
                                                // word() accepts a single unquoted token, so a name
                                                // containing spaces cannot be given. The name is
                                                // passed on exactly as typed, with no case change.
                                                String name = StringArgumentType.getString(ctx, "name");
                                                PlayerTrackerFeature.addPlayer(name);
                                                ctx.getSource().sendFeedback(Component.literal("[PPHelper] Now tracking: " + name));
                                                return 1;
                                            })
                                    )
                                    .executes(ctx -> {
                                        // List tracked players
                                        Set<String> tracked = PlayerTrackerFeature.getTracked();
                                        // This branch handles track with no name, and lists
                                        // instead of adding. An empty set gets its own message
                                        // rather than an empty joined list.
                                        if (tracked.isEmpty()) {
                                            ctx.getSource().sendFeedback(Component.literal("[PPHelper] Not tracking anyone."));
                                        } else {
                                            // Names appear in the set's iteration order. For
                                            // example, a set holding a and b prints Tracked
                                            // players: a, b.
                                            ctx.getSource().sendFeedback(Component.literal("[PPHelper] Tracked players: " + String.join(", ", tracked)));
                                        }
                                        return 1;
                                    })
                            )

                            .then(ClientCommands.literal("untrack")
                                    .then(ClientCommands.argument("name", StringArgumentType.word())
                                            .executes(ctx -> {
                                                String name = StringArgumentType.getString(ctx, "name");
                                                // The boolean from removePlayer picks the reply, so
                                                // a name that was never tracked gets a not-found
                                                // message instead of a false confirmation.
                                                boolean removed = PlayerTrackerFeature.removePlayer(name);
                                                ctx.getSource().sendFeedback(Component.literal(
                                                        removed ? "[PPHelper] Stopped tracking: " + name : "[PPHelper] '" + name + "' was not in the tracker."
                                                ));
                                                return 1;
                                            })
                                    )
                            )

                            // /pphelper crash <target>  —  set the crash auto-cashout x-target
                            .then(ClientCommands.literal("crash")
                                    .then(ClientCommands.argument("target", DoubleArgumentType.doubleArg(1.0, 100.0))
                                            .executes(ctx -> {
                                                // Brigadier rejects values outside 1.0 to 100.0
                                                // while parsing, so this only runs with an in-range
                                                // target. For example, /pphelper crash 2.5 stores
                                                // 2.5, while /pphelper crash 0.5 ends in a parse
                                                // error.
                                                double target = DoubleArgumentType.getDouble(ctx, "target");
                                                CrashHelperFeature.setTarget(target);
                                                ctx.getSource().sendFeedback(Component.literal("[PPHelper] Crash auto-cashout set to " + target + "x"));
                                                return 1;
                                            })
                                    )
                                    .executes(ctx -> {
                                        // Show current crash target
                                        ctx.getSource().sendFeedback(Component.literal(
                                                "[PPHelper] Current crash target: " + ModConfig.get().crashTarget + "x"));
                                        return 1;
                                    })
                            )

                            // /pphelper untrack-all
                            .then(ClientCommands.literal("untrack-all")
                                    .executes(ctx -> {
                                        // The size is read before clearing so the reply can say
                                        // how many were removed. For example, three names gives
                                        // Cleared 3 tracked player(s).
                                        int count = PlayerTrackerFeature.getTracked().size();
                                        PlayerTrackerFeature.getTracked().clear();
                                        // This branch saves the config itself instead of going
                                        // through a PlayerTrackerFeature method.
                                        ModConfig.get().save();
                                        ctx.getSource().sendFeedback(Component.literal("[PPHelper] Cleared " + count + " tracked player(s)."));
                                        return 1;
                                    })
                            )
            );
        });
    }
}
