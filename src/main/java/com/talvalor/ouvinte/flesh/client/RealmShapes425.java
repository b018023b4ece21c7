/*
 * Builds three box-model trees out of FleshModels.Part nodes: a celestial group with three guide
 * figures, a ray, an eye and two rifts, then a burned figure and an echo figure. Each public
 * builder starts from a new root part, hangs named children off it, and fills each child with
 * boxes. Three small helpers turn a cell or column index into the pair of integer offsets passed
 * first to box, and the tree builders pick only those indices. Nothing is shared between calls, so
 * every call returns a separate tree.
 */
package com.talvalor.ouvinte.flesh.client;

public final class RealmShapes425 {
    /**
     * Only static builders live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private RealmShapes425() {}

    /**
     * A new part with zero offset and zero angles is made on every call, so each public builder
     * returns a tree no other caller holds.
     */
    private static FleshModels.Part root() {
        return new FleshModels.Part("root", 0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Maps a cell index onto a 4-wide grid of 128-unit cells with an 8-unit margin. Cell 5 gives
     * cx 1 and cy 1, so box gets (136, 136); cell 7 gives (392, 136). Cells 16 and up move to a
     * fifth row and beyond, which no caller here uses.
     */
    private static void atlasBox(FleshModels.Part part, int cell, float x, float y, float z,
                                 float sx, float sy, float sz) {
        int cx = cell % 4;
        int cy = cell / 4;
        part.box(8 + cx * 128, 8 + cy * 128, x, y, z, sx, sy, sz);
    }

    /**
     * Column 0 gives (0, 0), 1 gives (64, 0), 2 gives (128, 0) and 3 gives (128, 64). Any other
     * value falls through to (128, 0). The burned figure only passes 0, 1 and 2.
     */
    private static void burnBox(FleshModels.Part part, int column, float x, float y, float z,
                                float sx, float sy, float sz) {
        part.box(column == 0 ? 0 : column == 1 ? 64 : 128, column == 3 ? 64 : 0, x, y, z, sx, sy, sz);
    }

    /**
     * Works as a 2-by-2 grid with 64-unit steps and a 2-unit margin. Column 0 gives (2, 2), 1
     * gives (66, 2), 2 gives (2, 66) and 3 gives (66, 66).
     */
    private static void echoBox(FleshModels.Part part, int column, float x, float y, float z,
                                float sx, float sy, float sz) {
        part.box(column % 2 == 0 ? 2 : 66, column < 2 ? 2 : 66, x, y, z, sx, sy, sz);
    }

    /**
     * Places segments children evenly around an ellipse with radii rx and ry in the x-y plane.
     * Each child is named name plus its index and holds one box centred on its origin, lying along
     * the curve. With zero segments the loop never runs and nothing is added.
     */
    private static void ring(FleshModels.Part parent, String name, float rx, float ry, int segments,
                             float bar, float height, int cell) {
        for (int i = 0; i < segments; i++) {
            float a = (float) (i * Math.PI * 2.0 / segments);
            float x = (float) Math.cos(a) * rx;
            float y = (float) Math.sin(a) * ry;
            // The tangent of (rx cos a, ry sin a) is (-rx sin a, ry cos a), and atan2 of its y and
            // x parts turns each box to follow the curve.
            float yaw = (float) Math.atan2(ry * Math.cos(a), -rx * Math.sin(a));
            float arc = (float) Math.hypot(rx * Math.sin(a), ry * Math.cos(a));
            // Local speed times the angular step approximates the arc each segment covers. The
            // extra 2.5 percent makes neighbouring boxes overlap slightly. For a circle of radius
            // 5.2 with 16 segments, the length is 5.2 × 2π / 16 × 1.025 ≈ 2.09.
            float len = arc * 3.1415927f * 2.0f / segments * 1.025f;
            atlasBox(parent.child(name + i, x, y, 0f, 0f, 0f, yaw), cell,
                -len / 2f, -bar / 2f, -height / 2f, len, bar, height);
        }
    }

    /**
     * All six groups share the same x and z origin and sit at y 24, or y 22 for the ray. Their own
     * children then carry negative y offsets.
     */
    public static FleshModels.Part celestial() {
        FleshModels.Part root = root();
        String[] names = {"guiding_dawn", "guiding_memory", "guiding_mercy"};
        for (int i = 0; i < 3; i++) {
            // The index doubles as the variant: dawn gets variant 0, memory gets 1 and mercy gets
            // 2.
            guide(root.child(names[i], 0f, 24f, 0f), i);
        }
        ray(root.child("sky_ray", 0f, 22f, 0f));
        eye(root.child("creator_eye", 0f, 24f, 0f));
        rift(root.child("sky_rift", 0f, 24f, 0f), false);
        // Both rifts use the same origin; the flag only switches which cells their boxes use.
        rift(root.child("hell_rift", 0f, 24f, 0f), true);
        return root;
    }

    /**
     * One body, head, mantle and ribbon layout is shared by all variants. Only the accent cell and
     * the halo differ, so a new variant needs a branch in both places.
     */
    private static void guide(FleshModels.Part root, int variant) {
        // Variants 0, 1 and 2 map to cells 1, 2 and 3. Any other value also gets cell 3 and takes
        // the final else branch below.
        int accent = variant == 0 ? 1 : variant == 1 ? 2 : 3;
        FleshModels.Part body = root.child("core", 0f, -12f, 0f);
        atlasBox(body, accent, -1.25f, -3f, -1.25f, 2.5f, 6f, 2.5f);
        atlasBox(body, 0, -0.5f, -3.8f, -1.55f, 1f, 7.5f, 0.45f);
        atlasBox(body, 1, -2.1f, -3.5f, -1.4f, 4.2f, 0.55f, 2.8f);
        atlasBox(body, 1, -1.65f, 2.7f, -1.4f, 3.3f, 0.55f, 2.8f);
        // The last angle is 0.7854, about π/4, which turns the square head boxes into a diamond.
        FleshModels.Part head = body.child("head", 0f, -6.1f, 0f, 0f, 0f, 0.7854f);
        atlasBox(head, 0, -1.7f, -1.7f, -1.3f, 3.4f, 3.4f, 2.6f);
        atlasBox(head, accent, -1.1f, -1.1f, -1.55f, 2.2f, 2.2f, 0.5f);
        atlasBox(head, 0, -0.35f, -0.35f, -1.9f, 0.7f, 0.7f, 0.4f);
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part mantle = body.child("mantle" + side, side * 1.9f, -4f, 0.3f,
                0f, 0f, -side * 0.2f);
            // For side -1 the box starts at -2.5 and spans back to 0. For side 1 it spans 0 to
            // 2.5. This mirrors each mantle outward from its child origin.
            atlasBox(mantle, 0, side < 0 ? -2.5f : 0f, 0f, -1.15f, 2.5f, 4.6f, 2.3f);
            atlasBox(mantle, 5, side < 0 ? -2.2f : 0.1f, 3.8f, -0.8f, 2.1f, 2f, 0.9f);
            FleshModels.Part hem = mantle.child("hem", side * 1.2f, 5.1f, 0f,
                0.12f, 0f, side * 0.1f);
            for (int band = 0; band < 3; band++) {
                // The bands narrow from 1.6 to 1.25 to 0.9. They sit 1.8 apart but are each 2.1
                // tall, so consecutive bands overlap by 0.3.
                float width = 1.6f - band * 0.35f;
                atlasBox(hem, band == 2 ? accent : 0, -width / 2f, band * 1.8f, -0.45f,
                    width, 2.1f, 0.9f);
            }
            FleshModels.Part ribbon = mantle.child("ribbon", side * 1.7f, 2.1f, 0.7f,
                0.22f, 0f, side * 0.13f);
            atlasBox(ribbon, accent, -0.38f, 0f, -0.25f, 0.76f, 7.5f, 0.5f);
        }
        FleshModels.Part halo = body.child("halo", 0f, -5.2f, 2.1f, 0f, 0f, 0f);
        if (variant == 0) {
            // Dawn halo: a 16-segment circle of radius 5.2, plus the eight rays below.
            ring(halo, "arc", 5.2f, 5.2f, 16, 0.7f, 0.6f, 1);
            for (int i = 0; i < 8; i++) {
                // Rays sit at 45-degree steps on radius 6.1. Ray 0 lands at (0, -6.1) because y
                // uses minus cosine. Each ray turns by its own angle so it points away from the
                // centre.
                float a = (float) (i * Math.PI / 4.0);
                float lx = (float) Math.sin(a) * 6.1f;
                float ly = -(float) Math.cos(a) * 6.1f;
                FleshModels.Part ray = halo.child("sunray" + i, lx, ly, 0f, 0f, 0f, a);
                atlasBox(ray, 1, -0.4f, -1.5f, -0.3f, 0.8f, 2.4f, 0.6f);
                atlasBox(ray, 0, -0.2f, -2.2f, -0.25f, 0.4f, 1f, 0.5f);
            }
        } else if (variant == 1) {
            // Memory halo: an 18-segment ring, plus a smaller 16-segment ring on a child set 1.1
            // back and tilted on two axes.
            ring(halo, "arc", 5.4f, 5.4f, 18, 0.55f, 0.55f, 2);
            FleshModels.Part inner = halo.child("inner", 0f, 0f, -1.1f, 0f, 0.58f, 0.3f);
            ring(inner, "arc", 4.3f, 4.3f, 16, 0.4f, 0.5f, 0);
            for (int side : new int[]{-1, 1}) {
                FleshModels.Part tablet = halo.child("scroll" + side, side * 5f, -1f, 0.4f,
                    0f, 0f, side * 0.12f);
                atlasBox(tablet, 0, -0.55f, 0f, -0.25f, 1.1f, 5f, 0.5f);
                atlasBox(tablet, 2, -0.35f, 4.5f, -0.4f, 0.7f, 1.3f, 0.8f);
            }
        } else {
            // Mercy halo: four petals per side. They step outward by 0.65 and along y by 1.6, and
            // their angle rises by 0.25 each step. The last petal uses cell 7 instead of 3.
            for (int side : new int[]{-1, 1}) {
                for (int petal = 0; petal < 4; petal++) {
                    FleshModels.Part wing = halo.child("petal" + side + "_" + petal,
                        side * (3.4f + petal * 0.65f), -3.4f + petal * 1.6f, 0f,
                        0f, 0f, side * (-0.55f + petal * 0.25f));
                    atlasBox(wing, petal == 3 ? 7 : 3, -0.65f, -2.1f, -0.4f,
                        1.3f, 4.2f, 0.8f);
                    atlasBox(wing, 0, -0.35f, -2.8f, -0.3f, 0.7f, 1.3f, 0.6f);
                }
            }
            // The drop hangs from body rather than from the halo, and it too is turned by π/4 into
            // a diamond.
            atlasBox(body.child("mercyDrop", 0f, 5.4f, 0f, 0f, 0f, 0.7854f), 7,
                -1f, -1f, -0.7f, 2f, 2f, 1.4f);
        }
    }

    /**
     * Builds a flat body with paired eyes, fins, two-stage wings with streamers, gill slits and a
     * three-part tail. Every paired feature is made in one side loop.
     */
    private static void ray(FleshModels.Part root) {
        FleshModels.Part body = root.child("body", 0f, -3f, 0f);
        atlasBox(body, 0, -3.3f, -1.4f, -4.7f, 6.6f, 2.8f, 9.4f);
        atlasBox(body, 2, -2.2f, -1.8f, -3.8f, 4.4f, 0.8f, 7.5f);
        atlasBox(body, 0, -2.2f, -0.8f, -6.3f, 4.4f, 1.8f, 2f);
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part eye = body.child("eye" + side, side * 2.5f, -0.9f, -4.6f);
            atlasBox(eye, 4, -0.4f, -0.3f, -0.3f, 0.8f, 0.6f, 0.6f);
            atlasBox(eye, 1, -0.18f, -0.15f, -0.36f, 0.36f, 0.3f, 0.15f);
            FleshModels.Part fin = body.child("cephalic" + side, side * 1.4f, -0.1f, -6f,
                0.2f, -side * 0.22f, 0f);
            atlasBox(fin, 0, -0.45f, -0.4f, -2.8f, 0.9f, 0.8f, 3.2f);
            FleshModels.Part curl = fin.child("curl", 0f, 0f, -2.5f, -0.6f, 0f, 0f);
            atlasBox(curl, 1, -0.3f, -0.3f, -1.4f, 0.6f, 0.6f, 1.6f);
            FleshModels.Part wing = body.child("wing" + side, side * 2.8f, 0f, -0.5f,
                0f, 0f, side * 0.06f);
            for (int seg = 0; seg < 4; seg++) {
                // Wing segments step out by 1.6 while their depth shrinks from 8.8 to 6.1. Each
                // box starts at -0.55 of its depth, so it reaches 0.45 of the depth on the other
                // side.
                float x = seg * 1.6f;
                float z = 8.8f - seg * 0.9f;
                // For side -1 the box spans from -x-1.8 to -x, the mirror of x to x+1.8. The same
                // pattern is used for the tip segments with width 1.5.
                atlasBox(wing, 2, side < 0 ? -x - 1.8f : x, -0.5f, -z * 0.55f,
                    1.8f, 0.9f, z);
                atlasBox(wing, 0, side < 0 ? -x - 1.8f : x, 0.35f, -z * 0.55f,
                    1.8f, 0.35f, z);
                // The third layer is a 0.3-deep strip at the start edge of each segment, just
                // outside the main box in y.
                atlasBox(wing, 1, side < 0 ? -x - 1.8f : x, -0.58f, -z * 0.55f,
                    1.8f, 0.18f, 0.3f);
            }
            // The inner wing reaches 3 × 1.6 + 1.8 = 6.6, so the tip starting at 6.1 overlaps it
            // by 0.5.
            FleshModels.Part tip = wing.child("tip", side * 6.1f, 0f, 0.3f,
                0f, side * 0.08f, side * 0.06f);
            for (int seg = 0; seg < 4; seg++) {
                float x = seg * 1.35f;
                // Tip depths run 5.8, 4.65, 3.5 and 2.35, and the outermost segment switches to
                // cell 0.
                float z = 5.8f - seg * 1.15f;
                atlasBox(tip, seg == 3 ? 0 : 2, side < 0 ? -x - 1.5f : x, -0.3f, -z * 0.45f,
                    1.5f, 0.6f, z);
            }
            // The tip segments end at 3 × 1.35 + 1.5 = 5.55, so the streamer starts inside the
            // last one.
            FleshModels.Part streamer = tip.child("streamer", side * 4.7f, 0f, 1f,
                0.1f, side * 0.1f, 0f);
            atlasBox(streamer, 0, -0.2f, -0.2f, 0f, 0.4f, 0.4f, 4f);
            atlasBox(streamer, 1, -0.15f, -0.15f, 3.7f, 0.3f, 0.3f, 2f);
            // The gills are added to body itself, three per side inside the side loop, mirrored
            // between x -2.8..-1.9 and 1.9..2.8.
            for (int gill = 0; gill < 3; gill++) {
                atlasBox(body, 5, side < 0 ? -2.8f : 1.9f, 0.95f, -2f + gill * 1.3f,
                    0.9f, 0.5f, 0.35f);
            }
        }
        FleshModels.Part tail = body.child("tail", 0f, 0f, 4.4f, 0.06f, 0f, 0f);
        for (int seg = 0; seg < 3; seg++) {
            // Segments all hang from tail and are not chained to each other. Each sits 4.4 further
            // along z, its pitch grows by 0.04 per step, and its 4.7 length overlaps the next by
            // 0.3.
            FleshModels.Part vertebra = tail.child("segment" + seg, 0f, 0f, seg * 4.4f,
                0.04f * seg, 0f, 0f);
            // Cross-sections shrink from 1.2 to 0.9 to 0.6, and the last segment switches to cell
            // 1.
            float size = 1.2f - seg * 0.3f;
            atlasBox(vertebra, seg == 2 ? 1 : 2, -size / 2f, -size / 2f, 0f,
                size, size, 4.7f);
        }
    }

