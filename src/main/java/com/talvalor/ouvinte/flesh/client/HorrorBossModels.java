/*
 * Builds two boss models out of box primitives, turns them into Minecraft layer definitions
 * through reflection, and animates the live model parts by writing their position, rotation, scale
 * and visibility fields. redSpecification and motherSpecification each return a FleshModels.Part
 * tree. layer walks that tree with bake to fill a MeshDefinition. For animation, rig rebuilds the
 * same tree only to read its names, and maps slash-joined paths such as "rootBody/body/heart" to
 * the matching parts of the model. RIGS caches that map per model instance, and FIELDS caches the
 * reflected fields per class and name list. Part names and offsets in the specifications must stay
 * in step with the paths and restore values used by the animate methods.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HorrorBossModels {
    /**
     * Prefix joined to simple class names for Reflect.make and Reflect.staticCall in layer and
     * bake.
     */
    private static final String BUILDERS = "net.minecraft.client.model.geom.builders.";
    /**
     * Keyed by model instance with weak keys, so an entry goes away once its model is unreachable.
     * rig also locks this map itself, which makes the lookup, build and put one atomic step.
     */
    private static final Map<Object, Map<String, Object>> RIGS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Keys have the form "runtimeClassName#names", so one name list gets one entry per model part
     * class.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    /**
     * Adds one box per grid cell and returns root so calls can chain. Each axis is cut into
     * ceil(size/limit) slices, with at least one, so a zero size still gives a single box. For
     * example, the middle ring of the mother's widest base lobe is 96 x 5.08 x 76. That gives 4 x
     * 1 x 4 slices, so 16 boxes of 24 x 5.08 x 19.
     */
    private static FleshModels.Part flesh(
            FleshModels.Part root,
            float x,
            float y,
            float z,
            float width,
            float height,
            float depth) {
        // Quebra superfícies grandes em grade de caixas menores.
        int slicesX = Math.max(1, (int) Math.ceil(width / 24.0F));
        // The vertical limit of 80 is far larger than the horizontal 24, so tall shapes are seldom
        // cut along y.
        int slicesY = Math.max(1, (int) Math.ceil(height / 80.0F));
        int slicesZ = Math.max(1, (int) Math.ceil(depth / 24.0F));
        // Steps divide the size evenly, so the cells tile the original box exactly with no overlap
        // or gap.
        float stepX = width / slicesX;
        float stepY = height / slicesY;
        float stepZ = depth / slicesZ;
        for (int i = 0; i < slicesX; i++) {
            for (int j = 0; j < slicesY; j++) {
                for (int k = 0; k < slicesZ; k++) {
                    root.box(
                            132,
                            5,
                            x + i * stepX,
                            y + j * stepY,
                            z + k * stepZ,
                            stepX,
                            stepY,
                            stepZ);
                }
            }
        }
        return root;
    }

    private static FleshModels.Part raw(
            FleshModels.Part root,
            float x,
            float y,
            float z,
            float width,
            float height,
            float depth) {
        // The leading value falls as width plus depth grows, so that a span of 2*(width+depth)
        // starting at it still ends within 512, the texture width given to LayerDefinition.create.
        // It is capped at 390. For example, width+depth = 100 gives 312, while every small box
        // gets 390.
        int tx = Math.min(390, (int) (512.0F - 2.0F * (width + depth)));
        return root.box(tx, 7, x, y, z, width, height, depth);
    }

    /**
     * dark and tendon differ from raw only in their fixed leading pair, and like raw they add one
     * unsplit box, unlike flesh.
     */
    private static FleshModels.Part dark(
            FleshModels.Part root,
            float x,
            float y,
            float z,
            float width,
            float height,
            float depth) {
        return root.box(275, 4, x, y, z, width, height, depth);
    }

    private static FleshModels.Part tendon(
            FleshModels.Part root,
            float x,
            float y,
            float z,
			float width,
			float height,
            float depth) {
        return root.box(145, 7, x, y, z, width, height, depth);
    }

    /**
     * Builds an elliptical blob centred on (x, y, z) out of five rings stacked along y. Each ring
     * is height/5 tall and starts height/5 below the next, so together they span y - height/2 to y
     * + height/2.
     */
    private static void lobe(
            FleshModels.Part root,
            float x,
            float y,
            float z,
            float width,
            float height,
            float depth,
            boolean vein) {
        // Cinco anéis empilhados em perfil elíptico.
        for (int ring = 0; ring < 5; ring++) {
            // t runs -0.8, -0.4, 0, 0.4, 0.8 over the five rings, so the ends never reach the
            // ellipse tips, where the taper would be zero.
            float t = ((ring + 0.5F) / 5.0F) * 2.0F - 1.0F;
            // Example: on the outer rings t = ±0.8, so taper = 0.6 and the ring width is width *
            // (0.32 + 0.68*0.6) ≈ 0.728 * width. The middle ring gets the full width.
            float taper = (float) Math.sqrt(1.0F - t * t);
            float ringWidth = width * (0.32F + 0.68F * taper);
            float ringDepth = depth * (0.30F + 0.70F * taper);
            // Shifts each ring sideways by up to 3.5% of the width, following sin(ring*1.3), so
            // the stack is not a perfect column.
            float sway = sin(ring * 1.3F) * width * 0.035F;
            // The extra 0.08 in ring height makes neighbouring rings overlap slightly. vein picks
            // the single-box raw helper instead of the grid-splitting flesh.
            if (vein) {
                raw(
                        root,
                        x - ringWidth / 2.0F + sway,
                        y - height / 2.0F + ring * height / 5.0F,
                        z - ringDepth / 2.0F,
                        ringWidth,
                        height / 5.0F + 0.08F,
                        ringDepth);
            } else {
                flesh(
                        root,
                        x - ringWidth / 2.0F + sway,
                        y - height / 2.0F + ring * height / 5.0F,
                        z - ringDepth / 2.0F,
                        ringWidth,
                        height / 5.0F + 0.08F,
                        ringDepth);
            }
        }
    }

    /**
     * Builds the smaller boss tree. animateRed looks up three paths here,
     * "rootBody/body/innerHeart", "rootBody/body/neck/head" and
     * "rootBody/body/leftArm/leftForearm", so renaming those parts breaks the animation lookup.
     */
    public static FleshModels.Part redSpecification() {
        FleshModels.Part model = new FleshModels.Part("root", 0, 0, 0, 0, 0, 0);
        // The root keeps a zero pose and rootBody carries the y = 24 offset. Every path key starts
        // at rootBody, because index skips the root's own name.
        FleshModels.Part rig = model.child("rootBody", 0, 24, 0);

        FleshModels.Part body = rig.child("body", 0, -33, 2, 0.27F, 0, -0.075F);
        lobe(body, 0, -1, 2.1F, 15.4F, 23, 7.8F, false);
        lobe(body, -4.8F, -2.0F, -1.8F, 6.4F, 19, 5.0F, false);
        lobe(body, 4.8F, -1.0F, -2.0F, 5.5F, 21, 5.2F, false);
        flesh(body, -4.3F, -11.6F, -3.9F, 8.6F, 3.4F, 4.2F);
        dark(body, -1.9F, -7.2F, -2.0F, 3.8F, 11, 1.0F);
        FleshModels.Part heart = body.child("innerHeart", -0.3F, -1.6F, -2.3F, 0.10F, 0, -0.16F);
        lobe(heart, -0.25F, 0, 0, 2.8F, 4.7F, 2.3F, true);
        FleshModels.Part torso = body.child("belly", -0.65F, 9, 1, 0.10F, 0, 0.04F);
        lobe(torso, 0, 1, -0.7F, 9.4F, 8.5F, 6.4F, false);
        FleshModels.Part spine = body.child("backLobe", 0.6F, -8, 4, -0.15F, 0, 0.11F);
        lobe(spine, 0, 0, 0, 11.5F, 12, 5.6F, false);

        FleshModels.Part neck = body.child("neck", 0.5F, -10.5F, -0.7F, 0.21F, 0.02F, -0.13F);
        flesh(neck, -1.65F, -6.4F, -1.6F, 3.3F, 7.2F, 3.2F);
        FleshModels.Part head = neck.child("head", 0, -4.8F, -2.7F, 0.20F, -0.025F, 0.14F);
        lobe(head, 0, -4.1F, 0.3F, 7.6F, 12.8F, 6.1F, false);
        flesh(head, -2.55F, -8.9F, -3.2F, 5.1F, 5.2F, 2.0F);
        dark(head, -1.6F, -4.7F, -3.6F, 3.2F, 6.1F, 0.75F);
        dark(head.child("throat", 0, -1.5F, -2.65F), -1.25F, -2.8F, -0.20F, 2.5F, 5.3F, 0.65F);

        FleshModels.Part leftMandible = head.child("leftLip", -2, -3.2F, -3, 0, -0.035F, -0.055F);
        flesh(leftMandible, -1.0F, -1.7F, -0.9F, 1.6F, 6.3F, 1.9F);
        FleshModels.Part rightMandible = head.child("rightLip", 2, -3.9F, -3.05F, 0, 0.045F, 0.07F);
        flesh(rightMandible, -0.6F, -1.4F, -0.9F, 1.65F, 6.3F, 1.9F);
        FleshModels.Part jaw = head.child("jaw", -0.25F, 1.8F, -1.8F, 0.06F, 0, 0.045F);
        flesh(jaw, -2.25F, -0.35F, -1.9F, 4.5F, 2.6F, 4.0F);
        // The tongue has no boxes. It only exists as a named, posed child.
        jaw.child("tongue", 0, 0.4F, -0.6F);

        // side mirrors the x offsets and rotations between the left (-1) and right (+1) limbs.
        // upper and fore make the arm lengths deliberately unequal.
        for (int side : new int[] {-1, 1}) {
            String p = side < 0 ? "left" : "right";
            float upper = side < 0 ? 13.4F : 14.6F;
            float fore = side < 0 ? 15.0F : 13.0F;
            FleshModels.Part arm = body.child(p + "Arm", side * 7.7F, side < 0 ? -9.2F : -7.6F, 0.8F, -0.03F, side * 0.035F, -side * 0.075F);
            lobe(arm, 0, 4.8F, 0, 4.8F, 12, 4.7F, false);
            flesh(arm, -1.45F, 3.8F, -1.55F, 2.9F, upper - 2.8F, 3.1F);
            lobe(arm, 0.1F, upper - 0.2F, 0, 3.5F, 3.5F, 3.6F, false);
            FleshModels.Part forearm = arm.child(p + "Forearm", 0, upper, 0, -0.19F, 0, side * 0.06F);
            lobe(forearm, 0, fore * 0.37F, -0.15F, 3.4F, fore * 0.84F, 3.5F, false);
            tendon(forearm, -0.95F, fore * 0.35F, -1.05F, 1.9F, fore * 0.68F, 2.1F);
            FleshModels.Part hand = forearm.child(p + "Palm", 0, fore, -0.4F, 0.08F, -side * 0.09F, 0);
            flesh(hand, -1.8F, -0.6F, -1.0F, 3.6F, 3.9F, 2.0F);
            for (int i = 0; i < 4; i++) {
                // Digit lengths come out as 3.4, 4.7, 4.3 and 3.4 for i = 0 to 3.
                float length = 3.4F + (i == 1 ? 1.3F : i == 2 ? 0.9F : 0);
                // Digits sit at x = -1.5, -0.54, 0.42 and 1.38. Their roll (i - 1.5) * 0.045 fans
                // them evenly from -0.0675 to 0.0675.
                FleshModels.Part finger = hand.child(p + "Digit" + i, -1.5F + i * 0.96F, 2.5F, -0.25F, -0.15F, 0, (i - 1.5F) * 0.045F);
                flesh(finger, -0.35F, -0.15F, -0.4F, 0.7F, length + 0.3F, 0.8F);
                tendon(finger.child(p + "Tip" + i, 0, length, 0, -0.4F, 0, 0), -0.27F, -0.12F, -0.32F, 0.54F, 2.7F, 0.64F);
            }

            // Legs hang from rig rather than body, so the body's own tilt does not carry over to
            // them.
            FleshModels.Part leg = rig.child(p + "Leg", side * 3.0F, -21.4F, 2.6F, -0.12F, 0, -side * 0.045F);
            lobe(leg, 0, 4.6F, 0, 4.2F, 11.6F, 4.1F, false);
            FleshModels.Part shin = leg.child(p + "Shin", 0, 10.4F, 0, 0.16F, 0, side * 0.02F);
            flesh(shin, -1.13F, -0.4F, -1.2F, 2.26F, 10.6F, 2.4F);
            lobe(shin, 0, 0.5F, -0.5F, 3.05F, 3.3F, 3.1F, false);
            FleshModels.Part foot = shin.child(p + "Foot", 0, 9.6F, -0.4F, -0.04F, side * 0.075F, 0);
            flesh(foot, -1.35F, -0.1F, -3.0F, 2.7F, 1.7F, 4.2F);

            for (int i = 0; i < 3; i++) {
                // The start x flips with side. The left box spans -0.2 to 3.7 and the right spans
                // -3.7 to 0.2, which mirrors the tendon about the attachment point.
                tendon(body.child(p + "Tendon" + i, side * 5.1F, -5.2F + i * 3.5F, -4.0F, 0, side * 0.07F, side * 0.09F),
                        side < 0 ? -0.2F : -3.7F, -0.48F, -0.25F, 3.9F, 0.96F, 0.85F);
            }
        }

        // Six sac children alternate between left and right x. Only sacs 0 and 1 get geometry, and
        // the rest stay empty named parts.
        for (int i = 0; i < 6; i++) {
            FleshModels.Part sac = body.child("sac" + i, i % 2 == 0 ? -4.6F : 4.3F, -8.3F + i * 2.1F, 4.2F, 0.03F, 0, 0.025F);
            if (i < 2) {
                lobe(sac, 0, 0, 0, 4.6F, 6.5F, 2.5F, false);
            }
        }
        return model;
    }

    /**
     * Builds the large boss tree. animateMotherPhase restores the offsets of rootBody, base, root0
     * to root7 and their tips to exactly the values used here. It also sets the heart z from the
     * same -8.2 base, so these numbers must change together.
     */
    public static FleshModels.Part motherSpecification() {
        FleshModels.Part model = new FleshModels.Part("root", 0, 0, 0, 0, 0, 0);
        FleshModels.Part rig = model.child("rootBody", 0, 24, 0);

        FleshModels.Part base = rig.child("base", 0, -21, 8);
        // The three base lobes shrink upward, from 96 wide at y 9 to 55 wide at y -27, which gives
        // a tapered mound.
        lobe(base, 0, 9, 0, 96, 25, 76, false);
        lobe(base, 0, -7, 0, 76, 44, 59, false);
        lobe(base, 0, -27, 0, 55, 39, 43, false);

        FleshModels.Part body = rig.child("body", 0, -91, 9, 0.12F, 0, -0.025F);
        lobe(body, 0, -5, 14, 65, 101, 35, false);
        lobe(body, -24, -4, 0, 24, 92, 27, false);
        lobe(body, 24, -2, 1, 25, 95, 29, false);
        lobe(body, 0, 39, 5, 51, 43, 39, false);
        lobe(body, -22, -44, 7, 32, 37, 36, false);
        lobe(body, 22, -42, 9, 34, 38, 37, false);
        dark(body, -15, -28, -5.7F, 30, 62, 3.8F);
        flesh(body, -18, -48, -8, 36, 14, 18);

        // This -8.2 is the base that animateMotherPhase moves the heart forward from.
        FleshModels.Part heart = body.child("heart", -1, 2, -8.2F, 0, 0, 0.11F);
        lobe(heart, -3, 0, 0, 15, 24, 12, true);
        lobe(heart, 5.3F, -4, 0.5F, 11, 18, 11, true);
        tendon(heart, -3, -18, -1, 4.5F, 12, 5);

        FleshModels.Part vertebra = body.child("spine", 0, -15, 28, -0.025F, 0, 0.015F);
        lobe(vertebra, 0, 0, 0, 39, 82, 22, false);
        for (int i = 0; i < 6; i++) {
            flesh(vertebra, -2.5F, -33 + i * 11, 10, 5, 5.5F, 3);
        }

		FleshModels.Part head = body.child("crown", -3, -47, -14, 0.26F, 0.035F, -0.10F);
        lobe(head, 0, -7, 0, 23, 29, 22, false);
        flesh(head, -8, -17.4F, -11.3F, 16, 8.3F, 7);
        dark(head, -3.4F, -9.4F, -12.1F, 6.8F, 17, 2);
        flesh(head, -9.5F, -11, -13.4F, 6.4F, 17.2F, 5.5F);
        flesh(head, 3.1F, -12.5F, -13.2F, 6.3F, 19.2F, 5.2F);
        FleshModels.Part jaw = head.child("jaw", -0.6F, 6, -7.4F, 0.045F, 0, 0.035F);
        flesh(jaw, -6.7F, -0.5F, -5.7F, 13.4F, 5.4F, 11);
        dark(head.child("throat", 0, -1, -10), -2.3F, -7, -0.7F, 4.6F, 13.5F, 1.8F);

        for (int side : new int[] {-1, 1}) {
            String p = side < 0 ? "left" : "right";
            // Each mouth part only marks a position and gets no boxes.
            body.child(p + "Mouth", side * 24, -25, 8);
            FleshModels.Part curtain = body.child(p + "Curtain", side * 19, -27, -10, 0, 0, side * 0.025F);
            flesh(curtain, side < 0 ? -1 : -18, 0, -3.5F, 19, 47, 7);
            lobe(curtain, side < 0 ? 8 : -8, 23, -1, 18, 51, 8, false);
            tendon(curtain, side < 0 ? 15 : -17, 4, -4.1F, 2.0F, 35, 1.6F);

            // The inner wounds are shown only from phase 2 onward, and the ruptures only in phase
            // 3. animateMotherPhase switches visibility on every call.
            FleshModels.Part inner = body.child(p + "InnerWound", side * 13, -16, -7, 0, 0, side * 0.07F);
            lobe(inner, 0, 12, 0, 9, 43, 8, true);
            for (int i = 0; i < 4; i++) {
                tendon(inner.child("sinew" + i, side * 2, -2 + i * 8, -3, 0, 0, side * 0.17F),
                        -1, 0, -0.9F, 2.0F, 10, 1.8F);
            }

            float upper = side < 0 ? 39.0F : 42.0F;
            float fore = side < 0 ? 39.0F : 36.0F;
            FleshModels.Part arm = body.child(p + "Arm", side * 33, side < 0 ? -36 : -32, 3, 0.02F, side * 0.055F, -side * 0.08F);
            lobe(arm, 0, 10, 0, 21, 32, 22, false);
            flesh(arm, -5, 10, -5.5F, 10, upper - 7, 11);
            lobe(arm, 0, upper - 2, -1.4F, 12, 14, 12, false);
            FleshModels.Part forearm = arm.child(p + "Forearm", 0, upper, 0, -0.21F, 0, side * 0.045F);
            lobe(forearm, 0, 15, -0.5F, 12, 31, 13, false);
            flesh(forearm, -3.4F, 15, -3.8F, 6.8F, fore - 11, 7.6F);
            flesh(forearm, -6, fore - 4, -4, 12, 9, 8);
            for (int finger = 0; finger < 3; finger++) {
                FleshModels.Part digit = forearm.child(p + "Finger" + finger, (finger - 1) * 4.2F, fore + 2, -1.3F, -0.16F, 0, (finger - 1) * 0.075F);
                flesh(digit, -1.3F, -1, -1.3F, 2.6F, 12 + finger * 1.2F, 2.6F);
                tendon(digit.child("hook", 0, 11 + finger * 1.2F, 0, -0.48F, 0, 0), -1, -0.7F, -1.1F, 2, 7.7F, 2.2F);
            }
            // Ribs peak at the middle index. Lengths are 10.9, 11.7, 12.5, 11.7 and 10.9, and the
            // x offset shrinks by 0.7 per step away from rib 2.
            for (int rib = 0; rib < 5; rib++) {
                float length = 12.5F - Math.abs(rib - 2) * 0.8F;
                FleshModels.Part boneRib = body.child("rib" + p + rib, side * (19 - Math.abs(rib - 2) * 0.7F), -23 + rib * 11, -11, 0, side * 0.08F, side * (0.16F - rib * 0.022F));
                // The left ribs extend toward +x from -0.5. The right ribs start at -length + 0.5,
                // so they extend toward -x and mirror the left ones.
                tendon(boneRib, side < 0 ? -0.5F : -length + 0.5F, -1.4F, -1.2F, length, 2.8F, 3.2F);
            }
            FleshModels.Part rupture = body.child(p + "Rupture", side * 21, -40, 19, -0.15F, side * 0.12F, -side * 0.10F);
            lobe(rupture, 0, -9, 0, 24, 39, 24, false);
            lobe(rupture, side * 4, -16, -8, 15, 33, 11, true);
            FleshModels.Part flap = rupture.child("tornFlap", side * 8, -22, -7, 0.15F, 0, side * 0.24F);
            flesh(flap, -3, -4, -2, 6, 24, 4);
        }

        // These lengths are repeated in animateMotherPhase's rootLengths, and the two arrays must
        // match for the restored tip offsets to line up with the geometry.
        float[] lengths = {25.0F, 20.0F, 29.0F, 23.0F, 26.0F, 18.0F, 28.0F, 22.0F};
        for (int i = 0; i < 8; i++) {
            // Eight roots spaced 45° apart. Each stem sits on an ellipse with radius 25 in x and
            // 21 in z, centred at z = 8, and is yawed by its angle so it points outward.
            float angle = i * ((float) Math.PI / 4.0F);
            FleshModels.Part stem = rig.child("root" + i, sin(angle) * 25, -8, 8 + (float) Math.cos(angle) * 21, 0, angle, 0);
            lobe(stem, 0, 0, 6, 22, 14, 28, false);
            // Each tip starts 6 units past the end of the stem's flesh box, which spans z = 9 to 9
            // + lengths[i].
            FleshModels.Part ground = stem.child("tip" + i, 0, 3, lengths[i] + 6, 0, 0, 0);
            flesh(stem, -6.3F, -3, 9, 12.6F, 9, lengths[i]);
            flesh(ground, -4, -3, 0, 8, 6, 16);
            tendon(ground, -1.8F, -3.8F, 1, 3.6F, 2, 17);
        }

        // Like the red model's sacs, except that here sacs 0 to 3 get geometry and sacs 4 and 5
        // stay empty.
        for (int i = 0; i < 6; i++) {
            FleshModels.Part sac = body.child("sac" + i, i % 2 == 0 ? -22 : 22, -31 + i * 11, 20, 0.035F, 0, i % 2 == 0 ? -0.04F : 0.04F);
            if (i < 4) {
                lobe(sac, 0, 0, 0, 18, 26, 12, false);
            }
        }
        return model;
    }

    public static Object redLayer() {
        return layer(redSpecification());
    }

    public static Object motherLayer() {
        return layer(motherSpecification());
    }

    /**
     * Only the children of the specification's root are baked into the mesh root, so the root
     * part's own name and pose are never used. 512 by 256 is the texture size.
     */
    public static Object layer(FleshModels.Part specification) {
        Object mesh = Reflect.make(
                BUILDERS + "MeshDefinition");
        Object root = Reflect.call(
                mesh,
                "m_171576_|getRoot");
        for (FleshModels.Part child : specification.children) {
            bake(root, child);
        }
        return Reflect.staticCall(
                BUILDERS + "LayerDefinition",
                "m_171565_|create",
                mesh,
                512,
                256);
    }

    /**
     * Recursively copies one Part and its subtree into Minecraft part definitions under parent.
     * texOffs has to run before each addBox because the builder applies the current offset to the
     * next box added. addOrReplaceChild returns the new child definition, which becomes the parent
     * for the recursion. A repeated name under the same parent would replace the earlier child.
     */
    private static void bake(Object parent, FleshModels.Part part) {
        Object list = Reflect.staticCall(
                BUILDERS + "CubeListBuilder",
                "m_171558_|create");
        for (FleshModels.Box box : part.boxes) {
            Reflect.call(
                    list,
                    "m_171514_|texOffs",
                    box.u(),
                    box.v());
            Reflect.call(
                    list,
                    "m_171481_|addBox",
                    box.x(),
                    box.y(),
                    box.z(),
                    box.dx(),
                    box.dy(),
                    box.dz());
        }
        // pose holds six values: offsets x, y, z followed by rotations x, y, z.
        float[] pose = part.pose;
        Object offset = Reflect.staticCall(
                "net.minecraft.client.model.geom.PartPose",
                "m_171423_|offsetAndRotation",
                pose[0],
                pose[1],
                pose[2],
                pose[3],
                pose[4],
                pose[5]);
        Object created = Reflect.call(
                parent,
                "m_171599_|addOrReplaceChild",
                part.name,
                list,
                offset);
        for (FleshModels.Part child : part.children) {
            bake(created, child);
        }
    }

    /**
     * Starts the red model's frame. pulse keeps only the positive half of the sine and raises it
     * to the fifth power, so the heart stays at rest for half of each ~23-unit cycle and swells in
     * short beats. The heart can grow by up to 13% in x, 10% in y and 16% in z. add writes on top
     * of whatever the head and forearm rotations hold when it runs.
     */
    public static void animateRed(Object model, float age) {
        if (!Float.isFinite(age)) age = 0;
        Map<String, Object> rig = rig(model, false);
        float pulse = (float) Math.pow(Math.max(0, sin(age * 0.27F)), 5);
        scale(rig.get("rootBody/body/innerHeart"), 1 + pulse * 0.13F, 1 + pulse * 0.10F, 1 + pulse * 0.16F);
        // The 24th power keeps the spasm near zero except close to the peak of a ~146-unit cycle.
        // For example, sin = 0.9 gives 0.9^24 ≈ 0.08, which then scales a fast 1.37 tremor.
        float spasm = (float) Math.pow(Math.max(0, sin(age * 0.043F)), 24) * sin(age * 1.37F);
        add(rig.get("rootBody/body/neck/head"), "f_104205_|zRot", spasm * 0.035F);
        add(rig.get("rootBody/body/leftArm/leftForearm"), "f_104203_|xRot", sin(age * 0.041F + 0.8F) * 0.018F);
    }

	public static void animateMother(Object model, float age) {
		// Defaults to phase 1, no action and a closed heart.
		animateMotherPhase(model, age, 1, 0, 0.0F, false);
	}

	/**
	 * The limb swing arguments are ignored.
	 */
	public static void animateMother(Object model, float age, float limbSwing, float limbSwingAmount) {
		animateMother(model, age);
	}

	public static void animateMother(Object model, Object state, float age) {
		// Reads the state's four values by name. phase, action and actionAge must come back as
		// Number, or the cast throws ClassCastException. heartOpen counts as open only for
		// Boolean.TRUE.
		animateMotherPhase(model, age,
				((Number) Reflect.call(state, "phase")).intValue(),
				((Number) Reflect.call(state, "action")).intValue(),
				((Number) Reflect.call(state, "actionAge")).floatValue(),
				Boolean.TRUE.equals(Reflect.call(state, "heartOpen")));
	}

	public static float motherGrowth(int phase) {
		// Phase is clamped to 1..3, giving 2.3, 2.714 and 3.174.
		return 2.3F * switch (Math.max(1, Math.min(3, phase))) {
			case 2 -> 1.18F;
			case 3 -> 1.38F;
			default -> 1.0F;
		};
	}

	/**
	 * Poses the mother model for one frame. It first resets rootBody, base, the roots and the tips
	 * to their specification offsets. Then it applies breathing and phase-based scale, opening and
	 * visibility. animateMotherTransition runs last, so its values override the earlier ones for
	 * actions 6, 7 and 8.
	 */
	public static void animateMotherPhase(
			Object model, float age,
			int phase, int action, float actionAge, boolean heartOpen) {
		if (!Float.isFinite(age)) age = 0;
		if (!Float.isFinite(actionAge)) actionAge = 0;
		int clampedPhase = Math.max(1, Math.min(3, phase));
		Map<String, Object> rig = rig(model, true);
		float slow = sin(age * 0.055F);
		// Same shape as the red heart pulse but with a fourth power and a ~26-unit period. It
		// stays zero for half of each cycle.
		float inhale = (float) Math.pow(Math.max(0, sin(age * 0.24F)), 4);
		float scale = motherGrowth(clampedPhase);
		// Curtain and rib opening grows with phase: 0, then 0.42, then 0.78 radians.
		float phaseOpen = clampedPhase == 1 ? 0 : clampedPhase == 2 ? 0.42F : 0.78F;
		restore(rig.get("rootBody"), 0, 24, 0, 0, 0, 0);
		scale(rig.get("rootBody"), scale, scale, scale);
		// Visibility is set true again on every frame, so rootBody stays hidden only while actions
		// 6 or 7 keep the descent at or above 0.999.
		visible(rig.get("rootBody"), true);
		restore(rig.get("rootBody/base"), 0, -21, 8, 0, 0, 0);
		scale(rig.get("rootBody/base"), 1, 1, 1);
		float[] rootLengths = {25.0F, 20.0F, 29.0F, 23.0F, 26.0F, 18.0F, 28.0F, 22.0F};
		for (int i = 0; i < 8; i++) {
			float angle = i * ((float) Math.PI / 4.0F);
			Object stem = rig.get("rootBody/root" + i);
			Object claw = rig.get("rootBody/root" + i + "/tip" + i);
			restore(stem, sin(angle) * 25, -8, 8 + (float) Math.cos(angle) * 21, 0, angle, 0);
			restore(claw, 0, 3, rootLengths[i] + 6, 0, 0, 0);
			scale(stem, 1, 1, 1);
			scale(claw, 1, 1, 1);
		}
		// Example for phase 3 with full inhale and the heart open: heartScale is 1.14, so the
		// scale is about 1.436 × 1.550 × 1.653. The heart z becomes -8.2 - 2.6 - 3.5 = -14.3.
		float heartScale = 1 + inhale * 0.14F;
		scale(rig.get("rootBody/body/heart"), heartScale * (1 + (clampedPhase - 1) * 0.13F),
				heartScale * (1 + (clampedPhase - 1) * 0.18F), heartScale * (heartOpen ? 1.45F : 1.10F));
		set(rig.get("rootBody/body/heart"), "f_104202_|z", -8.2F - (clampedPhase - 1) * 1.3F - (heartOpen ? 3.5F : 0));
		// For actions 1 to 5, this ramps from 0 to 1 over the first 45 units of actionAge. For
		// example, actionAge 18 gives 0.4. Any other action leaves it at 0.
		float windowOpen = action >= 1 && action <= 5 ? Math.max(0, Math.min(1, actionAge / 45F)) : 0;
		for (int side : new int[]{-1, 1}) {
			String p = side < 0 ? "left" : "right";
			Object curtain = rig.get("rootBody/body/" + p + "Curtain");
			set(curtain, "f_104204_|yRot", side * phaseOpen);
			set(curtain, "f_104205_|zRot", side * (0.025F + phaseOpen * 0.24F + slow * 0.008F));
			// Curtains narrow in x from 1 to 0.88 to 0.77 as the phase advances, while they rotate
			// outward by side * phaseOpen.
			scale(curtain, clampedPhase == 1 ? 1 : clampedPhase == 2 ? 0.88F : 0.77F, 1, 1);
			Object wound = rig.get("rootBody/body/" + p + "InnerWound");
			visible(wound, clampedPhase >= 2);
			scale(wound, 1, 1 + (clampedPhase - 1) * 0.10F + inhale * 0.04F, 1);
			Object rupture = rig.get("rootBody/body/" + p + "Rupture");
			visible(rupture, clampedPhase == 3);
			scale(rupture, 1 + inhale * 0.035F, 1 + inhale * 0.06F, 1 + inhale * 0.04F);
			// Each rib's sway is offset by 0.22 radians per index, so the ribs ripple in sequence
			// instead of all at once.
			for (int rib = 0; rib < 5; rib++) {
				Object bone = rig.get("rootBody/body/rib" + p + rib);
				set(bone, "f_104204_|yRot", side * (0.08F + phaseOpen * 0.65F + sin(age * 0.047F - rib * 0.22F) * 0.018F));
				set(bone, "f_104205_|zRot", side * (0.16F - rib * 0.022F + phaseOpen * 0.10F));
			}
			Object arm = rig.get("rootBody/body/" + p + "Arm");
			add(arm, "f_104205_|zRot", -side * (clampedPhase - 1) * 0.06F);
			scale(arm, 1 + (clampedPhase - 1) * 0.045F, 1, 1 + windowOpen * 0.025F);
		}
		add(rig.get("rootBody/body/crown"), "f_104205_|zRot", sin(age * 0.031F) * 0.012F);
		// Runs last so that its absolute sets replace the root, body, arm and heart values written
		// above.
		animateMotherTransition(rig, scale, action, actionAge);
	}

	/**
	 * Handles only actions 6, 7 and 8, and leaves the pose alone for any other action. Action 6
	 * sinks the model over 60 units of actionAge and action 7 plays that motion in reverse.
	 * Example: actionAge 30 gives descend = smooth(0.5) = 0.5, so rootBody y = 334 and the scale
	 * falls to 95% in x and z and to 93.5% in y.
	 */
	private static void animateMotherTransition(
			Map<String, Object> rig, float scale, int action, float actionAge) {
		Object root = rig.get("rootBody");
		Object body = rig.get("rootBody/body");
		Object heart = rig.get("rootBody/body/heart");
		if (action == 6 || action == 7) {
			float descend = action == 6 ? smooth(actionAge / 60F) : 1F - smooth(actionAge / 60F);
			set(root, "f_104201_|y", 24F + 620F * descend);
			scale(root, scale * (1F - 0.10F * descend), scale * (1F - 0.13F * descend),
					scale * (1F - 0.10F * descend));
			set(body, "f_104203_|xRot", 0.12F + 0.20F * descend);
			// At full descent (y = 644) the whole rig is hidden.
			visible(root, descend < 0.999F);
			for (int side : new int[] {-1, 1}) {
				String p = side < 0 ? "left" : "right";
				set(rig.get("rootBody/body/" + p + "Arm"), "f_104205_|zRot",
						side * (0.15F + descend * 0.50F));
				set(rig.get("rootBody/body/" + p + "Arm/" + p + "Forearm"), "f_104203_|xRot",
						-0.21F - descend * 0.65F);
			}
		} else if (action == 8) {
			// The stretch is staged. lift ramps over actionAge 45 to 150, and neckArch ramps over
			// 135 to 235. The traction shake fades out by 160.
			float lift = smooth((actionAge - 45F) / 105F);
			float neckArch = smooth((actionAge - 135F) / 100F);
			float traction = sin(actionAge * 1.7F) * (1F - smooth(actionAge / 160F));
			set(body, "f_104203_|xRot", 0.12F + lift * 0.70F);
			set(body, "f_104205_|zRot", -0.025F + traction * 0.026F);
			// Example at actionAge 100: lift ≈ 0.536, so the y scale drops to about 72% of scale
			// and rootBody y rises to about 50.8, with neckArch still 0.
			scale(root, scale * (1F + lift * 0.18F), scale * (1F - lift * 0.53F),
					scale * (1F + lift * 0.10F));
			set(root, "f_104201_|y", 24F + lift * 50F + neckArch * 280F);
			// Pulso cardíaco que se apaga ao longo do estiramento.
			float heartVein = (float) Math.pow(
					Math.max(0F, sin(actionAge * (0.24F - actionAge * 0.00065F))), 5)
					* (1F - smooth(actionAge / 180F));
			// Replaces the breathing heart scale from animateMotherPhase. The beat slows as
			// actionAge grows and reaches zero by 180, where smooth(1) = 1.
			scale(heart, 1F + heartVein * 0.52F, 1F + heartVein * 0.42F, 1F + heartVein * 0.60F);
			for (int side : new int[] {-1, 1}) {
				String p = side < 0 ? "left" : "right";
				set(rig.get("rootBody/body/" + p + "Arm"), "f_104205_|zRot",
						-side * (0.08F + lift * 0.36F));
				set(rig.get("rootBody/body/" + p + "Arm/" + p + "Forearm"), "f_104203_|xRot",
						-0.21F + lift * 0.60F);
				set(rig.get("rootBody/body/" + p + "Curtain"), "f_104204_|yRot",
						side * (0.78F + lift * 0.40F));
			}
			set(rig.get("rootBody/body/crown"), "f_104203_|xRot", 0.26F + lift * 0.65F);
		}
	}

	/**
	 * Clamps the input to 0..1 and applies smoothstep 3v² - 2v³. For example, 0.25 becomes 0.15625
	 * and 0.5 stays 0.5.
	 */
	private static float smooth(float value) {
		value = Math.max(0F, Math.min(1F, value));
		return value * value * (3F - 2F * value);
	}

	/**
	 * Writes all six pose fields, which undoes any earlier add on them.
	 */
	private static void restore(
            Object part,
            float x,
            float y,
            float z,
            float pitch,
            float yaw,
            float roll) {
        set(part, "f_104200_|x", x);
        set(part, "f_104201_|y", y);
        set(part, "f_104202_|z", z);
        set(part, "f_104203_|xRot", pitch);
        set(part, "f_104204_|yRot", yaw);
        set(part, "f_104205_|zRot", roll);
    }

    /**
     * Resolves the field through the same cache as set and wraps an access failure in
     * IllegalStateException.
     */
    private static void visible(Object model, boolean visibility) {
        Field field = field(model, "f_104207_|visible");
        try {
            field.setBoolean(model, visibility);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Model visibility", exception);
        }
    }

    /**
     * The mother flag matters only on the first call for a given model. After that the cached map
     * is returned whichever flag is passed. A fresh specification is built here only to walk its
     * part names against the live model.
     */
    private static Map<String, Object> rig(Object model, boolean mother) {
        synchronized (RIGS) {
            Map<String, Object> baked = RIGS.get(model);
            if (baked != null) {
                return baked;
            }
            FleshModels.Part specification = mother ? motherSpecification() : redSpecification();
            Map<String, Object> created = new LinkedHashMap<>();
            for (FleshModels.Part child : specification.children) {
                index(model, child, "", created);
            }
            RIGS.put(model, created);
            return created;
        }
    }

    /**
     * Depth-first walk. Keys join names with "/" under the parent's key, and LinkedHashMap keeps
     * each parent ahead of its children.
     */
    private static void index(Object parent, FleshModels.Part specification, String path, Map<String, Object> created) {
        Object part = Reflect.call(parent, "m_171324_|getChild", specification.name);
        String key = path.isEmpty() ? specification.name : path + "/" + specification.name;
        created.put(key, part);
        for (FleshModels.Part child : specification.children) {
            index(part, child, key, created);
        }
    }

    private static void add(Object part, String field, float value) {
        // Reads the value through Reflect.field but writes it through the cached field lookup, and
        // expects the current value to be a Number.
        Object raw = Reflect.field(part, field);
        set(part, field, ((Number) raw).floatValue() + value);
    }

    /**
     * Replaces all three scale factors, so each call sets the scale outright and does not multiply
     * the previous one.
     */
    private static void scale(Object part, float x, float y, float z) {
        set(part, "f_233553_|xScale", x);
        set(part, "f_233554_|yScale", y);
        set(part, "f_233555_|zScale", z);
    }

    /**
     * Tries the '|'-separated names in order and keeps the first public field, inherited ones
     * included, that the runtime class exposes. If none exists it throws IllegalStateException.
     * Two threads may both resolve the same key, but they store the same field.
     */
    private static Field field(Object target, String names) {
        String cacheKey = target.getClass().getName() + "#" + names;
        Field cached = FIELDS.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        Field located = null;
        for (String name : names.split("\\|")) {
            try {
                located = target.getClass().getField(name);
                break;
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (located == null) {
            throw new IllegalStateException("Missing model field " + cacheKey);
        }
        // The boolean result is ignored, so a field that stays inaccessible only shows up later as
        // the IllegalAccessException that set and visible wrap.
        located.trySetAccessible();
        FIELDS.put(cacheKey, located);
        return located;
    }

    private static void set(Object part, String field, float value) {
        try {
            // setFloat also widens the value into a double field, and throws
            // IllegalArgumentException for other field types.
            field(part, field).setFloat(part, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(field, exception);
        }
    }

    private static float sin(float value) {
        return (float) Math.sin(value);
    }

    /**
     * Holds only static members, so the private constructor prevents instances.
     */
    private HorrorBossModels() {
    }
}
