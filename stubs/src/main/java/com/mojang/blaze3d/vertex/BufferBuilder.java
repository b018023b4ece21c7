// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder (not the real class): a sink that counts the vertices it is given and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;
    public int vertices() { return vertices; }
    public VertexConsumer m_5483_(double x, double y, double z) { if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) throw new IllegalStateException("Vertex position is not finite: " + x + ", " + y + ", " + z); return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_7122_(int u, int v) { return this; }
    public VertexConsumer m_7120_(int u, int v) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() { vertices++; }
}
