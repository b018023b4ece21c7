// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture (not the real class): packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);
    /** pack(u, v) */
    public static int m_118093_(int u, int v) { return u | v << 16; }
    /** v(boolean): hurt */
    public static int m_118096_(boolean hurt) { return hurt ? 3 : 10; }
}
