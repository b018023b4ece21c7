/*
 * Builds one tree of model parts that holds six ocean creatures, each hung under the root at the
 * same offset (0, 24, 0). Every creature method adds boxes and child parts for a head, jaw, teeth
 * and fins. It then chains body segments so that each is a child of the one before, and ends in a
 * tail. The helpers shape whole features from boxes: stepped body sections, mirrored eyes,
 * tapering teeth, paddles and dorsal ridges. All boxes go through box, which turns a colour index
 * into texture atlas coordinates. specification puts the six creatures together, rescales the
 * leviathan body and runs the tree through three later passes.
 */
package com.talvalor.ouvinte.flesh.client;

/**
 * Block-model specification for the ocean creatures: worm, ray, titan, leviathan,
 * mosasaurus and megalodon.
 */
public final class OceanShape425 {
    /**
     * Colour indices for box: each picks its own texture tile. Values must stay in 0..9 to match
     * the atlas mapping in box.
     */
    private static final int SKIN = 0, MEMBRANE = 1, MAW = 2, BONE = 3, LEVI = 4,
            PALE = 5, MOSA = 6, MOSA_BELLY = 7, SHARK = 8, SHARK_BELLY = 9;

    /**
     * Adds one logical cuboid in colour c to root, starting at (x, y, z) with size (dx, dy, dz). A
     * size of zero or less on any axis adds nothing, because the loops never run.
     */
    private static void box(FleshModels.Part root, int c, float x, float y, float z,
            float dx, float dy, float dz) {
        // Tile origins are 4 plus multiples of 256. Traced: 0→(4,4), 1→(260,4), 2→(4,260),
        // 3→(260,260), 4→(516,4), 5→(516,260), 6→(4,516), 7→(4,772), 8→(516,516), 9→(516,772).
        int uAtlas = c < 4 ? 4 + (c % 2) * 256 : c < 6 ? 516 : c < 8 ? 4 : 516;
        // Each piece keeps the same u and v, so all pieces of a split cuboid sample the same tile.
        // For example, dx=100 yields widths 48, 48 and 4 at x offsets 0, 48 and 96.
        int vAtlas = c < 4 ? 4 + (c / 2) * 256 : c < 6 ? 4 + (c - 4) * 256 : 516 + (c % 2) * 256;
        // split large cuboids into pieces of at most 48 units per axis
        for (float ox = 0; ox < dx; ox += 48f)
            for (float oy = 0; oy < dy; oy += 48f) for (float oz = 0; oz < dz; oz += 48f)
                root.box(uAtlas, vAtlas, x + ox, y + oy, z + oz,
                        Math.min(48f, dx - ox), Math.min(48f, dy - oy), Math.min(48f, dz - oz));
    }

    /** Layered body core shared by the creatures. */
    private static void section(FleshModels.Part root, int skin, int belly, float w, float h, float l) {
        // Three nested cuboids make a stepped profile: the widest is shortest in height and
        // longest in length. The later ones are narrower but taller. Example w=30, h=25, l=22:
        // widths 30/24/15, heights 15/22/25, lengths 26/24/22 starting at z -2/-1/0.
        box(root, skin, -w * .5f, -h * .30f, -2, w, h * .60f, l + 4);
        box(root, skin, -w * .40f, -h * .44f, -1, w * .80f, h * .88f, l + 2);
        box(root, skin, -w * .25f, -h * .50f, 0, w * .50f, h, l);
        // A negative belly index skips the belly slab, which the skulls and some bodies use by
        // passing -1. The slab starts at 0.30h and is 0.20h+0.25 thick, so it overlaps the core's
        // lower edge.
        if (belly >= 0) box(root, belly, -w * .32f, h * .30f, 0, w * .64f, h * .20f + .25f, l);
    }

    /**
     * Shorthand for a positioned child with no rotation arguments. The creatures use it for body
     * parts, segments, tails and dorsal anchors.
     */
    private static FleshModels.Part at(FleshModels.Part parent, String name, float x, float y, float z) {
        return parent.child(name, x, y, z);
    }

