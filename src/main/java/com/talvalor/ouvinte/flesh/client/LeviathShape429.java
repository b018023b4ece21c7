/*
 * Rebuilds the "leviath" subtree of a model part tree: rebuild swaps the first child with that
 * name for a fresh part that keeps only its name and pose, build attaches a body with skull, jaw,
 * teeth, gills, eight chained segments and a tail, and the tree is then handed to
 * LeviathTeeth432.fix. All geometry goes through box, which splits large boxes into chunks and
 * turns a style constant into a pair of texture offsets. section, fang, sail and fin are shape
 * helpers built on box. Build runs in a fixed order because later steps depend on earlier ones,
 * such as the skull box shift and the segment chain.
 */
package com.talvalor.ouvinte.flesh.client;

public final class LeviathShape429 {
    /**
     * Style codes for box, each mapped there to a texture offset pair; for example, MEMBRANE maps
     * to (260, 4).
     */
    private static final int MEMBRANE = 1;
    private static final int MAW = 2;
    private static final int BONE = 3;
    private static final int SKIN = 4;
    private static final int PALE = 5;

    private LeviathShape429() {}

    /**
     * Only the first child named "leviath" is replaced, and only its name and six pose values
     * carry over, so its old children and boxes are dropped. If no child matches, the tree reaches
     * LeviathTeeth432.fix unchanged. The list is edited in place, so fix receives the same root
     * object.
     */
    public static FleshModels.Part rebuild(FleshModels.Part root) {
        for (int i = 0; i < root.children.size(); i++) {
            FleshModels.Part child = root.children.get(i);
            if (child.name.equals("leviath")) {
                FleshModels.Part rebuilt = new FleshModels.Part(child.name, child.pose[0], child.pose[1],
                        child.pose[2], child.pose[3], child.pose[4], child.pose[5]);
                build(rebuilt);
                root.children.set(i, rebuilt);
                break;
            }
        }
        return LeviathTeeth432.fix(root);
    }

    private static FleshModels.Part part(FleshModels.Part parent, String name, float x, float y, float z) {
        return parent.child(name, x, y, z);
    }

    // Splits the box into chunks of at most 48 units per axis, textured by style.
    private static void box(FleshModels.Part part, int style, float x, float y, float z, float dx, float dy,
            float dz) {
        // For styles below 4, bit 0 picks source and bit 1 picks slice; from style 4 up, source is
        // fixed at 516. So MEMBRANE gives (260, 4), MAW (4, 260), BONE (260, 260), SKIN (516, 4)
        // and PALE (516, 260).
        int source = style < 4 ? (4 + (style % 2) * 256) : 516;
        int slice = style < 4 ? (4 + (style / 2) * 256) : (4 + (style - 4) * 256);
        // A dx of 100 yields chunks at cx 0, 48 and 96 with widths 48, 48 and 4; a size of zero or
        // less on any axis adds no box.
        for (float cx = 0.0F; cx < dx; cx += 48.0F) {
            for (float cy = 0.0F; cy < dy; cy += 48.0F) {
                for (float cz = 0.0F; cz < dz; cz += 48.0F) {
                    part.box(source, slice, x + cx, y + cy, z + cz, Math.min(48.0F, dx - cx),
                            Math.min(48.0F, dy - cy), Math.min(48.0F, dz - cz));
                }
            }
        }
    }

    private static void section(FleshModels.Part part, float width, float height, float z, float length,
            boolean spine) {
        // Three boxes of equal length, centred on x and y, shrink in width (1, 0.83 and 0.53 of
        // width) while growing in height (0.56, 0.86 and 1.0 of height), giving a rounded
        // cross-section.
        box(part, SKIN, -width * 0.5F, -height * 0.28F, z, width, height * 0.56F, length);
        box(part, SKIN, -width * 0.415F, -height * 0.43F, z, width * 0.83F, height * 0.86F, length);
        box(part, SKIN, -width * 0.265F, -height * 0.5F, z, width * 0.53F, height, length);
        // The spine strip spans y from 0.34 of height to 0.2 past half of it and is inset 0.2 at
        // both z ends; for the tail's height of 8 that is y 2.72 to 4.2.
        if (spine) {
            box(part, PALE, -width * 0.29F, height * 0.34F, z + 0.2F, width * 0.58F, height * 0.16F + 0.2F,
                    length - 0.4F);
        }
    }

