// Stand-in for Fabric API's client command helpers, and the tree the client built last.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import net.minecraft.commands.CommandBuildContext;

public final class ClientCommands {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /** The host's call on joining: a fresh tree, filled by the registration callbacks. */
    public static void build() {
        activeDispatcher = new CommandDispatcher<>();
        CommandBuildContext context = new CommandBuildContext();
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(activeDispatcher, context));
    }
}
