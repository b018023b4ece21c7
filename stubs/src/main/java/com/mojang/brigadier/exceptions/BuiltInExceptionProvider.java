// Stand-in for Brigadier's com.mojang.brigadier.exceptions.BuiltInExceptionProvider (not the real library): only the members the dispatcher and the mod use.
package com.mojang.brigadier.exceptions;

public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType dispatcherUnknownCommand();
    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();
    DynamicCommandExceptionType dispatcherParseException();
}