    private static void fang(FleshModels.Part parent, String name, float x, float y, float z, float length,
            float width, boolean lower) {
        // Each tooth is its own child part; LeviathTeeth432.fix later clears the boxes and resets
        // the pose of the upper, lower and inner teeth built here.
        FleshModels.Part tooth = parent.child(name, x, y, z, lower ? -0.13F : 0.13F, 0.0F, x < 0.0F ? -0.08F : 0.08F);
        float direction = lower ? -1 : 1;
        // The three stacked boxes narrow by 31% per step (width 2 gives 2, 1.38 and 0.76), and
        // each is 0.15 longer than a third so they overlap. Lower teeth stack toward negative y,
        // the others toward positive y.
        for (int i = 0; i < 3; i++) {
            float taper = width * (1.0F - i * 0.31F);
            box(tooth, BONE, -taper / 2.0F, direction < 0.0F ? -(i + 1) * length / 3.0F : i * length / 3.0F,
                    -taper * 0.42F - i * 0.22F, taper, length / 3.0F + 0.15F, taper * 0.84F);
        }
    }

    private static void build(FleshModels.Part root) {
        FleshModels.Part body = part(root, "body", 0.0F, -46.4F, 0.0F);
        FleshModels.Part skull = part(body, "skull", 0.0F, -7.0F, 0.0F);
        // The four skull sections step toward negative z and shrink; their z ranges (-7 to 20, -23
        // to -2, -37 to -19, -47 to -33) overlap one another.
        section(skull, 46.0F, 27.0F, -7.0F, 27.0F, false);
        section(skull, 43.0F, 24.0F, -23.0F, 21.0F, false);
        section(skull, 35.0F, 18.0F, -37.0F, 18.0F, false);
        section(skull, 24.0F, 13.0F, -47.0F, 14.0F, false);
        // Lifts every box already on the skull by 9 in y. At this point that means only the
        // section boxes, so the maw boxes added below keep their given positions; moving this loop
        // later would shift them too.
        for (int i = 0; i < skull.boxes.size(); i++) {
            FleshModels.Box source = skull.boxes.get(i);
            skull.boxes.set(i, new FleshModels.Box(source.u(), source.v(), source.x(), source.y() - 9.0F,
                    source.z(), source.dx(), source.dy(), source.dz()));
        }
        box(skull, MAW, -18.0F, 5.0F, -35.0F, 36.0F, 2.0F, 43.0F);
        box(skull, MAW, -11.0F, 3.0F, -46.0F, 22.0F, 3.0F, 13.0F);
        box(skull, MAW, -17.0F, 5.0F, 7.0F, 34.0F, 20.0F, 2.5F);
        // Five crown plates run from z -39 to 1 in steps of 10. Each sits 0.9 higher and is 3.1
        // wider than the last, giving widths 12, 15.1, 18.2, 21.3 and 24.4.
        for (int i = 0; i < 5; i++) {
            float width = 12.0F + i * 3.1F;
            FleshModels.Part crest = skull.child("crown" + i, 0.0F, -15.0F - i * 0.9F, -39 + i * 10, -0.025F, 0.0F, 0.0F);
            box(crest, PALE, -width / 2.0F, -3.0F, 0.0F, width, 3.5F, 11.0F);
            box(crest, SKIN, -width * 0.28F, -4.6F, 1.0F, width * 0.56F, 1.8F, 9.0F);
        }

        // Each feature is built once per side: side multiplies the x offsets and the y and z
        // rotations to mirror it. For side -1 the boxes start at negative x so they grow outward
        // from the pivot. Names carry the sign, as in "eye-1" and "eye1".
        for (int side : new int[] {-1, 1}) {
            FleshModels.Part eye = skull.child("eye" + side, side * 21, -11.0F, -15.0F, 0.0F, side * 0.15F,
                    side * 0.05F);
            box(eye, MAW, side < 0 ? -1.3F : 0.0F, -3.0F, -5.0F, 1.3F, 5.5F, 9.0F);
            box(eye, PALE, side < 0 ? -1.6F : 1.25F, -1.05F, -2.0F, 0.4F, 1.5F, 3.0F);
            box(eye, SKIN, side < 0 ? -2.5F : -0.3F, -5.0F, -6.0F, 2.8F, 2.7F, 13.0F);

            FleshModels.Part brow = skull.child("brow" + side, side * 14, -17.0F, -18.0F, -0.05F, side * 0.12F,
                    -side * 0.15F);
            box(brow, PALE, side < 0 ? -7 : 0, -3.0F, -4.0F, 7.0F, 4.0F, 26.0F);

            FleshModels.Part crest = skull.child("sweptCrest" + side, side * 10, -19.0F, 4.0F, 0.26F,
                    side * 0.1F, 0.0F);
            box(crest, SKIN, -4.0F, -3.0F, 0.0F, 8.0F, 6.0F, 15.0F);
            FleshModels.Part point = crest.child("tip", 0.0F, 0.0F, 12.0F, -0.3F, side * 0.18F, 0.0F);
            box(point, PALE, -2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 14.0F);
            box(point, BONE, -1.1F, -1.1F, 12.0F, 2.2F, 2.2F, 8.0F);

            // Two arms per side, one at y -12 and one at y 7, each built as a chain of grasp,
            // elbow and hook parts placed 17 and then 14 further along negative z.
            for (int i = 0; i < 2; i++) {
                FleshModels.Part claw = skull.child("grasp" + side + "_" + i, side * 18, i == 0 ? -12 : 7,
                        -11.0F, i == 0 ? -0.09F : 0.1F, -side * 0.45F, side * (i == 0 ? -0.17F : 0.14F));
                box(claw, SKIN, -4.0F, -3.4F, -19.0F, 8.0F, 6.8F, 24.0F);
                box(claw, PALE, -2.5F, -3.8F, -18.0F, 5.0F, 1.0F, 21.0F);
                FleshModels.Part wrist = claw.child("elbow", 0.0F, 0.0F, -17.0F, 0.0F, side * 0.16F, 0.0F);
                box(wrist, SKIN, -2.8F, -2.6F, -16.0F, 5.6F, 5.2F, 18.0F);
                box(wrist, PALE, -1.7F, -2.9F, -15.0F, 3.4F, 0.8F, 16.0F);
                FleshModels.Part hook = wrist.child("hook", 0.0F, 0.0F, -14.0F, 0.0F, side * 0.28F, 0.0F);
                box(hook, PALE, -1.8F, -1.9F, -12.0F, 3.6F, 3.8F, 14.0F);
                box(hook, BONE, -0.8F, -0.9F, -17.0F, 1.6F, 1.8F, 7.0F);
            }

            box(skull.child("cheek" + side, side * 18, 4.0F, 4.0F, 0.07F, side * 0.2F, 0.0F), MEMBRANE,
                    side < 0 ? -2.5F : 0.0F, 0.0F, -5.0F, 2.5F, 16.0F, 12.0F);
        }

        // The lower jaw hangs from body rather than skull, so the skull's pose does not carry it.
        FleshModels.Part lowerJaw = body.child("jaw", 0.0F, 8.0F, 10.0F, 0.04F, 0.0F, 0.0F);
        box(lowerJaw, SKIN, -20.0F, 0.0F, -38.0F, 40.0F, 6.0F, 42.0F);
        box(lowerJaw, SKIN, -16.0F, -0.5F, -52.0F, 32.0F, 5.5F, 18.0F);
        box(lowerJaw, PALE, -10.0F, 0.0F, -60.0F, 20.0F, 4.5F, 12.0F);
        box(lowerJaw, PALE, -13.0F, 5.0F, -36.0F, 26.0F, 4.0F, 35.0F);
        box(lowerJaw, MAW, -16.0F, -1.2F, -51.0F, 32.0F, 1.3F, 52.0F);
        box(lowerJaw, MAW, -9.0F, -1.1F, -58.0F, 18.0F, 1.3F, 9.0F);
        box(lowerJaw, MEMBRANE, -7.0F, -2.1F, -33.0F, 14.0F, 1.1F, 33.0F);
        box(lowerJaw, MAW, -3.0F, -2.5F, -38.0F, 6.0F, 0.6F, 29.0F);
        // Ten tooth positions per side run from z -43 in steps of 5.1. x widens from 9 and 12.4 at
        // the front through 15, 16.4 and 17.8 to 19 from index 5 on, and length swings around 8.8
        // by up to 1.7.
        for (int side : new int[] {-1, 1}) {
            for (int i = 0; i < 10; i++) {
                float z = -43.0F + i * 5.1F;
                float x = side * (i < 2 ? 9.0F + i * 3.4F : i < 5 ? 15.0F + (i - 2) * 1.4F : 19.0F);
                float length = 8.8F + (float) Math.sin(i * 0.6F + 1.0F) * 1.7F;
                // Names end in "_" plus the index, which LeviathTeeth432.fix parses back out.
                fang(skull, "upper" + side + "_" + i, x, 4.0F, z, length, 2.0F, false);
                fang(lowerJaw, "lower" + side + "_" + i, x * 0.91F, -1.0F, z - 10.0F, length * 0.8F, 1.6F,
                        true);
                // Inner teeth appear only at indices 2, 4, 6 and 8, four per side.
                if (i % 2 == 0 && i > 0) {
                    fang(skull, "inner" + side + "_" + i, x * 0.7F, 4.0F, z + 1.5F, length * 0.58F, 1.25F, false);
                }
            }
        }

        for (int side : new int[] {-1, 1}) {
            for (int i = 0; i < 5; i++) {
                // Five gill parts per side sit at x ±21.5 (0.1 less per step) and step back 4.7 in
                // z from 8.
                FleshModels.Part gill = body.child("gill" + side + "_" + i, side * (21.5F - i * 0.1F), -1.0F,
                        8.0F + i * 4.7F, -0.08F, side * 0.1F, side * 0.08F);
                box(gill, MAW, side < 0 ? -1.4F : 0.0F, -9.0F, 0.0F, 1.4F, 22.0F, 2.5F);
                box(gill, SKIN, side < 0 ? -3 : 0, -11.0F, 1.5F, 3.0F, 24.0F, 3.5F);
                box(gill, PALE, side < 0 ? -3.25F : 2.8F, -10.0F, 2.0F, 0.45F, 2.2F, 3.0F);
            }
        }

        // Widths and heights peak at segment 1 and taper toward the tail.
        float[] widths = {42.0F, 46.0F, 42.0F, 35.0F, 27.0F, 20.0F, 12.0F, 6.5F};
        float[] heights = {38.0F, 43.0F, 40.0F, 34.0F, 27.0F, 20.0F, 12.0F, 7.0F};
        FleshModels.Part parent = body;
        for (int i = 0; i < 8; i++) {
            // Each segment is a child of the previous one, placed at z 19 for the first and 30
            // after that. Since each section starts at -3 and is 36 long, neighbouring segments
            // overlap by 6.
            FleshModels.Part segment = part(parent, "segment" + i, 0.0F, 0.0F, i == 0 ? 19 : 30);
            section(segment, widths[i], heights[i], -3.0F, 36.0F, true);
            // Side plates, three per side at z 0, 10 and 20, exist only on segments 0 to 5.
            if (i < 6) {
                for (int side : new int[] {-1, 1}) {
                    for (int plate = 0; plate < 3; plate++) {
                        FleshModels.Part part = segment.child("plate" + side + "_" + plate, side * widths[i] * 0.43F,
                                heights[i] * 0.12F, plate * 10, 0.0F, side * 0.09F, side * 0.13F);
                        box(part, SKIN, side < 0 ? -1.8F : 0.0F, -heights[i] * 0.19F, 0.0F, 1.8F,
                                heights[i] * 0.4F, 8.2F);
                        box(part, PALE, side < 0 ? -2.0F : 1.6F, heights[i] * 0.16F, 1.0F, 0.5F, 1.2F, 5.5F);
                    }
                }
            }
            FleshModels.Part dorsal = part(segment, "dorsal", 0.0F, -heights[i] * 0.46F, 0.0F);
            // Sail height is 11 on segments 0 to 4, except 18 on segment 1, and 6 on segments 5 to
            // 7.
            sail(dorsal, i < 5 ? (11 + (i == 1 ? 7 : 0)) : 6, 32.0F);
            // Only segments 0 and 3 get a pair of fins; the front pair is larger (span 39 and
            // depth 29, against 25 and 22).
            if (i == 0 || i == 3) {
                for (int side : new int[] {-1, 1}) {
                    fin(segment, "fin" + side, side, widths[i] * 0.43F, 2.0F, 5.0F, i == 0 ? 39 : 25,
                            i == 0 ? 29 : 22);
                }
            }
            // Advancing parent is what chains the segments and leaves the tail attached to segment
            // 7.
            parent = segment;
        }

        FleshModels.Part tail = part(parent, "tail", 0.0F, 0.0F, 30.0F);
        section(tail, 6.0F, 8.0F, -2.0F, 22.0F, true);
        for (int side : new int[] {-1, 1}) {
            FleshModels.Part lobe = tail.child("lobe" + side, 0.0F, side * 2, 14.0F, side * 0.36F, 0.0F, 0.0F);
            // Each lobe has 7 rows stepping 4.3 outward in y and 3.1 along z. Their z depth
            // shrinks from 17 down to 17 × 0.34 = 5.78 on the last row.
            for (int i = 0; i < 7; i++) {
                float t = i / 6.0F;
                float y = side * (i + 1) * 4.3F;
                float z = i * 3.1F;
                float taper = 17.0F * (1.0F - t * 0.66F);
                box(lobe, MEMBRANE, -1.3F, side < 0 ? y : y - 5.0F, z, 2.6F, 5.6F, taper);
                box(lobe, SKIN, -1.5F, (side < 0 ? y : y - 2.0F) - 0.03F, z - 0.06F, 3.0F, 2.3F,
                        taper * 0.85F + 0.06F);
            }
        }
    }

