/*
 * Builds and draws tapered tooth prisms along two arcs for a reflected entity model. row computes
 * the upper and lower arcs once into UPPER and LOWER. fix rewrites the skull and jaw of a
 * FleshModels tree, dropping some children and boxes and adding new boxes. render draws the model
 * normally, then replays the model, megalodon, body and skull or jaw transforms so that emit
 * places each tooth in that part's space. vertices turns one Tooth into six points, which FACES
 * joins into quads.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.util.ArrayList;
import java.util.List;

public final class MegalodonTeeth444 {
    public record Tooth(float x, float y, float z, float width, float length, float depth, float turn, boolean lower) {}
    public static final List<Tooth> UPPER = row(false), LOWER = row(true);
    /**
     * Each face lists four vertex indices. The first two faces repeat their last index so a
     * triangle fits a quad buffer; the other three are side quads joining front to back.
     */
    public static final int[][] FACES = {{0, 2, 1, 1}, {3, 4, 5, 5}, {0, 1, 4, 3}, {1, 2, 5, 4}, {2, 0, 3, 5}};
    static List<Tooth> row(boolean lower) {
        List<Tooth> teeth = new ArrayList<>();
        int count = lower ? 18 : 19;
        for (int index = 0; index < count; index++) {
            // Angles are spread evenly from -1.35 to 1.35 radians. With 19 upper teeth the step is
            // 2.70/18 = 0.15, so index 9 sits at angle 0, giving x 0 and z -32.
            double angle = -1.35 + 2.70 * index / (count - 1);
            float arcWidth = lower ? 21.6F : 23.0F;
            // For the first upper tooth, sin(-1.35)·23 ≈ -22.4 and -cos(-1.35)·32 ≈ -7.0, so the
            // arc ends curve back toward z 0.
            float x = (float) Math.sin(angle) * arcWidth;
            float z = (float) -Math.cos(angle) * 32.0F;
            // Lower teeth sit at y 0 and 17 units further along -z. turn is -angle, so each tooth
            // rotates with the arc.
            teeth.add(new Tooth(x, lower ? 0.0F : 15.5F, lower ? z - 17.0F : z,
                    lower ? 3.05F : 3.5F, lower ? 4.8F : 6.3F, 0.7F, (float) -angle, lower));
        }
        // copyOf gives an unmodifiable list, so UPPER and LOWER cannot be changed later.
        return List.copyOf(teeth);
    }

    static FleshModels.Part child(FleshModels.Part part, String name) {
        // orElseThrow throws NoSuchElementException when no child has that name, so fix fails at
        // once on an unexpected tree.
        return part.children.stream().filter(child -> child.name.equals(name)).findFirst().orElseThrow();
    }

    static void box(FleshModels.Part part, int u, int v, float x, float y, float z, float ex, float ey, float ez) {
        part.box(u, v, x, y, z, ex, ey, ez);
    }

    public static FleshModels.Part fix(FleshModels.Part root) {
        FleshModels.Part body = child(child(root, "megalodon"), "body");
        FleshModels.Part skull = child(body, "skull");
        FleshModels.Part jaw = child(body, "jaw");
        skull.children.removeIf(child -> child.name.startsWith("upper"));
        jaw.children.removeIf(child -> child.name.startsWith("lower"));
        // Removal must come before the additions below, because they reuse offset 4,260 and would
        // otherwise be removed too.
        skull.boxes.removeIf(box -> (box.u() == 516 && box.v() == 772) || (box.u() == 4 && box.v() == 260));
        box(skull, 516, 516, -11.0F, 5.0F, -34.0F, 22.0F, 10.0F, 10.0F);
        box(skull, 4, 260, -11.0F, 14.3F, -34.0F, 22.0F, 1.3F, 12.0F);
        box(skull, 4, 260, -20.0F, 14.3F, -25.0F, 40.0F, 1.3F, 12.0F);
        box(skull, 4, 260, -24.0F, 14.3F, -14.0F, 48.0F, 1.3F, 14.0F);
        jaw.boxes.clear();
        // Only pose entries 1 to 3 are set; entry 0 keeps its value.
        jaw.pose[1] = 25.0F;
        jaw.pose[2] = 14.0F;
        jaw.pose[3] = 0.025F;
        box(jaw, 516, 516, -22.0F, 0.0F, -31.0F, 44.0F, 4.0F, 35.0F);
        box(jaw, 516, 516, -17.0F, 0.0F, -43.0F, 34.0F, 3.5F, 15.0F);
        box(jaw, 516, 516, -10.0F, 0.0F, -50.0F, 20.0F, 3.0F, 9.0F);
        box(jaw, 516, 772, -18.0F, 3.5F, -29.0F, 36.0F, 1.5F, 28.0F);
        box(jaw, 516, 772, -13.0F, 3.0F, -40.0F, 26.0F, 1.2F, 13.0F);
        box(jaw, 4, 260, -21.5F, -0.5F, -31.0F, 43.0F, 1.0F, 33.0F);
        box(jaw, 4, 260, -16.8F, -0.5F, -43.0F, 33.6F, 1.0F, 13.0F);
        box(jaw, 4, 260, -10.0F, -0.5F, -49.5F, 20.0F, 1.0F, 8.0F);
        return root;
    }

    public static float[][] vertices(Tooth tooth) {
        // The base edge lies at y 0 at full width, while the apex ridge is a quarter as deep,
        // giving a wedge.
        float y = tooth.lower ? -tooth.length : tooth.length;
        float w = tooth.width / 2.0F, z = tooth.depth / 2.0F;
        float[][] v = {{-w, 0.0F, -z}, {w, 0.0F, -z}, {0.0F, y, -z * 0.25F},
                {-w, 0.0F, z}, {w, 0.0F, z}, {0.0F, y, z * 0.25F}};
        // Each point is rotated about Y by turn, then offset by the tooth position; y receives
        // only the offset.
        double cos = Math.cos(tooth.turn), sin = Math.sin(tooth.turn);
        for (float[] p : v) {
            float px = p[0], pz = p[2];
            p[0] = tooth.x + (float) (px * cos + pz * sin);
            p[1] += tooth.y;
            p[2] = tooth.z + (float) (-px * sin + pz * cos);
        }
        return v;
    }

    static void transform(Object part, Object stack) { Reflect.call(part, "m_104299_|translateAndRotate", stack); }

    static void emit(Object stack, Object buffer, List<Tooth> teeth, int light, int overlay,
                     float r, float g, float b, float a) {
        Object entry = Reflect.call(stack, "m_85850_|last"),
                pose = Reflect.call(entry, "m_252922_|pose"),
                normal = Reflect.call(entry, "m_252943_|normal");
        for (Tooth tooth : teeth) {
            float[][] v = vertices(tooth);
            for (int[] face : FACES) {
                float[] a0 = v[face[0]], a1 = v[face[1]], a2 = v[face[2]];
                float ux = a1[0] - a0[0], uy = a1[1] - a0[1], uz = a1[2] - a0[2];
                float vx = a2[0] - a0[0], vy = a2[1] - a0[1], vz = a2[2] - a0[2];
                // The face normal is the cross product (a1-a0)×(a2-a0), then normalised.
                float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                nx /= length; ny /= length; nz /= length;
                // Lower teeth point down, so their winding order and normals are flipped.
                for (int corner = 0; corner < 4; corner++) {
                    int id = face[tooth.lower ? 3 - corner : corner];
                    float[] p = v[id];
                    // Positions are divided by 16 into the pose's units. Every vertex gets the
                    // same UV, 112.125/256 by 71.125/256.
                    Reflect.call(buffer, "m_252986_|vertex", pose, p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F);
                    Reflect.call(buffer, "m_85950_|color", r, g, b, a);
                    Reflect.call(buffer, "m_7421_|uv", 112.125F / 256.0F, 71.125F / 256.0F);
                    Reflect.call(buffer, "m_86008_|overlayCoords", overlay);
                    Reflect.call(buffer, "m_85969_|uv2", light);
                    Reflect.call(buffer, "m_252939_|normal", normal, tooth.lower ? -nx : nx,
                            tooth.lower ? -ny : ny, tooth.lower ? -nz : nz);
                    Reflect.call(buffer, "m_5752_|endVertex");
                }
            }
        }
    }

    public static void render(Object model, Object stack, Object buffer, int light, int overlay,
                              float r, float g, float b, float a) {
        Reflect.call(model, "m_104306_|render", stack, buffer, light, overlay, r, g, b, a);
        Object megalodon = Reflect.call(model, "m_171324_|getChild", "megalodon");
        // Teeth are skipped unless the field reads exactly Boolean.TRUE, so a null value skips
        // them as well.
        if (!Boolean.TRUE.equals(Reflect.field(megalodon, "f_104207_|visible"))) return;
        Object body = Reflect.call(megalodon, "m_171324_|getChild", "body");
        // The finally blocks pair every push with a pop even if a reflected call throws, which
        // keeps the caller's stack balanced.
        Reflect.call(stack, "m_85836_|pushPose");
        try {
            transform(model, stack);
            transform(megalodon, stack);
            transform(body, stack);
            for (String partName : new String[]{"skull", "jaw"}) {
                // A separate push per part keeps the skull transform out of the jaw.
                Reflect.call(stack, "m_85836_|pushPose");
                try {
                    transform(Reflect.call(body, "m_171324_|getChild", partName), stack);
                    emit(stack, buffer, partName.equals("skull") ? UPPER : LOWER, light, overlay, r, g, b, a);
                } finally { Reflect.call(stack, "m_85849_|popPose"); }
            }
        } finally { Reflect.call(stack, "m_85849_|popPose"); }
    }
}
