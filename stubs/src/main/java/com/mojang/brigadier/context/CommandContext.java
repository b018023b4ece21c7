// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (not the real library): only the members the mod calls.
package com.mojang.brigadier.context;

import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandNode<S> rootNode;
    private final List<CommandNode<S>> nodes;
    private final CommandContext<S> child;
    private final RedirectModifier<S> modifier;
    private final boolean forks;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command, CommandNode<S> rootNode, List<CommandNode<S>> nodes, CommandContext<S> child, RedirectModifier<S> modifier, boolean forks) {
        this.source = source; this.input = input; this.arguments = arguments; this.command = command; this.rootNode = rootNode; this.nodes = nodes; this.child = child; this.modifier = modifier; this.forks = forks;
    }
    public CommandContext<S> copyFor(S source) {
        return this.source == source ? this : new CommandContext<>(source, input, arguments, command, rootNode, nodes, child, modifier, forks);
    }
    public S getSource() { return source; }
    public String getInput() { return input; }
    public CommandContext<S> getChild() { return child; }
    public Command<S> getCommand() { return command; }
    public RedirectModifier<S> getRedirectModifier() { return modifier; }
    public boolean isForked() { return forks; }
    public CommandNode<S> getRootNode() { return rootNode; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public boolean hasNodes() { return !nodes.isEmpty(); }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        if (clazz.isInstance(result) || clazz.isPrimitive()) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
