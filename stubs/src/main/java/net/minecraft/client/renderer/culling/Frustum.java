// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.culling.Frustum (not the real class): nothing is culled here.
package net.minecraft.client.renderer.culling;

public class Frustum {
    public Frustum() {}
}
