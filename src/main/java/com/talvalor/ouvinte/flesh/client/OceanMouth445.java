/*
 * Replaces the megalodon and mosasaurus mouths with fixed jaw boxes and one child part per tooth.
 * TEETH is built once by teeth(): an arc of blade teeth for the megalodon, and two side rows plus
 * a front trio of cones for the mosasaurus. fix() walks each creature's body to its skull and jaw,
 * strips older teeth and boxes, reposes the jaw and adds the new shapes, while faces() and
 * normal() turn a single Tooth into outward quads.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.ArrayList;
import java.util.List;

/** Silhuetas permanentes de mandíbulas: megalódon triangular/jeneriforme; mosassauro crocodiliano. */
public final class OceanMouth445 {
    public record Tooth(String kind, boolean lower, int index, float x, float y, float z,
            float width, float length, float depth, float turn, boolean cone) {
        public String name() { return "tooth445_" + index; }
        public String bone() { return lower ? "jaw" : "skull"; }
    }

    public static final List<Tooth> TEETH = teeth();

    static List<Tooth> teeth() {
        List<Tooth> out = new ArrayList<>();
        for (boolean lower : new boolean[] {false, true}) {
            int n = lower ? 16 : 17;
            for (int i = 0; i < n; i++) {
                // t runs evenly from -1.34 to 1.34, so x = sin(t)·radius and z = -cos(t)·32 trace
                // an arc. The upper middle tooth (i=8, t=0) sits at x=0, z=-32, the ends sit near
                // x=±22.2, z=-7.3, and turn = -t aims each blade along the arc.
                double t = -1.34 + 2.68 * i / (n - 1);
                float w = 3.3F + (float) Math.abs(Math.sin(t)) * 0.7F;
                out.add(new Tooth("megalodon", lower, i, (float) Math.sin(t) * (lower ? 21.5F : 22.8F),
                        lower ? -0.3F : 15.4F, (float) -Math.cos(t) * 32.0F - (lower ? 17 : 0),
                        lower ? w * 0.94F : w, lower ? 5.3F : 7.0F, 1.25F, (float) -t, false));
            }
            int fang = 0;
            for (int side : new int[] {-1, 1})
                for (int i = 0; i < 11; i++) {
                    float[] rx = {8.3F, 9.2F, 9.3F, 14.0F, 14.8F, 15.3F, 15.5F, 19.0F, 20.2F, 20.2F, 20.2F};
                    // Side rows run from z=-60 to -5 in steps of 5.5. The upper root height steps
                    // through 6.1, 8.1 and 10.1 at i=3 and i=7, and rx widens the row as z grows.
                    float z = -60.0F + i * 5.5F, h = i < 3 ? 6.1F : i < 7 ? 8.1F : 10.1F;
                    out.add(new Tooth("mosasaurus", lower, fang++, side * rx[i] * (lower ? 0.94F : 1.0F),
                            lower ? -0.3F : h, z - (lower ? 18.5F : 0.0F), lower ? 2.35F : 2.7F,
                            lower ? 5.5F : 6.5F + (i % 3) * 0.35F, lower ? 2.35F : 2.7F, 0.0F, true));
                }
            for (int i = -1; i <= 1; i++) out.add(new Tooth("mosasaurus", lower, fang++, i * 4.7F + (lower ? 1.0F : 0.0F),
                    lower ? -0.3F : 6.1F, lower ? -82.2F : -62.5F, 2.25F, lower ? 5.2F : 6.2F, 2.25F, 0.0F, true));
        }
        return List.copyOf(out);
    }

    static FleshModels.Part child(FleshModels.Part p, String n) {
        return p.children.stream().filter(c -> c.name.equals(n)).findFirst().orElseThrow();
    }

    static void box(FleshModels.Part p, int r, int g, float x, float y, float z,
            float sx, float sy, float sz) {
        p.box(r, g, x, y, z, sx, sy, sz);
    }

