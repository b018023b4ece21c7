// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandBuildContext (not the real class): handed to command registration; the mod reads nothing from it.
package net.minecraft.commands;

public interface CommandBuildContext {}
