/*
 * Computes a creature's joint pose as a map from part path to Joint, purely from an Input
 * snapshot, with no state kept between calls. pose copies the rig's base joints and overwrites
 * their rotations from breathing, tremor, attack and gait terms. For each leg it takes a foot
 * target from step and turns it into hip and knee angles with solve. It then blends that result
 * towards a crawling pose and then towards a ceiling pose, both built the same way by compact.
 * rotate replaces all three angles of a joint, so a later rotate of the same part discards an
 * earlier one, and every part path used must already exist in the rig map.
 */
package com.talvalor.ouvinte;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stateless joint motion: poses, gait and two-bone limb IK. */
public final class ListenerMotion {
    /**
     * Caps value into [min, max]; if min is above max the result is min.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Result of solve: upper is the root angle and lower the bend at the middle joint, both in
     * radians.
     */
    public record Limb(double upper, double lower) {
    }

    /**
     * Result of step: z is the foot's offset along the sweep and lift its height above the planted
     * position.
     */
    public record Step(double z, double lift) {
    }

    /** Two-bone inverse kinematics towards (x, y); returns the root angle and the joint bend. */
    public static Limb solve(double x, double y, double upperLength, double lowerLength, boolean inward) {
        // The reach is held strictly inside the span the two bones can form, 0.01 short of fully
        // folded and of fully stretched, so the cosine below stays valid and the bend never
        // reaches exactly 0 or pi; with bones 10.5 and 10.0 the range is 0.51 to 20.49.
        double distance = Math.max(Math.abs(upperLength - lowerLength) + .01,
                Math.min(upperLength + lowerLength - .01, Math.hypot(x, y)));
        // Law of cosines for the middle joint; the clamp only guards rounding. For bones 10.5 and
        // 10.0 and a target 19.35 straight along x: (374.42 - 110.25 - 100) / 210 ≈ 0.782, so the
        // bend is about 0.672 rad.
        double cosine = clamp((distance * distance - upperLength * upperLength - lowerLength * lowerLength)
                / (2 * upperLength * lowerLength), -1, 1);
        // inward flips the sign of the bend, choosing the mirror solution for the same target.
        double bend = Math.acos(cosine) * (inward ? -1 : 1);
        // The root angle is the direction to the target minus the angle the bent chain's tip makes
        // from the upper bone; for the example above that is 0 - atan2(6.23, 18.33) ≈ -0.328 rad.
        double angle = Math.atan2(y, x) - Math.atan2(lowerLength * Math.sin(bend),
                upperLength + lowerLength * Math.cos(bend));
        return new Limb(angle, bend);
    }

    /** One foot cycle: planted for {@code stance}, a sine arcs it to {@code swingLift}. */
    public static Step step(double phase, double sweep, double swingLift) {
        final double stance = .64;
        // Java's % keeps the sign of the dividend, so a negative phase gives a negative fraction;
        // the next line adds 1 and takes % 1 again to map it into [0, 1), e.g. phase -pi/2 gives
        // -0.25, then 0.75.
        double cycle = (phase / (Math.PI * 2)) % 1;
        cycle = ((cycle % 1) + 1) % 1;
        // During stance z slides linearly from -sweep to +sweep with no lift; at cycle 0.32 it is
        // halfway, so z = 0.
        if (cycle < stance) {
            return new Step(mix(-sweep, sweep, cycle / stance), 0);
        }
        // The remaining 0.36 of the cycle is rescaled to swing in [0, 1); cycle 0.82 gives swing
        // 0.5.
        double swing = (cycle - stance) / (1 - stance);
        // A cosine ease carries the foot back from +sweep to -sweep, slow at both ends, and the
        // lift sin^2 peaks at exactly swingLift mid-swing, so cycle 0.82 gives z = 0 at full lift;
        // both ends meet the stance positions with zero lift.
        double arc = .5 - .5 * Math.cos(swing * Math.PI);
        return new Step(mix(sweep, -sweep, arc), Math.pow(Math.sin(swing * Math.PI), 2) * swingLift);
    }

