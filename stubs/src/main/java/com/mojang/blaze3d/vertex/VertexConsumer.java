// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer (not the real interface): a vertex sink; the defaults forward to the basic calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex(double...) */
    VertexConsumer m_5483_(double x, double y, double z);
    /** color(int...) */
    VertexConsumer m_6122_(int r, int g, int b, int a);
    /** uv */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords(int, int) */
    VertexConsumer m_7122_(int u, int v);
    /** uv2(int, int) */
    VertexConsumer m_7120_(int u, int v);
    /** normal(float...) */
    VertexConsumer m_5601_(float x, float y, float z);
    /** endVertex */
    void m_5752_();

    /** color(float...) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    /** overlayCoords(int packed) */
    default VertexConsumer m_86008_(int packed) { return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    /** uv2(int packed) */
    default VertexConsumer m_85969_(int packed) { return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    /** vertex(Matrix4f, float...) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { Vector4f v = pose.transform(new Vector4f(x, y, z, 1)); return m_5483_(v.x, v.y, v.z); }
    /** normal(Matrix3f, float...) */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { Vector3f n = normal.transform(new Vector3f(x, y, z)); return m_5601_(n.x, n.y, n.z); }
    /** vertex: the whole vertex in one call */
    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z); m_85950_(r, g, b, a); m_7421_(u, v); m_86008_(overlay); m_85969_(light); m_5601_(nx, ny, nz); m_5752_();
    }
}
