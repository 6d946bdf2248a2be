// Stand-in for Brigadier's dispatcher: parses a command along the tree (literals before
// arguments), runs the command of the node it ends on, and suggests completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), args);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** The completions of the input's last word; none where the words before it do not parse. */
    public List<String> suggest(String input, S source) {
        // Returns plain texts at once, whereas Brigadier's getCompletionSuggestions gives a future
        // of Suggestions built from a parse result.
        int space = input.lastIndexOf(' ');
        Map<String, Object> args = new HashMap<>();
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(space + 1));
        try {
            CommandNode<S> node = space < 0 ? root : parse(root, new StringReader(input.substring(0, space)), args);
            CommandContext<S> context = new CommandContext<>(source, input, args);
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral()) builder.suggest(child.getName());
                else if (child.getCustomSuggestions() != null) child.getCustomSuggestions().getSuggestions(context, builder).join();
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return builder.build().texts();
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        // When a literal matches but the rest fails, this stub goes on to try the argument
        // children. Brigadier considers only the matching literal once one fits the word.
        children.sort(Comparator.comparing(child -> !child.isLiteral()));
        for (CommandNode<S> child : children) {
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                if (error == null || !child.isLiteral()) error = e;
                continue;
            }
            try {
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument");
                    reader.setCursor(reader.getCursor() + 1);
                }
                Map<String, Object> childArgs = new HashMap<>(args);
                if (!child.isLiteral()) childArgs.put(child.getName(), value);
                CommandNode<S> end = parse(child, reader, childArgs);
                args.putAll(childArgs);
                return end;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Incorrect argument for command");
    }
}