    private static void eye(FleshModels.Part root) {
        // The eye group is offset 70 along negative y. Everything below is placed relative to it.
        FleshModels.Part eye = root.child("eye", 0f, -70f, 0f);
        for (int col = -6; col <= 6; col++) {
            float x = col * 5.2f;
            // 1369 is 37 squared, so the height follows an ellipse with half-width 37 in x, and
            // the 0.01 floor keeps the root positive. At column 6, x is 31.2: 1 - 973.44/1369 ≈
            // 0.289, whose root ≈ 0.538, giving ≈ 34.4. The centre column gets 64.
            float eyelidHeight = 64f * (float) Math.sqrt(Math.max(0.01,
                1f - x * x / 1369f));
            // Depth runs from 20 at the centre to 8 + 12/7 ≈ 9.71 at columns ±6.
            float eyelidWidth = 8f + 12f * (1f - Math.abs(col) / 7f);
            // The column position sets each strip's y range, and the height sets its extent along
            // x, ±eyelidHeight. Strips are 5.6 thick at a 5.2 spacing, so neighbours overlap by
            // 0.4.
            atlasBox(eye, 0, -eyelidHeight, x - 2.8f, -eyelidWidth / 2f,
                2f * eyelidHeight, 5.6f, eyelidWidth);
        }
        FleshModels.Part iris = eye.child("iris", 0f, 0f, -14f);
        for (int row = -4; row <= 4; row++) {
            float y = row * 5.1f;
            // 729 is 27 squared, so the rows trace a circle of radius 27. Row ±4 at y 20.4 gives a
            // half-width of 27 × √(1 - 416.16/729) ≈ 17.7.
            float width = 27f * (float) Math.sqrt(Math.max(0.01, 1f - y * y / 729f));
            atlasBox(iris, 2, -width, y - 2.7f, -1.2f, 2f * width, 5.4f, 2.4f);
        }
        // A 32-segment ring of radius 28 surrounds the rows, with each piece about 28 × 2π / 32 ×
        // 1.025 ≈ 5.64 long.
        ring(iris, "irisRim", 28f, 28f, 32, 2.1f, 2f, 1);
        for (int i = 0; i < 24; i++) {
            // There are 24 rays at 15-degree steps on radius 20, each turned by minus its angle.
            // Every third ray uses cell 1; the rest use cell 5.
            float a = (float) (i * Math.PI / 12.0);
            FleshModels.Part vein = iris.child("irisRay" + i, (float) Math.sin(a) * 20f,
                (float) Math.cos(a) * 20f, -2.2f, 0f, 0f, -a);
            atlasBox(vein, i % 3 == 0 ? 1 : 5, -0.55f, -6f, -0.3f, 1.1f, 9f, 0.6f);
        }
        FleshModels.Part pupil = iris.child("pupil", 0f, 0f, -3.4f);
        // The two overlapping boxes, 12×40 and 20×26, form a stepped shape. The third box uses
        // cell 0 and sits slightly in front of them.
        atlasBox(pupil, 4, -6f, -20f, -1f, 12f, 40f, 2f);
        atlasBox(pupil, 4, -10f, -13f, -1f, 20f, 26f, 2f);
        atlasBox(pupil, 0, -4.5f, -15f, -1.4f, 3f, 6f, 0.6f);
        FleshModels.Part upper = eye.child("upperLid", 0f, 0f, 0f);
        FleshModels.Part lower = eye.child("lowerLid", 0f, 0f, 0f);
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 16; i++) {
                // The half-step offset samples the midpoints of 16 equal slices of 0..π. Side -1
                // feeds the upper group with negative y, and side 1 feeds the lower group.
                float a = (float) ((i + 0.5) * Math.PI / 16.0);
                float lx = (float) Math.cos(a) * 65f;
                float ly = side * (float) Math.sin(a) * 37f;
                float arc = (float) Math.hypot(65.0 * Math.sin(a), 37.0 * Math.cos(a));
                float len = arc * 3.1415927f / 16f * 1.04f;
                // This is the same tangent rule as ring, applied to (65 cos a, side × 37 sin a).
                // The length step is π/16 because each lid only covers half the ellipse, and the 4
                // percent padding closes the seams.
                float yaw = (float) Math.atan2(side * 37 * Math.cos(a),
                    -65.0 * Math.sin(a));
                FleshModels.Part lid = (side < 0 ? upper : lower).child("arc" + i,
                    lx, ly, -7f, 0f, 0f, yaw);
                atlasBox(lid, 5, -len / 2f, -3f, -4f, len, 6f, 8f);
                atlasBox(lid, 1, -len / 2f, -0.6f, -4.5f, len, 1.2f, 1f);
            }
        }
        FleshModels.Part orbit = eye.child("orbit", 0f, 0f, 9f, 0f, 0.16f, 0.08f);
        // The orbit is a 40-segment ellipse of 82 by 53. The inner ring, 75 by 49 with 36
        // segments, hangs from it and so adds its own tilt to the orbit's.
        ring(orbit, "arc", 82f, 53f, 40, 2f, 2f, 1);
        FleshModels.Part inner = orbit.child("inner", 0f, 0f, 10f, 0.55f, 0.15f, -0.2f);
        ring(inner, "arc", 75f, 49f, 36, 1.2f, 1.5f, 5);
        for (int side : new int[]{-1, 1}) {
            // The stars sit at x ±82, the ends of the orbit's long radius, and are turned by π/4.
            FleshModels.Part star = orbit.child("star" + side, side * 82f, 0f, 0f,
                0f, 0f, 0.7854f);
            atlasBox(star, 1, -5f, -5f, -2f, 10f, 10f, 4f);
            atlasBox(star, 4, -2.5f, -2.5f, -2.3f, 5f, 5f, 0.7f);
            atlasBox(star, 0, -1f, -1f, -2.8f, 2f, 2f, 0.5f);
        }
    }

    /**
     * Lays out a ring of radius 30 in the x-z plane, which leaves gaps, and six small flecks just
     * outside it. The flag picks cells 4 and 6 instead of 5, 2 and 1.
     */
    private static void rift(FleshModels.Part root, boolean hell) {
        FleshModels.Part ring = root.child("ring", 0f, -1f, 0f);
        for (int i = 0; i < 24; i++) {
            // Skipping every index with remainder 3 modulo 8 drops positions 3, 11 and 19, leaving
            // 21 fragments with three gaps.
            if (i % 8 == 3) continue;
            float angle = (float) (i * Math.PI / 12.0);
            FleshModels.Part fragment = ring.child("arc" + i, (float) Math.cos(angle) * 30f, 0f,
                (float) Math.sin(angle) * 30f, 0f, -angle - 1.5707964f, 0f);
            atlasBox(fragment, hell ? 4 : 5, -3.7f, -0.5f, -1.8f, 7.4f, 1f, 3.6f);
            atlasBox(fragment, hell ? 6 : 2, -3f, -0.7f, -0.6f, 6f, 0.25f, 1.2f);
        }
        for (int i = 0; i < 6; i++) {
            // The flecks are 60 degrees apart but shifted by 0.3 of a step, 18 degrees. At radius
            // 33 they lie outside the ring's radius of 30.
            float a = (float) ((i + 0.3) * Math.PI / 3.0);
            FleshModels.Part fleck = root.child("fleck" + i, (float) Math.cos(a) * 33f, -1f,
                (float) Math.sin(a) * 33f, 0f, -a, 0.7854f);
            atlasBox(fleck, hell ? 6 : 1, -0.8f, -0.3f, -0.8f, 1.6f, 0.6f, 1.6f);
        }
    }

    /**
     * Builds a single figure on column-based offsets. The body, head, arms and legs all hang
     * directly from the burned node.
     */
    public static FleshModels.Part burned() {
        FleshModels.Part root = root();
        FleshModels.Part burned = root.child("burned", 0f, 24f, 0f);
        FleshModels.Part body = burned.child("body", 0f, -32.5f, -1.8f,
            0.2f, 0f, -0.1f);
        burnBox(body, 0, -4f, -0.5f, -1.8f, 8f, 4.5f, 4f);
        burnBox(body, 0, -3.5f, 3.4f, -1.4f, 7f, 4f, 3.8f);
        burnBox(body, 1, -1.4f, 6.4f, -0.4f, 2.8f, 5.3f, 2.7f);
        burnBox(body, 0, -2.7f, 11f, -0.7f, 5.4f, 3f, 3.4f);
        burnBox(body, 1, -2.9f, 1.2f, -2f, 5.8f, 5.8f, 0.5f);
        for (int side : new int[]{-1, 1}) {
            for (int r = 0; r < 4; r++) {
                FleshModels.Part rib = body.child("rib" + side + "_" + r,
                    side * 2.6f, 1.7f + r * 1.4f, -1.9f, 0f, -side * 0.2f,
                    side * 0.12f);
                // For side -1 the rib box spans 0..2.2, and for side 1 it spans -2.2..0. From a
                // child at x ±2.6, both ribs therefore reach toward the middle.
                burnBox(rib, 2, side < 0 ? 0f : -2.2f, -0.25f, -0.4f,
                    2.2f, 0.5f, 0.8f);
                burnBox(rib, 0, side < 0 ? -0.5f : -0.4f, -0.4f, -0.2f,
                    0.9f, 0.8f, 2.1f);
            }
        }
        // This thin strip sits at x -0.3..0.3, between the two rib rows.
        burnBox(body, 2, -0.3f, 0.8f, -2.35f, 0.6f, 4.8f, 0.7f);
        for (int i = 0; i < 4; i++) {
            // There are four plates at z 2.5, stepping 2.3 along y.
            burnBox(body.child("backplate" + i, 0.3f, 1f + i * 2.3f, 2.5f,
                0.1f, 0f, 0f), 0, -1.3f, -0.6f, -0.6f, 2.6f, 1.5f, 1.2f);
        }
        FleshModels.Part neck = body.child("neck", 0.15f, -3.2f, -0.7f,
            0.25f, 0f, -0.17f);
        burnBox(neck, 2, -0.8f, -1f, -0.7f, 1.6f, 4.5f, 1.4f);
        burnBox(neck, 0, -1.1f, -0.6f, 0f, 2.2f, 3.3f, 1.1f);
        // The head hangs from burned rather than from neck, so its offset and angles are given in
        // burned's frame.
        FleshModels.Part head = burned.child("head", 0.8f, -35.8f, -4.5f,
            -0.12f, 0.08f, -0.3f);
        burnBox(head, 0, -2.7f, -7.8f, -1.8f, 5.4f, 5f, 4.5f);
        burnBox(head, 0, -2f, -8.8f, -1.3f, 4f, 1.5f, 3.5f);
        burnBox(head, 1, -2.25f, -4.8f, -2.05f, 4.5f, 5.2f, 0.7f);
        FleshModels.Part mask = head.child("ashMask", -0.65f, -5.9f, -2.1f,
            0f, 0.1f, -0.1f);
        burnBox(mask, 2, -1.3f, -1.5f, -0.3f, 2.6f, 3.5f, 0.8f);
        burnBox(mask, 0, -1.4f, -0.2f, -0.5f, 2.8f, 0.5f, 0.35f);
        burnBox(mask, 2, -0.3f, 1.4f, -0.4f, 0.6f, 1.3f, 0.65f);
        FleshModels.Part crack = head.child("splitCrust", 1.7f, -4.1f, -1.9f,
            0f, 0.25f, 0.2f);
        burnBox(crack, 0, -0.7f, -2.8f, -0.4f, 1.4f, 5f, 0.9f);
        FleshModels.Part ear = head.child("ear", 2.6f, -5f, 0.4f,
            0f, -0.15f, 0.14f);
        burnBox(ear, 0, 0f, -1.8f, -0.6f, 1.5f, 3.8f, 1.3f);
        burnBox(ear, 1, 0.6f, -1.2f, -0.75f, 0.6f, 2.5f, 0.25f);
        burnBox(ear, 2, 0.8f, -1.3f, -0.85f, 0.3f, 2.7f, 0.25f);
        FleshModels.Part jaw = head.child("jaw", -0.1f, -0.3f, -1.6f,
            0.27f, 0f, -0.22f);
        burnBox(jaw, 2, -1.8f, 1.3f, -0.8f, 3.6f, 0.7f, 2.2f);
        for (int side : new int[]{-1, 1}) {
            burnBox(jaw, 0, side < 0 ? -1.9f : 1.4f, -0.9f, -0.6f,
                0.5f, 2.9f, 1.6f);
        }
        // Teeth start at -1.3 and step 0.75, so the last one spans 0.95..1.25.
        for (int tooth = 0; tooth < 4; tooth++) {
            burnBox(jaw, 2, -1.3f + tooth * 0.75f, 0.45f, -0.8f,
                0.3f, 0.9f, 0.4f);
        }
        for (int side : new int[]{-1, 1}) {
            // Side -1 is named right and side 1 left. The two arms take different angles, so the
            // pose is not mirrored.
            String name = side < 0 ? "right" : "left";
            FleshModels.Part arm = burned.child(name + "Arm", side * 4.6f, -32.2f, -0.2f,
                side < 0 ? 0.1f : -0.12f, 0f, side * (side < 0 ? 0.05f : 0.21f));
            burnBox(arm, 0, -1.4f, -0.8f, -1.2f, 2.8f, 4.4f, 2.4f);
            burnBox(arm, 0, -0.85f, 3f, -0.85f, 1.7f, 9.8f, 1.7f);
            burnBox(arm, 2, -0.25f, 4.5f, -0.95f, 0.5f, 6f, 0.4f);
            // Upper-arm boxes reach 3 + 9.8 = 12.8, so the forearm starting at 12.4 overlaps them.
            FleshModels.Part forearm = arm.child("forearm", 0f, 12.4f, 0f,
                side < 0 ? 0.15f : -0.3f, 0f, 0f);
            burnBox(forearm, 0, -0.95f, 0f, -0.8f, 1.9f, 7f, 1.6f);
            burnBox(forearm, 1, -0.7f, 6.5f, -0.55f, 1.4f, 5.8f, 1.1f);
            burnBox(forearm, 0, -1.4f, 11.5f, -0.9f, 2.8f, 2.1f, 1.8f);
            for (int finger = 0; finger < 4; finger++) {
                // The middle two fingers are 5.1 long and the outer two 3.7. Fingers sit at x
                // -1.05, -0.35, 0.35 and 1.05, and spread by (finger - 1.5) × 0.1, giving -0.15 to
                // 0.15. Each claw starts at its finger's length.
                float length = 3.7f + (finger == 1 || finger == 2 ? 1.4f : 0f);
                FleshModels.Part digit = forearm.child("finger" + finger,
                    -1.05f + finger * 0.7f, 13f, -0.2f,
                    0.2f, 0f, (finger - 1.5f) * 0.1f);
                burnBox(digit, 0, -0.23f, 0f, -0.23f, 0.46f, length, 0.46f);
                FleshModels.Part claw = digit.child("tip", 0f, length, 0f, -0.5f, 0f, 0f);
                burnBox(claw, 2, -0.16f, 0f, -0.17f, 0.32f, 1.2f, 0.34f);
            }
            // Legs hang from burned rather than from body, at y -19.5. The shin starts 10 down and
            // the foot 9.3 below that.
            FleshModels.Part leg = burned.child(name + "Leg", side * 1.7f, -19.5f, 0.1f,
                side < 0 ? 0.03f : -0.04f, 0f, 0f);
            burnBox(leg, 0, -1.2f, 0f, -1f, 2.4f, 5.2f, 2f);
            burnBox(leg, 1, -0.8f, 4.6f, -0.8f, 1.6f, 5.8f, 1.6f);
            FleshModels.Part shin = leg.child("shin", 0f, 10f, 0f, 0.03f, 0f, 0f);
            burnBox(shin, 2, -0.65f, 0f, -0.7f, 1.3f, 1.4f, 1.4f);
            burnBox(shin, 0, -0.65f, 1.1f, -0.65f, 1.3f, 8.2f, 1.3f);
            FleshModels.Part foot = shin.child("foot", 0f, 9.3f, 0f);
            burnBox(foot, 0, -1.1f, 0f, -2.6f, 2.2f, 0.7f, 3.5f);
        }
        return root;
    }

    /**
     * Builds a second figure on the 2-by-2 offsets. Arms and head chain from the body, while the
     * legs hang from echo.
     */
    public static FleshModels.Part echo() {
        FleshModels.Part root = root();
        FleshModels.Part echo = root.child("echo", 0f, 24f, 0f);
        FleshModels.Part body = echo.child("body", 0f, -13f, 0f,
            0.18f, 0f, 0.07f);
        echoBox(body, 0, -3.7f, -11f, -2f, 7.4f, 10f, 4f);
        echoBox(body, 1, -2.8f, -2.2f, -1.6f, 5.6f, 3.5f, 3.3f);
        echoBox(body, 2, -1f, -10f, -2.1f, 2f, 8.5f, 0.5f);
        for (int side : new int[]{-1, 1}) {
            for (int r = 0; r < 4; r++) {
                FleshModels.Part rib = body.child("rib" + side + "_" + r,
                    side * 2f, -9f + r * 1.9f, -2.3f,
                    0f, 0f, side * 0.22f);
                echoBox(rib, 1, -1.4f, -0.45f, -0.3f, 2.8f, 0.9f, 0.7f);
            }
        }
        FleshModels.Part neck = body.child("neck", 0.6f, -10f, 0f,
            0.06f, 0.08f, -0.2f);
        echoBox(neck, 0, -1.2f, -3f, -1.1f, 2.4f, 3.3f, 2.2f);
        FleshModels.Part head = neck.child("head", 0f, -3f, -0.4f,
            0.12f, 0f, -0.13f);
        // The head is two side blocks with a thin column-2 block between them, centred near x
        // -0.6..0.15.
        echoBox(head, 0, -3.6f, -6.6f, -2.8f, 3f, 6.1f, 5.6f);
        echoBox(head, 0, 0.15f, -6f, -2.6f, 3.1f, 5.5f, 5.4f);
        echoBox(head, 2, -0.6f, -6f, -2.9f, 0.75f, 6.2f, 4.8f);
        for (int side : new int[]{-1, 1}) {
            // Side 1 gets an extra 0.4 in y on both features, so the two sides do not line up.
            echoBox(head, 2, side < 0 ? -3f : -0f, -4.8f + (side > 0 ? 0.4f : 0f),
                -2.95f, 2.7f, 1.2f, 0.35f);
            echoBox(head, 3, side < 0 ? -2.5f : 1.3f, -4.5f + (side > 0 ? 0.4f : 0f),
                -3.15f, 0.5f, 0.4f, 0.25f);
        }
        FleshModels.Part jaw = head.child("jaw", 0.2f, -0.7f, 0.7f,
            0.25f, 0f, 0.1f);
        echoBox(jaw, 0, -2.9f, 0f, -3.5f, 5.8f, 2.2f, 5f);
        echoBox(jaw, 2, -2.3f, -0.1f, -3.6f, 4.6f, 0.35f, 3.8f);
        // Six teeth start at -2.1 and step 0.75, so the last spans 1.65..2.05, inside the jaw's
        // -2.9..2.9.
        for (int tooth = 0; tooth < 6; tooth++) {
            echoBox(jaw, 3, -2.1f + tooth * 0.75f, -0.6f, -3.3f,
                0.4f, 0.8f, 0.45f);
        }
        for (int side : new int[]{-1, 1}) {
            // Arms differ in thickness: side -1 uses half-width 1.7 and side 1 uses 1.25. Every
            // arm, forearm and stripe box below scales from this value.
            float width = side < 0 ? 1.7f : 1.25f;
            FleshModels.Part arm = body.child("arm" + side, side * 4.4f, -9f, 0f,
                -0.1f, 0f, -side * 0.16f);
            echoBox(arm, 0, -width, -0.8f, -width, width * 2f, 7.7f, width * 2f);
            echoBox(arm, 1, -width + 0.2f, 1.2f, -width - 0.15f,
                width * 1.6f, 3.5f, 0.45f);
            FleshModels.Part forearm = arm.child("forearm", 0f, 6.7f, 0f,
                -0.22f, 0f, side * 0.08f);
            // The forearm keeps a square cross-section at 0.8 of the arm's half-width.
            echoBox(forearm, 0, -width * 0.8f, 0f, -width * 0.8f,
                width * 1.6f, 8.2f, width * 1.6f);
            echoBox(forearm, 2, -0.25f, 1f, -width * 0.8f - 0.15f,
                0.5f, 5.4f, 0.35f);
            FleshModels.Part hand = forearm.child("hand", 0f, 8f, 0f,
                0.12f, 0f, 0f);
            echoBox(hand, 0, -1.6f, 0f, -0.8f, 3.2f, 2.9f, 1.6f);
            for (int finger = 0; finger < 3; finger++) {
                FleshModels.Part digit = hand.child("finger" + finger,
                    (finger - 1) * 1.05f, 2.4f, -0.05f,
                    0.25f + finger * 0.12f, 0f, (finger - 1) * 0.1f);
                // The three fingers sit at x -1.05, 0 and 1.05. Lengths grow 2.4, 2.8, 3.2 and
                // pitch grows 0.25, 0.37, 0.49 across them.
                float length = 2.4f + finger * 0.4f;
                echoBox(digit, 0, -0.35f, 0f, -0.35f, 0.7f, length, 0.7f);
                FleshModels.Part claw = digit.child("tip", 0f, length, 0f, -0.45f, 0f, 0f);
                echoBox(claw, 3, -0.2f, 0f, -0.25f, 0.4f, 1.1f, 0.5f);
            }
            // Legs hang from echo, not body, so the body's tilt does not feed into their offsets.
            // The shin starts 6.2 down and the foot 4.5 below it.
            FleshModels.Part leg = echo.child("leg" + side, side * 1.8f, -12f, 0.15f,
                0f, 0f, -side * 0.04f);
            echoBox(leg, 0, -1.45f, 0f, -1.5f, 2.9f, 6.6f, 3f);
            FleshModels.Part shin = leg.child("shin", 0f, 6.2f, 0f,
                0.12f, 0f, side * 0.06f);
            echoBox(shin, 0, -1.25f, 0f, -1.2f, 2.5f, 5.2f, 2.4f);
            FleshModels.Part foot = shin.child("foot", 0f, 4.5f, 0f, -0.08f, 0f, 0f);
            echoBox(foot, 0, -1.5f, 0f, -2.9f, 3f, 1.3f, 4.2f);
        }
        return root;
    }
}
