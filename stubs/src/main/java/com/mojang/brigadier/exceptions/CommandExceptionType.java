// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (not the real library): a marker for exception kinds.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
