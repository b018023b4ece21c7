/*
 * Replaces the geometry of two model roots, "stalker" and "abomination", with hand-placed boxes,
 * and poses the resulting parts each frame. `add` first empties every existing part while keeping
 * its pose, then re-adds head, ear, jaw, torso, waist, limb and finger parts, sizing some boxes
 * from the stored poses of their child parts. At render time `animate` picks one root from the
 * state's trueForm flag and applies the idle form pose. Unless the state is banishing, in mode 3,
 * emerging or still transforming, it then layers the terror pose on top. Every pose write goes
 * through `rotate`, which caches reflected fields in one shared map.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.ListenerDread50;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenerHorrorParts {
    private static final String BUILDERS = "net.minecraft.client.model.geom.builders.";
    /**
     * Cache of resolved fields, keyed by the target's class name joined directly to the
     * '|'-separated field spec, shared by every thread that calls rotate.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    /**
     * Both roots must already exist under the definition; they are rebuilt the same way except
     * where the abomination flag changes sizes and offsets.
     */
    public static void add(Object definition) {
        build(child(definition, "stalker"), false);
        build(child(definition, "abomination"), true);
    }

    /**
     * Order matters: clearGeometry empties every part first, so any part this method never re-adds
     * keeps its pose but has no boxes. Each replace or part call returns the new part object, and
     * later children are attached to that returned object rather than to the old one.
     */
    private static void build(Object root, boolean abomination) {
        clearGeometry(root);
        Object head = replace(
                root,
                "head",
                box(0, 0, 0.35F, -1.8F, -1.25F, 3.2F, 4.65F, 3.5F),
                box(0, 0, 0.9F, 1.7F, -1.3F, 2.0F, 3.8F, 2.7F));
        part(head, "listenerSealedFace54", 2.0F, 0.25F, -1.65F, 0.03F,
                0.12F, 0.14F,
                box(0, 0, -1.55F, -1.75F, -1.05F, 3.1F, 3.45F, 1.6F),
                box(128, 0, -1.28F, -0.38F, -1.13F, 2.4F, 0.38F, 0.21F));

        // No boxes: the concha acts only as a pivot, so its rotations and xScale in animateForm
        // and animateTerrorPose move the basin, helix, antihelix, lobe and tragus together.
        Object concha = part(head, "listenerConcha54", -0.3F, -1.6F, -0.65F,
                -0.03F, 0.21F, -0.14F);
        part(concha, "listenerConchaBasin54", 0, 0, 0, 0, 0, 0,
                box(0, 128, -5.3F, -6.4F, -1.25F, 2.8F, 9.9F, 1.0F),
                box(0, 128, -6.9F, -4.8F, -1.25F, 1.9F, 6.2F, 1.0F),
                box(0, 128, -2.7F, -3.5F, -1.25F, 2.55F, 5.8F, 1.0F));
        // Each row is x1, y1, x2, y2, width for fold. Rows 0 to 9 chain end-to-start from (-2.2,
        // -8.0) round to (-0.75, 0.15), and rows 10 to 13 form a second, shorter chain between the
        // same two points.
        float[][] helix = {
                {-2.2F, -8.0F, -4.7F, -8.5F, 2.6F},
                {-4.7F, -8.5F, -6.6F, -6.65F, 2.4F},
                {-6.6F, -6.65F, -7.7F, -4.5F, 1.85F},
                {-7.7F, -4.5F, -7.8F, -1.5F, 1.45F},
                {-7.8F, -1.5F, -6.85F, 1.2F, 1.65F},
                {-6.85F, 1.2F, -5.6F, 3.15F, 1.85F},
                {-5.6F, 3.15F, -3.0F, 4.7F, 2.45F},
                {-3.0F, 4.7F, -0.8F, 4.2F, 2.1F},
                {-0.8F, 4.2F, 0.15F, 2.35F, 1.75F},
                {0.15F, 2.35F, -0.75F, 0.15F, 2.15F},
                {-2.2F, -8.0F, -3.1F, -5.8F, 2.35F},
                {-3.1F, -5.8F, -0.45F, -3.45F, 1.65F},
                {-0.45F, -3.45F, 0.2F, -1.85F, 2.2F},
                {0.2F, -1.85F, -0.75F, 0.15F, 2.5F}
        };
        for (int i = 0; i < helix.length; i++) {
            // Rows 10 and up sit deeper (z -2.65 instead of -2.0). Thickness is 3.4 for rows 0 and
            // 1, 1.9 for row 3 and 2.65 for every other row.
            fold(concha, "listenerHelix54_" + i, helix[i],
                    i >= 10 ? -2.65F : -2.0F, i < 2 ? 3.4F : i == 3 ? 1.9F : 2.65F,
                    128, 0);
        }
        // A single open chain of seven segments, from (-3.6, -5.9) to (-2.9, -0.65), with rows in
        // the same x1, y1, x2, y2, width layout.
        float[][] antihelix = {
                {-3.6F, -5.9F, -4.8F, -4.4F, 1.25F},
                {-4.8F, -4.4F, -5.0F, -2.5F, 1.05F},
                {-5.0F, -2.5F, -4.65F, -0.6F, 1.35F},
                {-4.65F, -0.6F, -3.1F, 1.5F, 1.6F},
                {-3.1F, 1.5F, -1.7F, 2.1F, 1.15F},
                {-1.7F, 2.1F, -0.95F, 0.7F, 1.1F},
                {-0.95F, 0.7F, -2.9F, -0.65F, 1.55F}
        };
        for (int i = 0; i < antihelix.length; i++) {
            // The first three rows sit at z -2.5 and the rest at -2.9. Only row 3 is thicker (2.0
            // against 1.35).
            fold(concha, "listenerAntihelix54_" + i, antihelix[i],
                    i < 3 ? -2.5F : -2.9F, i == 3 ? 2.0F : 1.35F, 0, 0);
        }
        part(concha, "listenerLobe54", -0.25F, 3.6F, -2.65F, 0.18F, -0.35F, -0.38F,
                box(0, 0, -1.0F, -1.0F, -0.8F, 2.0F, 4.0F, 1.6F),
                box(128, 0, -0.8F, 2.3F, -0.65F, 1.5F, 1.85F, 1.3F));
        part(concha, "listenerTragus54", -2.9F, 0.05F, -2.15F, 0.1F, -0.25F, -0.3F,
                box(128, 0, -0.7F, -1.55F, -0.6F, 1.4F, 2.9F, 1.2F));
        part(head, "horrorBlindScar50", 2.0F, 0.6F, -2.7F, 0.02F,
                0.0F, 0.13F, box(128, 0, -1.0F, -0.13F, -0.1F, 2.0F, 0.26F, 0.2F));

        Object jaw = replace(
                head,
                "jaw",
                box(0, 0, -0.2F, 1.2F, -1.2F, 2.25F, 1.4F, 2.15F));
        part(jaw, "horrorMandible", 0.6F, 2.0F, -0.9F,
                0.1F, 0.0F, -0.24F,
                box(0, 0, -1.3F, -0.1F, -1.05F, 2.3F, 0.8F, 1.75F),
                box(0, 128, -1.1F, -2.1F, -0.9F, 1.8F, 2.05F, 0.5F),
                box(128, 128, -1.0F, -1.0F, -1.02F, 0.32F, 0.8F, 0.35F),
                box(128, 128, 0.35F, -1.3F, -1.02F, 0.35F, 1.0F, 0.4F));

        part(head, "horrorFaceLeft", -0.4F, 1.35F, -1.7F, 0.03F,
                0.10F, -0.22F,
                box(0, 0, -0.55F, -1.4F, -0.55F, 1.1F, 4.7F, 1.1F));
        part(head, "horrorFaceRight", 2.3F, 1.6F, -1.65F, -0.06F,
                -0.075F, 0.15F,
                box(0, 0, -0.6F, -1.3F, -0.5F, 1.2F, 4.1F, 1.0F));
        part(head, "horrorNape50", 0.2F, 1.2F, 0.4F, -0.22F,
                0.0F, -0.14F,
                box(0, 0, -1.45F, -1.2F, -0.4F, 2.9F, 6.3F, 2.55F));

        Object body = replace(
                root,
                "body",
                box(0, 0, -3.6F, -0.8F, -0.1F, 7.2F, 4.7F, 3.65F),
                box(0, 0, -2.9F, 3.1F, 0.15F, 5.8F, 4.9F, 2.9F),
                box(0, 0, -1.8F, 6.8F, -0.7F, 3.6F, 3.6F, 2.8F),
                box(0, 128, -2.1F, 0.25F, -1.0F, 3.9F, 5.5F, 0.8F));
        part(body, "listenerSternumLeft54", -2.4F, 0.4F, -0.65F,
                0.08F, -0.09F, -0.15F, box(0, 0, -0.7F, -0.8F, -0.7F, 1.4F, 6.2F, 1.4F));
        part(body, "listenerSternumRight54", 2.25F, 0.7F, -0.5F,
                -0.04F, 0.11F, 0.24F, box(0, 0, -0.7F, -0.8F, -0.7F, 1.4F, 5.7F, 1.4F));
        part(body, "listenerClavicleLeft54", -0.7F, 0.3F, -1.15F,
                0.05F, 0.0F, -1.11F, box(128, 0, -0.5F, -2.5F, -0.55F, 1.0F, 5.0F, 1.1F));
        part(body, "listenerClavicleRight54", 1.65F, 0.45F, -1.3F,
                -0.1F, 0.08F, 0.92F, box(0, 0, -0.6F, -1.6F, -0.55F, 1.2F, 3.2F, 1.1F));
        part(body, "listenerChestTendon54", 0.8F, 4.75F, -1.0F,
                0.04F, -0.08F, 0.65F, box(0, 0, -0.55F, -2.0F, -0.6F, 1.1F, 4.0F, 1.2F));
        // Initial pose only: connectWaist overwrites this part's position, rotation and yScale
        // every frame. Its single box is 6 units tall starting at y 0, which is why connectWaist
        // divides the span by 6.
        part(root, "listenerWaist53", 0.0F, abomination ? -28.5F : -25.5F, -0.4F,
                0.0F, 0.0F, 0.0F, box(0, 0, -1.5F, 0.0F, -1.15F, 3.0F, 6.0F, 2.3F));
        replace(
                root,
                "neck",
                box(0, 0, -1.15F, -2.4F, -0.85F, 2.3F, 7.2F, 2.35F));
        part(body, "horrorShoulderLeft50", 2.5F, -0.5F, 1.2F,
                0.17F, 0.1F, 0.35F, box(0, 0, -1.0F, -1.5F, -1.2F, 2.0F, 4.5F, 2.5F));
        part(body, "horrorShoulderRight50", -2.6F, -0.1F, 1.1F,
                0.11F, -0.08F, -0.26F,
                box(0, 0, -1.0F, -1.35F, -1.05F, 2.0F, 4.0F, 2.25F));
        // Ribs keep their pose but lose all geometry.
        for (int row = 0; row < 5; row++) {
            for (String side : new String[] {"left", "right"}) {
                // Ten parts (five rows, two sides); each must already exist, because replace reads
                // its old pose.
                replace(body, side + "Rib" + row);
            }
        }
        for (int i = 0; i < 6; i++) {
            // Six vertebrae stepping 1.35 down the back: i = 5 sits at y 0.5 + 6.75 = 7.25. The
            // alternating roll here is only the built pose, since animateForm resets pitch to
            // -0.70 and roll to -0.11 or 0.15.
            part(body, "horrorSpine" + i, 0.1F, 0.5F + i * 1.35F, 2.9F,
                    -0.55F, 0.0F, i % 2 == 0 ? -0.09F : 0.12F,
                    box(0, 0, -0.45F, -0.4F, 0.0F, 0.9F, 0.8F, 0.6F));
        }

        for (String side : new String[] {"left", "right"}) {
            Object arm = child(child(root, side + "Arm"), side + "Forearm");
            // Read before the arm is replaced: the forearm's y offset sets the elbow. The upper
            // arm's second box starts at 2.9 with height elbow - 2.6, so it ends at elbow + 0.3,
            // just past the forearm pivot.
            float elbow = poseValue(arm, "f_171406_|y");
            // Finger0's y offset under the forearm marks the wrist. The forearm's second box ends
            // at wrist - 0.5, and the palm box covers wrist - 1.4 to wrist + 0.7.
            float wrist = poseValue(child(arm, side + "Finger0"), "f_171406_|y");
            Object upper = replace(root, side + "Arm",
                    box(0, 0, -1.3F, -1.25F, -1.2F, 2.6F, 4.7F, 2.5F),
                    box(0, 0, -0.8F, 2.9F, -0.8F, 1.6F, elbow - 2.6F, 1.6F),
                    box(128, 0, -0.58F, elbow - 2.7F, -0.89F, 0.8F, 1.9F, 0.25F));
            // Only the abomination's left forearm is thicker, 2.9 by 2.6 instead of 2.0 by 2.0.
            boolean clawArm = abomination && side.equals("left");
            Object forearm = replace(upper, side + "Forearm",
                    box(0, 0, clawArm ? -1.45F : -1.0F, -0.65F, clawArm ? -1.3F : -1.0F,
                            clawArm ? 2.9F : 2.0F, 4.6F, clawArm ? 2.6F : 2.0F),
                    box(0, 0, -0.68F, 2.4F, -0.72F, 1.36F, wrist - 2.9F, 1.44F),
                    box(0, 0, -1.25F, wrist - 1.4F, -0.65F, 2.5F, 2.1F, 1.3F));
            for (int finger = 0; finger < 4; finger++) {
                // The hook's y offset inside its finger. The finger box starts at -0.35 with
                // height falangeLength + 0.55, so it ends 0.2 past the hook pivot.
                float falangeLength = poseValue(
                        child(child(forearm, side + "Finger" + finger),
                                side + "Finger" + finger + "Hook"),
                        "f_171406_|y");
                Object tip = replace(forearm, side + "Finger" + finger,
                        box(0, 0, -0.3F, -0.35F, -0.29F, 0.6F, falangeLength + 0.55F, 0.58F));
                replace(tip, side + "Finger" + finger + "Hook",
                        box(0, 0, -0.28F, -0.25F, -0.27F, 0.56F, abomination ? 2.05F : 1.75F, 0.54F),
                        box(128, 128, -0.15F, abomination ? 1.45F : 1.2F, -0.17F, 0.3F, 0.6F, 0.32F));
            }
            replace(forearm, side + "Thumb",
                    box(0, 0, -0.3F, -0.4F, -0.3F, 0.6F, 3.2F, 0.6F));

            Object leg = replace(root, side + "Leg",
                    box(0, 0, -1.2F, -0.8F, -1.15F, 2.4F, 5.7F, 2.3F),
                    box(0, 0, -0.77F, 4.0F, -0.8F, 1.54F, 7.0F, 1.6F));
            Object shin = replace(leg, side + "Shin",
                    box(0, 0, -0.92F, -0.5F, -0.98F, 1.84F, 2.75F, 1.96F),
                    box(0, 0, -0.57F, 1.8F, -0.55F, 1.14F, 8.5F, 1.1F));
            replace(shin, side + "Foot",
                    box(0, 0, -0.85F, -0.35F, -2.9F, 1.7F, 0.9F, 4.0F));
        }
    }

    // Places a box spanning the segment (x1, y1) -> (x2, y2) with the given width.
    private static void fold(
            Object parent,
            String name,
            float[] section,
            float z,
            float thickness,
            int u,
            int v) {
        // The box is centred on the segment midpoint and rolled by -atan2(dx, dy), which turns its
        // local y axis onto (dx, dy) / length. Its height is padded by 0.25 at each end so
        // neighbouring segments overlap at joints. Example, helix row 0: dx = -2.5, dy = -0.5,
        // length about 2.55, centre (-3.45, -8.25), roll about 1.768, box height about 3.05.
        float dx = section[2] - section[0];
        float dy = section[3] - section[1];
        float length = (float) Math.hypot(dx, dy);
        part(
                parent,
                name,
                (section[0] + section[2]) * 0.5F,
                (section[1] + section[3]) * 0.5F,
                z,
                0.0F,
                0.0F,
                (float) -Math.atan2(dx, dy),
                box(u, v, -section[4] * 0.5F, -length * 0.5F - 0.25F,
                        -thickness * 0.5F, section[4], length + 0.5F, thickness));
    }

        /**
         * Replaces each child with an empty box list under its old pose, then recurses into the
         * returned part. The keys are copied first because replace writes into the same children
         * map while the loop is running.
         */
        private static void clearGeometry(Object part) {
            Map<?, ?> children = (Map<?, ?>) Reflect.field(
                    part, "f_171579_|children");
            for (Object child : new ArrayList<>(children.keySet())) {
                clearGeometry(replace(part, (String) child));
            }
        }


    /**
     * Reads a float out of the part's stored pose object; build uses it to size boxes from the
     * child pivots.
     */
    private static float poseValue(Object target, String field) {
        Object pose = Reflect.field(target, "f_171578_|partPose");
        return ((Number) Reflect.field(pose, field)).floatValue();
    }

    /**
     * Reads the existing child's pose first, so the child must exist. It is then re-added with the
     * new boxes, or none, under that same pose.
     */
    private static Object replace(Object parent, String name, float[]... cubes) {
        Object old = Reflect.field(child(parent, name), "f_171578_|partPose");
        return Reflect.call(parent, "m_171599_|addOrReplaceChild", name, cubes(cubes), old);
    }

    /**
     * A non-finite alpha is treated as 0 so the sine terms cannot turn every angle into NaN. Only
     * the chosen root is posed, and any of the four early-return conditions leaves just the form
     * pose. Phase 0 counts as averted, and crouching or ceiling are merged into one flag.
     */
    public static void animate(Object model, Object state, float alpha) {
        if (!Float.isFinite(alpha)) {
            alpha = 0.0F;
        }
        boolean abomination = Boolean.TRUE.equals(Reflect.call(state, "trueForm"));
        Object root = child(model, abomination ? "abomination" : "stalker");
        animateForm(root, abomination, alpha);
        int terrorTicks = ((Number) Reflect.call(state, "terrorTicks47")).intValue();
        if (Boolean.TRUE.equals(Reflect.call(state, "banishing"))
            || ((Number) Reflect.call(state, "mode")).intValue() == 3
            || ((Number) Reflect.call(state, "emergeTicks")).intValue() > 0
            || (abomination && ((Number) Reflect.call(state, "transformProgress")).floatValue() < 1.0F)) {
            return;
        }
        animateTerror(
            root,
            abomination,
            alpha,
            terrorTicks,
            ((Number) Reflect.call(state, "phase")).intValue() == 0,
            Boolean.TRUE.equals(Reflect.call(state, "crouching"))
                || Boolean.TRUE.equals(Reflect.call(state, "ceiling")),
            Boolean.TRUE.equals(Reflect.call(state, "frozen")));
    }

        /**
         * Sets angles absolutely, not additively. With breath and twitch at 0, the stalker's
         * faces, mandible and concha sit exactly at their built poses, for example concha -0.03,
         * 0.21, -0.14. connectWaist runs first because nothing set here moves the body or legs.
         */
        public static void animateForm(
            Object root,
            boolean abomination,
            float alpha) {
            if (!Float.isFinite(alpha)) {
                alpha = 0.0F;
            }
            connectWaist(root);
            Object head = child(root, "head");
            // Breath = sin(alpha * 0.095) repeats about every 66.1 units of alpha. Math.max(0,
            // breath) below widens the face yaw only during the positive half.
            float breath = (float) Math.sin(alpha * 0.095F);
            float reflexWeight = Math.abs(ListenerDread50.listeningTwitch(alpha)) * 1.8F;
            rotate(child(head, "horrorFaceLeft"), "f_104205_|zRot",
                -0.22F - breath * 0.008F - reflexWeight * 0.04F);
            rotate(child(head, "horrorFaceLeft"), "f_104204_|yRot",
                (abomination ? 0.42F : 0.10F) + Math.max(0, breath) * 0.015F);
            rotate(child(head, "horrorFaceRight"), "f_104205_|zRot",
                0.15F + breath * 0.008F + reflexWeight * 0.035F);
            rotate(child(head, "horrorFaceRight"), "f_104204_|yRot",
                (abomination ? -0.49F : -0.075F) - Math.max(0, breath) * 0.015F);
            rotate(child(child(head, "jaw"), "horrorMandible"), "f_104203_|xRot",
                (abomination ? 0.18F : 0.10F) + breath * 0.035F + reflexWeight * 0.07F);
            Object concha = child(head, "listenerConcha54");
            rotate(concha, "f_104203_|xRot", -0.03F + breath * 0.018F);
            rotate(concha, "f_104204_|yRot",
                (abomination ? 0.02F : 0.21F) + breath * 0.028F + reflexWeight * 0.08F);
            rotate(concha, "f_104205_|zRot", -0.14F - breath * 0.012F);
            // The abomination's ear is drawn 8% wider along x.
            rotate(concha, "f_233553_|xScale", abomination ? 1.08F : 1.0F);
            Object body = child(root, "body");
            for (int i = 0; i < 6; i++) {
                rotate(child(body, "horrorSpine" + i), "f_104203_|xRot", -0.70F);
                rotate(child(body, "horrorSpine" + i), "f_104205_|zRot",
                    i % 2 == 0 ? -0.11F : 0.15F);
            }
        }

    /**
     * The pose is applied before connectWaist, so the waist follows the body pitch, yaw and roll
     * the terror pose just set.
     */
    public static void animateTerror(
            Object root,
            boolean abomination,
            float alpha,
            int terrorTicks,
            boolean averted,
            boolean crouchingOrCeiling,
            boolean frozen) {
            animateTerrorPose(root, abomination, alpha, terrorTicks, averted,
                crouchingOrCeiling, frozen);
            connectWaist(root);
        }

    private static void animateTerrorPose(
            Object root,
            boolean abomination,
            float alpha,
            int terrorTicks,
            boolean averted,
            boolean crouchingOrCeiling,
            boolean frozen) {
        if (!Float.isFinite(alpha)) {
            alpha = 0.0F;
        }
        Object head = child(root, "head");
        if (terrorTicks <= 0) {
            // With no terror running, only the averted, standing, unfrozen case gets the listening
            // lean; every other case keeps the form pose.
            if (averted && !crouchingOrCeiling && !frozen) {
                float listen = ListenerDread50.listeningTilt(alpha);
                float reflex = ListenerDread50.listeningTwitch(alpha);
                rotate(head, "f_104205_|zRot", listen);
                rotate(head, "f_104203_|xRot", -0.11F + reflex);
                rotate(child(root, "body"), "f_104205_|zRot", -0.07F + reflex * 0.45F);
                rotate(child(root, "body"), "f_104203_|xRot", 0.25F);
                rotate(child(root, "leftArm"), "f_104205_|zRot", 0.23F + reflex * 0.80F);
                rotate(child(root, "rightArm"), "f_104205_|zRot", -0.08F);
                rotate(child(child(root, "leftArm"), "leftForearm"),
                    "f_104203_|xRot", -0.48F);
                rotate(child(child(root, "rightArm"), "rightForearm"),
                    "f_104203_|xRot", -0.19F);
            }
            return;
        }
        // Ticks are clamped to 1..50, and the fraction of alpha interpolates between ticks unless
        // frozen. Example: 35 ticks and alpha 7.5 give (15 + 0.5) / 50 = 0.31; 50 ticks gives t
        // near 0.
        float t = (50 - Math.max(1, Math.min(50, terrorTicks))
                + (frozen ? 0.0F : alpha - (float) Math.floor(alpha))) / 50.0F;
        // Three eased phases: recoil spans t 0 to 0.30, snap 0.30 to 0.65 and settle 0.65 to 1.0,
        // and each holds at 1 afterwards. At t = 0.31, recoil = 1, snap is about 0.0024 and settle
        // = 0.
        float recoil = ease(t / 0.30F);
        float snap = ease((t - 0.30F) / 0.35F);
        float settle = ease((t - 0.65F) / 0.35F);
        // Jitter up to 0.055 rad, added only to head pitch and roll.
        float shake = (float) Math.sin(t * 153.0F)
            * (float) Math.sin(t * 47.0F) * 0.055F;
        // Crouching or ceiling keeps 40% of the extra body pitch and roll.
        float contortion = crouchingOrCeiling ? 0.4F : 1.0F;
        Object body = child(root, "body");
        Object jaw = child(head, "jaw");
        // At the end of the sequence (all phases at 1), head pitch = 0.56 + shake and yaw = 0.20 +
        // 1.48 - 1.30 = 0.38.
        rotate(head, "f_104203_|xRot", -0.30F * recoil + 0.86F * settle + shake);
        rotate(head, "f_104204_|yRot", 0.20F * recoil + 1.48F * snap - 1.30F * settle);
        rotate(head, "f_104205_|zRot", -1.23F * recoil + 0.85F * settle + shake);
        rotate(jaw, "f_104203_|xRot", 0.13F + 0.86F * recoil - 0.18F * settle);
        rotate(jaw, "f_104205_|zRot", -0.18F - 0.26F * snap);
        rotate(body, "f_104203_|xRot", (abomination ? 0.16F : 0.12F)
            + contortion * (0.54F * snap + 0.30F * settle));
        rotate(body, "f_104204_|yRot", -0.48F * snap + 0.38F * settle);
        rotate(body, "f_104205_|zRot", contortion
            * (0.19F * recoil - 0.38F * snap + 0.17F * settle));

        // side -1 is the right limb and +1 the left. Multiplying by side mirrors yaw and roll,
        // while arm pitch is mirrored only in its snap term and forearm pitch not at all.
        for (int side = -1; side <= 1; side += 2) {
            String name = side < 0 ? "right" : "left";
            Object arm = child(root, name + "Arm");
            Object forearm = child(arm, name + "Forearm");
            rotate(arm, "f_104203_|xRot", side * 0.40F * snap - 1.15F * settle);
            rotate(arm, "f_104204_|yRot", side * (0.36F * snap - 0.20F * settle));
            rotate(arm, "f_104205_|zRot", side * (0.88F * snap - 0.58F * settle));
            rotate(forearm, "f_104203_|xRot", 0.98F * snap - 1.38F * settle);
            rotate(forearm, "f_104205_|zRot", -side * 0.58F * snap);
        }

        for (int i = 0; i < 6; i++) {
            // A wave runs down the spine with 0.65 rad of lag per vertebra. It is scaled by snap,
            // so it stays zero until the snap phase begins.
            float wave = (float) Math.sin(t * 8.0F - i * 0.65F) * snap;
            rotate(child(body, "horrorSpine" + i), "f_104203_|xRot",
                -0.70F - 0.40F * wave);
            rotate(child(body, "horrorSpine" + i), "f_104205_|zRot",
                (i % 2 == 0 ? -0.11F : 0.15F) + 0.30F * wave);
        }

        Object concha = child(head, "listenerConcha54");
        // Offsets from the same base angles animateForm uses, so the ear returns to those bases
        // minus 0.22 yaw once both recoil and settle reach 1.
        rotate(concha, "f_104204_|yRot", (abomination ? 0.02F : 0.21F)
            + 0.72F * recoil - 0.94F * settle);
        rotate(concha, "f_104205_|zRot", -0.14F - 0.19F * snap + 0.26F * settle);
        rotate(concha, "f_233553_|xScale", (abomination ? 1.08F : 1.0F)
            - 0.22F * recoil + 0.34F * settle);
        rotate(child(head, "horrorFaceLeft"), "f_104205_|zRot", -0.22F - 0.13F * recoil);
        rotate(child(head, "horrorFaceRight"), "f_104205_|zRot", 0.15F + 0.15F * snap);
        rotate(child(head, "horrorFaceLeft"), "f_104204_|yRot",
            (abomination ? 0.42F : 0.10F) + 0.91F * recoil);
        rotate(child(head, "horrorFaceRight"), "f_104204_|yRot",
            (abomination ? -0.49F : -0.075F) - 0.99F * snap);
    }

    // Stretches the waist part from the bottom of the body to the midpoint of the legs.
    private static void connectWaist(Object root) {
        Object body = child(root, "body");
        Object leftLeg = child(root, "leftLeg");
        Object rightLeg = child(root, "rightLeg");
        Object waist = child(root, "listenerWaist53");
        // The body-local point (0, 7.7, 0.3), carried through the body's current rotation and
        // offset.
        float[] upper = point(body, 0.0F, 7.7F, 0.3F);
        float lowerX = (value(leftLeg, "f_104200_|x")
                + value(rightLeg, "f_104200_|x")) * 0.5F;
        // The lower end is the average of the two leg pivots, lowered by 0.45.
        float lowerY = (value(leftLeg, "f_104201_|y")
                + value(rightLeg, "f_104201_|y")) * 0.5F + 0.45F;
        float lowerZ = (value(leftLeg, "f_104202_|z")
                + value(rightLeg, "f_104202_|z")) * 0.5F;
        float dx = lowerX - upper[0];
        float dy = lowerY - upper[1];
        float dz = lowerZ - upper[2];
        float horizontal = (float) Math.hypot(dx, dy);
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // rotate is a generic float setter here, writing position fields as well as angles.
        rotate(waist, "f_104200_|x", upper[0]);
        rotate(waist, "f_104201_|y", upper[1]);
        rotate(waist, "f_104202_|z", upper[2]);
        // Roll tilts the box's y axis into (dx, dy) and pitch then leans it toward dz. The 6-unit
        // box scaled by distance / 6 therefore spans from the body point to the legs. Example: dx
        // = dz = 0 and dy = 6 give zero angles and scale 1. The 0.1 floor keeps the scale above
        // zero.
        rotate(waist, "f_104203_|xRot", (float) Math.atan2(dz, horizontal));
        rotate(waist, "f_104204_|yRot", 0.0F);
        rotate(waist, "f_104205_|zRot", (float) Math.atan2(-dx, dy));
        rotate(waist, "f_233554_|yScale", Math.max(0.1F, distance) / 6.0F);
    }


    private static float value(Object target, String field) {
        return ((Number) Reflect.field(target, field)).floatValue();
    }

    /**
     * Rotates the local point about x, then y, then z using the part's angles, and adds the part's
     * offset.
     */
    private static float[] point(Object root, float x, float y, float z) {
        float xRot = value(root, "f_104203_|xRot");
        float yRot = value(root, "f_104204_|yRot");
        float zRot = value(root, "f_104205_|zRot");
        float px = x;
        float py = (float) (Math.cos(xRot) * y - Math.sin(xRot) * z);
        float pz = (float) (Math.sin(xRot) * y + Math.cos(xRot) * z);
        float rx = (float) (Math.cos(yRot) * px + Math.sin(yRot) * pz);
        float rz = (float) (-Math.sin(yRot) * px + Math.cos(yRot) * pz);
        float ry = py;
        float fx = rx;
        float outX = (float) (Math.cos(zRot) * fx - Math.sin(zRot) * ry);
        return new float[] {
            value(root, "f_104200_|x") + outX,
            value(root, "f_104201_|y") + (float) (Math.sin(zRot) * fx
                + Math.cos(zRot) * ry),
            value(root, "f_104202_|z") + rz
        };
    }

    /**
     * Clamped smoothstep: ease(0.25) = 0.0625 * 2.5 = 0.15625, ease(0.5) = 0.5, and inputs outside
     * 0..1 give 0 or 1.
     */
    private static float ease(float value) {
            float x = Math.max(0.0F, Math.min(1.0F, value));
        return x * x * (3.0F - 2.0F * x);
    }

    private static Object child(Object parent, String name) {
        return Reflect.call(parent, "m_171597_|m_171324_|getChild", name);
    }

    /**
     * The texture base u and v are stored as floats and cast back to int in cubes.
     */
    private static float[] box(
            int u, int v, float x, float y, float z,
            float width, float height, float depth) {
        return new float[] {u, v, x, y, z, width, height, depth};
    }

    /**
     * Unlike replace, this discards any earlier pose of the named child, so the child need not
     * exist beforehand.
     */
    private static Object part(
            Object parent,
            String name,
            float x,
            float y,
            float z,
            float pitch,
            float yaw,
            float roll,
            float[]... boxes) {
        Object pose = Reflect.staticCall(
                "net.minecraft.client.model.geom.PartPose",
                "m_171423_|offsetAndRotation", x, y, z, pitch, yaw, roll);
        return Reflect.call(parent, "m_171599_|addOrReplaceChild", name, cubes(boxes), pose);
    }

    /**
     * Zero boxes yield a builder with no cubes, which is how parts are emptied.
     */
    private static Object cubes(float[]... boxes) {
        Object builder = Reflect.staticCall(
                BUILDERS + "CubeListBuilder", "m_171558_|create");
        for (float[] box : boxes) {
            // Texture offset is jittered per box from its geometry.
            int hash = Float.floatToIntBits(
                    box[2] * 1.31F + box[3] * 0.73F + box[4] * 0.37F
                            + box[5] * 0.17F + box[6] * 0.11F) & Integer.MAX_VALUE;
            int u = (int) box[0] + 8 + hash % 77;
            int v = (int) box[1] + 8 + hash / 79 % 81;
            // The offset is set before each addBox so it applies to that box.
            Reflect.call(builder, "m_171514_|texOffs", u, v);
            Reflect.call(builder, "m_171481_|addBox",
                    box[2], box[3], box[4], box[5], box[6], box[7]);
        }
        return builder;
    }

    private static void rotate(Object target, String field, float value) {
        // Candidates are tried in order through getField, so only public fields match. When none
        // matches, the exception escapes computeIfAbsent without caching anything, and the next
        // call searches again.
        Field reflected = FIELDS.computeIfAbsent(
                target.getClass().getName() + field,
                name -> {
                    for (String candidate : field.split("\\|")) {
                        try {
                            return target.getClass().getField(candidate);
                        } catch (NoSuchFieldException ignored) {
                            // Try the next mapping.
                        }
                    }
                    throw new IllegalStateException(field);
                });
        try {
            reflected.setFloat(target, value);
        } catch (ReflectiveOperationException exception) {
            throw Reflect.fail("listener pose", exception);
        }
    }

    private ListenerHorrorParts() {}
}
