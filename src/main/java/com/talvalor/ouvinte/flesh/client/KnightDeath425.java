/*
 * Adds the ghost knight's death-sequence parts to its model and poses the knight for mode 8 over
 * ticks 0 to 120. build runs once on the model tree and adds a portal disc with a rune rim, a
 * 32-link chain and a forearm cuff on each side, and detached copies of both wings. animate
 * addresses parts by path under "ghost_knight56/" and changes them through CastleVisual419, with
 * smoothstep windows from step timing every motion. point reads the current rotations up a part's
 * path, so in each side's pass the body and arm are posed before the chain is aimed at the cuff.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.util.Map;

public final class KnightDeath425 {
    private static final String PREFIX = "ghost_knight56/";

    static void box(FleshModels.Part part, int texture, float x, float y, float z, float w, float h, float d) {
        CastleVisual419.box(part, texture, x, y, z, w, h, d);
    }

    public static void build(FleshModels.Part horse) {
        FleshModels.Part portal = horse.child("judgmentPortal", 0, -0.08F, 0);
        for (int i = -11; i <= 11; i++) {
            float x = i * 4.0F;
            // Each slab spans the chord of a radius-48 circle at depth x, so the 23 slabs tile a
            // disc. i=0 gives w=96, and i=±11 (x=±44) gives about 38.4; max(1, ...) keeps the
            // square root defined.
            float w = 2.0F * (float) Math.sqrt(Math.max(1.0, 48.0 * 48.0 - x * x));
            box(portal, 3, -w / 2F, -0.12F, x - 2.0F, w, 0.22F, 4.1F);
        }
        FleshModels.Part rim = portal.child("rim", 0, -0.35F, 0);
        for (int i = 0; i < 24; i++) {
            // Twenty-four steps of π/12 go once round the rim. Each rune sits at radius 49 and is
            // turned by the same angle about y, and every third rune (8 in all) gets an extra
            // spike.
            float a = (float) (i * Math.PI / 12.0);
            FleshModels.Part rune = rim.child("rune" + i, (float) Math.sin(a) * 49.0F, 0, (float) Math.cos(a) * 49.0F, 0, a, 0);
            box(rune, 1, -4.8F, -0.2F, -1.3F, 9.6F, 0.5F, 2.6F);
            box(rune, 4, -2.0F, -0.5F, -1.7F, 4.0F, 0.35F, 3.4F);
            if (i % 3 == 0) box(rune, 4, -0.6F, -0.5F, 1.4F, 1.2F, 0.35F, 5.0F);
        }
        box(portal.child("lastSoul", 0, -2.2F, 0, 0, 0, 0.7854F), 4, -1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F);

        for (int side : new int[]{-1, 1}) {
            FleshModels.Part chain = horse.child("sentenceChain" + side, side * 47.0F, -0.2F, 13.0F);
            for (int i = 0; i < 32; i++) {
                // Links sit 3.8 apart along y and alternate between 0 and 1.5708 rad (90°) about
                // y. The four boxes below form each link's open rectangular frame.
                FleshModels.Part link = chain.child("link" + i, 0, i * 3.8F, 0, 0, i % 2 * 1.5708F, 0);
                box(link, 1, -1.45F, -1.6F, -0.42F, 0.6F, 3.7F, 0.84F); box(link, 1, 0.85F, -1.6F, -0.42F, 0.6F, 3.7F, 0.84F);
                box(link, 1, -1.45F, -1.6F, -0.42F, 2.9F, 0.65F, 0.84F); box(link, 1, -1.45F, 1.45F, -0.42F, 2.9F, 0.65F, 0.84F);
            }

            FleshModels.Part body = CastleVisual419.child(horse, "body");
            FleshModels.Part arm = CastleVisual419.child(body, "arm" + side);
            FleshModels.Part cuff = CastleVisual419.child(arm, "fore").child("executionCuff", 0, 8.0F, 0);
            box(cuff, 1, -4.0F, -0.7F, -4.0F, 8.0F, 1.4F, 1.0F); box(cuff, 1, -4.0F, -0.7F, 3.0F, 8.0F, 1.4F, 1.0F);
            box(cuff, 1, -4.0F, -0.7F, -3.0F, 1.0F, 1.4F, 6.0F); box(cuff, 1, 3.0F, -0.7F, -3.0F, 1.0F, 1.4F, 6.0F);
            box(cuff, 4, -0.65F, -0.95F, -4.2F, 1.3F, 0.4F, 0.6F);

            FleshModels.Part wing = CastleVisual419.child(body, "wings");
            // The wing subtree is duplicated as a top-level part, so animate can fly the copy away
            // while the original wing on the body is hidden.
            copy(CastleVisual419.child(wing, "wing" + side), horse.child("severedWing" + side, 0, 0, 0));
        }
    }

    private static void copy(FleshModels.Part source, FleshModels.Part target) {
        // Boxes are added to the target as the same objects. Each child is rebuilt under the
        // target with its name and six-value pose before recursing.
        target.boxes.addAll(source.boxes);
        for (FleshModels.Part child : source.children) {
            float[] p = child.pose;
            copy(child, target.child(child.name, p[0], p[1], p[2], p[3], p[4], p[5]));
        }
    }

    /**
     * Smoothstep clamps v to 0..1 and returns 3v²−2v³, so 0, 0.5 and 1 map to themselves, with
     * zero slope at both ends.
     */
    private static float ease(float v) {
        v = Math.max(0, Math.min(1, v));
        return v * v * (3 - 2 * v);
    }

    /**
     * Eases t across the window a..b; for example, step(25.5, 15, 36) = 0.5, and any t outside the
     * window gives 0 or 1. a and b must differ.
     */
    private static float step(float t, float a, float b) {
        return ease((t - a) / (b - a));
    }

    private static void set(Map<String, Object> parts, String part, String field, float value) {
        CastleVisual419.set(parts, PREFIX + part, field, value);
    }

    private static void rot(Map<String, Object> parts, String part, String axis, float value) {
        CastleVisual419.rot(parts, PREFIX + part, axis, value);
    }

    private static void show(Map<String, Object> parts, String part, boolean visible) {
        CastleVisual419.visible(parts, PREFIX + part, visible);
    }

    private static void xyz(Map<String, Object> parts, String part, double x, double y, double z) {
        set(parts, part, "f_104200_|x", (float) x);
        set(parts, part, "f_104201_|y", (float) y);
        set(parts, part, "f_104202_|z", (float) z);
    }

    private static void scale(Map<String, Object> parts, String part, float value) {
        for (String f : new String[]{"f_233553_|xScale", "f_233554_|yScale", "f_233555_|zScale"}) set(parts, part, f, value);
    }

    private static float field(Object part, String name) {
        return ((Number) Reflect.field(part, name)).floatValue();
    }

    /**
     * Maps a point local to fullName into the root's space. At each level it rotates by xRot, then
     * yRot, then zRot, adds the part's offset and drops the last path segment. fullName must lie
     * under "ghost_knight56/", and every joint on the path must be in parts, or it throws.
     */
    public static double[] point(Map<String, Object> parts, String fullName, double x, double y, double z) {
        String name = fullName;
        while (!name.equals("ghost_knight56")) {
            Object part = parts.get(name);
            if (part == null) throw new IllegalStateException("Missing death joint " + name);
            double rx = field(part, "f_104203_|xRot");
            double ry = field(part, "f_104204_|yRot");
            double rz = field(part, "f_104205_|zRot");
            double y1 = y * Math.cos(rx) - z * Math.sin(rx);
            double z1 = y * Math.sin(rx) + z * Math.cos(rx);
            double x2 = x * Math.cos(ry) + z1 * Math.sin(ry);
            double z2 = -x * Math.sin(ry) + z1 * Math.cos(ry);
            double x3 = x2 * Math.cos(rz) - y1 * Math.sin(rz);
            double y3 = x2 * Math.sin(rz) + y1 * Math.cos(rz);
            x = x3 + field(part, "f_104200_|x");
            y = y3 + field(part, "f_104201_|y");
            z = z2 + field(part, "f_104202_|z");
            name = name.substring(0, name.lastIndexOf('/'));
        }
        return new double[]{x, y, z};
    }

    /**
     * Body height is −38 at rest and −48 once the tuck ends at tick 36, then rises by 103 to 55
     * when the fall ends at tick 112.
     */
    private static float bodyY(float t) {
        return -38 - 10 * step(t, 15, 36) + 103 * step(t, 76, 112);
    }

    private static float bodyX(float t) {
        // The tilt dips from −0.08 to −0.30 by tick 10, returns by tick 23, then rises to 0.60 by
        // tick 112.
        return -0.08F - 0.22F * (step(t, 0, 10) - step(t, 10, 23)) + 0.68F * step(t, 76, 112);
    }

    private static float bodyZ(float t) {
        return (float) Math.sin(t * 0.7F) * 0.035F * (step(t, 24, 36) - step(t, 65, 76));
    }


    public static void animate(Map<String, Object> parts, String phase, int mode, int tick) {
        // Visibility is set before the mode check, so in any mode other than 8 the added parts
        // stay hidden.
        if (parts == null || !phase.equals("ghost_knight56")) return;
        float t = Math.max(0, Math.min(120, tick));
        boolean last = mode == 8 && tick >= 46 && tick < 120;
        show(parts, "judgmentPortal", last);
        for (int side : new int[]{-1, 1}) {
            show(parts, "sentenceChain" + side, mode == 8 && tick >= 5 && tick < 113);
            show(parts, "severedWing" + side, false);
            show(parts, "body/arm" + side + "/fore/executionCuff", mode == 8 && tick >= 20 && tick < 112);
        }
        if (mode != 8) return;

        float tuck = step(t, 15, 36), impact = step(t, 76, 112);
        float settle = (float) Math.sin(t * 0.9F) * 0.035F * (step(t, 24, 36) - step(t, 65, 76));
        show(parts, "horse", false);
        show(parts, "body", tick < 112);
        show(parts, "body/wings", true);
        set(parts, "body", "f_104201_|y", bodyY(t));
        rot(parts, "body", "x", bodyX(t));
        rot(parts, "body", "z", bodyZ(t));
        rot(parts, "body/head", "x", -0.25F + 0.5F * step(t, 66, 88) + 0.2F * impact);
        rot(parts, "body/head", "z", -0.12F + settle * 2F);
        rot(parts, "body/cloak", "x", 0.1F + 0.3F * tuck - 0.25F * impact);
        for (int side : new int[]{-1, 1}) {
            String arm = "body/arm" + side, leg = "leg" + side;
            rot(parts, arm, "z", -side * (0.11F + 1.16F * tuck) + settle);
            rot(parts, arm, "x", -0.12F * (1 - tuck));
            rot(parts, arm + "/fore", "x", -0.15F * (1 - tuck));
            rot(parts, arm + "/fore", "z", side * 0.14F * tuck);
            rot(parts, arm + "/fore/hand/lance", "x", -0.09F);
            set(parts, leg, "f_104201_|y", bodyY(t) + 1F);
            show(parts, leg, tick < 112);
            rot(parts, leg, "x", 0.3F + 0.28F * tuck + side * settle * 2F - 0.45F * impact);
            rot(parts, leg, "z", -side * 0.06F);
            rot(parts, leg + "/shin", "x", 0.5F + 0.3F * tuck - 0.2F * impact);
            rot(parts, "body/tasset" + side, "x", -0.12F * tuck);
            // The left wing (side −1) breaks off at tick 54 and the right wing at tick 64; out
            // shrinks the severed copy over ages 26..40.
            float start = side < 0 ? 54F : 64F, age = Math.max(0, t - start), out = step(age, 26, 40);
            String w = "body/wings/wing" + side;
            show(parts, w, t < start);
            rot(parts, w, "z", side * (-0.32F + (float) Math.sin(t * 0.4F) * 0.07F * (1 - step(t, 36, 52))));

            if (t >= start && age < 40) {
                String s = "severedWing" + side;
                show(parts, s, true);
                // The wing's attach point (±6, −22, 7.5) is turned by the body's x tilt and then
                // its z tilt at the moment of severing, and offset by bodyY(start), so the copy
                // starts where the wing left the body.
                double bx = bodyX(start), bz = bodyZ(start), bx0 = side * 6.0, by0 = -22.0, bz0 = 7.5;
                double ay = by0 * Math.cos(bx) - bz0 * Math.sin(bx), az = by0 * Math.sin(bx) + bz0 * Math.cos(bx);
                double ax = bx0 * Math.cos(bz) - ay * Math.sin(bz);
                double ay2 = bx0 * Math.sin(bz) + ay * Math.cos(bz);
                // Drift per tick of age is 0.7 outward and 0.25 along z. In y the offset is
                // −0.25·age + 0.065·age², which reverses near age 2 and reaches about 89 at age
                // 39.
                xyz(parts, s, ax + side * (age * 0.7), bodyY(start) + ay2 - 0.25F * age + 0.065F * age * age, az + age * 0.25F);
                rot(parts, s, "x", (float) bx + 0.012F * age);
                rot(parts, s, "y", -side * (0.24F + age * 0.018F));
                rot(parts, s, "z", (float) bz + side * (-0.32F + age * 0.025F));
                scale(parts, s, Math.max(0.02F, 1F - out));
            }

            // A corrente sai da âncora fixa e se estende até a algema do antebraço.
            double[] p = point(parts, PREFIX + arm + "/fore/executionCuff", 0, 0, 0);
            // The anchor repeats the chain origin from build. o eases from 0 to 1 over ticks
            // 5..22, so the reach vector grows from the anchor toward the cuff.
            double ox = side * 47.0, oy = -0.2, oz = 13.0, o = step(t, 5, 22);
            double dx = (p[0] - ox) * o, dy = (p[1] - oy) * o, dz = (p[2] - oz) * o;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            String chain = "sentenceChain" + side;
            xyz(parts, chain, ox, oy, oz);
            // asin of dz and atan2 of −dx over dy point the chain's y axis along the reach. Below
            // a length of 0.001 the x angle is held at 0 to avoid dividing by zero.
            rot(parts, chain, "x", (float) Math.asin(dist < 0.001 ? 0 : dz / dist));
            rot(parts, chain, "y", 0);
            rot(parts, chain, "z", (float) Math.atan2(-dx, dy));
            // The link count is the reach divided by the 3.8 link pitch, rounded up and held to
            // 1..32; a reach of 50 gives 14 links.
            int links = Math.min(32, Math.max(1, (int) Math.ceil(dist / 3.8)));
            for (int i = 0; i < 32; i++) {
                String link = chain + "/link" + i;
                show(parts, link, i < links && dist > 0.3);
                // Visible links are spread evenly over the whole reach, not at the build spacing.
                // A sideways sag peaking at 3 in the middle straightens as tuck reaches 1.
                float frac = links == 1 ? 0 : (float) i / (links - 1);
                float arc = (float) Math.sin(frac * Math.PI) * (1 - tuck) * 3F;
                xyz(parts, link, arc, dist < 1 ? 0 : frac * dist, 0);
            }
        }

        // O portal cresce entre os ticks 46 e 76 e desaparece entre 112 e 120.
        float judge = step(t, 46, 76), hold = 1F - step(t, 112, 120);
        scale(parts, "judgmentPortal", Math.max(0.001F, judge * hold));
        rot(parts, "judgmentPortal/rim", "y", t * 0.009F);
        // The last soul shows on ticks 108..118 and shrinks to its 0.01 floor over ticks 111..119.
        show(parts, "judgmentPortal/lastSoul", tick >= 108 && tick < 119);
        scale(parts, "judgmentPortal/lastSoul", Math.max(0.01F, 1 - step(t, 111, 119)));
    }

    private KnightDeath425() {
    }
}
