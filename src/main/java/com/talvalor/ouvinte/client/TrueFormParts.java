/*
 * Builds the part tree for one creature model: a pivot part with no cubes of its own, then a body,
 * neck, head, two arms and two legs under it, with finer parts nested under those. Each part gets
 * a name, a list of cubes and a six-number pose. A part's parent is the variable it is added to,
 * so jaw teeth follow the jaw while upper teeth stay on the head, and fingers, hooks and feet sit
 * at the far ends of their limb chains. Left and right parts mostly mirror each other: the first
 * pose number flips sign, and so do the last two.
 */
package com.talvalor.ouvinte.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class TrueFormParts {
    /**
     * Adds the whole tree under the given root and returns nothing. The name strings used here are
     * the only handle other code gets on these parts, so renaming one changes the key it must be
     * found under. No part is named twice within the same parent.
     */
    public static void add(PartDefinition root) {
        // The top pivot holds no cubes and sits at y 24.0. Body, neck, head, limbs and legs all
        // hang off it, so moving this pose moves the whole figure.
        PartDefinition entity = root.m_171599_("abomination", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 24.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The body carries five cubes stacked downward, starting at y 0.0, 5.4, 8.0 and 14.0, plus
        // one at -1.1 that reaches slightly above the pivot. Its pose pitches it by 0.16. That
        // pitch carries over to the ribs, scapulae, spine, shirt and shoulder growth added to this
        // variable, but not to the neck, head or limbs, which are added to the top pivot instead.
        PartDefinition body = entity.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-3.6F, 0.0F, -1.7F, 7.2F, 6.4F, 4.1F).m_171514_(64, 64).m_171481_(-2.9F, 5.4F, -1.45F, 5.8F, 3.5F, 3.4F).m_171514_(64, 64).m_171481_(-1.35F, 8.0F, -0.5F, 2.7F, 7.7F, 2.3F).m_171514_(64, 64).m_171481_(-2.6F, 14.0F, -0.6F, 5.2F, 2.6F, 3.0F).m_171514_(0, 0).m_171481_(-3.0F, -1.1F, 0.5F, 6.0F, 3.0F, 2.7F), PartPose.m_171423_(0.0F, -36.0F, -4.0F, 0.16f, 0.0f, 0.0f));
        // Right ribs share one cube that extends from x -2.8 to 0, so it grows outward to the
        // right of its pivot at -0.22. The five ribs differ only in y, stepping by 1.4: 1.3, 2.7,
        // 4.1, 5.5, 6.9. Their yaw -0.12 and roll -0.15 tilt each rib back and down.
        body.m_171599_("rightRib0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(-0.22F, 1.3F, -1.84F, 0.0f, -0.12f, -0.15f));
        body.m_171599_("rightRib1", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(-0.22F, 2.7F, -1.84F, 0.0f, -0.12f, -0.15f));
        body.m_171599_("rightRib2", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(-0.22F, 4.1F, -1.84F, 0.0f, -0.12f, -0.15f));
        body.m_171599_("rightRib3", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(-0.22F, 5.5F, -1.84F, 0.0f, -0.12f, -0.15f));
        body.m_171599_("rightRib4", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.8F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(-0.22F, 6.9F, -1.84F, 0.0f, -0.12f, -0.15f));
        // The scapula sits at z 2.0, behind the ribs at z -1.84, with a roll of -0.2. The left
        // scapula uses the same cube with x and roll sign-flipped.
        body.m_171599_("rightScapula", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.7F, 0.0F, 0.0F, 1.4F, 4.0F, 0.6F), PartPose.m_171423_(-2.0F, -0.3F, 2.0F, 0.2f, 0.0f, -0.2f));
        // Left ribs mirror the right ones. The cube starts at x 0.0 instead of -2.8, so it extends
        // from 0 to 2.8. The pivot, yaw and roll signs are also flipped, while each y step matches
        // the right rib on the same row.
        body.m_171599_("leftRib0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(0.22F, 1.3F, -1.84F, 0.0f, 0.12f, 0.15f));
        body.m_171599_("leftRib1", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(0.22F, 2.7F, -1.84F, 0.0f, 0.12f, 0.15f));
        body.m_171599_("leftRib2", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(0.22F, 4.1F, -1.84F, 0.0f, 0.12f, 0.15f));
        body.m_171599_("leftRib3", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(0.22F, 5.5F, -1.84F, 0.0f, 0.12f, 0.15f));
        body.m_171599_("leftRib4", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, -0.17F, 0.0F, 2.8F, 0.34F, 0.35F), PartPose.m_171423_(0.22F, 6.9F, -1.84F, 0.0f, 0.12f, 0.15f));
        body.m_171599_("leftScapula", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.7F, 0.0F, 0.0F, 1.4F, 4.0F, 0.6F), PartPose.m_171423_(2.0F, -0.3F, 2.0F, 0.2f, 0.0f, 0.2f));
        // The five spine knobs are identical 0.7 cubes at z 2.4, spaced 2.0 apart in y from 0.0 to
        // 8.0. That spacing differs from the 1.4 rib spacing, so knobs and ribs do not line up row
        // for row.
        body.m_171599_("Spine0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F), PartPose.m_171423_(0.0F, 0.0F, 2.4F, 0.0f, 0.0f, 0.0f));
        body.m_171599_("Spine1", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F), PartPose.m_171423_(0.0F, 2.0F, 2.4F, 0.0f, 0.0f, 0.0f));
        body.m_171599_("Spine2", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F), PartPose.m_171423_(0.0F, 4.0F, 2.4F, 0.0f, 0.0f, 0.0f));
        body.m_171599_("Spine3", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F), PartPose.m_171423_(0.0F, 6.0F, 2.4F, 0.0f, 0.0f, 0.0f));
        body.m_171599_("Spine4", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -0.2F, 0.0F, 0.7F, 0.7F, 0.7F), PartPose.m_171423_(0.0F, 8.0F, 2.4F, 0.0f, 0.0f, 0.0f));
        // The neck hangs off the top pivot, not the body, and is pitched 0.5 on its own. Tilting
        // the body leaves the neck and head where they are.
        entity.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.85F, -2.0F, -0.9F, 1.7F, 6.0F, 1.8F), PartPose.m_171423_(0.0F, -38.6F, -3.2F, 0.5f, 0.0f, 0.0f));
        // The head holds twelve cubes: skull, lower skull and a wider cap at y -7.5, four small
        // blocks along the front face at z -2.05, two eye-area plates, a small marker, a nose at z
        // -2.2 and a mouth plate. Its pivot is 1.2 to the right of centre, so every child offset
        // below is measured from there.
        PartDefinition head = entity.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(128, 0).m_171481_(-2.6F, -6.6F, -1.6F, 5.2F, 4.5F, 3.9F).m_171514_(128, 0).m_171481_(-2.35F, -2.2F, -1.4F, 4.7F, 1.3F, 3.4F).m_171514_(192, 128).m_171481_(-2.9F, -7.5F, -1.9F, 5.8F, 1.4F, 4.1F).m_171514_(192, 128).m_171481_(-2.8F, -6.4F, -2.05F, 1.2F, 3.0F, 0.65F).m_171514_(192, 128).m_171481_(-1.8F, -6.6F, -2.05F, 1.1F, 1.8F, 0.65F).m_171514_(192, 128).m_171481_(-0.55F, -6.7F, -2.05F, 1.2F, 1.2F, 0.65F).m_171514_(192, 128).m_171481_(1.25F, -6.7F, -2.05F, 1.4F, 2.2F, 0.65F).m_171514_(64, 0).m_171481_(-2.0F, -4.2F, -1.9F, 1.7F, 1.5F, 0.2F).m_171514_(64, 0).m_171481_(0.45F, -4.0F, -1.9F, 1.65F, 1.45F, 0.2F).m_171514_(0, 64).m_171481_(-1.25F, -3.95F, -2.16F, 0.28F, 0.62F, 0.12F).m_171514_(128, 0).m_171481_(-0.3F, -3.0F, -2.2F, 0.65F, 1.1F, 0.6F).m_171514_(64, 0).m_171481_(-1.8F, -1.5F, -1.7F, 3.8F, 1.8F, 0.4F), PartPose.m_171423_(1.2F, -38.5F, -6.8F, 0.0f, 0.0f, 0.0f));
        // The left lens frame is four bars with open gaps: a full top bar 2.36 wide, a full left
        // side, a bottom bar only 1.2 wide, and a right side only 0.7 tall. Its pose is not the
        // mirror of glassesRight. The pivots are -1.15 versus 1.25 in x and -3.55 versus -3.25 in
        // y, and the rolls are -0.1 versus 0.17.
        head.m_171599_("glassesLeft", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.18F, -0.95F, 0.0F, 2.36F, 0.22F, 0.24F).m_171514_(0, 0).m_171481_(-1.18F, -0.95F, 0.0F, 0.22F, 1.9F, 0.24F).m_171514_(0, 0).m_171481_(-1.18F, 0.73F, 0.0F, 1.2F, 0.22F, 0.24F).m_171514_(0, 0).m_171481_(0.96F, -0.95F, 0.0F, 0.22F, 0.7F, 0.24F), PartPose.m_171423_(-1.15F, -3.55F, -2.4F, 0.0f, 0.0f, -0.1f));
        // The right lens frame is closed on all four sides and adds a fifth, thin cube 0.08 deep
        // at z 0.06, set inside the frame. That cube uses its own integer pair (192, 64), which no
        // other cube in this method uses.
        head.m_171599_("glassesRight", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.05F, -0.85F, 0.0F, 2.1F, 0.22F, 0.25F).m_171514_(0, 0).m_171481_(-1.05F, 0.7F, 0.0F, 2.1F, 0.22F, 0.25F).m_171514_(0, 0).m_171481_(-1.05F, -0.85F, 0.0F, 0.22F, 1.77F, 0.25F).m_171514_(0, 0).m_171481_(0.83F, -0.85F, 0.0F, 0.22F, 1.77F, 0.25F).m_171514_(192, 64).m_171481_(-0.82F, -0.6F, 0.06F, 1.6F, 1.25F, 0.08F), PartPose.m_171423_(1.25F, -3.25F, -2.38F, 0.0f, 0.0f, 0.17f));
        // The bridge pivot at x -0.15 lies between the two lens pivots. The bar runs from -0.25 to
        // 0.55 around that pivot.
        head.m_171599_("glassesBridge", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.25F, -0.12F, 0.0F, 0.8F, 0.24F, 0.25F), PartPose.m_171423_(-0.15F, -3.7F, -2.4F, 0.0f, 0.0f, 0.1f));
        // Both crack pieces sit near the right lens pivot (x 1.25) and slightly in front of it, at
        // z -2.5 and -2.52 versus -2.38. Moving glassesRight without moving these leaves them
        // floating off the lens.
        head.m_171599_("lensCrack", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.07F, -0.3F, 0.0F, 0.14F, 1.5F, 0.12F), PartPose.m_171423_(1.4F, -3.65F, -2.5F, 0.0f, 0.0f, 0.38f));
        head.m_171599_("lensCrackBranch", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.05F, 0.0F, 0.0F, 0.1F, 0.65F, 0.1F), PartPose.m_171423_(1.2F, -3.1F, -2.52F, 0.0f, 0.0f, -0.7f));
        // The headphone is a cup made of four cubes: a body, a front pad and two thin slats. Its
        // pose at x -3.0 is yawed -0.35 and rolled -0.5. The left headphone reuses the same cube
        // list with x, yaw and roll sign-flipped.
        head.m_171599_("rightHeadphone", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.75F, -1.9F, -1.45F, 1.5F, 3.8F, 2.9F).m_171514_(64, 0).m_171481_(-0.65F, -1.15F, -1.75F, 1.3F, 2.3F, 0.35F).m_171514_(128, 0).m_171481_(-0.5F, -0.7F, -1.88F, 1.0F, 0.4F, 0.2F).m_171514_(128, 0).m_171481_(-0.5F, 0.35F, -1.88F, 1.0F, 0.4F, 0.2F), PartPose.m_171423_(-3.0F, -3.6F, 0.35F, 0.2f, -0.35f, -0.5f));
        // The broken band stub sits above the headphone at y -6.8, versus -3.6 for the cup. It is
        // rolled by -0.42, and its left twin uses +0.42.
        head.m_171599_("rightBrokenBand", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -2.0F, -0.4F, 0.7F, 2.6F, 0.8F), PartPose.m_171423_(-2.8F, -6.8F, 0.25F, 0.12f, 0.0f, -0.42f));
        // The cable's single cube runs 4.0 downward from its pivot at y -1.0, just below the
        // headphone cup.
        head.m_171599_("rightCable", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.14F, 0.0F, -0.14F, 0.28F, 4.0F, 0.28F), PartPose.m_171423_(-3.2F, -1.0F, 0.2F, 0.15f, -0.2f, -0.25f));
        head.m_171599_("leftHeadphone", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.75F, -1.9F, -1.45F, 1.5F, 3.8F, 2.9F).m_171514_(64, 0).m_171481_(-0.65F, -1.15F, -1.75F, 1.3F, 2.3F, 0.35F).m_171514_(128, 0).m_171481_(-0.5F, -0.7F, -1.88F, 1.0F, 0.4F, 0.2F).m_171514_(128, 0).m_171481_(-0.5F, 0.35F, -1.88F, 1.0F, 0.4F, 0.2F), PartPose.m_171423_(3.0F, -3.6F, 0.35F, 0.2f, 0.35f, 0.5f));
        head.m_171599_("leftBrokenBand", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.35F, -2.0F, -0.4F, 0.7F, 2.6F, 0.8F), PartPose.m_171423_(2.8F, -6.8F, 0.25F, 0.12f, 0.0f, 0.42f));
        head.m_171599_("leftCable", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.14F, 0.0F, -0.14F, 0.28F, 4.0F, 0.28F), PartPose.m_171423_(3.2F, -1.0F, 0.2F, 0.15f, 0.2f, 0.25f));
        // The jaw is kept in a variable because the lower teeth are added to it. Its pose, pitched
        // 0.13 and rolled -0.18, therefore tilts all five lower teeth with it.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_().m_171514_(128, 0).m_171481_(-1.85F, 0.0F, -1.7F, 4.1F, 1.0F, 2.1F).m_171514_(128, 0).m_171481_(-1.85F, -1.0F, -1.7F, 0.65F, 1.7F, 1.3F).m_171514_(128, 0).m_171481_(1.5F, -0.5F, -1.7F, 0.7F, 1.4F, 1.3F), PartPose.m_171423_(-0.35F, -0.65F, -0.15F, 0.13f, 0.0f, -0.18f));
        // Upper teeth are added to the head, not the jaw, so they stay put when the jaw pose
        // changes. Their x pivots step by 0.66 from -1.45 to 1.19. Their lengths alternate 0.45
        // and 0.73, and their rolls fan from -0.16 through 0 to 0.16.
        head.m_171599_("upperTooth0", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F), PartPose.m_171423_(-1.45F, -1.1F, -2.0F, 0.08f, 0.0f, -0.16f));
        // The lower tooth cube runs from y -0.5 to 0.05, so it rises from the jaw. Lower x pivots
        // step by 0.68 from -1.35 to 1.37, which is slightly wider than the upper row's 0.66
        // steps.
        jaw.m_171599_("lowerTooth0", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F), PartPose.m_171423_(-1.35F, 0.05F, -1.85F, 0.0f, 0.0f, 0.0f));
        head.m_171599_("upperTooth1", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.73F, 0.25F), PartPose.m_171423_(-0.79F, -1.1F, -2.0F, 0.08f, 0.0f, -0.08f));
        jaw.m_171599_("lowerTooth1", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F), PartPose.m_171423_(-0.67F, 0.05F, -1.85F, 0.0f, 0.0f, 0.0f));
        head.m_171599_("upperTooth2", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F), PartPose.m_171423_(-0.13F, -1.1F, -2.0F, 0.08f, 0.0f, 0.0f));
        jaw.m_171599_("lowerTooth2", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F), PartPose.m_171423_(0.01F, 0.05F, -1.85F, 0.0f, 0.0f, 0.0f));
        head.m_171599_("upperTooth3", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.73F, 0.25F), PartPose.m_171423_(0.53F, -1.1F, -2.0F, 0.08f, 0.0f, 0.08f));
        jaw.m_171599_("lowerTooth3", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F), PartPose.m_171423_(0.69F, 0.05F, -1.85F, 0.0f, 0.0f, 0.0f));
        head.m_171599_("upperTooth4", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.1F, 0.0F, 0.0F, 0.2F, 0.45F, 0.25F), PartPose.m_171423_(1.19F, -1.1F, -2.0F, 0.08f, 0.0f, 0.16f));
        jaw.m_171599_("lowerTooth4", CubeListBuilder.m_171558_().m_171514_(128, 64).m_171481_(-0.09F, -0.5F, 0.0F, 0.18F, 0.55F, 0.25F), PartPose.m_171423_(1.37F, 0.05F, -1.85F, 0.0f, 0.0f, 0.0f));
        // The split cheek sits on the right side of the head at x 2.0. It has one flesh block and
        // two thin strips at y 1.2 and 2.0 that stick out 0.5 past its inner face.
        head.m_171599_("splitCheek", CubeListBuilder.m_171558_().m_171514_(128, 0).m_171481_(-0.15F, 0.0F, -1.4F, 1.1F, 3.2F, 1.2F).m_171514_(128, 64).m_171481_(-0.65F, 1.2F, -1.5F, 0.55F, 0.25F, 0.5F).m_171514_(128, 64).m_171481_(-0.65F, 2.0F, -1.5F, 0.55F, 0.22F, 0.45F), PartPose.m_171423_(2.0F, -2.1F, -0.4F, 0.1f, -0.25f, -0.25f));
        // The upper arm is two cubes: one runs from y 0 to 7.95, the next from 7.5 to 15.0. A
        // wider third cube at -0.5 forms the shoulder. The arm pivot at x -4.2 is the left arm's
        // 4.2 with the sign flipped.
        PartDefinition rightArm = entity.m_171599_("rightArm", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -0.85F, 1.7F, 7.95F, 1.7F).m_171514_(64, 64).m_171481_(-0.68F, 7.5F, -0.6F, 1.36F, 7.5F, 1.35F).m_171514_(64, 64).m_171481_(-1.15F, -0.5F, -1.0F, 2.3F, 2.2F, 2.0F), PartPose.m_171423_(-4.2F, -35.6F, -2.0F, 0.0f, 0.0f, 0.0f));
        // The forearm pivot y 15.0 equals the upper arm's end (7.5 + 7.5), so the joint lines up.
        // The forearm itself reaches 15.0, and its hand block covers 13.8 to 15.8. Lengthening
        // either segment means moving the next pivot by the same amount.
        PartDefinition rightForearm = rightArm.m_171599_("rightForearm", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.58F, 0.0F, -0.6F, 1.16F, 15.0F, 1.2F).m_171514_(64, 64).m_171481_(-1.0F, 13.8F, -0.7F, 2.0F, 2.0F, 1.3F), PartPose.m_171423_(0.0F, 15.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The fingers pivot at y 15.0, the right forearm's end. Their x pivots run -0.85, -0.3,
        // 0.25 and 0.8, their rolls fan from -0.15 to 0.15, and all four share a 0.5 pitch.
        PartDefinition rightFinger0 = rightForearm.m_171599_("rightFinger0", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 5.0F, 0.36F), PartPose.m_171423_(-0.85F, 15.0F, -0.3F, 0.5f, 0.0f, -0.15f));
        // Each hook's pivot y equals its finger's length (5.0, 6.4, 7.0, 5.7), so the hook starts
        // at the fingertip. The hook then bends back by -0.6 pitch. A hook's offset has to follow
        // any change in its finger's length.
        rightFinger0.m_171599_("rightFinger0Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 5.0F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition rightFinger1 = rightForearm.m_171599_("rightFinger1", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 6.4F, 0.36F), PartPose.m_171423_(-0.3F, 15.0F, -0.3F, 0.5f, 0.0f, -0.05f));
        rightFinger1.m_171599_("rightFinger1Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 6.4F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition rightFinger2 = rightForearm.m_171599_("rightFinger2", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 7.0F, 0.36F), PartPose.m_171423_(0.25F, 15.0F, -0.3F, 0.5f, 0.0f, 0.05f));
        rightFinger2.m_171599_("rightFinger2Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 7.0F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition rightFinger3 = rightForearm.m_171599_("rightFinger3", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 5.7F, 0.36F), PartPose.m_171423_(0.8F, 15.0F, -0.3F, 0.5f, 0.0f, 0.15f));
        rightFinger3.m_171599_("rightFinger3Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 5.7F, 0.0F, -0.6f, 0.0f, 0.0f));
        // The thumb pivots at y 14.2, which is 0.8 above the finger row, and is rolled -0.8 so it
        // points inward. The left thumb flips both x and roll.
        rightForearm.m_171599_("rightThumb", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.2F, 0.0F, -0.2F, 0.4F, 2.7F, 0.4F), PartPose.m_171423_(0.92F, 14.2F, -0.15F, 0.5f, 0.0f, -0.8f));
        // The thigh is two cubes, from 0 to 5.2 and from 5.0 to 10.5. The shin pivots at 10.5, the
        // thigh's end. Legs sit at x ±1.65 under the top pivot with no rotation.
        PartDefinition rightLeg = entity.m_171599_("rightLeg", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.96F, 0.0F, -0.96F, 1.92F, 5.2F, 1.92F).m_171514_(64, 64).m_171481_(-0.72F, 5.0F, -0.76F, 1.44F, 5.5F, 1.5F), PartPose.m_171423_(-1.65F, -20.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        PartDefinition rightShin = rightLeg.m_171599_("rightShin", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.62F, 0.0F, -0.62F, 1.24F, 10.0F, 1.24F), PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The foot pivots at y 10.0, the shin's length. It has a sole running back to z -2.0 and
        // three toes at x -0.8, -0.23 and 0.34; the middle toe reaches z -3.9 and the outer two
        // -3.4. From the leg pivot, the sole sits 10.5 + 10.0 = 20.5 lower.
        rightShin.m_171599_("rightFoot", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -2.0F, 1.7F, 0.6F, 2.9F).m_171514_(64, 64).m_171481_(-0.8F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F).m_171514_(64, 64).m_171481_(-0.23F, 0.1F, -3.9F, 0.3F, 0.4F, 1.8F).m_171514_(64, 64).m_171481_(0.34F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F), PartPose.m_171423_(0.0F, 10.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The left arm reuses the right arm's cubes, with its pivot x sign-flipped to 4.2.
        PartDefinition leftArm = entity.m_171599_("leftArm", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -0.85F, 1.7F, 7.95F, 1.7F).m_171514_(64, 64).m_171481_(-0.68F, 7.5F, -0.6F, 1.36F, 7.5F, 1.35F).m_171514_(64, 64).m_171481_(-1.15F, -0.5F, -1.0F, 2.3F, 2.2F, 2.0F), PartPose.m_171423_(4.2F, -35.6F, -2.0F, 0.0f, 0.0f, 0.0f));
        // The left forearm is 14.0 long, one unit shorter than the right's 15.0, and its hand
        // block shifts to 12.8. Its fingers therefore pivot at 14.0 and its thumb at 13.2, each
        // one lower than on the right.
        PartDefinition leftForearm = leftArm.m_171599_("leftForearm", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.58F, 0.0F, -0.6F, 1.16F, 14.0F, 1.2F).m_171514_(64, 64).m_171481_(-1.0F, 12.8F, -0.7F, 2.0F, 2.0F, 1.3F), PartPose.m_171423_(0.0F, 15.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The left fingers keep the right side's x pivots and roll signs instead of mirroring
        // them, so their fan goes the same way on both hands. Only the thumb is mirrored.
        PartDefinition leftFinger0 = leftForearm.m_171599_("leftFinger0", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 5.0F, 0.36F), PartPose.m_171423_(-0.85F, 14.0F, -0.3F, 0.5f, 0.0f, -0.15f));
        leftFinger0.m_171599_("leftFinger0Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 5.0F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition leftFinger1 = leftForearm.m_171599_("leftFinger1", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 6.4F, 0.36F), PartPose.m_171423_(-0.3F, 14.0F, -0.3F, 0.5f, 0.0f, -0.05f));
        leftFinger1.m_171599_("leftFinger1Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 6.4F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition leftFinger2 = leftForearm.m_171599_("leftFinger2", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 7.0F, 0.36F), PartPose.m_171423_(0.25F, 14.0F, -0.3F, 0.5f, 0.0f, 0.05f));
        leftFinger2.m_171599_("leftFinger2Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 7.0F, 0.0F, -0.6f, 0.0f, 0.0f));
        PartDefinition leftFinger3 = leftForearm.m_171599_("leftFinger3", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.18F, 0.0F, -0.18F, 0.36F, 5.7F, 0.36F), PartPose.m_171423_(0.8F, 14.0F, -0.3F, 0.5f, 0.0f, 0.15f));
        leftFinger3.m_171599_("leftFinger3Hook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.13F, 0.0F, -0.13F, 0.26F, 1.45F, 0.26F), PartPose.m_171423_(0.0F, 5.7F, 0.0F, -0.6f, 0.0f, 0.0f));
        // The left thumb's pivot x -0.92 and roll 0.8 mirror the right thumb. Its y is 13.2, one
        // unit shorter, to match the 14.0 forearm.
        leftForearm.m_171599_("leftThumb", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.2F, 0.0F, -0.2F, 0.4F, 2.7F, 0.4F), PartPose.m_171423_(-0.92F, 13.2F, -0.15F, 0.5f, 0.0f, 0.8f));
        // The left leg matches the right one except for pivot x 1.65, and its chain below repeats
        // the same 10.5 and 10.0 offsets.
        PartDefinition leftLeg = entity.m_171599_("leftLeg", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.96F, 0.0F, -0.96F, 1.92F, 5.2F, 1.92F).m_171514_(64, 64).m_171481_(-0.72F, 5.0F, -0.76F, 1.44F, 5.5F, 1.5F), PartPose.m_171423_(1.65F, -20.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        PartDefinition leftShin = leftLeg.m_171599_("leftShin", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.62F, 0.0F, -0.62F, 1.24F, 10.0F, 1.24F), PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0f, 0.0f, 0.0f));
        leftShin.m_171599_("leftFoot", CubeListBuilder.m_171558_().m_171514_(64, 64).m_171481_(-0.85F, 0.0F, -2.0F, 1.7F, 0.6F, 2.9F).m_171514_(64, 64).m_171481_(-0.8F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F).m_171514_(64, 64).m_171481_(-0.23F, 0.1F, -3.9F, 0.3F, 0.4F, 1.8F).m_171514_(64, 64).m_171481_(0.34F, 0.1F, -3.4F, 0.3F, 0.4F, 1.8F), PartPose.m_171423_(0.0F, 10.0F, 0.0F, 0.0f, 0.0f, 0.0f));
        // The shirt scrap is added to the body, so it takes the body's 0.16 pitch. It has a 2.7 by
        // 4.2 panel and two hanging strips that start at y 3.7, just inside the panel's bottom
        // edge.
        body.m_171599_("shirtRemnant", CubeListBuilder.m_171558_().m_171514_(192, 0).m_171481_(0.0F, 0.0F, 0.0F, 2.7F, 4.2F, 0.35F).m_171514_(192, 0).m_171481_(0.2F, 3.7F, 0.0F, 1.1F, 2.3F, 0.3F).m_171514_(192, 0).m_171481_(1.7F, 3.7F, 0.0F, 0.65F, 1.3F, 0.3F), PartPose.m_171423_(-2.8F, 0.3F, -1.9F, 0.03f, 0.0f, -0.05f));
        // The shoulder growth is kept in a variable so the hook can attach to it. Its cube runs
        // from y -4.0 up to 0.6, so it points upward from a pivot at the body's right shoulder, x
        // -3.5, and leans by the 0.6 roll.
        PartDefinition shoulderGrowth = body.m_171599_("shoulderGrowth", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.5F, -4.0F, -0.65F, 1.0F, 4.6F, 1.3F), PartPose.m_171423_(-3.5F, -0.1F, 0.4F, -0.25f, 0.1f, 0.6f));
        // The hook pivot y -3.8 sits just below the growth's top end at -4.0. Its own 0.5 pitch
        // and -0.8 roll stack on top of the growth's rotation.
        shoulderGrowth.m_171599_("shoulderHook", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.3F, -2.0F, -0.35F, 0.6F, 2.2F, 0.7F), PartPose.m_171423_(0.0F, -3.8F, 0.0F, 0.5f, 0.0f, -0.8f));
    }
}