    /**
     * Per-frame inputs to pose: yaw and pitch are in degrees and converted with PI / 180; motion,
     * attack, crawl and ceiling are clamped to [0, 1] where they are read; age and stride feed
     * sine terms directly.
     */
    public record Input(boolean trueForm, double age, double stride, double motion, double crawl, double ceiling,
                        double yaw, double pitch, double attack, boolean hunting, boolean window, boolean windup,
                        boolean banishing) {
    }

    /**
     * Immutable joint state: position, three rotation angles in radians and a uniform scale; each
     * helper returns a copy that changes one group and keeps the rest.
     */
    public record Joint(double x, double y, double z, double rx, double ry, double rz, double scale) {
        Joint rotation(double rotX, double rotY, double rotZ) {
            return new Joint(x, y, z, rotX, rotY, rotZ, scale);
        }

        Joint place(double placedX, double placedY, double placedZ) {
            return new Joint(placedX, placedY, placedZ, rx, ry, rz, scale);
        }

        Joint size(double sized) {
            return new Joint(x, y, z, rx, ry, rz, sized);
        }

        /**
         * Every component is mixed linearly, angles included and without wrapping, so blending 0.1
         * and 6.2 rad at 0.5 gives 3.15 rather than taking the short way round.
         */
        static Joint blend(Joint from, Joint to, double amount) {
            return new Joint(mix(from.x, to.x, amount), mix(from.y, to.y, amount),
                    mix(from.z, to.z, amount), mix(from.rx, to.rx, amount), mix(from.ry, to.ry, amount),
                    mix(from.rz, to.rz, amount), mix(from.scale, to.scale, amount));
        }
    }

    /**
     * Replaces the part's three angles and keeps its position and scale; the part must already be
     * in the map, or get returns null and the call throws a NullPointerException.
     */
    private static void rotate(Map<String, Joint> pose, String part, double rx, double ry, double rz) {
        pose.put(part, pose.get(part).rotation(rx, ry, rz));
    }

    /**
     * The result has from's keys in from's order; every key of from must also be in to, since a
     * missing one hands Joint.blend a null target. Amount 0 yields from's values and 1 yields
     * to's.
     */
    private static Map<String, Joint> blend(Map<String, Joint> from, Map<String, Joint> to, double amount) {
        Map<String, Joint> blended = new LinkedHashMap<>();
        for (Map.Entry<String, Joint> entry : from.entrySet()) {
            blended.put(entry.getKey(), Joint.blend(entry.getValue(), to.get(entry.getKey()), amount));
        }
        return blended;
    }