    /**
     * Builds a tooth from three stacked boxes, each len/3 long plus 0.15 of overlap. Their width
     * narrows to 100%, 70% and 40% of width. The child part tilts by ±0.10 on its first rotation
     * axis.
     */
    private static void tooth(FleshModels.Part p, String name, float x, float y, float z,
            float len, boolean down, float width) {
        FleshModels.Part tooth = p.child(name, x, y, z, down ? -.10f : .10f, 0, 0);
        float s = down ? -1 : 1;
        for (int i = 0; i < 3; i++) {
            // With down set, segments stack toward negative y: for len 6 they start at -2, -4 and
            // -6. Otherwise they start at 0, 2 and 4.
            float yy = s < 0 ? -(i + 1) * len / 3f : i * len / 3f;
            float w = width * (1.0f - i * .30f);
            box(tooth, BONE, -w / 2, yy, -w * .45f, w, len / 3f + .15f, w * .90f);
        }
    }

    private static void eyes(FleshModels.Part head, int white, int pupil, float x, float y,
            float z, float size) {
        // Mirrors one eye to each side: the child sits at s*x and yaws by s*0.06. Its name is
        // "eye-1" or "eye1".
        for (int s : new int[]{-1, 1}) {
            FleshModels.Part eye = head.child("eye" + s, s * x, y, z, 0, s * .06f, 0);
            // Each eye has three layers: a socket in colour index 2, a thin pupil slab and a wider
            // strip in the white colour. Their x origins flip with s so they face outward.
            box(eye, 2, s < 0 ? -1.8f : 0, -size * .55f, -size, 1.8f, size * 1.1f, size * 2f);
            box(eye, pupil, s < 0 ? -2f : 1.5f, -size * .16f, -size * .25f, .5f, size * .32f, size * .5f);
            box(eye, white, s < 0 ? -2.4f : -.4f, -size * .72f, -size * 1.1f, 2.8f, size * .28f, size * 2.2f);
        }
    }

    private static void paddle(FleshModels.Part parent, String name, int side, float x, float y,
            float z, float length, float span, int skin, int finger, boolean tapered) {
        // Builds a fin out of 7 strips along x, mirrored by side. The child gets a fixed small
        // pitch and side-signed yaw and roll so both fins splay symmetrically.
        FleshModels.Part part = parent.child(name, side * x, y, z, -.04f, -side * .17f,
                side * .12f);
        int fingers = 7;
        for (int i = 0; i < fingers; i++) {
            float u = i / (float) fingers;
            // Each skin strip is 0.60 longer than its step and starts 0.30 early, so neighbours
            // overlap. With length 32 the step is about 4.57 and a strip about 5.17.
            float fingerLength = length / fingers + .60f;
            // Tapered strips shrink linearly from span to 0.16*span at u=1. Otherwise width
            // follows a sine bump: at u=0 it is about 0.54*span, near u=0.41 the full span, and at
            // the last strip about 0.46*span.
            float width = tapered ? span * (1.0f - u * .84f)
                    : span * (float) Math.sin((0.18f + 0.78f * u) * Math.PI);
            // The z offset shifts later strips back, so the trailing edge sweeps: by 0.70*span*u
            // when tapered, or by 0.25*span*u otherwise.
            float z0 = tapered ? span * u * .70f : span * u * .25f;
            box(part, skin, side < 0 ? -(i + 1) * length / fingers - .30f : i * length / fingers - .30f,
                    -1.8f + u, z0, fingerLength, 3.6f - u * 2.0f, width);
            // A thin contrasting stripe rides on each strip. Its width never drops below 1, even
            // where width-2 would.
            box(part, finger, side < 0 ? -(i + 1) * length / fingers : i * length / fingers,
                    1.55f - u, z0 + 1.0f, length / fingers, .35f,
                    Math.max(1.0f, width - 2.0f));
        }
    }

    private static void dorsal(FleshModels.Part parent, float height, float length, int color) {
        // A ridge of 6 steps, each length/6 long plus 1 of overlap. Height falls as
        // height*(1-0.85u), so the last step is about 29% of the first.
        for (int i = 0; i < 6; i++) {
            float u = i / 6.0f;
            float h = height * (1.0f - u * .85f);
            // The x origin -1.4+u and thickness 2.8-2u keep every step centred on x=0 while it
            // thins.
            box(parent, color, -1.4f + u, -h, i * length / 6.0f, 2.8f - u * 2.0f,
                    h + 1.0f, length / 6.0f + 1.0f);
        }
    }