    private static void sail(FleshModels.Part part, float height, float depth) {
        for (int i = 0; i < 6; i++) {
            // Six slices along z follow a sine hump: h is 0.48 of height at slices 0 and 5 and
            // about 0.975 at slices 2 and 3, so a height of 11 gives about 5.3 at the ends and
            // 10.7 in the middle. Each slice is 1 longer than its step and overlaps the next.
            float h = height * (0.48F + 0.52F * (float) Math.sin(i / 5.0F * Math.PI));
            box(part, MEMBRANE, -1.0F, -h, i * depth / 6.0F, 2.0F, h + 2.0F, depth / 6.0F + 1.0F);
            box(part, SKIN, -1.5F, -h - 1.0F, i * depth / 6.0F - 0.03F, 3.0F, 2.4F,
                    depth / 6.0F + 1.06F);
        }
    }

    private static void fin(FleshModels.Part root, String name, int side, float x, float y, float z,
            float span, float depth) {
        FleshModels.Part fin = root.child(name, side * x, y, z, -0.06F, -side * 0.16F, side * 0.14F);
        // Eight strips run outward along x, each span/8 + 0.5 long, so neighbours overlap by 0.5.
        // As t goes from 0 to 1, a strip's z depth falls to 0.16 of depth and its start sweeps
        // back by up to 0.8 of depth. For span 39 the strips are 5.375 long and start every 4.875.
        for (int i = 0; i < 8; i++) {
            float t = i / 7.0F;
            float length = span / 8.0F + 0.5F;
            float height = depth * (1.0F - t * 0.84F);
            float sweep = depth * t * 0.8F;
            float x0 = side < 0 ? -(i + 1) * span / 8.0F : i * span / 8.0F;
            box(fin, MEMBRANE, x0, -1.05F + t * 0.4F, sweep, length, 2.1F - t * 0.7F, height);
            box(fin, SKIN, x0 - 0.03F, -1.6F + t * 0.4F, sweep - 0.06F, length + 0.06F,
                    2.8F - t, Math.max(1.4F, 3.8F - t * 2.3F) + 0.06F);
            // Pale ribs go on every other strip only, at i = 0, 2, 4 and 6.
            if (i % 2 == 0) {
                box(fin, PALE, x0 + 0.03F, -1.2F + t * 0.4F, sweep + 0.4F, 1.0F, 2.2F - t * 0.5F,
                        height * 0.88F);
            }
        }
    }
}
