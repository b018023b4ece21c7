// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (not the real library): registers a node tree, parses space-separated input and runs it, with redirects and forks.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Returns the node the tree holds after merging, while Brigadier's register returns the newly
     * built node even when it was merged into an existing one.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build(); root.addChild(node);
        // A second root of the same name is merged into the first, so return what the tree holds.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContextBuilder<S> builder = new CommandContextBuilder<>(this, source, root, 0);
        CommandSyntaxException[] error = {null};
        CommandContextBuilder<S> parsed = parseNodes(root, reader, builder, error);
        // When no path reads the whole input, the cursor goes to the end and the root builder is
        // kept. Brigadier instead ranks the parses of every usable child, by fewest errors and
        // then most input read, and returns the best one, partial or not.
        if (parsed == null) { reader.setCursor(input.length()); return new ParseResults<>(builder, reader, error[0]); }
        return new ParseResults<>(parsed, reader, null);
    }

    /** Depth first: the first child path that consumes the whole input wins. */
    private CommandContextBuilder<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context, CommandSyntaxException[] error) {
        if (!reader.canRead()) return context;
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(context.getSource())) continue;
            CommandContextBuilder<S> copy = context.copy();
            reader.setCursor(start);
            try {
                child.parse(reader, copy);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
            } catch (CommandSyntaxException e) { if (error[0] == null) error[0] = e; continue; }
            copy.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> sub = new CommandContextBuilder<>(this, copy.getSource(), child.getRedirect(), reader.getCursor());
                    CommandContextBuilder<S> parsed = parseNodes(child.getRedirect(), reader, sub, error);
                    if (parsed != null) { copy.withChild(parsed); return copy; }
                } else {
                    CommandContextBuilder<S> parsed = parseNodes(child, reader, copy, error);
                    if (parsed != null) return parsed;
                }
            } else if (!reader.canRead()) return copy;
        }
        reader.setCursor(start);
        return null;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Throws the first error any child path raised. Brigadier throws a child's error only when
        // exactly one was recorded, and otherwise throws unknown command or unknown argument.
        if (parse.getError() != null) throw parse.getError();
        String command = parse.getReader().getString();
        CommandContext<S> original = parse.getContext().build(command);
        List<CommandContext<S>> contexts = List.of(original);
        int result = 0, successfulForks = 0; boolean forked = false, foundCommand = false;
        while (contexts != null) {
            List<CommandContext<S>> next = null;
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    forked |= context.isForked();
                    if (child.hasNodes()) {
                        foundCommand = true;
                        RedirectModifier<S> modifier = context.getRedirectModifier();
                        if (next == null) next = new ArrayList<>();
                        if (modifier == null) next.add(child.copyFor(context.getSource()));
                        else try { for (S source : modifier.apply(context)) next.add(child.copyFor(source)); }
                            catch (CommandSyntaxException e) { if (!forked) throw e; }
                    }
                } else if (context.getCommand() != null) {
                    foundCommand = true;
                    try { result += context.getCommand().run(context); successfulForks++; }
                    catch (CommandSyntaxException e) { if (!forked) throw e; }
                }
            }
            contexts = next;
        }
        if (!foundCommand) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
        return forked ? successfulForks : result;
    }
}
