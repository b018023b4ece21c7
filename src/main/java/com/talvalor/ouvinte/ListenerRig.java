/*
 * Defines two fixed poses for one jointed figure as read-only maps from a slash-separated path
 * string to a Joint built from seven doubles. Each key spells out the chain of names leading to a
 * part, so "head/jaw/lowerTooth0" is written beneath "head/jaw", while the upper teeth hang
 * straight off "head". Both maps are built once, in the static initializer, and nothing can change
 * them afterwards. Callers look a part up by its path and receive null where a map has no such
 * key. TRUE repeats every NORMAL key with changed values for some parts and adds two shoulder
 * entries of its own.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.ListenerMotion.Joint;

import java.util.Map;

/**
 * The class is final, has a private constructor and holds only static members, so it exists only
 * to carry the two pose tables. It can be neither subclassed nor instantiated, and every reader
 * shares the same two map objects. Maps from Map.ofEntries are unmodifiable, so calling put or
 * remove on NORMAL or TRUE throws UnsupportedOperationException. A caller that wants to adjust a
 * pose must first copy the entries into a map of its own.
 */
public final class ListenerRig {
    /**
     * Baseline table. The seventh argument of every value is 1.0. Paired right and left parts
     * (ribs, scapulae, headphones, broken bands, cables, arms and legs) mirror each other by
     * negating the first, fifth and sixth arguments and keeping the rest. For example,
     * body/rightRib0 is (-0.22, 1.3, -1.84, 0.0, -0.12, -0.15) and body/leftRib0 is (0.22, 1.3,
     * -1.84, 0.0, 0.12, 0.15). Editing only one side of such a pair breaks that mirroring. TRUE
     * holds its own copy of each entry, so a change meant for both poses must be made in both
     * tables.
     */
    public static final Map<String, Joint> NORMAL;
    /**
     * Alternate table that holds every NORMAL key plus body/shoulderGrowth and its child
     * body/shoulderGrowth/shoulderHook. Reading those two paths from NORMAL returns null, so a
     * lookup shared by both poses must handle their absence. The root entry "", the ribs,
     * scapulae, spine, glasses, lens cracks, broken bands, cables, jaw, teeth, legs and
     * shirtRemnant carry the same values in both maps. Only the body, neck, head, arm, forearm,
     * finger, hook, thumb, headphone and splitCheek entries differ.
     */
    public static final Map<String, Joint> TRUE;