    public static FleshModels.Part fix(FleshModels.Part root) {
        for (String kind : new String[] {"megalodon", "mosasaurus"}) {
            boolean meg = kind.equals("megalodon");
            FleshModels.Part body = child(child(root, kind), "body");
            FleshModels.Part skull = child(body, "skull"), jaw = child(body, "jaw");
            // These prefixes also catch the upper442_/lower442_ teeth that OceanTeeth442 adds and
            // the tooth445_ parts from an earlier fix(), so tooth parts never pile up.
            skull.children.removeIf(c -> c.name.startsWith("upper") || c.name.startsWith("tooth445_"));
            jaw.children.removeIf(c -> c.name.startsWith("lower") || c.name.startsWith("tooth445_"));
            // Skull boxes are matched on u, v and dy: the v=772 box (u=516 for the megalodon, u=4
            // for the mosasaurus), u=4/v=260 boxes with dy above 1, and the megalodon's 516/516
            // box with dy exactly 10.
            skull.boxes.removeIf(b -> ((meg ? b.u() == 516 : b.u() == 4) && b.v() == 772)
                    || b.u() == 4 && b.v() == 260 && b.dy() > 1.0F
                    || meg && b.u() == 516 && b.v() == 516 && b.dy() == 10.0F);
            jaw.boxes.clear();
            jaw.pose[1] = meg ? 26.0F : 16.5F; jaw.pose[3] = 0.025F;
            if (meg) {
                jaw.pose[2] = 14.0F;
                box(skull, 516, 516, -11, 5, -34, 22, 10, 10); box(skull, 4, 260, -11, 14.3F, -34, 22, 1.5F, 12);
                box(skull, 4, 260, -20, 14.3F, -26, 40, 1.5F, 13); box(skull, 4, 260, -24, 14.3F, -14, 48, 1.5F, 14);
                box(jaw, 516, 516, -22, 0, -31, 44, 4, 35); box(jaw, 516, 516, -20, 0, -43, 40, 3.5F, 15);
                box(jaw, 516, 516, -12, 0, -50, 24, 3, 9); box(jaw, 516, 772, -18, 3.6F, -29, 36, 1.4F, 28);
                box(jaw, 516, 772, -13, 3, -40, 26, 1.2F, 13); box(jaw, 4, 260, -21.5F, -0.6F, -31, 43, 1, 33);
                box(jaw, 4, 260, -19.8F, -0.6F, -43, 39.6F, 1, 13); box(jaw, 4, 260, -11.8F, -0.6F, -49.5F, 23.6F, 1, 8);
            } else {
                jaw.pose[2] = 21.0F;
                box(skull, 4, 260, -11, 5.7F, -64, 22, 1, 18); box(skull, 4, 260, -17, 7.7F, -47, 34, 1, 23);
                box(skull, 4, 260, -22, 9.7F, -24, 44, 1, 21); box(jaw, 4, 516, -23, 0, -51, 46, 5, 59);
                box(jaw, 4, 516, -17, 0, -70, 34, 4, 25); box(jaw, 4, 516, -11, 0, -85, 22, 3.5F, 20);
                box(jaw, 4, 772, -18, 4.4F, -48, 36, 1.6F, 49); box(jaw, 4, 772, -12, 3.4F, -67, 24, 1.3F, 20);
                box(jaw, 4, 260, -22.5F, -0.6F, -51, 45, 1, 57); box(jaw, 4, 260, -16.5F, -0.6F, -70, 33, 1, 24);
                box(jaw, 4, 260, -10.5F, -0.6F, -84.5F, 21, 1, 16);
            }
            // Each tooth gets its own child of skull or jaw at its root, rotated by turn, holding
            // one box centred on x and z. Upper boxes span y from 0 to length and lower boxes from
            // -length to 0, the tip direction faces() also uses.
            for (Tooth t : TEETH) if (t.kind.equals(kind))
                box((t.lower ? jaw : skull).child(t.name(), t.x, t.y, t.z, 0, t.turn, 0),
                        280, 334, -t.width / 2, t.lower ? -t.length : 0, -t.depth / 2, t.width, t.length, t.depth);
        }
        return root;
    }

