// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.builders.CubeListBuilder (not the real class): collects boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int u, v; private boolean mirror;
    /** create */
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }
    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }
    /** mirror */
    public CubeListBuilder m_171555_(boolean mirror) { this.mirror = mirror; return this; }
    /** addBox */
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_); }
    /** addBox, deformed */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) { cubes.add(new CubeDefinition(u, v, x, y, z, w, h, d, grow, mirror)); return this; }
    /** getCubes */
    public List<CubeDefinition> m_171557_() { return List.copyOf(cubes); }
}