    public static Map<String, Joint> pose(Input input) {
        // The chosen rig is copied into a new map, so the rotate and put calls below write only to
        // this copy.
        Map<String, Joint> pose = new LinkedHashMap<>(input.trueForm ? ListenerRig.TRUE : ListenerRig.NORMAL);
        double motion = clamp(input.motion, 0, 1);
        double stride = input.stride;
        // breath, sway and tremor are small periodic offsets shared by several parts, so those
        // parts move in step.
        double breath = Math.sin(input.age * .052);
        double unease = input.hunting ? 1 : 0;
        double sway = Math.sin(stride - .65) * motion;
        // A slow sine raised to the 18th power stays near zero except close to its peaks (0.9^18 ≈
        // 0.15, 0.5^18 ≈ 0.000004); multiplied by a fast sine it gives short shudders.
        double tremor = Math.pow(Math.max(0, Math.sin(input.age * .017)), 18) * Math.sin(input.age * .8);
        // slash rises from 0 to 1 at attack 0.5 and falls back to 0 at attack 1.
        double slash = Math.sin(clamp(input.attack, 0, 1) * Math.PI);

        // Head pitch and yaw are clamped in degrees, converted to radians and scaled down; pitch
        // 30 gives 0.524 * 0.65 = 0.340, plus the 0.035 rest tilt.
        rotate(pose, "head", (clamp(input.pitch, -45, 45) * Math.PI / 180) * .65 + .035 + breath * .012
                + tremor * .014, (clamp(input.yaw, -65, 65) * Math.PI / 180) * .8,
                (input.trueForm ? -.28 : -.14) + breath * .022 - sway * .022);
        rotate(pose, "body", .16 + motion * .06 + breath * .01,
                Math.sin(stride - .2) * motion * .045, sway * .018);
        rotate(pose, "neck", .50 - breath * .026, Math.sin(stride - .5) * motion * -.04,
                tremor * .018);

        // side 1 selects the left-named parts and -1 the right; the same sign mirrors the y and z
        // angles.
        for (int side : new int[]{-1, 1}) {
            String cord = side == 1 ? "leftCable" : "rightCable";
            String earphone = side == 1 ? "leftHeadphone" : "rightHeadphone";
            rotate(pose, "head/" + cord, .15 + Math.sin(input.age * .075 - side) * .07
                            + sway * .10, side * .20, side * .25 - sway * .08);
            rotate(pose, "head/" + earphone, .20 + breath * .02,
                    side * .35, side * (input.trueForm ? .50 : .16) + Math.sin(input.age * .08 + side) * .015);
            for (int rib = 0; rib < 5; rib++) {
                String ribPart = side == 1 ? "leftRib" + rib : "rightRib" + rib;
                rotate(pose, "body/" + ribPart, 0, side * (.12 + breath * .014),
                        side * (.15 + breath * .018));
            }
        }
        // The jaw opens with slash and, only while hunting, with the positive half of a slow sine.
        rotate(pose, "head/jaw", (input.trueForm ? .45 : .12) + slash * .35 + breath * .055
                + unease * Math.max(0, Math.sin(input.age * .19)) * .05,
                input.trueForm ? -.23 : 0, (input.trueForm ? -.48 : -.15) - slash * .12);
        rotate(pose, "head/splitCheek", .10 + slash * .15,
                input.trueForm ? -.45 - slash * .30 : -.10, input.trueForm ? -.50 - slash * .20 : -.08);

        for (int side : new int[]{-1, 1}) {
            String legName = side == 1 ? "leftLeg" : "rightLeg";
            String shinName = side == 1 ? "leftShin" : "rightShin";
            String footName = side == 1 ? "leftFoot" : "rightFoot";
            String armName = side == 1 ? "leftArm" : "rightArm";
            String handName = side == 1 ? "leftForearm" : "rightForearm";
            String legPath = legName;
            String shinPath = legPath + "/" + shinName;
            String footPath = shinPath + "/" + footName;
            String armPath = armName;
            String handPath = armPath + "/" + handName;
            // The right side runs half a cycle behind the left, so the feet alternate.
            double phase = stride + (side == 1 ? 0 : Math.PI);
            double sweep = (input.hunting ? 7.5 : 4.0) * motion;
            double lift = (input.hunting ? 3.2 : 1.8) * motion;
            Step foot = step(phase, sweep, lift);
            // Hip y is -20 + motion, and the reach passed to solve shrinks by the same motion plus
            // the step lift, so a swinging foot is drawn up.
            pose.put(legPath, pose.get(legPath).place(side * 1.65, -20 + motion, 0));
            // solve takes the reach as x and the foot's sweep offset as y; at motion 0, a planted
            // foot at z 0 gives a root of ≈ -0.328 and a bend of ≈ 0.672 with these 10.5 and 10.0
            // bones.
            Limb leg = solve(19.35 - motion - foot.lift, foot.z, 10.5, 10.0, false);
            rotate(pose, legPath, leg.upper, 0, 0);
            rotate(pose, shinPath, leg.lower, 0, 0);
            // The foot angle cancels hip plus knee, so the three angles along the leg sum to zero.
            rotate(pose, footPath, -leg.upper - leg.lower, 0, 0);

            // Arms swing against their own leg's phase; attack raises the right arm (side -1) by
            // 0.95 * slash and the left by 0.30 * slash.
            rotate(pose, armPath, -.09 - Math.sin(phase - .45) * motion * .38 + breath * .025
                            - (side < 0 ? slash * .95 : slash * .30), side * .04,
                    -side * (input.trueForm ? .48 : .30));
            rotate(pose, handPath, (input.trueForm && side == 1 ? -.95 : -.38) - slash * .45
                    + Math.sin(phase - .95) * motion * .12, 0, side * .10);
            // Fingers pass their rig z angle back in because rotate replaces all three angles.
            for (int finger = 0; finger < 4; finger++) {
                String part = handPath + "/" + (side == 1 ? "left" : "right") + "Finger" + finger;
                rotate(pose, part, .50 + finger * .025 + Math.sin(input.age * .055 + finger * .8 + side)
                        * .09 + Math.sin(phase - .80) * motion * .055 + slash * .35,
                        0, pose.get(part).rz());
            }
        }
        // These overrides replace the head rotation computed above entirely; if both flags are
        // set, windup's values win because it runs last.
        if (input.window) {
            rotate(pose, "head", .04, clamp(input.yaw, -55, 55) * Math.PI / 180, -.17);
        }
        if (input.windup) {
            rotate(pose, "head", -.12, 0, -.10);
        }
        // Crawl is blended first and the ceiling blend then mixes that result, so ceiling 1 gives
        // the ceiling pose whatever crawl is; crawl 0.5 with ceiling 0.5 gives 0.25 standing, 0.25
        // crawling and 0.5 ceiling.
        pose = blend(pose, compact(input, false), clamp(input.crawl, 0, 1));
        Map<String, Joint> finalPose = blend(pose, compact(input, true), clamp(input.ceiling, 0, 1));
        // Banishing sets the arm angles after blending, so it holds in every posture, while
        // position and scale from the blend remain.
        if (input.banishing) {
            rotate(finalPose, "leftArm", -2.0, 0, -0.3);
            rotate(finalPose, "rightArm", -2.0, 0, 0.3);
        }
        return finalPose;
    }

