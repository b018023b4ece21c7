// Stand-in for Brigadier's com.mojang.brigadier.tree.ArgumentCommandNode (not the real library): a typed argument in a command.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier, boolean forks) {
        super(command, requirement, redirect, modifier, forks); this.name = name; this.type = type;
    }
    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }
    @Override public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        T result = type.parse(reader);
        contextBuilder.withArgument(name, new ParsedArgument<>(result)); contextBuilder.withNode(this);
    }
    @Override public String getUsageText() { return "<" + name + ">"; }
}