    /** Faces viradas para fora; raiz em y=0 e ponta em direção ao fecho. */
    public static List<float[][]> faces(Tooth t) {
        List<float[][]> out = new ArrayList<>();
        float s = t.lower ? -1 : 1;
        // A blade is a prism with a rectangular base at y=0 and a tip ridge only 18% as deep,
        // giving five faces; the two triangles are stored as quads with a repeated vertex.
        if (!t.cone) {
            float hx = t.width / 2, hz = t.depth / 2, y = s * t.length;
            float[][] p = {{-hx, 0, -hz}, {hx, 0, -hz}, {0, y, -hz * 0.18F}, {-hx, 0, hz}, {hx, 0, hz}, {0, y, hz * 0.18F}};
            for (int[] idx : new int[][] {{0, 2, 1, 1}, {3, 4, 5, 5}, {0, 1, 4, 3}, {1, 2, 5, 4}, {2, 0, 3, 5}}) {
                float[][] q = new float[4][];
                // Lower teeth read each index list backwards to keep the winding after the y
                // mirror, and clone() keeps quads from sharing vertex arrays.
                for (int i = 0; i < 4; i++) q[i] = p[t.lower ? idx[3 - i] : idx[i]].clone();
                out.add(q);
            }
        } else {
            // A cone has six base points on an ellipse of width by depth, a ring at a quarter of
            // the length narrowed to 83%, and a tip leaning to z=0.55. Each segment yields a side
            // quad, a tip triangle and a base triangle to the origin, 18 faces in all.
            int n = 6; float[][] bottom = new float[n][], top = new float[n][]; float[] tip = {0, s * t.length, 0.55F};
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n;
                bottom[i] = new float[] {(float) Math.cos(a) * t.width / 2, 0, (float) Math.sin(a) * t.depth / 2};
                top[i] = new float[] {bottom[i][0] * 0.83F, s * t.length * 0.25F, bottom[i][2] * 0.83F + 0.1F};
            }
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                for (float[][] quad : new float[][][] {{bottom[i], bottom[j], top[j], top[i]},
                        {top[i], top[j], tip, tip}, {bottom[j], bottom[i], {0, 0, 0}, {0, 0, 0}}}) {
                    float[][] q = new float[4][];
                    for (int k = 0; k < 4; k++) q[k] = quad[t.lower ? 3 - k : k].clone();
                    out.add(q);
                }
            }
        }
        // Orientation is checked against a point 30% up the axis. When a normal points toward it
        // (negative dot with the centroid's offset), swapping vertices 0↔3 and 1↔2 reverses the
        // quad so it faces outward.
        float[] inside = {0, s * t.length * 0.3F, 0};
        for (float[][] q : out) {
            float[] n = normal(q), c = {0, 0, 0};
            for (float[] p : q) for (int i = 0; i < 3; i++) c[i] += p[i] / 4;
            float dot = 0; for (int i = 0; i < 3; i++) dot += n[i] * (c[i] - inside[i]);
            if (dot < 0) { float[] z = q[0]; q[0] = q[3]; q[3] = z; float[] y = q[1]; q[1] = q[2]; q[2] = y; }
        }
        return out;
    }

    /**
     * Crosses two edges from p[0], trying vertex pairs (1,2), (1,3) and (2,3) until one is
     * non-degenerate. A reversed lower blade triangle {p1, p1, p2, p0} has p[1] equal to p[0], so
     * only (2,3) gives its normal; all three vanishing throws.
     */
    public static float[] normal(float[][] p) {
        for (int a = 1; a < 3; a++) for (int b = a + 1; b < 4; b++) {
            float ux = p[a][0] - p[0][0], uy = p[a][1] - p[0][1], uz = p[a][2] - p[0][2];
            float vx = p[b][0] - p[0][0], vy = p[b][1] - p[0][1], vz = p[b][2] - p[0][2];
            float x = uy * vz - uz * vy, y = uz * vx - ux * vz, z = ux * vy - uy * vx;
            float m = (float) Math.sqrt(x * x + y * y + z * z);
            if (m > 1.0e-6F) return new float[] {x / m, y / m, z / m};
        }
        throw new IllegalStateException("Degenerate tooth face");
    }
}