    public static FleshModels.Part specification() {
        // All six creatures share the root and the same mount offset, so they overlap in model
        // space. Each is told apart only by its child name.
        FleshModels.Part root = new FleshModels.Part("root", 0, 0, 0, 0, 0, 0);
        worm(at(root, "ocean_worm", 0, 24, 0));
        ray(at(root, "abyssal_ray", 0, 24, 0));
        titan(at(root, "distant_titan", 0, 24, 0));

        FleshModels.Part levi = at(root, "leviath", 0, 24, 0);
        leviath(levi);
        // Widens and heightens the leviathan's first child by 1.20 on x and 1.16 on y, leaving z
        // untouched. That child is the body, since leviath adds it first.
        scale(levi.children.get(0), 1.20f, 1.16f);

        mosa(at(root, "mosasaurus", 0, 24, 0));
        shark(at(root, "megalodon", 0, 24, 0));
        // Post-processing runs in a fixed order: LeviathShape429.rebuild first, then
        // OceanMouth445.fix on its result, then OceanAnatomy446.fix.
        return OceanAnatomy446.fix(OceanMouth445.fix(LeviathShape429.rebuild(root)));
    }

    /**
     * Scales a part's first two pose entries and every box's x and y origin and size, then
     * recurses. The whole subtree stretches uniformly. For example, the body at y -40 moves to
     * about -46.4.
     */
    private static void scale(FleshModels.Part p, float x, float y) {
        p.pose[0] *= x;
        p.pose[1] *= y;
        for (int i = 0; i < p.boxes.size(); i++) {
            FleshModels.Box b = p.boxes.get(i);
            // Boxes are replaced with new Box values rather than changed in place. z and dz are
            // passed through unchanged.
            p.boxes.set(i, new FleshModels.Box(b.u(), b.v(), b.x() * x, b.y() * y, b.z(),
                    b.dx() * x, b.dy() * y, b.dz()));
        }
        for (FleshModels.Part c : p.children) scale(c, x, y);
    }