    /** Low crawling posture, or the ceiling-hanging variant when {@code reversed}. */
    private static Map<String, Joint> compact(Input input, boolean reversed) {
        // Starts again from the rig, not from pose's result, so the compact postures ignore the
        // gait and attack terms computed there.
        Map<String, Joint> pose = new LinkedHashMap<>(input.trueForm ? ListenerRig.TRUE : ListenerRig.NORMAL);
        if (input.trueForm) {
            // In true form the root part, keyed by the empty path, is rescaled.
            pose.put("", pose.get("").size(0.819672131147541));
        }
        // Hanging from the ceiling uses zero reach, so its paws and feet stay still.
        double reach = reversed ? 0 : clamp(input.motion, 0, 1);
        pose.put("body", pose.get("body").place(0, reversed ? -11.6 : -8.7, -3.5));
        pose.put("neck", pose.get("neck").place(0, reversed ? -9.1 : -7.0, -4.0));
        pose.put("head", pose.get("head").place(.15, reversed ? -8.0 : -6.45, -5.9));
        rotate(pose, "body", Math.PI / 2, 0, 0);
        rotate(pose, "neck", .9, 0, 0);
        rotate(pose, "head", reversed ? .9 : clamp(input.pitch, -10, 18) * Math.PI / 180,
                clamp(input.yaw, -45, 45) * Math.PI / 180 * .5, reversed ? -.09 : -.025);
        rotate(pose, "head/jaw", reversed ? .25 : .10, 0, 0);
        pose.put("neck", pose.get("neck").size(.75));
        pose.put("head", pose.get("head").size(.92));
        pose.put("head/jaw", pose.get("head/jaw").size(.90));

        for (int side : new int[]{-1, 1}) {
            String armName = side == 1 ? "leftArm" : "rightArm";
            String handName = side == 1 ? "leftForearm" : "rightForearm";
            String legName = side == 1 ? "leftLeg" : "rightLeg";
            String shinName = side == 1 ? "leftShin" : "rightShin";
            String footName = side == 1 ? "leftFoot" : "rightFoot";
            String handPath = armName + "/" + handName;
            String shinPath = legName + "/" + shinName;
            String footPath = shinPath + "/" + footName;
            double clawPhase = input.stride + (side == 1 ? 0 : Math.PI);
            Step paw = step(clawPhase, 1.6 * reach, 1.7 * reach);
            // Each hind foot runs half a cycle apart from the paw on its side, which puts it in
            // phase with the paw on the opposite side.
            Step tail = step(clawPhase + Math.PI, 1.4 * reach, 1.4 * reach);
            // The forearm's and first finger's rig y offsets serve as the two segment lengths, and
            // clawScale stretches the arm so they total 19; their sum must not be zero.
            double upper = pose.get(handPath).y();
            double lower = pose.get(handPath + "/" + (side == 1 ? "left" : "right") + "Finger0").y();
            double clawScale = 19.0 / (upper + lower);
            double shoulderY = reversed ? -10.5 : -8.0;
            // The reach for solve is floorY - shoulderY: 6.55 on the ground with no lift, and
            // -3.95 when reversed, the opposite sign.
            double floorY = reversed ? -14.45 : -1.45 - paw.lift;
            pose.put(armName, pose.get(armName).place(side * 3.65, shoulderY, -.20));
            pose.put(armName, pose.get(armName).size(clawScale));
            // reversed is passed as inward, so the elbow bends the other way when hanging.
            Limb arm = solve(floorY - shoulderY, -5.6 + paw.z, upper * clawScale,
                    lower * clawScale, reversed);
            rotate(pose, armName, arm.upper, 0, 0);
            rotate(pose, handPath, arm.lower, 0, 0);
            for (int finger = 0; finger < 4; finger++) {
                String part = handPath + "/" + (side == 1 ? "left" : "right") + "Finger" + finger;
                // Each finger counters the arm's two angles and adds -PI/2, so arm plus finger
                // angles total -PI/2; the fingers fan out by (finger - 1.5) * 0.055, i.e. -0.0825,
                // -0.0275, 0.0275 and 0.0825.
                rotate(pose, part, -Math.PI / 2 - arm.upper - arm.lower, 0, (finger - 1.5) * .055);
                String hook = part + "/" + (side == 1 ? "left" : "right") + "Finger" + finger + "Hook";
                rotate(pose, hook, reversed ? .70 : .80, 0, 0);
            }
            double hipY = reversed ? -10.2 : -7.5;
            double legFloorY = reversed ? -14.55 : -0.7 - tail.lift;
            pose.put(legName, pose.get(legName).place(side * 2.30, hipY, 6.5));
            pose.put(legName, pose.get(legName).size(.72));
            // Knees use !reversed, the opposite bend choice from the arms in both postures.
            Limb leg = solve(legFloorY - hipY, 2.1 + tail.z, 7.56, 7.199999999999999, !reversed);
            rotate(pose, legName, leg.upper, 0, 0);
            rotate(pose, shinPath, leg.lower, 0, 0);
            // The foot cancels hip and knee, plus a half turn when reversed.
            rotate(pose, footPath, (reversed ? Math.PI : 0) - leg.upper - leg.lower, 0, 0);
        }
        return pose;
    }

    /**
     * Linear interpolation without clamping: amount 2 extrapolates past to.
     */
    private static double mix(double from, double to, double amount) {
        return from + (to - from) * amount;
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ListenerMotion() {
    }
}
