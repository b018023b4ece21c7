// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer (not the real class): holds the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();
    /** getMainCamera */
    public Camera m_109153_() { return camera; }
}
