// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PackType (not the real class): client resources or server data.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
