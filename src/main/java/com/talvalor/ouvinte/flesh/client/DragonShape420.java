/*
 * Builds the part tree of a skeletal dragon model and poses it by writing rotations, values and
 * visibility flags into a map keyed by slash-separated part paths. build attaches named parts
 * under "ossuary_dragon419/torso", and animate, death and phase reach those same names through
 * ROOT, so renaming a child in build means changing the matching path strings too. animate chooses
 * a pose from an integer action code, uses ageTicks for looping motion and tick for timed
 * sequences, and hands action 8 to death after the general pose. phase separately toggles the
 * heart, fracture and crown parts by a phase number and pulses the heart outside the death
 * sequence.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class DragonShape420 {
    /**
     * Must equal the two child names build creates, joined by a slash.
     */
    private static final String ROOT = "ossuary_dragon419/torso";
    /**
     * These numbers are only passed through as the int argument of CastleVisual419.box.
     */
    private static final int BONE = 9, SHADOW = 3, SOUL = 4, SHROUD = 10;

    // Adds a child part at the start point, rotated so that a box of the given thickness reaches the end point.
    private static void bone(FleshModels.Part parent, String name, int u, float x1, float y1, float z1, float x2, float y2, float z2, float thickness) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        // Length is the distance between the points; for side 1 the humerus from (0,0,0) to
        // (24,-5,-18) gives sqrt(576+25+324) ≈ 30.4.
        float len = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The x angle is acos of the vertical share of the direction, clamped to [-1, 1] because
        // rounding can push dy/len just outside acos's domain; the y angle is atan2(dx, dz). For
        // an end of (0,10,0) both angles are 0; for (0,0,10) the x angle is π/2 and the y angle 0.
        FleshModels.Part part = parent.child(name, x1, y1, z1, (float)Math.acos(Math.max(-1, Math.min(1, dy / len))), (float)Math.atan2(dx, dz), 0);
        // The box is centred on the part's local y axis and spans y from 0 to len, so the rotation
        // alone aims it.
        CastleVisual419.box(part, u, -thickness / 2, 0, -thickness / 2, thickness, len, thickness);
    }

    private static void joint(FleshModels.Part parent, float x, float y, float z, float size) {
        // Cube with edge size centred on (x, y, z), used to cover where bones meet.
        CastleVisual419.box(parent, BONE, x - size / 2, y - size / 2, z - size / 2, size, size, size);
    }

    // Fills a triangle in the x/z plane with thin strips, mirrored for the left side.
    private static void web(FleshModels.Part hand, int side, float x1, float y1, float x2, float y2, float x3, float y3) {
        // Scans columns of width 2 from the smallest to the largest x; the last column is narrowed
        // to end at lastX, so x from 1 to 24 gives columns at 1, 3, …, 23 with the last one 1
        // wide.
        float firstX = Math.min(x1, Math.min(x2, x3));
        float lastX = Math.max(x1, Math.max(x2, x3));
        float[] ax = {x1, x2, x3}, ay = {y1, y2, y3};
        for (float x = firstX; x < lastX; x += 2) {
            float width = Math.min(2, lastX - x);
            float sample = x + width * .5f;
            float top = Float.POSITIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < 3; i++) {
                int j = (i + 1) % 3;
                // Vertical edges are skipped to avoid dividing by zero, as are edges whose x range
                // does not cover the column's centre.
                if (ax[i] == ax[j] || sample < Math.min(ax[i], ax[j]) || sample > Math.max(ax[i], ax[j])) continue;
                // Linear interpolation along the edge; for web(elbow, side, 0,3, 23,-16, 23,24) at
                // sample 1 the two sloped edges give about 2.17 and 3.91, a span of 1.74.
                float py = ay[i] + (sample - ax[i]) / (ax[j] - ax[i]) * (ay[j] - ay[i]);
                top = Math.min(top, py);
                bottom = Math.max(bottom, py);
            }
            // A column hit by fewer than two edges keeps top at +∞ or equal to bottom, so its span
            // is negative or zero and nothing is drawn, as with slivers of .3 or less. For side <
            // 0 the column [x, x+width] is mirrored to [-x-width, -x], which is why callers pass
            // unsigned x.
            if (bottom - top > .3f) CastleVisual419.box(hand, SHROUD, side < 0 ? -x - width : x, .45f, top, width, .55f, bottom - top);
        }
    }

    private static void wing(FleshModels.Part root, int side) {
        // Each wing is a chain wing, elbow, hand, so rotating the shoulder in animate also carries
        // the elbow, hand, fingers and membranes; these child names must match the paths animate
        // and death build.
        FleshModels.Part listed = root.child("wing" + side, side * 14, -7, -17, 0, 0, side * -.1f);
        joint(listed, 0, 0, 0, 9);
        bone(listed, "humerus", BONE, 0, 0, 0, side * 24, -5, -18, 6);
        FleshModels.Part elbow = listed.child("elbow", side * 24, -5, -18, 0, side * .08f, 0);
        joint(elbow, 0, 0, 0, 7);
        bone(elbow, "radius", BONE, 0, -1, -1, side * 23, 1, -16, 4.5f);
        bone(elbow, "ulna", BONE, 0, 2, 2, side * 22, 4, -12, 3);
        FleshModels.Part hand = elbow.child("hand", side * 23, 1, -16, 0, 0, 0);
        joint(hand, 0, 0, 0, 6);
        bone(hand, "thumb", BONE, 0, 0, 0, side * 4, -10, -7, 3);
        bone(hand, "thumbHook", BONE, side * 4, -10, -7, side * 8, -8, -12, 1.8f);
        // Unsigned x/z tips of the four fingers; bone calls apply side directly, while web applies
        // it by mirroring.
        float[][] points = {{51, -15}, {55, 18}, {34, 46}, {3, 57}};
        for (int i = 0; i < 4; i++) {
            float x = points[i][0], z = points[i][1];
            FleshModels.Part finger = hand.child("finger" + i, 0, 0, 0);
            // Each finger bends at 59% of its tip's x and 57% of its z, and thickness tapers with
            // the finger index.
            bone(finger, "proximal", BONE, 0, 0, 0, side * x * .59f, 0, z * .57f, 3.5f - i * .3f);
            bone(finger, "distal", BONE, side * x * .59f, 0, z * .57f, side * x, -1, z, 2.3f - i * .23f);
            bone(finger, "tip", BONE, side * x, -1, z, side * (x + 3), 0, z + 3, 1.2f);
        }
        for (int i = 0; i < 3; i++) {
            float x1 = points[i][0], z1 = points[i][1], x2 = points[i + 1][0], z2 = points[i + 1][1];
            // The membrane between neighbouring fingers is split at 0.7 of their tips' midpoint
            // and drawn as two triangles fanning from (1,1); for fingers 0 and 1 that point is
            // (37.1, 1.05).
            float mx = (x1 + x2) * .35f, mz = (z1 + z2) * .35f;
            web(hand, side, 1, 1, x1 * .95f, z1 * .95f, mx, mz);
            web(hand, side, 1, 1, mx, mz, x2 * .95f, z2 * .95f);
        }
        // Membrane on the elbow part, then the flank membrane on the shoulder part, whose edge
        // from (1,4) to (38,32) the flankTendon bone roughly follows.
        web(elbow, side, 0, 3, 23, -16, 23, 24);
        web(listed, side, 1, 4, 24, -18, 38, 32);
        bone(listed, "flankTendon", BONE, 0, 1, 4, side * 38, 1, 32, 2.3f);
    }

    private static void limb(FleshModels.Part root, int side, boolean front) {
        // front selects foreleg or hind-leg dimensions; the initial x rotations here (-.12/.1
        // fore, -.36/.45 hind) equal the airborne values animate writes for the same paths.
        FleshModels.Part upper = root.child((front ? "foreleg" : "leg") + side, side * (front ? 13 : 12), front ? 7 : 9, front ? -17 : 18, front ? -.12f : -.36f, 0, side * .12f);
        joint(upper, 0, 0, 0, front ? 7 : 9);
        bone(upper, "upper", BONE, 0, 0, 0, side * 3, front ? 16 : 18, front ? 6 : -8, front ? 5.5f : 7);
        FleshModels.Part shin = upper.child("shin", side * 3, front ? 16 : 18, front ? 6 : -8, front ? .1f : .45f, 0, 0);
        joint(shin, 0, 0, 0, front ? 6 : 7);
        bone(shin, "tibia", BONE, -1, 0, 0, -1, 17, 2, 3.8f);
        bone(shin, "fibula", BONE, 2, 0, 1, 2, 17, 3, 2.2f);
        FleshModels.Part foot = shin.child("foot", 0, 17, 2, 0, 0, 0);
        CastleVisual419.box(foot, BONE, -5, -1, -5, 10, 4, 8);
        for (int i = 0; i < 3; i++) {
            // Toes sit at x -4, 0 and 4 and splay outward by 1.3 and then 1.45; the middle claw (i
            // == 1) reaches 2 units further forward.
            float x = (i - 1) * 4;
            bone(foot, "toe" + i, BONE, x, 1, -3, x * 1.3f, 1, -11, 2.6f);
            bone(foot, "claw" + i, BONE, x * 1.3f, 1, -11, x * 1.45f, 3, -16 + (i == 1 ? -2 : 0), 1.5f);
        }
        bone(foot, "heel", BONE, 0, 0, 3, 0, 3, 9, 2.2f);
    }

    private static void skull(FleshModels.Part root) {
        // The skull hangs under the neck's bend part; eyes and jaw are its children so death can
        // hide eye-1/eye1 and animate can open the jaw by path.
        FleshModels.Part head = root.child("skull", 0, -1, -16, -.08f, 0, 0);
        CastleVisual419.box(head, BONE, -11, -14, -12, 22, 4, 17);
        CastleVisual419.box(head, BONE, -9, -10, 1, 18, 13, 5);
        CastleVisual419.box(head, BONE, -3, -11, -16, 6, 10, 18);
        CastleVisual419.box(head, BONE, -7, -8, -24, 14, 4, 12);
        CastleVisual419.box(head, BONE, -5, -5, -34, 10, 4, 13);
        CastleVisual419.box(head, BONE, -7, -5, -35, 3, 7, 7);
        CastleVisual419.box(head, BONE, 4, -5, -35, 3, 7, 7);
        CastleVisual419.box(head, SHADOW, -4, -4, -33.5f, 8, 4, .6f);
        for (int side : new int[]{-1, 1}) {
            bone(head, "brow" + side, BONE, side * 4, -10, -17, side * 12, -12, -7, 4.8f);
            bone(head, "cheekFront" + side, BONE, side * 7, -3, -21, side * 14, 1, -10, 4.3f);
            bone(head, "cheekBack" + side, BONE, side * 14, 1, -10, side * 10, 1, 3, 4.5f);
            bone(head, "orbitalRear" + side, BONE, side * 10, -11, 1, side * 14, 1, -10, 3.8f);
            CastleVisual419.box(head, SHADOW, side < 0 ? -7.2f : 6.6f, -9, -12, .6f, 8, 11);
            FleshModels.Part eye = head.child("eye" + side, side * 7, -5, -8, 0, 0, 0);
            CastleVisual419.box(eye, SOUL, -.65f, -.7f, -1.5f, 1.3f, 1.4f, 3);
            FleshModels.Part horn = head.child("horn" + side, side * 8, -13, 1, 0, 0, 0);
            bone(horn, "base", BONE, 0, 0, 0, side * 5, -11, 10, 5);
            bone(horn, "sweep", BONE, side * 5, -11, 10, side * 8, -18, 22, 3.6f);
            bone(horn, "point", BONE, side * 8, -18, 22, side * 8, -23, 31, 1.7f);
            bone(head, "jawSpur" + side, BONE, side * 12, 1, 1, side * 18, 4, 12, 2.8f);
            for (int i = 0; i < 5; i++) {
                // Five fangs per side at z -30, -25.5, -21, -16.5 and -12; the first three sit at
                // x 5.5 and the rest at 7, and the second (i == 1) hangs to 6.5 instead of 4.2.
                float z = -30 + i * 4.5f, x = side * (i < 3 ? 5.5f : 7f), length = i == 1 ? 6.5f : 4.2f;
                bone(head, "fang" + side + "_" + i, BONE, x, -1, z, x + side * .4f, length, z - 1, 1.7f);
            }
        }
        // The jaw pivots at (0,3,2) as its own child, so one rotation swings both mandibles and
        // all teeth together.
        FleshModels.Part jaw = head.child("jaw", 0, 3, 2, .15f, 0, 0);
        for (int side : new int[]{-1, 1}) {
            bone(jaw, "ramus" + side, BONE, side * 10, 0, 0, side * 7, 3, -17, 4);
            bone(jaw, "mandible" + side, BONE, side * 7, 3, -17, side * 4, 3, -35, 3);
            for (int i = 0; i < 4; i++) {
                bone(jaw, "tooth" + side + "_" + i, BONE, side * (4.5f + i * .6f), 3, -30 + i * 5, side * (4.5f + i * .6f), -1, -31 + i * 5, 1.3f);
            }
        }
        CastleVisual419.box(jaw, BONE, -4, 2, -36, 8, 3, 4);
    }

    public static void build(FleshModels.Part root) {
        // The torso's y offset of -45 is also the starting value death writes for the torso.
        FleshModels.Part body = root.child("ossuary_dragon419", 0, 24, 0).child("torso", 0, -45, 0);
        for (int i = 0; i < 7; i++) {
            // Seven vertebrae every 7 units from z -22 to 20; the front three crests are taller, 8
            // against 6.
            float z = -22 + i * 7;
            CastleVisual419.box(body, BONE, -4, -9, z, 8, 8, 6);
            FleshModels.Part crest = body.child("crest" + i, 0, -10, z, -.35f, 0, 0);
            CastleVisual419.box(crest, BONE, -1.5f, -(i < 3 ? 7 : 5), 0, 3, i < 3 ? 8 : 6, 4);
        }
        for (int side : new int[]{-1, 1}) {
            bone(body, "scapula" + side, BONE, side * 3, -5, -18, side * 15, -3, -8, 7);
            bone(body, "clavicle" + side, BONE, side * 3, 4, -22, side * 15, -3, -8, 5);
            for (int i = 0; i < 6; i++) {
                // Ribs are longest at i == 2: reach runs 13.8, 15.4, 17, 15.4, 13.8, 12.2, and
                // each rib closes at a keel point on x = 0.
                float z = -20 + i * 7, reach = 17 - Math.abs(i - 2) * 1.6f;
                FleshModels.Part rib = body.child("rib" + side + "_" + i, side * 3, -4, z);
                bone(rib, "arch", BONE, 0, 0, 0, side * (reach - 3), 4, 0, 3.4f);
                bone(rib, "side", BONE, side * (reach - 3), 4, 0, side * reach, 15, 1, 3.1f);
                bone(rib, "return", BONE, side * reach, 15, 1, side * 7, 23, 2, 2.8f);
                bone(rib, "keel", BONE, side * 7, 23, 2, 0, 22, 2, 2.5f);
            }
            bone(body, "pelvis" + side, BONE, side * 3, 1, 21, side * 12, 6, 26, 7);
            bone(body, "ischium" + side, BONE, side * 12, 6, 26, side * 3, 12, 31, 4);
            // Attached inside the side loop, giving wing-1/wing1, foreleg-1/foreleg1 and
            // leg-1/leg1.
            wing(body, side);
            limb(body, side, true);
            limb(body, side, false);
            // The fracture and soulCrown parts are shown or hidden only by phase and death.
            FleshModels.Part crack = body.child("fracture" + side, side * 4, 0, -13, 0, 0, -side * .18f);
            CastleVisual419.box(crack, SOUL, -.5f, 0, 0, 1, 15, 1);
            FleshModels.Part crown = body.child("soulCrown" + side, side * 4, -6, -18);
            CastleVisual419.box(crown, SOUL, -.6f, -3, -1, 1.2f, 9, 2);
        }
        CastleVisual419.box(body, BONE, -2, 17, -17, 4, 4, 35);
        // .7854 is π/4, turning the heart boxes 45° about y.
        FleshModels.Part heart = body.child("heart", 0, 7, -5, 0, .7854f, 0);
        CastleVisual419.box(heart, SHADOW, -5, -5, -5, 10, 11, 10);
        CastleVisual419.box(heart, SOUL, -3, -4, -3, 6, 9, 6);
        for (int side : new int[]{-1, 1}) bone(heart, "cage" + side, BONE, side * 5, -6, 0, side * 4, 7, 0, 2);

        FleshModels.Part neck = body.child("neck", 0, -4, -23, -.28f, 0, 0);
        for (int i = 0; i < 3; i++) {
            float z = -i * 5;
            CastleVisual419.box(neck, BONE, -4.5f, -4, z - 5, 9, 9, 4.5f);
            bone(neck, "neckRib" + i, BONE, -7, 1, z, -4, 5, z - 3, 2.4f);
            bone(neck, "neckRibR" + i, BONE, 7, 1, z, 4, 5, z - 3, 2.4f);
        }
        // bend is a child of neck, so the skull's path is neck/bend/skull.
        FleshModels.Part bend = neck.child("bend", 0, 0, -15, .45f, 0, 0);
        for (int i = 0; i < 3; i++) {
            CastleVisual419.box(bend, BONE, -4, -4, -i * 5 - 5, 8, 8, 4.5f);
        }
        skull(bend);

        // Each segment is a child of the previous one, so paths nest as tail0/tail1/…; the first
        // sits 27 behind the torso origin and each next one 10 further, widths shrink from 8 to
        // 2.4, and only the first six get chevrons.
        FleshModels.Part tail = body;
        for (int i = 0; i < 8; i++) {
            tail = tail.child("tail" + i, 0, i == 0 ? -2 : 0, i == 0 ? 27 : 10, -.025f, .055f, 0);
            float w = 8 - i * .8f;
            CastleVisual419.box(tail, BONE, -w / 2, -w / 2, 0, w, w, 11);
            if (i < 6) {
                bone(tail, "chevron", BONE, 0, w / 2, 3, 0, w / 2 + 4, 6, 1.7f);
            }
        }
    }

    // Smoothstep of the value clamped to [0, 1].
    private static float ease(float v) {
        v = Math.max(0, Math.min(1, v));
        // For example 0.25 gives 0.15625 and 0.5 gives 0.5.
        return v * v * (3 - 2 * v);
    }

    private static float ramp(int tick, int start, int end) {
        // Eased progress of tick from start to end; ramp(22, 20, 24) = ease(0.5) = 0.5, and ticks
        // before start give 0 and after end give 1.
        return ease((tick - start) / (float)(end - start));
    }

    public static void animate(Map<String, Object> rest, int action, int tick, float ageTicks) {
        String body = ROOT;
        // Actions 4–7 and 10–12 count as airborne; they spread the wings fully, use the smaller
        // leg angles and damp the tail sway.
        boolean airborne = action == 4 || action == 5 || action == 6 || action == 7 || action == 10 || action == 11 || action == 12;
        // Wing spread factor: 1 airborne, .65 for action 3, 0 otherwise; it scales the shoulder,
        // elbow and hand terms below.
        float wingAmount = airborne ? 1 : action == 3 ? .65f : 0;
        float slowWing = (float)Math.sin(ageTicks * .12f);
        // Same frequency as slowWing, offset by .75 so the elbow's sway lags the shoulder's.
        float rearStagger = (float)Math.sin(ageTicks * .12f - .75f);
        float breathing = (float)Math.sin(ageTicks * .045f);
        CastleVisual419.rot(rest, body, "x", action == 3 ? .15f : airborne ? .03f : -.055f);
        CastleVisual419.rot(rest, body + "/neck", "x", action == 5 ? -.55f : action == 6 ? -.06f : -.28f + breathing * .035f);
        CastleVisual419.rot(rest, body + "/neck/bend", "x", action == 3 ? .15f : .45f);

        for (int side : new int[]{-1, 1}) {
            // Every wing value is multiplied by side so the wings mirror; with wingAmount 0 and
            // slowWing 0 the z value is side * -.1, the tilt build starts with.
            CastleVisual419.rot(rest, body + "/wing" + side, "z", side * (-.1f - wingAmount * .75f + slowWing * (airborne ? .035f : .35f)));
            CastleVisual419.rot(rest, body + "/wing" + side, "y", side * (wingAmount * .45f));
            CastleVisual419.rot(rest, body + "/wing" + side + "/elbow", "y", side * (.08f + wingAmount * 1.15f + rearStagger * (airborne ? .015f : .1f)));
            CastleVisual419.rot(rest, body + "/wing" + side + "/elbow/hand", "y", -side * (wingAmount * .25f));
            CastleVisual419.rot(rest, body + "/foreleg" + side, "x", airborne ? -.12f : -.6f);
            CastleVisual419.rot(rest, body + "/foreleg" + side + "/shin", "x", airborne ? .1f : .65f);
            CastleVisual419.rot(rest, body + "/leg" + side, "x", airborne ? -.36f : -.9f);
            CastleVisual419.rot(rest, body + "/leg" + side + "/shin", "x", airborne ? .45f : 1.05f);
            // Action 10 writes the four leg rotations again after the values above as a gait: the
            // π offset puts the sides half a cycle apart, fore and hind legs on one side swing
            // opposite ways, and each shin bends during only half the cycle.
            if (action == 10) {
                float step = (float)Math.sin(ageTicks * .35f + (side < 0 ? 0 : Math.PI));
                CastleVisual419.rot(rest, body + "/foreleg" + side, "x", -.12f + step * .35f);
                CastleVisual419.rot(rest, body + "/foreleg" + side + "/shin", "x", .1f + Math.max(0, -step) * .5f);
                CastleVisual419.rot(rest, body + "/leg" + side, "x", -.36f - step * .3f);
                CastleVisual419.rot(rest, body + "/leg" + side + "/shin", "x", .45f + Math.max(0, step) * .45f);
            }
        }
        // Jaw opening per action: .8 for 6, .35 for 5, .65 for 0 and 9, .28 for 4, .12 otherwise,
        // plus a small breathing term.
        float jaw = action == 6 ? .8f : action == 5 ? .35f : action == 0 || action == 9 ? .65f : action == 4 ? .28f : .12f;
        CastleVisual419.rot(rest, body + "/neck/bend/skull/jaw", "x", jaw + breathing * .025f);
        if (action == 11) {
            // Action 11 is timed: over ticks 0–20 the neck rears and the jaw opens, over 20–24
            // they snap back, and by 40 the neck settles. The neck goes -.28, -.60, -.13, -.28 and
            // the jaw .12, .92, .14, written after the values set above.
            float charge = ramp(tick, 0, 20), fire = ramp(tick, 20, 24), recover = ramp(tick, 24, 40);
            CastleVisual419.rot(rest, body + "/neck", "x", -.28f - .32f * charge + .47f * fire - .15f * recover);
            CastleVisual419.rot(rest, body + "/neck/bend/skull/jaw", "x", .12f + .8f * charge - .78f * fire);
        }
        String segment = body;
        for (int i = 0; i < 8; i++) {
            segment += "/tail" + i;
            // A wave down the tail: each segment lags the previous by .5 radians, with amplitude
            // .085 on the ground and .035 airborne.
            CastleVisual419.rot(rest, segment, "y", .055f + (float)Math.sin(ageTicks * .045f - i * .5f) * (airborne ? .035f : .085f));
        }
        // death runs last, so its values follow the general pose for the same paths.
        if (action == 8) death(rest, tick);
    }

    private static void death(Map<String, Object> rest, int tick) {
        String body = ROOT;
        // Stage windows: charge 0–24, collapse 24–72, ground 72–105, dissolve 110–150; each ramps
        // 0 to 1 and holds, so later stages add on top of finished earlier ones.
        float charge = ramp(tick, 0, 24), collapse = ramp(tick, 24, 72), ground = ramp(tick, 72, 105), dissolve = ramp(tick, 110, 150);
        // Starts at -45, the torso offset from build, and reaches -35 by tick 105, 9 from collapse
        // plus 1 from ground.
        CastleVisual419.set(rest, body, "f_104201_|y", -45 + collapse * 9 + ground);
        CastleVisual419.rot(rest, body, "x", -.16f * charge + .22f * collapse);
        CastleVisual419.rot(rest, body, "z", -.32f * collapse - .05f * ground);
        CastleVisual419.rot(rest, body + "/neck", "x", -.28f - .4f * charge + .9f * collapse);
        CastleVisual419.rot(rest, body + "/neck/bend", "x", .45f - .55f * collapse);
        CastleVisual419.rot(rest, body + "/neck/bend/skull", "x", -.08f + .18f * collapse);
        CastleVisual419.rot(rest, body + "/neck/bend/skull/jaw", "x", .2f + .65f * charge - .55f * ground);
        for (int side : new int[]{-1, 1}) {
            // The right wing (side 1) folds on its own window, ticks 36–84, so the two wings drop
            // out of step.
            float wing = side < 0 ? collapse : ramp(tick, 36, 84);
            // The .37 * collapse term is not multiplied by side, so both wings tilt the same way
            // instead of mirroring.
            CastleVisual419.rot(rest, body + "/wing" + side, "z", side * (-.1f + .24f * wing) + .37f * collapse);
            CastleVisual419.rot(rest, body + "/wing" + side, "y", -side * .4f * wing);
            CastleVisual419.rot(rest, body + "/wing" + side + "/elbow", "y", side * (.08f - 1.05f * wing));
            CastleVisual419.rot(rest, body + "/wing" + side + "/elbow/hand", "y", side * .28f * wing);
            CastleVisual419.rot(rest, body + "/foreleg" + side, "x", -.12f - 1.28f * collapse);
            CastleVisual419.rot(rest, body + "/foreleg" + side + "/shin", "x", .1f + 2.3f * collapse);
            CastleVisual419.rot(rest, body + "/leg" + side, "x", -.36f - .8f * collapse);
            CastleVisual419.rot(rest, body + "/leg" + side + "/shin", "x", .45f + 1.2f * collapse);
            CastleVisual419.rot(rest, body + "/foreleg" + side, "z", side * (.12f + .15f * collapse));
            CastleVisual419.rot(rest, body + "/leg" + side, "z", side * (.12f + .3f * collapse));
            CastleVisual419.rot(rest, body + "/foreleg" + side + "/shin/foot", "x", -1.22f * collapse);
            CastleVisual419.rot(rest, body + "/leg" + side + "/shin/foot", "x", -.71f * collapse);
            // With side inside the factor the feet differ per side: forefeet reach .64 on the left
            // and .10 on the right, hind feet .79 and -.05.
            CastleVisual419.rot(rest, body + "/foreleg" + side + "/shin/foot", "z", (.37f - side * .27f) * collapse);
            CastleVisual419.rot(rest, body + "/leg" + side + "/shin/foot", "z", (.37f - side * .42f) * collapse);
            // Eyes are hidden from tick 90, before dissolve starts.
            CastleVisual419.visible(rest, body + "/neck/bend/skull/eye" + side, tick < 90);
        }
        String segment = body;
        for (int i = 0; i < 8; i++) {
            segment += "/tail" + i;
            // Driven by tick rather than ageTicks, and the sway fades out as ground reaches 1.
            CastleVisual419.rot(rest, segment, "y", .055f + (float)Math.sin(tick * .09f - i * .5f) * .05f * (1 - ground));
            CastleVisual419.rot(rest, segment, "x", -.025f - (i == 0 ? .08f : .012f) * collapse);
        }
        for (String key : new String[]{"f_233553_|xScale", "f_233554_|yScale", "f_233555_|zScale"}) {
            // The same value goes to all three keys, falling from 1 to a floor of .01 at tick 150.
            CastleVisual419.set(rest, body + "/heart", key, Math.max(.01f, 1 - dissolve));
        }
        // From tick 156 the whole torso path is hidden.
        if (tick >= 156) CastleVisual419.visible(rest, body, false);
    }

    public static void phase(Map<String, Object> rest, int phase, int action, int tick, float ageTicks) {
        String body = ROOT;
        // The heart shows during action 4, from phase 2 on, and throughout death.
        CastleVisual419.visible(rest, body + "/heart", action == 4 || phase >= 2 || action == 8);
        for (int side : new int[]{-1, 1}) {
            // Fractures need phase 2 and crowns phase 3; both are hidden from tick 110 of death,
            // when dissolve begins.
            CastleVisual419.visible(rest, body + "/fracture" + side, phase >= 2 && (action != 8 || tick < 110));
            CastleVisual419.visible(rest, body + "/soulCrown" + side, phase >= 3 && (action != 8 || tick < 110));
        }
        // During death the pulse below is not written, leaving those three heart keys to the
        // shrink death writes.
        if (action == 8) return;
        // Heart pulse between .94 and 1.06.
        float glow = 1 + (float)Math.sin(ageTicks * .1f) * .06f;
        for (String key : new String[]{"f_233553_|xScale", "f_233554_|yScale", "f_233555_|zScale"}) {
            CastleVisual419.set(rest, body + "/heart", key, glow);
        }
    }

    /**
     * Only static members, so no instances are made.
     */
    private DragonShape420() {}
}
