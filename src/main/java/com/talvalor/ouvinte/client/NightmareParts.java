/*
 * Builds a skeletal, bespectacled humanoid mesh under a single "stalker" part added to the
 * supplied root. The part tree is head, neck, arms and legs hanging directly off "stalker", with
 * the ribs, scapulae, spine and shirt remnant attached to "body", teeth and accessories attached
 * to "head", and finger hooks attached to each finger. Each child is added by calling m_171599_ on
 * the PartDefinition returned for its parent, so a parent must be created before anything is
 * attached to it. Left-side parts repeat the right-side cubes with the x offset and the y and z
 * rotation signs negated.
 */
package com.talvalor.ouvinte.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class NightmareParts {
    /**
     * Everything is added under a new "stalker" child of root, so root keeps only that one new
     * child. The six PartPose floats are read as an offset followed by a rotation, and each
     * child's pose is relative to its parent.
     */
    public static void add(PartDefinition root) {
        // The pivot sits 24 units down from root. The other offsets in this method are measured
        // from this pivot, so the body's -33 lands at 24 - 33 = -9.
        PartDefinition stalker = root.m_171599_("stalker", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Body cubes run from y = -1.1 down to 13.6 (11.0 + 2.6), stacking chest, waist and
        // pelvis. Its 0.16 tilt carries only to its own children, not to the head, neck or limbs,
        // which hang from "stalker".
        PartDefinition body = stalker.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-3.6F, 0.0F, -1.7F, 7.2F, 6.4F, 4.1F)
                        .m_171514_(64, 64).m_171481_(-2.9F, 5.4F, -1.45F, 5.8F, 3.5F, 3.4F)
                        .m_171514_(64, 64).m_171481_(-1.35F, 8.0F, -0.5F, 2.7F, 5.2F, 2.3F)
                        .m_171514_(64, 64).m_171481_(-2.6F, 11.0F, -0.6F, 5.2F, 2.6F, 3.0F)
                        .m_171514_(0, 0).m_171481_(-3.0F, -1.1F, 0.5F, 6.0F, 3.0F, 2.7F),
                PartPose.m_171423_(0.0F, -33.0F, -2.2F, 0.16F, 0.0F, 0.0F));
        // Rib rows are spaced 1.4 apart, from 1.3 to 6.9 in body space. Both rib loops read this
        // array, so the left and right ribs line up pairwise.
        float[] ribY = {1.3F, 2.7F, 4.1F, 5.5F, 6.9F};
        for (int index = 0; index < 5; index++) {
            float y = ribY[index];
            // The right rib's cube spans x from -2.8 to 0, so it grows away from the centre line.
            // Its twist mirrors the left rib's signs. Index suffixes keep every child name
            // distinct.
            body.m_171599_("rightRib" + index, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F),
                    PartPose.m_171423_(-0.22F, y, -1.84F, 0.0F, -0.12F, -0.15F));
        }
        // Scapulae sit at z = 2.0, behind the rib cage at z = -1.84, and the two use mirrored x
        // and z-rotation signs.
        body.m_171599_("rightScapula", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.7F, 0.0F, 0.0F, 1.4F, 4.0F, 0.6F),
                PartPose.m_171423_(-2.0F, -0.3F, 2.0F, 0.2F, 0.0F, -0.2F));
        for (int index = 0; index < 5; index++) {
            float y = ribY[index];
            // Mirror of the right rib: the cube spans x from 0 to 2.8, and the offset x and both
            // twist angles are negated.
            body.m_171599_("leftRib" + index, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F),
                    PartPose.m_171423_(0.22F, y, -1.84F, 0.0F, 0.12F, 0.15F));
        }
        body.m_171599_("leftScapula", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.7F, 0.0F, 0.0F, 1.4F, 4.0F, 0.6F),
                PartPose.m_171423_(2.0F, -0.3F, 2.0F, 0.2F, 0.0F, 0.2F));
        for (int index = 0; index < 5; index++) {
            // Vertebra y is index * 2.0, giving 0, 2, 4, 6 and 8. They sit at z = 2.4, just behind
            // the scapulae.
            body.m_171599_("Spine" + index, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F),
                    PartPose.m_171423_(0.0F, index * 2.0F, 2.4F, 0.0F, 0.0F, 0.0F));
        }
        // Attached to "stalker" rather than "body", so the neck's own 0.5 tilt applies but the
        // body's does not.
        stalker.m_171599_("neck", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.85F, -2.0F, -0.9F, 1.7F, 6.0F, 1.8F),
                PartPose.m_171423_(0.0F, -35.6F, -1.8F, 0.5F, 0.0F, 0.0F));
        // The head is also a direct child of "stalker", placed 0.4 off centre. Its cubes are
        // grouped by integer pair: the 128, 0 cubes form the skull, jaw line and nose, and the
        // 192, 128 cubes form the brow and the ragged forehead strips at z = -2.05.
        PartDefinition head = stalker.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(128, 0).m_171481_(-2.6F, -6.6F, -1.6F, 5.2F, 4.5F, 3.9F)
                        .m_171514_(128, 0).m_171481_(-2.35F, -2.2F, -1.4F, 4.7F, 1.3F, 3.4F)
                        .m_171514_(192, 128).m_171481_(-2.9F, -7.5F, -1.9F, 5.8F, 1.4F, 4.1F)
                        .m_171514_(192, 128).m_171481_(-2.8F, -6.4F, -2.05F, 1.2F, 3.0F, 0.65F)
                        .m_171514_(192, 128).m_171481_(-1.8F, -6.6F, -2.05F, 1.1F, 1.8F, 0.65F)
                        .m_171514_(192, 128).m_171481_(-0.55F, -6.7F, -2.05F, 1.2F, 1.2F, 0.65F)
                        .m_171514_(192, 128).m_171481_(1.25F, -6.7F, -2.05F, 1.4F, 2.2F, 0.65F)
                        .m_171514_(64, 0).m_171481_(-2.0F, -4.2F, -1.9F, 1.7F, 1.5F, 0.2F)
                        .m_171514_(64, 0).m_171481_(0.45F, -4.0F, -1.9F, 1.65F, 1.45F, 0.2F)
                        .m_171514_(0, 64).m_171481_(-1.25F, -3.95F, -2.16F, 0.28F, 0.62F, 0.12F)
                        .m_171514_(128, 0).m_171481_(-0.3F, -3.0F, -2.2F, 0.65F, 1.1F, 0.6F)
                        .m_171514_(64, 0).m_171481_(-1.8F, -1.5F, -1.7F, 3.8F, 1.8F, 0.4F),
                PartPose.m_171423_(0.4F, -35.8F, -4.9F, 0.0F, 0.0F, 0.0F));
        // The left frame is built from four bars: full top, full left side, a bottom only 1.2
        // wide, and a right side only 0.7 tall. This leaves it open at the lower right corner, and
        // it has no pane cube.
        head.m_171599_("glassesLeft", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.18F, -0.95F, 0.0F, 2.36F, 0.22F, 0.24F)
                        .m_171514_(0, 0).m_171481_(-1.18F, -0.95F, 0.0F, 0.22F, 1.9F, 0.24F)
                        .m_171514_(0, 0).m_171481_(-1.18F, 0.73F, 0.0F, 1.2F, 0.22F, 0.24F)
                        .m_171514_(0, 0).m_171481_(0.96F, -0.95F, 0.0F, 0.22F, 0.7F, 0.24F),
                PartPose.m_171423_(-1.15F, -3.55F, -2.4F, 0.0F, 0.0F, -0.1F));
        // The right frame is closed on all four sides and adds a pane cube at z = 0.06. That
        // places the pane between the frame's front face and its back, which lies 0.25 deep.
        head.m_171599_("glassesRight", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.05F, -0.85F, 0.0F, 2.1F, 0.22F, 0.25F)
                        .m_171514_(0, 0).m_171481_(-1.05F, 0.7F, 0.0F, 2.1F, 0.22F, 0.25F)
                        .m_171514_(0, 0).m_171481_(-1.05F, -0.85F, 0.0F, 0.22F, 1.77F, 0.25F)
                        .m_171514_(0, 0).m_171481_(0.83F, -0.85F, 0.0F, 0.22F, 1.77F, 0.25F)
                        .m_171514_(192, 64).m_171481_(-0.82F, -0.6F, 0.06F, 1.6F, 1.25F, 0.08F),
                PartPose.m_171423_(1.25F, -3.25F, -2.38F, 0.0F, 0.0F, 0.17F));
        head.m_171599_("glassesBridge", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.25F, -0.12F, 0.0F, 0.8F, 0.24F, 0.25F),
                PartPose.m_171423_(-0.15F, -3.7F, -2.4F, 0.0F, 0.0F, 0.1F));
        // Both crack cubes sit near x = 1.2 to 1.4, over the right frame at x = 1.25. Their z of
        // -2.5 to -2.52 puts them just in front of that frame's front face at -2.38.
        head.m_171599_("lensCrack", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.07F, -0.3F, 0.0F, 0.14F, 1.5F, 0.12F),
                PartPose.m_171423_(1.4F, -3.65F, -2.5F, 0.0F, 0.0F, 0.38F));
        head.m_171599_("lensCrackBranch", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.05F, 0.0F, 0.0F, 0.1F, 0.65F, 0.1F),
                PartPose.m_171423_(1.2F, -3.1F, -2.52F, 0.0F, 0.0F, -0.7F));
        // The first cube is the cup, and the thinner ones layered at decreasing z form its front
        // face. The left headphone repeats these cubes exactly, with only the pose mirrored.
        head.m_171599_("rightHeadphone", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.75F, -1.9F, -1.45F, 1.5F, 3.8F, 2.9F)
                        .m_171514_(64, 0).m_171481_(-0.65F, -1.15F, -1.75F, 1.3F, 2.3F, 0.35F)
                        .m_171514_(128, 0).m_171481_(-0.5F, -0.7F, -1.88F, 1.0F, 0.4F, 0.2F)
                        .m_171514_(128, 0).m_171481_(-0.5F, 0.35F, -1.88F, 1.0F, 0.4F, 0.2F),
                PartPose.m_171423_(-3.0F, -3.6F, 0.35F, 0.2F, -0.35F, -0.16F));
        // The band stub rises from the top of the head at y = -6.8. Its -0.42 roll tips it
        // outward, and the left band uses +0.42.
        head.m_171599_("rightBrokenBand", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.35F, -2.0F, -0.4F, 0.7F, 2.6F, 0.8F),
                PartPose.m_171423_(-2.8F, -6.8F, 0.25F, 0.12F, 0.0F, -0.42F));
        // The cable cube grows downward 2.8 from its pivot at y = -1.0 beside the earcup.
        head.m_171599_("rightCable", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.14F, 0.0F, -0.14F, 0.28F, 2.8F, 0.28F),
                PartPose.m_171423_(-3.2F, -1.0F, 0.2F, 0.15F, -0.2F, -0.25F));
        head.m_171599_("leftHeadphone", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.75F, -1.9F, -1.45F, 1.5F, 3.8F, 2.9F)
                        .m_171514_(64, 0).m_171481_(-0.65F, -1.15F, -1.75F, 1.3F, 2.3F, 0.35F)
                        .m_171514_(128, 0).m_171481_(-0.5F, -0.7F, -1.88F, 1.0F, 0.4F, 0.2F)
                        .m_171514_(128, 0).m_171481_(-0.5F, 0.35F, -1.88F, 1.0F, 0.4F, 0.2F),
                PartPose.m_171423_(3.0F, -3.6F, 0.35F, 0.2F, 0.35F, 0.16F));
        head.m_171599_("leftBrokenBand", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.35F, -2.0F, -0.4F, 0.7F, 2.6F, 0.8F),
                PartPose.m_171423_(2.8F, -6.8F, 0.25F, 0.12F, 0.0F, 0.42F));
        head.m_171599_("leftCable", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.14F, 0.0F, -0.14F, 0.28F, 2.8F, 0.28F),
                PartPose.m_171423_(3.2F, -1.0F, 0.2F, 0.15F, 0.2F, 0.25F));
        // The jaw is kept as a variable because the lower teeth attach to it. A pose applied to
        // "jaw" therefore moves the lower teeth but leaves the upper teeth, which are children of
        // "head", in place.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                        .m_171514_(128, 0).m_171481_(-1.85F, 0.0F, -1.7F, 4.1F, 1.0F, 2.1F)
                        .m_171514_(128, 0).m_171481_(-1.85F, -1.0F, -1.7F, 0.65F, 1.7F, 1.3F)
                        .m_171514_(128, 0).m_171481_(1.5F, -0.5F, -1.7F, 0.7F, 1.4F, 1.3F),
                PartPose.m_171423_(-0.35F, -0.65F, -0.15F, 0.13F, 0.0F, -0.18F));
        // Upper teeth step 0.66 apart in x, from -1.45 to 1.19. Their heights alternate 0.45 and
        // 0.73, and their z roll fans out from -0.16 to 0.16 across the row.
        head.m_171599_("upperTooth0", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F),
                PartPose.m_171423_(-1.45F, -1.1F, -2.0F, 0.08F, 0.0F, -0.16F));
        // Lower teeth step 0.68 apart, from -1.35 to 1.37, which is slightly wider than the upper
        // row. Each cube spans y from -0.5 to 0.05, so it rises from the jaw's pivot line.
        jaw.m_171599_("lowerTooth0", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F),
                PartPose.m_171423_(-1.35F, 0.05F, -1.85F, 0.0F, 0.0F, 0.0F));
        head.m_171599_("upperTooth1", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.73F, 0.25F),
                PartPose.m_171423_(-0.79F, -1.1F, -2.0F, 0.08F, 0.0F, -0.08F));
        jaw.m_171599_("lowerTooth1", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F),
                PartPose.m_171423_(-0.67F, 0.05F, -1.85F, 0.0F, 0.0F, 0.0F));
        head.m_171599_("upperTooth2", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F),
                PartPose.m_171423_(-0.13F, -1.1F, -2.0F, 0.08F, 0.0F, 0.0F));
        jaw.m_171599_("lowerTooth2", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F),
                PartPose.m_171423_(0.01F, 0.05F, -1.85F, 0.0F, 0.0F, 0.0F));
        head.m_171599_("upperTooth3", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.73F, 0.25F),
                PartPose.m_171423_(0.53F, -1.1F, -2.0F, 0.08F, 0.0F, 0.08F));
        jaw.m_171599_("lowerTooth3", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F),
                PartPose.m_171423_(0.69F, 0.05F, -1.85F, 0.0F, 0.0F, 0.0F));
        head.m_171599_("upperTooth4", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F),
                PartPose.m_171423_(1.19F, -1.1F, -2.0F, 0.08F, 0.0F, 0.16F));
        jaw.m_171599_("lowerTooth4", CubeListBuilder.m_171558_()
                        .m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F),
                PartPose.m_171423_(1.37F, 0.05F, -1.85F, 0.0F, 0.0F, 0.0F));
        // The cheek piece sits on the right-hand, positive-x side at x = 2.0, with no mirrored
        // counterpart.
        head.m_171599_("splitCheek", CubeListBuilder.m_171558_()
                        .m_171514_(128, 0).m_171481_(-0.1F, 0.0F, -1.3F, 0.6F, 1.4F, 0.7F),
                PartPose.m_171423_(2.0F, -2.1F, -0.4F, 0.1F, -0.25F, -0.08F));

        // The upper-arm cubes end at 6.3 + 6.3 = 12.6. The shoulder cube starts at -0.5, above the
        // pivot.
        PartDefinition rightArm = stalker.m_171599_("rightArm", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -0.85F, 1.7F, 6.678F, 1.7F)
                .m_171514_(64, 64).m_171481_(-0.68F, 6.3F, -0.6F, 1.36F, 6.3F, 1.35F)
                .m_171514_(64, 64).m_171481_(-1.15F, -0.5F, -1.0F, 2.3F, 2.2F, 2.0F),
                PartPose.m_171423_(-4.2F, -32.6F, -1.0F, 0.0F, 0.0F, 0.0F));
        // The forearm pivots at 12.6, exactly where the upper arm's lower cube ends. The right
        // forearm is 13 long, and its wrist cube spans 11.8 to 13.8.
        PartDefinition rightForearm = rightArm.m_171599_("rightForearm", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.58F, 0.0F, -0.6F, 1.16F, 13.0F, 1.2F)
                .m_171514_(64, 64).m_171481_(-1.0F, 11.8F, -0.7F, 2.0F, 2.0F, 1.3F),
                PartPose.m_171423_(0.0F, 12.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftArm = stalker.m_171599_("leftArm", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -0.85F, 1.7F, 6.678F, 1.7F)
                .m_171514_(64, 64).m_171481_(-0.68F, 6.3F, -0.6F, 1.36F, 6.3F, 1.35F)
                .m_171514_(64, 64).m_171481_(-1.15F, -0.5F, -1.0F, 2.3F, 2.2F, 2.0F),
                PartPose.m_171423_(4.2F, -32.6F, -1.0F, 0.0F, 0.0F, 0.0F));
        // The left forearm is one unit shorter than the right: 12 long, with its wrist cube at
        // 10.8. Its fingers and thumb are shifted up by the same unit.
        PartDefinition leftForearm = leftArm.m_171599_("leftForearm", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.58F, 0.0F, -0.6F, 1.16F, 12.0F, 1.2F)
                .m_171514_(64, 64).m_171481_(-1.0F, 10.8F, -0.7F, 2.0F, 2.0F, 1.3F),
                PartPose.m_171423_(0.0F, 12.6F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The right fingers start at 13, the end of the right forearm. The left fingers start at
        // 12, the end of the shorter left forearm.
        int[] fingerY = {13, 13, 13, 13};
        int[] leftFingerY = {12, 12, 12, 12};
        // Finger lengths give the loop its count of four. The x positions, start heights, values
        // labelled fingerZ and twists are read at the same index, so every array needs at least
        // four entries.
        float[] fingerLength = {4.0F, 5.2F, 5.7F, 4.6F};
        float[] fingerX = {-0.85F, -0.3F, 0.25F, 0.8F};
        // fingerZ is passed as the first rotation angle, not as an offset. The z offset of every
        // finger is fixed at -0.3.
        float[] fingerZ = {0.5F, 0.5F, 0.5F, 0.5F};
        float[] fingerTwist = {-0.15F, -0.05F, 0.05F, 0.15F};
        for (int index = 0; index < fingerLength.length; index++) {
            PartDefinition finger = rightForearm.m_171599_("rightFinger" + index, CubeListBuilder.m_171558_()
                            .m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, fingerLength[index], 0.36F),
                    PartPose.m_171423_(fingerX[index], fingerY[index], -0.3F, fingerZ[index], 0.0F, fingerTwist[index]));
            // Each hook is a child of its finger, offset by that finger's length so it starts at
            // the tip. For example, finger 2 has its hook at y = 5.7. The hook is bent by -0.6
            // relative to the finger.
            finger.m_171599_("rightFinger" + index + "Hook", CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F),
                    PartPose.m_171423_(0.0F, fingerLength[index], 0.0F, -0.6F, 0.0F, 0.0F));
            // Left fingers reuse the right-hand x positions and twists unchanged. Only the start
            // height comes from leftFingerY.
            PartDefinition leftFinger = leftForearm.m_171599_("leftFinger" + index, CubeListBuilder.m_171558_()
                            .m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, fingerLength[index], 0.36F),
                    PartPose.m_171423_(fingerX[index], leftFingerY[index], -0.3F, fingerZ[index], 0.0F, fingerTwist[index]));
            leftFinger.m_171599_("leftFinger" + index + "Hook", CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F),
                    PartPose.m_171423_(0.0F, fingerLength[index], 0.0F, -0.6F, 0.0F, 0.0F));
        }
        // The thumbs mirror each other in x and z roll. Each starts 0.8 above its forearm's end:
        // 12.2 on the right and 11.2 on the left.
        rightForearm.m_171599_("rightThumb", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.2F, 0.0F, -0.2F, 0.4F, 2.7F, 0.4F),
                PartPose.m_171423_(0.92F, 12.2F, -0.15F, 0.5F, 0.0F, -0.8F));
        leftForearm.m_171599_("leftThumb", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.2F, 0.0F, -0.2F, 0.4F, 2.7F, 0.4F),
                PartPose.m_171423_(-0.92F, 11.2F, -0.15F, 0.5F, 0.0F, 0.8F));

        // The hip pivot is at 24 - 20 = 4. The thigh cubes overlap from 5.0 to 5.2 and end at
        // 10.5, where the shin pivots.
        PartDefinition rightLeg = stalker.m_171599_("rightLeg", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.96F, 0.0F, -0.96F, 1.92F, 5.2F, 1.92F)
                .m_171514_(64, 64).m_171481_(-0.72F, 5.0F, -0.76F, 1.44F, 5.5F, 1.5F),
                PartPose.m_171423_(-1.65F, -20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The shin is 10 long, so the foot pivots 10.5 + 10 = 20.5 below the hip.
        PartDefinition rightShin = rightLeg.m_171599_("rightShin", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.62F, 0.0F, -0.62F, 1.24F, 10.0F, 1.24F),
                PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The sole spans z from -2.0 to 0.9. The three toe cubes reach forward to -3.4, -3.9 and
        // -3.4, so the middle toe sticks out furthest.
        rightShin.m_171599_("rightFoot", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -2.0F, 1.7F, 0.6F, 2.9F)
                        .m_171514_(64, 64).m_171481_(-0.8F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F)
                        .m_171514_(64, 64).m_171481_(-0.23F, 0.1F, -3.9F, 0.3F, 0.4F, 1.8F)
                        .m_171514_(64, 64).m_171481_(0.34F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F),
                PartPose.m_171423_(0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg = stalker.m_171599_("leftLeg", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.96F, 0.0F, -0.96F, 1.92F, 5.2F, 1.92F)
                .m_171514_(64, 64).m_171481_(-0.72F, 5.0F, -0.76F, 1.44F, 5.5F, 1.5F),
                PartPose.m_171423_(1.65F, -20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftShin = leftLeg.m_171599_("leftShin", CubeListBuilder.m_171558_()
                .m_171514_(64, 64).m_171481_(-0.62F, 0.0F, -0.62F, 1.24F, 10.0F, 1.24F),
                PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        leftShin.m_171599_("leftFoot", CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -2.0F, 1.7F, 0.6F, 2.9F)
                        .m_171514_(64, 64).m_171481_(-0.8F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F)
                        .m_171514_(64, 64).m_171481_(-0.23F, 0.1F, -3.9F, 0.3F, 0.4F, 1.8F)
                        .m_171514_(64, 64).m_171481_(0.34F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F),
                PartPose.m_171423_(0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Attached to "body", so the shirt follows the body's tilt. Its three cubes share the 192,
        // 0 pair, and the two lower strips hang from y = 3.7 to leave a gap between them.
        body.m_171599_("shirtRemnant", CubeListBuilder.m_171558_()
                        .m_171514_(192, 0).m_171481_(0.0F, 0.0F, 0.0F, 2.7F, 4.2F, 0.35F)
                        .m_171514_(192, 0).m_171481_(0.2F, 3.7F, 0.0F, 1.1F, 2.3F, 0.3F)
                        .m_171514_(192, 0).m_171481_(1.7F, 3.7F, 0.0F, 0.65F, 1.3F, 0.3F),
                PartPose.m_171423_(-2.8F, 0.3F, -1.9F, 0.03F, 0.0F, -0.05F));
    }
}
