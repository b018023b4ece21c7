/*
 * Reworks the tooth parts that LeviathShape429 builds. For each part under leviath, body and then
 * skull or jaw whose name starts with upper, lower or inner, it clamps and resets the pose and
 * replaces the boxes with a smaller four-step taper, then passes the tree to LeviathMouth433.fix
 * and returns that result.
 */
package com.talvalor.ouvinte.flesh.client;

public final class LeviathTeeth432 {
    public static FleshModels.Part fix(FleshModels.Part root) {
        for (FleshModels.Part leviath : root.children) {
            if (!leviath.name.equals("leviath")) continue;
            for (FleshModels.Part body : leviath.children) {
                if (!body.name.equals("body")) continue;
                for (FleshModels.Part maw : body.children) {
                    if (!maw.name.equals("skull") && !maw.name.equals("jaw")) continue;
                    for (FleshModels.Part tooth : maw.children) {
                        boolean lower = tooth.name.startsWith("lower");
                        boolean upper = tooth.name.startsWith("upper");
                        boolean inner = tooth.name.startsWith("inner");
                        if (!lower && !upper && !inner) continue;
                        // Tooth index is the number after the last underscore in the part name.
                        int number = Integer.parseInt(tooth.name.substring(tooth.name.lastIndexOf('_') + 1));
                        // Clamping keeps the side's sign and caps the distance from the centre
                        // line: a lower tooth at x 17.29 becomes 15.2, an upper one at 19 becomes
                        // 17.2, and upper index 0 at 9 stays put. A pose x of 0 stays 0.
                        float sideSign = Math.signum(tooth.pose[0]);
                        float archLimit = lower ? 15.2F : inner ? 11.7F : number < 2 ? 10.1F : 17.2F;
                        tooth.pose[0] = sideSign * Math.min(Math.abs(tooth.pose[0]), archLimit);
                        // y and all rotations are overwritten, not adjusted; only lower teeth get
                        // a z shift, of +2.55.
                        tooth.pose[1] = lower ? -0.75F : number < 2 ? 4.6F : 6.2F;
                        if (lower) tooth.pose[2] += 2.55F;
                        tooth.pose[3] = lower ? -0.035F : 0.035F;
                        tooth.pose[4] = 0.0F;
                        tooth.pose[5] = 0.0F;
                        tooth.boxes.clear();

                        // Lower and upper heights grow by 0.15 per index mod 3, so upper index 4
                        // gives 4.85. Every inner tooth is 2.5.
                        float height = inner ? 2.5F : lower ? 4.0F + (number % 3) * 0.15F : 4.7F + (number % 3) * 0.15F;
                        float width = inner ? 0.85F : lower ? 1.45F : 1.7F;
                        // The four boxes narrow by 22% per step (factors 1, 0.78, 0.56 and 0.34);
                        // offsets 260, 260 match what box in LeviathShape429 uses for BONE.
                        for (int i = 0; i < 4; i++) {
                            float taper = width * (1.0F - i * 0.22F);
                            tooth.box(260, 260, -taper / 2.0F, lower ? -(i + 1) * height / 4.0F : i * height / 4.0F,
                                    -taper * 0.34F, taper, height / 4.0F + 0.035F, taper * 0.68F);
                        }
                    }
                }
            }
        }
        return LeviathMouth433.fix(root);
    }
}