    static {
        // Map.ofEntries throws IllegalArgumentException on a repeated key and NullPointerException
        // on a null key or value. Because this runs in the static initializer, either mistake
        // surfaces as ExceptionInInitializerError the first time the class is touched, and as
        // NoClassDefFoundError after that. The resulting map keeps no insertion order, so listing
        // body/shirtRemnant last or interleaving upper and lower teeth affects neither lookup nor
        // iteration. Series are evenly spaced: the second argument of body/Spine0..4 runs 0.0 to
        // 8.0 in steps of 2.0, the ribs run 1.3 to 6.9 in steps of 1.4, and the first argument of
        // the upper teeth runs -1.45 to 1.19 in steps of 0.66.
        NORMAL = Map.ofEntries(
            Map.entry("",
                new Joint(0.0, 24.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body",
                new Joint(0.0, -33.0, -2.2, 0.16, 0.0, 0.0, 1.0)),

            Map.entry("body/rightRib0",
                new Joint(-0.22, 1.3, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib1",
                new Joint(-0.22, 2.7, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib2",
                new Joint(-0.22, 4.1, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib3",
                new Joint(-0.22, 5.5, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib4",
                new Joint(-0.22, 6.9, -1.84, 0.0, -0.12, -0.15, 1.0)),


            Map.entry("body/rightScapula",
                new Joint(-2.0, -0.3, 2.0, 0.2, 0.0, -0.2, 1.0)),

            Map.entry("body/leftRib0",
                new Joint(0.22, 1.3, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib1",
                new Joint(0.22, 2.7, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib2",
                new Joint(0.22, 4.1, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib3",
                new Joint(0.22, 5.5, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib4",
                new Joint(0.22, 6.9, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftScapula",
                new Joint(2.0, -0.3, 2.0, 0.2, 0.0, 0.2, 1.0)),

            Map.entry("body/Spine0",
                new Joint(0.0, 0.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine1",
                new Joint(0.0, 2.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine2",
                new Joint(0.0, 4.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine3",
                new Joint(0.0, 6.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine4",
                new Joint(0.0, 8.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("neck",
                new Joint(0.0, -35.6, -1.8, 0.5, 0.0, 0.0, 1.0)),

            Map.entry("head",
                new Joint(0.4, -35.8, -4.9, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/glassesLeft",
                new Joint(-1.15, -3.55, -2.4, 0.0, 0.0, -0.1, 1.0)),

            Map.entry("head/glassesRight",
                new Joint(1.25, -3.25, -2.38, 0.0, 0.0, 0.17, 1.0)),

            Map.entry("head/glassesBridge",
                new Joint(-0.15, -3.7, -2.4, 0.0, 0.0, 0.1, 1.0)),

            Map.entry("head/lensCrack",
                new Joint(1.4, -3.65, -2.5, 0.0, 0.0, 0.38, 1.0)),

            Map.entry("head/lensCrackBranch",
                new Joint(1.2, -3.1, -2.52, 0.0, 0.0, -0.7, 1.0)),

            Map.entry("head/rightHeadphone",
                new Joint(-3.0, -3.6, 0.35, 0.2, -0.35, -0.16, 1.0)),

            Map.entry("head/rightBrokenBand",
                new Joint(-2.8, -6.8, 0.25, 0.12, 0.0, -0.42, 1.0)),

            Map.entry("head/rightCable",
                new Joint(-3.2, -1.0, 0.2, 0.15, -0.2, -0.25, 1.0)),

            Map.entry("head/leftHeadphone",
                new Joint(3.0, -3.6, 0.35, 0.2, 0.35, 0.16, 1.0)),

            Map.entry("head/leftBrokenBand",
                new Joint(2.8, -6.8, 0.25, 0.12, 0.0, 0.42, 1.0)),

            Map.entry("head/leftCable",
                new Joint(3.2, -1.0, 0.2, 0.15, 0.2, 0.25, 1.0)),

            Map.entry("head/jaw",
                new Joint(-0.35, -0.65, -0.15, 0.13, 0.0, -0.18, 1.0)),

            Map.entry("head/upperTooth0",
                new Joint(-1.45, -1.1, -2.0, 0.08, 0.0, -0.16, 1.0)),

            Map.entry("head/jaw/lowerTooth0",
                new Joint(-1.35, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth1",
                new Joint(-0.79, -1.1, -2.0, 0.08, 0.0, -0.08, 1.0)),

            Map.entry("head/jaw/lowerTooth1",
                new Joint(-0.67, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth2",
                new Joint(-0.13, -1.1, -2.0, 0.08, 0.0, 0.0, 1.0)),

            Map.entry("head/jaw/lowerTooth2",
                new Joint(0.01, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth3",
                new Joint(0.53, -1.1, -2.0, 0.08, 0.0, 0.08, 1.0)),

            Map.entry("head/jaw/lowerTooth3",
                new Joint(0.69, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth4",
                new Joint(1.19, -1.1, -2.0, 0.08, 0.0, 0.16, 1.0)),

            Map.entry("head/jaw/lowerTooth4",
                new Joint(1.37, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/splitCheek",
                new Joint(2.0, -2.1, -0.4, 0.1, -0.25, -0.08, 1.0)),

            Map.entry("rightArm",
                new Joint(-4.2, -32.6, -1.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm",
                new Joint(0.0, 12.6, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger0",
                new Joint(-0.85, 13.0, -0.3, 0.5, 0.0, -0.15, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger0/rightFinger0Hook",
                new Joint(0.0, 4.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger1",
                new Joint(-0.3, 13.0, -0.3, 0.5, 0.0, -0.05, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger1/rightFinger1Hook",
                new Joint(0.0, 5.2, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger2",
                new Joint(0.25, 13.0, -0.3, 0.5, 0.0, 0.05, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger2/rightFinger2Hook",
                new Joint(0.0, 5.7, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger3",
                new Joint(0.8, 13.0, -0.3, 0.5, 0.0, 0.15, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger3/rightFinger3Hook",
                new Joint(0.0, 4.6, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightThumb",
                new Joint(0.92, 12.2, -0.15, 0.5, 0.0, -0.8, 1.0)),

            Map.entry("rightLeg",
                new Joint(-1.65, -20.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightLeg/rightShin",
                new Joint(0.0, 10.5, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightLeg/rightShin/rightFoot",
                new Joint(0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm",
                new Joint(4.2, -32.6, -1.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm",
                new Joint(0.0, 12.6, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger0",
                new Joint(-0.85, 12.0, -0.3, 0.5, 0.0, -0.15, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger0/leftFinger0Hook",
                new Joint(0.0, 4.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger1",
                new Joint(-0.3, 12.0, -0.3, 0.5, 0.0, -0.05, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger1/leftFinger1Hook",
                new Joint(0.0, 5.2, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger2",
                new Joint(0.25, 12.0, -0.3, 0.5, 0.0, 0.05, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger2/leftFinger2Hook",
                new Joint(0.0, 5.7, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger3",
                new Joint(0.8, 12.0, -0.3, 0.5, 0.0, 0.15, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger3/leftFinger3Hook",
                new Joint(0.0, 4.6, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftThumb",
                new Joint(-0.92, 11.2, -0.15, 0.5, 0.0, 0.8, 1.0)),

            Map.entry("leftLeg",
                new Joint(1.65, -20.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftLeg/leftShin",
                new Joint(0.0, 10.5, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftLeg/leftShin/leftFoot",
                new Joint(0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/shirtRemnant",
                new Joint(-2.8, 0.3, -1.9, 0.03, 0.0, -0.05, 1.0))
        );

        // Compared with NORMAL, the second argument drops by 3.0 for body (-33.0 to -36.0), neck
        // (-35.6 to -38.6) and both arms (-32.6 to -35.6). Head moves from (0.4, -35.8, -4.9) to
        // (1.2, -38.5, -6.8), a drop of 2.7. Forearms rise from 12.6 to 15.0, right fingers from
        // 13.0 to 15.0, left fingers from 12.0 to 14.0, and thumbs by 2.0. Every hook lengthens,
        // for example the finger0 hooks from 4.0 to 5.0 and the finger1 hooks from 5.2 to 6.4. The
        // headphones' sixth arguments widen from ±0.16 to ±0.5, and splitCheek's from -0.08 to
        // -0.25.
        TRUE = Map.ofEntries(
            Map.entry("",
                new Joint(0.0, 24.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body",
                new Joint(0.0, -36.0, -4.0, 0.16, 0.0, 0.0, 1.0)),

            Map.entry("body/rightRib0",
                new Joint(-0.22, 1.3, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib1",
                new Joint(-0.22, 2.7, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib2",
                new Joint(-0.22, 4.1, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib3",
                new Joint(-0.22, 5.5, -1.84, 0.0, -0.12, -0.15, 1.0)),

            Map.entry("body/rightRib4",
                new Joint(-0.22, 6.9, -1.84, 0.0, -0.12, -0.15, 1.0)),


            Map.entry("body/rightScapula",
                new Joint(-2.0, -0.3, 2.0, 0.2, 0.0, -0.2, 1.0)),

            Map.entry("body/leftRib0",
                new Joint(0.22, 1.3, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib1",
                new Joint(0.22, 2.7, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib2",
                new Joint(0.22, 4.1, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib3",
                new Joint(0.22, 5.5, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftRib4",
                new Joint(0.22, 6.9, -1.84, 0.0, 0.12, 0.15, 1.0)),

            Map.entry("body/leftScapula",
                new Joint(2.0, -0.3, 2.0, 0.2, 0.0, 0.2, 1.0)),

            Map.entry("body/Spine0",
                new Joint(0.0, 0.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine1",
                new Joint(0.0, 2.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine2",
                new Joint(0.0, 4.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine3",
                new Joint(0.0, 6.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/Spine4",
                new Joint(0.0, 8.0, 2.4, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("neck",
                new Joint(0.0, -38.6, -3.2, 0.5, 0.0, 0.0, 1.0)),

            Map.entry("head",
                new Joint(1.2, -38.5, -6.8, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/glassesLeft",
                new Joint(-1.15, -3.55, -2.4, 0.0, 0.0, -0.1, 1.0)),

            Map.entry("head/glassesRight",
                new Joint(1.25, -3.25, -2.38, 0.0, 0.0, 0.17, 1.0)),

            Map.entry("head/glassesBridge",
                new Joint(-0.15, -3.7, -2.4, 0.0, 0.0, 0.1, 1.0)),

            Map.entry("head/lensCrack",
                new Joint(1.4, -3.65, -2.5, 0.0, 0.0, 0.38, 1.0)),

            Map.entry("head/lensCrackBranch",
                new Joint(1.2, -3.1, -2.52, 0.0, 0.0, -0.7, 1.0)),

            Map.entry("head/rightHeadphone",
                new Joint(-3.0, -3.6, 0.35, 0.2, -0.35, -0.5, 1.0)),

            Map.entry("head/rightBrokenBand",
                new Joint(-2.8, -6.8, 0.25, 0.12, 0.0, -0.42, 1.0)),

            Map.entry("head/rightCable",
                new Joint(-3.2, -1.0, 0.2, 0.15, -0.2, -0.25, 1.0)),

            Map.entry("head/leftHeadphone",
                new Joint(3.0, -3.6, 0.35, 0.2, 0.35, 0.5, 1.0)),

            Map.entry("head/leftBrokenBand",
                new Joint(2.8, -6.8, 0.25, 0.12, 0.0, 0.42, 1.0)),

            Map.entry("head/leftCable",
                new Joint(3.2, -1.0, 0.2, 0.15, 0.2, 0.25, 1.0)),

            Map.entry("head/jaw",
                new Joint(-0.35, -0.65, -0.15, 0.13, 0.0, -0.18, 1.0)),

            Map.entry("head/upperTooth0",
                new Joint(-1.45, -1.1, -2.0, 0.08, 0.0, -0.16, 1.0)),

            Map.entry("head/jaw/lowerTooth0",
                new Joint(-1.35, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth1",
                new Joint(-0.79, -1.1, -2.0, 0.08, 0.0, -0.08, 1.0)),

            Map.entry("head/jaw/lowerTooth1",
                new Joint(-0.67, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth2",
                new Joint(-0.13, -1.1, -2.0, 0.08, 0.0, 0.0, 1.0)),

            Map.entry("head/jaw/lowerTooth2",
                new Joint(0.01, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth3",
                new Joint(0.53, -1.1, -2.0, 0.08, 0.0, 0.08, 1.0)),

            Map.entry("head/jaw/lowerTooth3",
                new Joint(0.69, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/upperTooth4",
                new Joint(1.19, -1.1, -2.0, 0.08, 0.0, 0.16, 1.0)),

            Map.entry("head/jaw/lowerTooth4",
                new Joint(1.37, 0.05, -1.85, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("head/splitCheek",
                new Joint(2.0, -2.1, -0.4, 0.1, -0.25, -0.25, 1.0)),

            Map.entry("rightArm",
                new Joint(-4.2, -35.6, -2.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm",
                new Joint(0.0, 15.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger0",
                new Joint(-0.85, 15.0, -0.3, 0.5, 0.0, -0.15, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger0/rightFinger0Hook",
                new Joint(0.0, 5.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger1",
                new Joint(-0.3, 15.0, -0.3, 0.5, 0.0, -0.05, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger1/rightFinger1Hook",
                new Joint(0.0, 6.4, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger2",
                new Joint(0.25, 15.0, -0.3, 0.5, 0.0, 0.05, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger2/rightFinger2Hook",
                new Joint(0.0, 7.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger3",
                new Joint(0.8, 15.0, -0.3, 0.5, 0.0, 0.15, 1.0)),

            Map.entry("rightArm/rightForearm/rightFinger3/rightFinger3Hook",
                new Joint(0.0, 5.7, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("rightArm/rightForearm/rightThumb",
                new Joint(0.92, 14.2, -0.15, 0.5, 0.0, -0.8, 1.0)),

            Map.entry("rightLeg",
                new Joint(-1.65, -20.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightLeg/rightShin",
                new Joint(0.0, 10.5, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("rightLeg/rightShin/rightFoot",
                new Joint(0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm",
                new Joint(4.2, -35.6, -2.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm",
                new Joint(0.0, 15.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger0",
                new Joint(-0.85, 14.0, -0.3, 0.5, 0.0, -0.15, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger0/leftFinger0Hook",
                new Joint(0.0, 5.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger1",
                new Joint(-0.3, 14.0, -0.3, 0.5, 0.0, -0.05, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger1/leftFinger1Hook",
                new Joint(0.0, 6.4, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger2",
                new Joint(0.25, 14.0, -0.3, 0.5, 0.0, 0.05, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger2/leftFinger2Hook",
                new Joint(0.0, 7.0, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger3",
                new Joint(0.8, 14.0, -0.3, 0.5, 0.0, 0.15, 1.0)),

            Map.entry("leftArm/leftForearm/leftFinger3/leftFinger3Hook",
                new Joint(0.0, 5.7, 0.0, -0.6, 0.0, 0.0, 1.0)),

            Map.entry("leftArm/leftForearm/leftThumb",
                new Joint(-0.92, 13.2, -0.15, 0.5, 0.0, 0.8, 1.0)),

            Map.entry("leftLeg",
                new Joint(1.65, -20.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftLeg/leftShin",
                new Joint(0.0, 10.5, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("leftLeg/leftShin/leftFoot",
                new Joint(0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 1.0)),

            Map.entry("body/shirtRemnant",
                new Joint(-2.8, 0.3, -1.9, 0.03, 0.0, -0.05, 1.0)),

            Map.entry("body/shoulderGrowth",
                new Joint(-3.5, -0.1, 0.4, -0.25, 0.1, 0.6, 1.0)),

            Map.entry("body/shoulderGrowth/shoulderHook",
                new Joint(0.0, -3.8, 0.0, 0.5, 0.0, -0.8, 1.0))
        );
    }

    /**
     * Private and empty, so no instance is ever created. The class carries no per-object state,
     * and both tables are complete once the static initializer above has run without throwing.
     */
    private ListenerRig() {
    }
}
