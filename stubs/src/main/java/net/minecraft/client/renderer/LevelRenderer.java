// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer (not the real class): no chunk meshes are kept, so rebuilding them is a no-op.
package net.minecraft.client.renderer;

public class LevelRenderer {
    /** allChanged */
    public void m_109818_() {}
}
