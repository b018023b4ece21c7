// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelPart (not the real class): a tree of posed parts with cubes; render walks it and writes vertices.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import net.minecraft.core.Direction;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1, f_233554_ = 1, f_233555_ = 1;
    public boolean f_104207_ = true, f_233556_;
    public final List<Cube> f_104212_;
    public final Map<String, ModelPart> f_104213_;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { f_104212_ = cubes; f_104213_ = children; }

    /** setInitialPose */
    public void m_233560_(PartPose pose) { initialPose = pose; }
    /** resetPose */
    public void m_233569_() { m_171322_(initialPose); }
    /** loadPose */
    public void m_171322_(PartPose p) { f_104200_ = p.f_171405_; f_104201_ = p.f_171406_; f_104202_ = p.f_171407_; f_104203_ = p.f_171408_; f_104204_ = p.f_171409_; f_104205_ = p.f_171410_; f_233553_ = f_233554_ = f_233555_ = 1; }
    /** copyFrom */
    public void m_104315_(ModelPart o) { f_233553_ = o.f_233553_; f_233554_ = o.f_233554_; f_233555_ = o.f_233555_; f_104203_ = o.f_104203_; f_104204_ = o.f_104204_; f_104205_ = o.f_104205_; f_104200_ = o.f_104200_; f_104201_ = o.f_104201_; f_104202_ = o.f_104202_; }
    /** getChild */
    public ModelPart m_171324_(String name) { ModelPart p = f_104213_.get(name); if (p == null) throw new NoSuchElementException("Can't find part " + name); return p; }
    /** render */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || f_104212_.isEmpty() && f_104213_.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_) compile(pose.m_85850_(), out, light, overlay, r, g, b, a);
        for (ModelPart child : f_104213_.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
    /** translateAndRotate */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }
    private void compile(PoseStack.Pose last, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        Matrix4f m = last.m_252922_(); Matrix3f n = last.m_252943_();
        for (Cube cube : f_104212_) for (Polygon polygon : cube.f_104341_) {
            Vector3f normal = n.transform(new Vector3f(polygon.f_104360_));
            for (Vertex v : polygon.f_104359_) {
                Vector4f p = m.transform(new Vector4f(v.f_104371_.x / 16f, v.f_104371_.y / 16f, v.f_104371_.z / 16f, 1));
                out.m_5954_(p.x, p.y, p.z, r, g, b, a, v.f_104372_, v.f_104373_, overlay, light, normal.x, normal.y, normal.z);
            }
        }
    }
    /** getAllParts: this part, then every descendant */
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_)); }

    public static final class Cube {
        public Polygon[] f_104341_;
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d, float gx, float gy, float gz, boolean mirror, float texW, float texH) {
            float x0 = x - gx, y0 = y - gy, z0 = z - gz, x1 = x + w + gx, y1 = y + h + gy, z1 = z + d + gz;
            if (mirror) { float t = x1; x1 = x0; x0 = t; }
            Vertex a = new Vertex(x0, y0, z0, 0, 0), b = new Vertex(x1, y0, z0, 0, 8), c = new Vertex(x1, y1, z0, 8, 8), e = new Vertex(x0, y1, z0, 8, 0);
            Vertex f = new Vertex(x0, y0, z1, 0, 0), g = new Vertex(x1, y0, z1, 0, 8), k = new Vertex(x1, y1, z1, 8, 8), l = new Vertex(x0, y1, z1, 8, 0);
            float u0 = u, u1 = u + d, u2 = u + d + w, u3 = u + d + w + w, u4 = u + d + w + d, u5 = u + d + w + d + w, v0 = v, v1 = v + d, v2 = v + d + h;
            f_104341_ = new Polygon[] {
                new Polygon(new Vertex[] {g, f, a, b}, u1, v0, u2, v1, texW, texH, mirror, Direction.DOWN),
                new Polygon(new Vertex[] {c, e, l, k}, u2, v1, u3, v0, texW, texH, mirror, Direction.UP),
                new Polygon(new Vertex[] {a, f, l, e}, u0, v1, u1, v2, texW, texH, mirror, Direction.WEST),
                new Polygon(new Vertex[] {b, a, e, c}, u1, v1, u2, v2, texW, texH, mirror, Direction.NORTH),
                new Polygon(new Vertex[] {g, b, c, k}, u2, v1, u4, v2, texW, texH, mirror, Direction.EAST),
                new Polygon(new Vertex[] {f, g, k, l}, u4, v1, u5, v2, texW, texH, mirror, Direction.SOUTH)};
        }
    }

    public static final class Polygon {
        public final Vertex[] f_104359_;
        public final Vector3f f_104360_;
        /**
         * The direction argument goes unused in this stub. Minecraft takes a face's normal from
         * that direction's unit step, then flips its x for a mirrored face.
         */
        public Polygon(Vertex[] vertices, float u0, float v0, float u1, float v1, float texW, float texH, boolean mirror, Direction direction) {
            f_104359_ = vertices;
            // A mirrored face keeps its corner order in this stub. Minecraft reverses the corners
            // of a mirrored face after assigning the UVs.
            if (vertices.length == 4) {
                vertices[0] = vertices[0].m_104384_(u1 / texW, v0 / texH); vertices[1] = vertices[1].m_104384_(u0 / texW, v0 / texH);
                vertices[2] = vertices[2].m_104384_(u0 / texW, v1 / texH); vertices[3] = vertices[3].m_104384_(u1 / texW, v1 / texH);
            }
            // The face normal comes from the corners (the side's direction agrees for boxes).
            Vector3f p0 = vertices[0].f_104371_, e1 = new Vector3f(vertices[1].f_104371_).sub(p0), e2 = new Vector3f(vertices[vertices.length - 1].f_104371_).sub(p0);
            Vector3f normal = e2.cross(e1); if (normal.lengthSquared() > 0) normal.normalize();
            if (mirror) normal.mul(-1, 1, 1);
            f_104360_ = normal;
        }
    }

    public static final class Vertex {
        public final Vector3f f_104371_; public final float f_104372_, f_104373_;
        public Vertex(float x, float y, float z, float u, float v) { this(new Vector3f(x, y, z), u, v); }
        public Vertex(Vector3f pos, float u, float v) { f_104371_ = pos; f_104372_ = u; f_104373_ = v; }
        /** remap */
        public Vertex m_104384_(float u, float v) { return new Vertex(f_104371_, u, v); }
    }
}
