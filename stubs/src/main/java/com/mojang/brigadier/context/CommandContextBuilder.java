// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContextBuilder (not the real library): collects nodes and arguments while parsing.
package com.mojang.brigadier.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
    private final CommandDispatcher<S> dispatcher;
    private final CommandNode<S> rootNode;
    private final int start;
    private S source;
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private CommandContextBuilder<S> child;
    private RedirectModifier<S> modifier;
    private boolean forks;

    public CommandContextBuilder(CommandDispatcher<S> dispatcher, S source, CommandNode<S> rootNode, int start) { this.dispatcher = dispatcher; this.source = source; this.rootNode = rootNode; this.start = start; }
    public S getSource() { return source; }
    public CommandContextBuilder<S> withSource(S source) { this.source = source; return this; }
    public CommandDispatcher<S> getDispatcher() { return dispatcher; }
    public CommandNode<S> getRootNode() { return rootNode; }
    public Map<String, ParsedArgument<S, ?>> getArguments() { return arguments; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }
    public CommandContextBuilder<S> getChild() { return child; }
    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) { arguments.put(name, argument); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> command) { this.command = command; return this; }
    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) { this.child = child; return this; }
    public CommandContextBuilder<S> withNode(CommandNode<S> node) { nodes.add(node); modifier = node.getRedirectModifier(); forks = node.isFork(); return this; }
    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(dispatcher, source, rootNode, start);
        copy.command = command; copy.arguments.putAll(arguments); copy.nodes.addAll(nodes); copy.child = child; copy.modifier = modifier; copy.forks = forks;
        return copy;
    }
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, arguments, command, rootNode, nodes, child == null ? null : child.build(input), modifier, forks);
    }
}
