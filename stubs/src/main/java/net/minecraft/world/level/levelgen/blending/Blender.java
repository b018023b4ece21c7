// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.blending.Blender (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();
    public static Blender m_190153_() { return EMPTY; }
}
