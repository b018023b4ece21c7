// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode (not the real library): a fixed word in a command.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier, boolean forks) {
        super(command, requirement, redirect, modifier, forks); this.literal = literal;
    }
    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    @Override public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.readUnquotedString().equals(literal)) { reader.setCursor(start); throw new SimpleCommandExceptionType(new LiteralMessage("Expected literal " + literal)).createWithContext(reader); }
        contextBuilder.withNode(this);
    }
    @Override public String getUsageText() { return literal; }
}
