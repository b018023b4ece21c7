// Stand-in for Brigadier's com.mojang.brigadier.ParseResults (not the real library): the parsed context of one input line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;
    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) { this.context = context; this.reader = reader; this.error = error; }
    public CommandContextBuilder<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
    /** Why parsing stopped short of the end of the input, or null. */
    public CommandSyntaxException getError() { return error; }
}
