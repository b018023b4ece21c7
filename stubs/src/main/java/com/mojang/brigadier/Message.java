// Stand-in for Brigadier's com.mojang.brigadier.Message (not the real library): only the members the mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