    private static void leviath(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -40, 0);
        FleshModels.Part skull = at(body, "skull", 0, -6, 0);
        section(skull, LEVI, -1, 30, 25, 22);
        box(skull, LEVI, -13, -10, -25, 26, 14, 28);
        box(skull, PALE, -10, -8, -40, 20, 10, 19);
        box(skull, LEVI, -5, -12, -25, 10, 4, 43);
        box(skull, PALE, -3, -14, -13, 6, 3, 30);
        box(skull, MAW, -11, 4, -32, 22, 2, 39);
        box(skull, MAW, -11, 4, 5, 22, 21, 2);
        eyes(skull, LEVI, PALE, 14, -4, -13, 4.5f);
        // Two grasping arms per side: branch 0 sits above (y -9) and branch 1 below (y 7). Each
        // arm is a three-link chain of horn, elbow and hook, so posing a parent carries its
        // children.
        for (int side : new int[]{-1, 1}) for (int branch = 0; branch < 2; branch++) {
            FleshModels.Part horn = skull.child("grasp" + side + "_" + branch,
                    side * 13, branch == 0 ? -9 : 7, -12, branch == 0 ? -.16f : .12f, side * .25f,
                    side * (branch == 0 ? -.13f : .13f));
            box(horn, LEVI, side < 0 ? -10 : 0, -3, -10, 10, 6, 16);
            FleshModels.Part joint = horn.child("elbow", side * 8, 0, -8, 0, side * .24f, 0);
            box(joint, PALE, side < 0 ? -6 : 0, -2.2f, -17, 6, 4.4f, 20);
            FleshModels.Part tip = joint.child("hook", side * 4, 0, -16, 0, -side * .75f, 0);
            box(tip, PALE, side < 0 ? -3 : 0, -1.5f, -12, 3, 3, 14);
            box(tip, BONE, side < 0 ? -1.5f : 0, -.8f, -19, 1.5f, 1.6f, 9);
        }
        for (int side : new int[]{-1, 1}) for (int slot = 0; slot < 5; slot++) {
            // Five gill slits per side, 4 apart in z starting at 8. They step 0.15 further out for
            // each slot.
            FleshModels.Part gill = body.child("gill" + side + "_" + slot, side * (14.5f + slot * .15f), -2, 8 + slot * 4, .05f,
                    side * .24f, side * .10f);
            box(gill, MAW, side < 0 ? -3 : 0, -10, 0, 3, 24, 1.4f);
            box(gill, PALE, side < 0 ? -7 : 0, -11, 1, 7, 3, 2);
            box(gill, LEVI, side < 0 ? -5 : 0, -7, 1.1f, 5, 21, 1.7f);
        }
        FleshModels.Part jaw = body.child("jaw", 0, 7, 6, .06f, 0, 0);
        box(jaw, LEVI, -12, 0, -35, 24, 5, 41);
        box(jaw, PALE, -9, 0, -47, 18, 4, 17);
        box(jaw, PALE, -8, 4, -30, 16, 4, 32);
        box(jaw, MAW, -9, -1, -41, 18, 1, 41);
        // Nine teeth per side. x is 8 for the first two, 10 for the next three and 12 for the
        // rest, and z advances 4.9 from -37. Upper teeth hang from the skull. The matching lower
        // tooth sits on the jaw at 0.9x and 5 further forward, and its length cycles 4.8/5.8/6.8
        // with i%3.
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 9; i++) {
            float x = side * (i < 2 ? 8 : i < 5 ? 10 : 12), z = -37 + i * 4.9f;
            tooth(skull, "upper" + side + "_" + i, x, 6, z, 5.5f + i % 3, false, 2.1f);
            tooth(jaw, "lower" + side + "_" + i, x * .9f, -1, z - 5, 4.8f + i % 3, true, 1.8f);
        }
        FleshModels.Part prev = body;
        // The two arrays must have equal length; their length sets the number of segments (8).
        float[] widths = {32, 38, 36, 31, 25, 18, 11, 6};
        float[] heights = {33, 38, 36, 31, 25, 18, 11, 7};
        for (int i = 0; i < widths.length; i++) {
            // Each segment is a child of the one before, so offsets add up. It starts 30 behind
            // its parent (19 for the first) while its section is 32 long, so adjacent segments
            // overlap.
            FleshModels.Part seg = at(prev, "segment" + i, 0, 0, i == 0 ? 19 : 30);
            section(seg, LEVI, PALE, widths[i], heights[i], 32);
            // Side plates, three per side, only on the first six segments.
            for (int side : new int[]{-1, 1}) for (int plate = 0; plate < 3 && i < 6; plate++) {
                FleshModels.Part bone = seg.child("plate" + side + "_" + plate,
                        side * widths[i] * .42f, -heights[i] * .17f, plate * 10, 0, side * .1f, side * .1f);
                box(bone, LEVI, side < 0 ? -2.5f : 0, -heights[i] * .22f, 0, 2.5f, heights[i] * .52f, 8.5f);
                box(bone, PALE, side < 0 ? -2.7f : 2.2f, heights[i] * .19f, 1, .5f, 2, 7);
            }
            // The dorsal height rises and falls: 8, 11, 14, 17, 14, 11 for segments 0 to 5, then 4
            // for the last two.
            dorsal(at(seg, "dorsal", 0, -heights[i] * .47f, 1), i < 6 ? 8 + (i < 3 ? i : 6 - i) * 3 : 4, 29, LEVI);
            // Fins only on segments 0 and 3; the front pair is longer (32 against 21).
            if (i == 0 || i == 3) for (int side : new int[]{-1, 1}) {
                paddle(seg, "fin" + side, side, widths[i] * .42f, 1, 8, i == 0 ? 32 : 21, 22, LEVI, PALE, true);
            }
            prev = seg;
        }
        FleshModels.Part tail = at(prev, "tail", 0, 0, 30);
        section(tail, LEVI, PALE, 5, 7, 20);
        // Six rising tail-fin steps, 4 apart in z. The upper lobe climbs 4 per step and the lower
        // one drops 2 per step.
        for (int i = 0; i < 6; i++) {
            box(tail, LEVI, -1.3f, -8 - i * 4, 12 + i * 4, 2.6f, 12 + i * 2, 8);
            box(tail, PALE, -1.1f, 2 + i * 2, 12 + i * 4, 2.2f, 8, 8);
        }
    }

    private static void mosa(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -36, 0);
        FleshModels.Part skull = at(body, "skull", 0, -6, 0);
        section(skull, MOSA, -1, 52, 34, 29);
        box(skull, MOSA, -22, -14, -24, 44, 24, 29);
        box(skull, MOSA, -17, -10, -47, 34, 18, 28);
        box(skull, MOSA, -11, -7, -64, 22, 13, 21);
        box(skull, MOSA_BELLY, -19, 7, -42, 38, 3, 63);
        box(skull, MAW, -17, 9, -51, 34, 2, 65);
        eyes(skull, MOSA, MOSA_BELLY, 25, -6, 0, 5);
        // Each side gets a brow crest child and a small maw-coloured notch added directly to the
        // skull.
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part crest = skull.child("brow" + side, side * 22, -12, -5, 0, side * .1f, -side * .12f);
            box(crest, MOSA, -4, -3, -8, 8, 5, 23);
            box(skull, MAW, side * 8 - 1, -7.4f, -57, 2, .6f, 3);
        }
        FleshModels.Part jaw = body.child("jaw", 0, 8, 21, .02f, 0, 0);
        box(jaw, MOSA, -23, 0, -51, 46, 8, 59);
        box(jaw, MOSA, -16, 0, -70, 32, 6, 25);
        box(jaw, MOSA_BELLY, -10, 0, -85, 20, 5, 20);
        box(jaw, MOSA_BELLY, -19, 7, -47, 38, 5, 48);
        box(jaw, MAW, -18, -1, -71, 36, 1.2f, 74);
        // Eleven teeth per side. x is 10/12/14 for i<3, 17 to 20.6 in steps of 1.2 for i<7, then
        // 22; z advances 7 from -59. Upper length is 5.5+(i%3)*1.3. Lower teeth sit at 0.93x and
        // 21 further forward.
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 11; i++) {
            float x = side * (i < 3 ? 10 + i * 2 : i < 7 ? 17 + (i - 3) * 1.2f : 22);
            float z = -59 + i * 7;
            tooth(skull, "upper" + side + "_" + i, x, 11, z, 5.5f + i % 3 * 1.3f, false, 2.6f);
            tooth(jaw, "lower" + side + "_" + i, x * .93f, -1, z - 21, 4.7f + i % 3, true, 2.3f);
        }
        FleshModels.Part prev = body;
        float[] widths = {58, 60, 52, 39, 25, 12};
        float[] heights = {43, 47, 42, 33, 23, 12};
        for (int i = 0; i < widths.length; i++) {
            FleshModels.Part seg = at(prev, "segment" + i, 0, 0, i == 0 ? 30 : 32);
            section(seg, MOSA, MOSA_BELLY, widths[i], heights[i], 35);
            // Three small ridge boxes along each segment's top, 11 apart in z.
            for (int fin = 0; fin < 3; fin++) {
                box(seg, MOSA, -5, -heights[i] * .50f - 1.4f, fin * 11, 10, 2.8f, 8);
            }
            // Flippers on segments 0 and 2 use the untapered sine profile.
            if (i == 0 || i == 2) for (int side : new int[]{-1, 1}) {
                paddle(seg, "flipper" + side, side, widths[i] * .42f, heights[i] * .15f, 8,
                        i == 0 ? 42 : 33, 29, MOSA, MOSA_BELLY, false);
            }
            prev = seg;
        }
        FleshModels.Part tail = at(prev, "tail", 0, 0, 34);
        section(tail, MOSA, MOSA_BELLY, 9, 12, 20);
        // Six tail steps, 6 apart in z. The upper blade thins by 0.4 and rises by 6 each step; the
        // lower blade drops 3 each step.
        for (int i = 0; i < 6; i++) {
            float w = 4 - i * .4f;
            box(tail, MOSA, -2 + i * .2f, -7 - i * 6, 13 + i * 6, w, 14 + i, 10);
            box(tail, MOSA_BELLY, -1.8f + i * .17f, 3 + i * 3, 13 + i * 6, 3.6f - i * .34f, 12, 10);
        }
    }

    private static void shark(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -32, 0);
        FleshModels.Part skull = at(body, "skull", 0, -2, -3);
        section(skull, SHARK, -1, 62, 48, 31);
        box(skull, SHARK, -25, -17, -20, 50, 30, 25);
        box(skull, SHARK, -18, -11, -34, 36, 20, 20);
        box(skull, SHARK, -10, -6, -43, 20, 12, 15);
        box(skull, SHARK_BELLY, -22, 12, -26, 44, 6, 35);
        box(skull, MAW, -20, 16, -25, 40, 2, 33);
        eyes(skull, SHARK, BONE, 28, -4, -10, 3.8f);
        // Five gills per side, 5 apart in z from 16. Unlike the leviathan, they step 0.15 inward.
        for (int side : new int[]{-1, 1}) for (int slot = 0; slot < 5; slot++) {
            FleshModels.Part gill = body.child("gill" + side + "_" + slot, side * (30 - slot * .15f), -1, 16 + slot * 5, 0,
                    side * .08f, side * .05f);
            box(gill, MAW, side < 0 ? -1.2f : 0, -16, 0, 1.2f, 29, 2);
            box(gill, SHARK, side < 0 ? -1.7f : 1, -16, 2, 2, 30, 1);
        }
        FleshModels.Part jaw = body.child("jaw", 0, 13, 14, .03f, 0, 0);
        box(jaw, SHARK_BELLY, -24, 0, -33, 48, 8, 40);
        box(jaw, SHARK_BELLY, -15, 0, -46, 30, 6, 18);
        box(jaw, MAW, -19, -1.5f, -34, 38, 1.5f, 37);
        // Two rows of teeth, 8 per side. x is 13+2.8i for i<3 and 23 after, and row 1 moves 2.1
        // toward the centre and 1.5 back in z. Second-row teeth are shorter and thinner. Lower
        // teeth sit at 0.94x and 14 further forward.
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 8; i++) {
            for (int row = 0; row < 2; row++) {
                float x = side * (i < 3 ? 13 + i * 2.8f : 23) - side * row * 2.1f, z = -29 + i * 5 + row * 1.5f;
                tooth(skull, "upper" + side + "_" + i + "_" + row, x, 17, z, 5.5f + i % 2 * 1.6f - row * 1.3f,
                        false, 3.8f - row * .8f);
                tooth(jaw, "lower" + side + "_" + i + "_" + row, x * .94f, -1, z - 14, 5 + i % 2 * 1.2f - row,
                        true, 3.4f - row * .6f);
            }
        }
        FleshModels.Part prev = body;
        float[] widths = {66, 60, 46, 29, 13};
        float[] heights = {54, 51, 41, 28, 15};
        for (int i = 0; i < widths.length; i++) {
            FleshModels.Part seg = at(prev, "segment" + i, 0, 0, i == 0 ? 30 : 32);
            section(seg, SHARK, SHARK_BELLY, widths[i], heights[i], 35);
            // Fins and dorsal only on segments 0 and 2. The front pair is far larger: a paddle 53
            // long with span 27 at z 5, and a dorsal 42 high.
            if (i == 0 || i == 2) for (int side : new int[]{-1, 1}) {
                paddle(seg, "flipper" + side, side, widths[i] * .42f, 7, i == 0 ? 5 : 13,
                        i == 0 ? 53 : 20, i == 0 ? 27 : 18, SHARK, SHARK_BELLY, true);
            }
            if (i == 0 || i == 2) {
                dorsal(at(seg, "dorsal", 0, -heights[i] * .47f, 1), i == 0 ? 42 : 13, i == 0 ? 34 : 20, SHARK);
            }
            prev = seg;
        }
        FleshModels.Part tail = at(prev, "tail", 0, 0, 31);
        section(tail, SHARK, SHARK_BELLY, 8, 13, 15);
        // Seven upper tail steps, but the lower lobe stops after five (i<5), which gives an uneven
        // fork.
        for (int i = 0; i < 7; i++) {
            float u = i / 7f;
            box(tail, SHARK, -2.3f + u, -9 - i * 7, 10 + i * 5, 4.6f - u * 2, 15, 9);
            if (i < 5) box(tail, SHARK_BELLY, -2 + u, 4 + i * 5, 10 + i * 5, 4 - u * 2, 13, 9);
        }
    }

    private static void worm(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -9, 0);
        FleshModels.Part head = at(body, "head", 0, 0, -4);
        section(head, SKIN, -1, 21, 17, 11);
        box(head, MAW, -6, -6, -4, 12, 12, 2);
        box(head, SKIN, -2.4f, -2.4f, -4.2f, 4.8f, 4.8f, 1);
        // Eight rasp teeth on a circle of radius 4, every 45°. Each is rotated by its own angle on
        // the third axis so it points outward.
        for (int i = 0; i < 8; i++) {
            float angle = (float) (Math.PI * i / 4.0);
            FleshModels.Part tooth = head.child("innerRasp" + i, (float) Math.cos(angle) * 4, (float) Math.sin(angle) * 4, -5,
                    0, 0, angle);
            box(tooth, BONE, -.8f, -.55f, -2, 1.6f, 1.1f, 3);
            box(tooth, MAW, -1.5f, -1.5f, 1, 3, 3, 1);
        }
        // Six mandibles on a circle of radius 5.8, every 60°, turned the same way as the rasp
        // teeth.
        for (int i = 0; i < 6; i++) {
            float angle = (float) (Math.PI * i / 3.0);
            FleshModels.Part mandible = head.child("oral" + i, (float) Math.cos(angle) * 5.8f, (float) Math.sin(angle) * 5.8f, -4,
                    0, 0, angle);
            box(mandible, MEMBRANE, -.8f, -2, -7, 6, 4, 9);
            box(mandible, SKIN, 3.5f, -1.4f, -11, 2.5f, 2.8f, 7);
            box(mandible, BONE, -.5f, -.6f, -8, 3.8f, 1.2f, 2);
        }
        FleshModels.Part prev = body;
        for (int i = 0; i < 8; i++) {
            // The segments shrink linearly: width 20 to 7.4 and height 15 to 5.9 across i=0..7.
            float width = 20 - i * 1.8f, height = 15 - i * 1.3f;
            FleshModels.Part seg = at(prev, "segment" + i, 0, 0, i == 0 ? 8 : 11);
            section(seg, SKIN, MEMBRANE, width, height, 12);
            for (int side : new int[]{-1, 1}) {
                FleshModels.Part feeler = seg.child("feeler" + side, side * width * .45f, 1, 4, 0, side * .2f,
                        side * .18f);
                box(feeler, MEMBRANE, side < 0 ? -6 : 0, -.7f, 0, 6, 1.4f, 6);
                box(feeler, SKIN, side < 0 ? -9 : 5, -.5f, 4, 4, 1, 8);
                // Extra feeler points only on the first four segments.
                if (i < 4) for (int point = 0; point < 3; point++) {
                    box(feeler, MEMBRANE, side < 0 ? -11 + point * .8f : 7 - point * .8f, -.35f, 3 + point * 2, 4, .7f, 1.4f);
                }
            }
            box(seg, MEMBRANE, -width * .3f, -height * .51f, 2, width * .6f, .7f, 1.2f);
            prev = seg;
        }
    }

    private static void ray(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -7, 0);
        section(body, SKIN, MEMBRANE, 21, 11, 26);
        box(body, MAW, -4, 4, -3, 8, .8f, 8);
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part cephalic = body.child("lobe" + side, side * 6, -1, 0, 0, side * .18f, 0);
            box(cephalic, SKIN, -2, -2, -13, 4, 4, 16);
            FleshModels.Part curl = cephalic.child("curl", 0, 0, -12, 0, -side * .6f, 0);
            box(curl, MEMBRANE, -1.4f, -1.5f, -8, 2.8f, 3, 10);
            box(body, MAW, side * 7 - 1.5f, -5.7f, -1, 3, 1.1f, 4);
            box(body, BONE, side * 7 - .4f, -6.1f, 0, .8f, .5f, 1.2f);
            FleshModels.Part wing = body.child("wing" + side, side * 8, 0, 8, 0, -side * .1f, side * .05f);
            // Seven wing strips 6.5 wide march outward. Each moves 1.9 forward and its chord
            // shrinks from 31 to 11.2, which sweeps the leading edge.
            for (int i = 0; i < 7; i++) {
                float u = i / 7.0f;
                float chord = 31 - i * 3.3f;
                box(wing, SKIN, side < 0 ? -(i + 1) * 6.5f : i * 6.5f, -1 + u * .4f, -3 - i * 1.9f,
                        7, 2 - u * .7f, chord);
                box(wing, MEMBRANE, side < 0 ? -(i + 1) * 6.5f : i * 6.5f, .8f, -1 - i * 1.9f,
                        6.6f, .5f, Math.max(2, 26 - i * 3.3f));
            }
            FleshModels.Part tip = wing.child("tip", side * 44, 0, -16, -.06f, side * .2f, side * .14f);
            box(tip, SKIN, side < 0 ? -12 : 0, -.4f, 0, 12, .8f, 6);
            box(tip, MEMBRANE, side < 0 ? -17 : 10, -.3f, -3, 7, .6f, 5);
            // Four small maw-coloured slots per side under the body, 3 apart in z.
            for (int slot = 0; slot < 4; slot++) {
                box(body, MAW, side < 0 ? -6 : 3, 4.8f, 5 + slot * 3, 3, .4f, 1);
            }
        }
        FleshModels.Part prev = body;
        // A five-link tail chain: 26 behind the body, then 12 per link. Thickness falls 0.6 per
        // link from 3.6 to 1.2, and a bone spike is added on link 3.
        for (int i = 0; i < 5; i++) {
            FleshModels.Part tail = at(prev, "tail" + i, 0, 0, i == 0 ? 26 : 12);
            float size = 3.6f - i * .6f;
            box(tail, SKIN, -size / 2, -size / 2, -1, size, size, 14);
            if (i == 3) box(tail, BONE, -.4f, -1.4f, 3, .8f, 1.6f, 10);
            prev = tail;
        }
    }

    private static void titan(FleshModels.Part root) {
        FleshModels.Part body = at(root, "body", 0, -64, 0);
        section(body, SKIN, -1, 79, 82, 38);
        box(body, SKIN, -31, -29, -37, 62, 53, 40);
        box(body, MEMBRANE, -25, 23, -29, 50, 12, 55);
        box(body, MAW, -26, 20, -35, 52, 3, 28);
        box(body, SKIN, -27, -34, -49, 54, 34, 23);
        box(body, SKIN, -19, -29, -61, 38, 27, 18);
        for (int i = 0; i < 7; i++) box(body, MEMBRANE, -23 + i * 7, 32, -22, 2.2f, 4, 39);
        box(body, MAW, -18, 16, -49, 36, 3, 18);
        box(body, MEMBRANE, -16, 19, -47, 32, 6, 22);
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part hood = body.child("hood" + side, side * 29, -12, -8, 0, side * .14f, -side * .10f);
            box(hood, SKIN, side < 0 ? -18 : 0, -25, -27, 18, 56, 43);
            box(hood, MEMBRANE, side < 0 ? -18.5f : 17.5f, -18, -7, 1, 34, 3);
            // Each side's large wing is a paddle attached to the body itself, not to the hood.
            paddle(body, "wing" + side, side, 37, 6, 20, 85, 44, SKIN, MEMBRANE, false);
            for (int slot = 0; slot < 3; slot++) {
                box(body, MEMBRANE, side < 0 ? -35 : 32, -13 + slot * 8, 8, 3, 4, 17);
            }
        }
        FleshModels.Part prev = body;
        for (int i = 0; i < 10; i++) {
            // Width falls 6.5 and height 7 per segment, from 70×77 to 11.5×14. Segments sit 50
            // apart with length 52, so each overlaps the next.
            float width = 70 - i * 6.5f, height = 77 - i * 7;
            FleshModels.Part seg = at(prev, "segment" + i, 0, 0, i == 0 ? 35 : 50);
            section(seg, SKIN, MEMBRANE, width, height, 52);
            // A sail on the first seven segments, shrinking 2.7 in height per segment.
            if (i < 7) dorsal(at(seg, "sail", 0, -height * .46f, 5), 24 - i * 2.7f, 37, SKIN);
            if (i == 3 || i == 6) for (int side : new int[]{-1, 1}) {
                paddle(seg, "fin" + side, side, width * .43f, 0, 12, i == 3 ? 51 : 32, 30, SKIN, MEMBRANE, false);
            }
            prev = seg;
        }
        for (int side : new int[]{-1, 1}) {
            // Two tapered paddles on the last segment form the tail. With x 0 they both start on
            // the centre line and spread only through their side-signed rotation.
            paddle(prev, "tail" + side, side, 0, 0, 42, 57, 26, SKIN, MEMBRANE, true);
        }
    }

    private OceanShape425() {}
}
